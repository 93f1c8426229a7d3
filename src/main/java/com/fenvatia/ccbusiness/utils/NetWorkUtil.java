/*
 * Decides whether the device has a usable network, and offers a dialog that sends the user to the
 * wireless settings screen. queryNetWork rejects a null context and then delegates to
 * getNetworkConnectionStatus. That method returns true only when an active network exists and
 * either Wi-Fi is enabled with that network connected, or the telephony data state is connected.
 * netTipDialog builds a MyCcDialog whose confirm button opens the system wireless settings and
 * whose cancel button only dismisses.
 */
package com.fenvatia.ccbusiness.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvatia.ccbusiness.R;

/**
 * 获得网络状态工具类.
 */
public class NetWorkUtil {
    /**
     * TAG
     */
    private static final String TAG = "NetWorkUtil";
    
    /**
	 * 构造器.
	 */
	private NetWorkUtil() {
	}
    
    /**
     * 获取网络链接的状态
     * @param ctx 上下文
     * @return true 代表有网络
     */
    public static boolean getNetworkConnectionStatus(Context ctx){
        
        // The result stays false unless a check below passes; a missing service or missing active
        // network is logged at warning level.
        boolean retVal = false;
        
        ConnectivityManager cm = (ConnectivityManager) ctx
        .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if (cm == null) {
            Log.w(TAG, "getNetworkConnectionStatus,1,false");
        } else {
            NetworkInfo ti = cm.getActiveNetworkInfo();
            if (ti == null) {
                Log.w(TAG, "getNetworkConnectionStatus,2,false");
            } else {
                WifiManager wifiMana = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
                // The type of the active network is not checked, so any connected active network
                // passes while Wi-Fi is switched on.
                if (wifiMana != null &&  wifiMana.isWifiEnabled() && ti.isConnected()) {
                    retVal = true;
                } else {
                    // not on wifi, check if we are using data network
                    TelephonyManager tm =
                    (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    // This data-state fallback is reached only when an active network exists.
                    if (tm != null && tm.getDataState() == TelephonyManager.DATA_CONNECTED ) {
                        retVal = true;
                    } else {
                        
                        Log.v(TAG, "tm.getDataState() = " + (tm != null ? tm.getDataState() : "null") );
                        
                    }
                }
            }
        }
        
        return retVal;
    }
    
	
	/**
	 * 获得网络连接状态.
	 * 
	 * @return true:网络已连接 <br>
	 *         false:网络已断开
	 */
    public static boolean queryNetWork(Context ctx){
        // A null context fails here with a clear message instead of deep inside getSystemService.
        if (ctx == null){
            throw new NullPointerException("Context == null");
        }
        
        boolean bConnection = getNetworkConnectionStatus(ctx);
        
        Log.v(TAG, "NetworkConnectionStatus = " + bConnection );
        
        return bConnection;
    }
    
    public static void netTipDialog(final Context context) {
		final MyCcDialog dialog = new MyCcDialog(context, R.style.mydialog);
		dialog.setTitle("网络设置");
		dialog.setMessage("网络错误，请检查网络配置！");
		dialog.setOnConfirmListener("确定", new MyCcDialog.ListenerCallBack() {
			
			@Override
			public void onclick() {
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				dialog.dismiss();
			}
		});
		// A null callback makes MyCcDialog.onClick dismiss the dialog on cancel.
		dialog.setOnCancleListener("取消", null);
		dialog.show();
	}
}
