/*
 * Bridge object for a WebView: page JavaScript calls its methods to open an item screen or to
 * report a title, and each of these calls forwards the title to an optional OnBackTitleListener.
 * The static openOutsideShop lets a WebViewClient keep the two shop hosts inside the WebView and
 * send any other address out to the system.
 */
package com.fenvatia.ccbusiness.mainpage.controller;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvatia.ccbusiness.CCBusinessApplication;
import com.fenvatia.ccbusiness.mainpage.ui.ProductActivity;

public class JsInterfacesController {
	private Context context;
	private CCBusinessApplication mContext;
	LayoutInflater inflater;
	LinearLayout tv_weibo;
	LinearLayout tv_cc;
	LinearLayout tv_txl;
	ProgressDialog progressDialog;
	Message message;
	OnBackTitleListener onBackTitleListener;
	public JsInterfacesController(Context context,CCBusinessApplication application) {
		
		this.context = context;
		this.mContext = application;
		inflater = LayoutInflater.from(mContext);
	}
	
	   /**
     * 供页面js调用，打开商品详情
     * @param num_iid  商品的id
     * @param pic_url   商品的图标
     * @param click_url  商品的地址
     * @param title        商品的描述 
     * @param price       商品的价格
     * @param nick        商品所在店铺
     */
    public void getOneToAndroid(String url, String num_iid,String pic_url,String click_url,String title,String price,String nick){
    	// Starts ProductActivity from the stored context; the extra key names here are what the
    	// receiving screen must look up.
    	Intent intent=new Intent(context, ProductActivity.class);
		intent.putExtra("num_iid", num_iid);
		intent.putExtra("pic_url", pic_url);
		intent.putExtra("click_url", click_url);
		intent.putExtra("title", title);
		intent.putExtra("price", price);
		intent.putExtra("nick", nick);
		context.startActivity(intent);
    	// The listener is told about the title only after the screen is started, and only if one
    	// was registered through setOnBackTitleListener.
    	if(onBackTitleListener!=null){
    		onBackTitleListener.onBack(title);
    	}
    }
    
	public void titleToAndroid(String title) {
		if (onBackTitleListener != null) {
			onBackTitleListener.onBack(title);
		}
	}
	
	/**
	 * 带myjs接口的WebView只打开商城服务器的页面，其他地址交给系统浏览器
	 * @return true 表示已交给浏览器，WebView不加载
	 */
	public static boolean openOutsideShop(Context context, String url) {
		Uri uri = Uri.parse(url);
		// Only the host is compared, so the port and path do not matter. For the main list address
		// the host is shop-api.example, so false is returned and the WebView loads it. A URL with
		// no host yields null, which matches neither name.
		if ("shop-api.example".equals(uri.getHost()) || "www.shop-catalog.example".equals(uri.getHost())) {
			return false;
		}
		// If no app can view the address, the exception is logged and true is still returned, so
		// the WebView just stays where it is.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	public void setOnBackTitleListener(OnBackTitleListener listener) {
		this.onBackTitleListener = listener;
	}

	public interface OnBackTitleListener {
		void onBack(String title);
	}
}
