/*
 * Links this app to the companion package named by CCPLUS: it checks whether that package is
 * installed, starts its activities by explicit component name, and offers to download it when it
 * is missing. getCCPlus and updatePlusDialog form the install path: a failed package lookup opens
 * the dialog, and its confirm button starts DownloadService with the plugin's save name, folder
 * and download address. Each launch helper builds an explicit ACTION_VIEW intent and always adds
 * the stored company preference before starting the activity.
 */
package com.fenvatia.ccbusiness.pub.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.softupdate.DownloadService;
import com.fenvatia.ccbusiness.softupdate.UpdateService;
import com.fenvatia.ccbusiness.utils.MyCcDialog;
import com.fenvatia.ccbusiness.utils.StringUtil;
import com.fenvatia.ccbusiness.utils.Utils;

public class PubController {

	// CCPlus包名
	public static final String CCPLUS = "com.fenvatia.ccplus";
	// CCEDITCONTACT
	public static final String CCPLUS_EDITCONTACT = CCPLUS
			+ ".webIdentify.EditContact";
	/**
	 * Fully qualified class names inside the companion package; toPlusClass takes any of these as
	 * className and pairs it with CCPLUS in the ComponentName.
	 */
	public static final String CCPLUS_CLASS = CCPLUS + ".start.MainActivity";
	public static final String Friend_CLASS = CCPLUS
			+ ".friend.ui.FriendActivity";
	public static final String CCPLUS_IMFRIENDS = CCPLUS
			+ ".friend.ui.IMFriendActivity";
	public static final String CCPLUS_SELFDATA = CCPLUS
			+ ".addressbook.ui.SelfInfoActivity";
	public static final String CCPLUS_FriendInfoActivity = CCPLUS
			+ ".friend.ui.FriendInfoActivity";
	public static final String CCPLUS_LOGINCLASS = CCPLUS
			+ ".login.ui.UserLoginActivity";
	public static final String CCPLUS_INVITE_EMAIL = CCPLUS
			+ ".start.EmailTypeListActivity";
	public static final String CCPLUS_CHOOSECONTACT = CCPLUS
			+ ".addressbook.ui.ChooseContact";

	/**
	 * 检测是否安装CCPlus，未安装时提示下载
	 */
	public static boolean getCCPlus(final Context context) {
		// Stays false unless the lookup succeeds; getPackageInfo throws NameNotFoundException when
		// the package is absent.
		boolean flag = false;
		try {
			context.getPackageManager().getPackageInfo(PubController.CCPLUS, 0);
			flag = true;
		} catch (PackageManager.NameNotFoundException e) {
			// While DownloadService reports a download in progress, the plugin is already being
			// fetched, so only a toast is shown instead of a second download offer.
			if (DownloadService.isDownloading == false) {
				updatePlusDialog(context, false, null, null);
			} else {
				Toast.makeText(context, "当前没有新版本更新", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any other lookup failure is handled the same way as a missing package.
			if (DownloadService.isDownloading == false) {
				updatePlusDialog(context, false, null, null);
			} else {
				Toast.makeText(context, "当前没有新版本更新", Toast.LENGTH_SHORT).show();
			}
			e.printStackTrace();
		}
		return flag;
	}

	public static boolean getExistCCPlus(final Context context) {
		// Same lookup as getCCPlus but with no dialog or toast, for callers that only need the
		// answer.
		boolean flag = false;
		try {
			context.getPackageManager().getPackageInfo(PubController.CCPLUS, 0);
			flag = true;
		} catch (PackageManager.NameNotFoundException e) {
			flag = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 跳转到ccplus登录界面
	 * 
	 * @param context
	 * @param extra
	 * @param loseLogin
	 */
	public static void toPlusLogin(Context context, String extra,
			boolean loseLogin) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(PubController.CCPLUS,
				PubController.CCPLUS_LOGINCLASS));
		intent.setAction(Intent.ACTION_VIEW);
		// extra is the key name and loseLogin its boolean value; an empty key adds nothing.
		if (!StringUtil.isEmpty(extra)) {
			intent.putExtra(extra, loseLogin);
		}
		// ccplus需要
		intent.putExtra("company",
				Utils.getPreference(context, Utils.COMPANY));
		context.startActivity(intent);

	}

	public static void toPlusClass(Context context, String className,
			String key, String class_extra) {
		Intent intent = new Intent();
		// className must be a full class name inside the companion package, such as
		// CCPLUS_SELFDATA.
		intent.setComponent(new ComponentName(PubController.CCPLUS, className));
		intent.setAction(Intent.ACTION_VIEW);
		if (!StringUtil.isEmpty(key)) {
			intent.putExtra(key, class_extra);
		}
		// ccplus需要
		intent.putExtra("company",
				Utils.getPreference(context, Utils.COMPANY));
		context.startActivity(intent);

	}

	/**
	 * 进入ccplus主界面的指定页
	 * 
	 * @param context
	 * @param position
	 */
	public static void toPlusMain(final Context context, final int position) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(PubController.CCPLUS,
				PubController.CCPLUS_CLASS));
		intent.setAction(Intent.ACTION_VIEW);
		// The page extra carries the tab index that the companion's main activity should open.
		intent.putExtra("page", position);
		// ccplus需要
		intent.putExtra("company",
				Utils.getPreference(context, Utils.COMPANY));
		context.startActivity(intent);
	}

	public static void updatePlusDialog(final Context context,
			boolean isupdate, Intent plusIntent, String name) {

		final MyCcDialog dialog = new MyCcDialog(context, R.style.mydialog);
		// With isupdate true, name becomes the update message; with false, name is ignored and the
		// fixed install prompt is shown, which is how getCCPlus calls it.
		if (isupdate == true) {
			dialog.setTitle("更新提示");
			dialog.setMessage(name);
		} else {
			dialog.setTitle("安装提示");
			dialog.setMessage("您还未安装CC插件，是否马上下载？");
		}
		dialog.setOnConfirmListener("确定", new MyCcDialog.ListenerCallBack() {
			@Override
			public void onclick() {
				// PLUS_PATH differs from BUSINESS_PATH, so DownloadService gives this download
				// notification id 1 and saves it as the save name plus .apk in the CCShop folder
				// on external storage.
				Intent service = new Intent(context, DownloadService.class);
				service.putExtra(DownloadService.SAVE_NAME, "CC插件");
				
				String SD_String = "/CCShop/";
					service.putExtra(DownloadService.SAVE_PATH, Environment
							.getExternalStorageDirectory() + SD_String);
				
				service.putExtra(DownloadService.IMAGE_ID, R.drawable.cc_logo);
				service.putExtra(DownloadService.DOWNLOAD_PATH,
						DownloadService.PLUS_PATH);
				context.startService(service);
				dialog.dismiss();
			}
		});
		dialog.setOnCancleListener("取消", new MyCcDialog.ListenerCallBack() {
			@Override
			public void onclick() {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// 在后台线程的消息循环中弹出时（启动时的检查），关闭后结束该循环
				if (Looper.myLooper() != Looper.getMainLooper()) {
					Looper.myLooper().quit();
				}
			}
		});
		dialog.show();
	}
}
