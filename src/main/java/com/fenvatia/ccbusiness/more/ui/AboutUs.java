/*
 * Shows an about screen with the installed version name, a row that checks for an app update, a
 * row that opens the vendor website in an external browser, and a back button that finishes the
 * activity. The update check runs only when the network is up, no download is in progress and
 * PubController.getCCPlus returns true. The two SoftUpdate calls then run on a worker thread.
 * Their results are posted back with runOnUiThread, which shows either the update dialog or a
 * toast and then closes the progress dialog.
 */
package com.fenvatia.ccbusiness.more.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.pub.controller.PubController;
import com.fenvatia.ccbusiness.softupdate.SoftUpdate;
import com.fenvatia.ccbusiness.softupdate.DownloadService;
import com.fenvatia.ccbusiness.start.MainActivity;
import com.fenvatia.ccbusiness.utils.NetWorkUtil;

public class AboutUs extends Activity implements View.OnClickListener {

	private RelativeLayout rl_check, rl_web;
	private TextView tv_version;
	private TextView tvTitle;
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		init();
	}

	/**
	 * Binds the views and routes all three clickable views to onClick. The version is looked up by
	 * this app's own package name; if that lookup throws, pkg stays null and tv_version keeps its
	 * layout text.
	 */
	public void init() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tv_version = (TextView) findViewById(R.id.tv_version);

		rl_check = (RelativeLayout) findViewById(R.id.rl_check);
		rl_web = (RelativeLayout) findViewById(R.id.rl_web);
		rl_web.setOnClickListener(this);
		rl_check.setOnClickListener(this);

		findViewById(R.id.title_Left).setVisibility(View.VISIBLE);
		tvTitle.setText("关于我们");
		findViewById(R.id.title_Left).setOnClickListener(this);
		PackageInfo pkg = null;
		try {
			pkg = getPackageManager().getPackageInfo(getApplication().getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pkg != null) {
			// String concatenation turns a null versionName into the text "null" rather than
			// throwing.
			tv_version.setText(pkg.versionName + "");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_check:

			if (!NetWorkUtil.queryNetWork(this)) {
				Toast.makeText(this, "获取网络失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
			// While DownloadService.isDownloading is true a download is taken to be running, so a second
			// check is refused.
			if (DownloadService.isDownloading) {
				Toast.makeText(this, "正在下载中，请查看任务栏", Toast.LENGTH_SHORT).show();
				break;
			}

			// When getCCPlus returns false the click does nothing: no progress dialog and no
			// toast.
			if(PubController.getCCPlus(this)){
				// Held in a field so the UI-thread runnable below can dismiss it after the worker
				// thread finishes.
				progressDialog = ProgressDialog.show(this, "", "正在检测...");
				new Thread() {
					public void run() {
						// Both results are final locals so the inner Runnable can read them once
						// the worker thread has them.
						final boolean update = SoftUpdate.CheckSoftUpdate(AboutUs.this,
								"com.fenvatia.ccbusiness");
						final String readMe = SoftUpdate.downReadMe(AboutUs.this, 1,
								"ccbusiness");// 获取描述
						// The dialog and the toast must be created on the UI thread, so the worker
						// hands its results back here.
						runOnUiThread(new Runnable() {
							public void run() {
								if (update)
									MainActivity.updateDialog(AboutUs.this, readMe).show();
								else {
									Toast.makeText(getBaseContext(),
											"当前没有新版本更新",
											Toast.LENGTH_SHORT).show();
								}
								// The progress dialog is dismissed only after the result dialog or
								// toast is shown, so the user always sees feedback before it
								// closes.
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}

							}
						});
					}
				}.start();
			}
			break;
		case R.id.rl_web:
			// startActivity throws when no app can handle ACTION_VIEW for the link, and the catch
			// turns that into a long toast.
			try {
				Uri uri = Uri.parse("http://www.vendor.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} catch (Exception e) {
				Toast.makeText(this, "调用系统浏览器失败", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.title_Left:
			finish();
			break;
		default:
			break;
		}
	}

}
