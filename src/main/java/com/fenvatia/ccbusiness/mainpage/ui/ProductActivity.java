/*
 * Shows one product's details, passed in as Intent extras, and offers back, share, favourite and
 * buy actions. onCreate binds the views through init, copies the extras into fields, fills the
 * text views and, when a picture URL exists, loads the image on BusinessThreadPool and posts it
 * back to the UI thread. Share and favourite pass through the same gates: network, plus-service
 * presence, a bound service binder and a logged-in account. They then run a BusinessApi call in
 * the background and handle its integer result on the UI thread. Buy hands click_url to
 * BuyActivity.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.ccbusiness.CCBusinessApplication;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.httpapi.BusinessApi;
import com.fenvatia.ccbusiness.pub.controller.PubController;
import com.fenvatia.ccbusiness.utils.BusinessThreadPool;
import com.fenvatia.ccbusiness.utils.MyCcDialog;
import com.fenvatia.ccbusiness.utils.NetWorkUtil;
import com.fenvatia.ccbusiness.utils.StringUtil;
import com.fenvatia.ccbusiness.utils.Utils;
import com.fenvatia.ccplus.service.ICCPlusServiceBinder;

public class ProductActivity extends Activity implements OnClickListener {
	
	private TextView titleTextView;
	
	private TextView tvPrice;
	private TextView tvContent;
	private TextView tvNickname;
	private ImageView ivPhoto;
	
	/**
	 * Copied from Intent extras in onCreate, so any of these is null when the caller left that
	 * extra out. They are read again later by the click handlers and by the share dialog buttons.
	 */
	private String num_iid;
	private String title;
	private String nick;//卖家
	private String price;
	private String pic_url;
	private String click_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_webview);
		// init must run before the setText calls below, because it assigns the view fields they
		// use.
		init();
		
		num_iid = getIntent().getStringExtra("num_iid");
		price = getIntent().getStringExtra("price");
		nick = getIntent().getStringExtra("nick");
		title = getIntent().getStringExtra("title");
		pic_url = getIntent().getStringExtra("pic_url");
		click_url = getIntent().getStringExtra("click_url");
		
		titleTextView.setText("商品详情");
		
		// price and nick are passed as format arguments to the price and salename string
		// resources. The title goes into tvContent unformatted.
		tvPrice.setText(getResources().getString(R.string.price,price));
		tvContent.setText(title);
		tvNickname.setText(getResources().getString(R.string.salename,nick));
		
		// The download runs off the UI thread, and only a non-null drawable is posted back. A
		// failed or empty load leaves ivPhoto as the layout defines it.
		if(!StringUtil.isEmpty(pic_url)){
			BusinessThreadPool.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					final Drawable drawable = Utils.loadImageFromUrl(pic_url);
					if(drawable != null){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ivPhoto.setImageDrawable(drawable);
							}
						});
					}
				}
			});
		}
		
	}
	
	/**
	 * Looks up each view field and registers this activity as the click listener for the back
	 * title item and the three action buttons. onClick then dispatches on the view id.
	 */
	private void init(){
		
		titleTextView = (TextView) findViewById(R.id.tvTitle);
		TextView title_Left=(TextView)findViewById(R.id.title_Left);
		title_Left.setOnClickListener(this);
		title_Left.setVisibility(View.VISIBLE);
		
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvNickname = (TextView) findViewById(R.id.tvNickname);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		
		findViewById(R.id.btnShare).setOnClickListener(this);
		findViewById(R.id.btnFavourite).setOnClickListener(this);
		findViewById(R.id.btnTobuy).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_Left:
			finish();
			break;
		case R.id.btnShare:
			share();
			break;
		case R.id.btnFavourite:
			favourite();
			break;
		case R.id.btnTobuy:
			// Buying needs a link: with an empty or missing click_url only a toast appears and no
			// activity starts.
			if(!StringUtil.isEmpty(click_url)){
				Intent intent = new Intent(ProductActivity.this,BuyActivity.class);
				intent.putExtra("click_url", click_url);
				startActivity(intent);
			}else{
				Toast.makeText(ProductActivity.this, "没有可购买的地址", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stops at the first failed gate: no network shows the network dialog, no plus service shows
	 * an install toast, a null binder shows an initialising toast, and no login opens the plus
	 * login screen.
	 */
	private void share(){
			if (!NetWorkUtil.queryNetWork(ProductActivity.this)) {
				NetWorkUtil.netTipDialog(ProductActivity.this);
			} else {
				boolean result = PubController.getCCPlus(ProductActivity.this);
				if (result) {
					try {
						final ICCPlusServiceBinder myServiceBinder = ((CCBusinessApplication) getApplication())
								.getIccPlusServiceBinder();
						if (myServiceBinder == null) {
							Toast.makeText(ProductActivity.this, "插件初始化中...", Toast.LENGTH_SHORT).show();
						} else {
							final String[] logininfo = myServiceBinder.getLastLoginInfo();
							// Besides a non-empty first entry, the login info must have at least
							// three entries. Only logininfo[0] is used afterwards, as the account
							// passed to the share API.
							if (logininfo == null || logininfo.length < 3 || StringUtil.isEmpty(logininfo[0])) {// 判断是否已登陆，提示用户登陆
								PubController.toPlusLogin(ProductActivity.this, "", false);
							} else {
								// The dialog is indeterminate and cancelable, so the user may
								// close it early. That is why the UI callback dismisses it only
								// while it is still showing.
								final ProgressDialog progressDialog = ProgressDialog.show(ProductActivity.this, "", "分享中...", true, true);
								BusinessThreadPool.getInstance().addTask(new Runnable() {
									@Override
									public void run() {
										String company = Utils.getPreference(ProductActivity.this, Utils.COMPANY);
										// The call runs on the pool thread; the company value
										// comes from stored preferences. The int result is
										// captured as final so the UI runnable can read it.
										final int result = BusinessApi.addCommodityShare(logininfo[0], num_iid, "", "", company);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(progressDialog!=null&&progressDialog.isShowing()){
													progressDialog.dismiss();
												}
												// Result codes as handled here: 0 gives a failure
												// toast, 1 and 2 open the dialog of further share
												// targets, and any other value does nothing.
												if(result == 0){
													Toast.makeText(getBaseContext(),"分享失败", Toast.LENGTH_SHORT).show();
												}else if((result == 1||result == 2) && !isFinishing()){// 已离开本页时不再弹出选择框
													View layouts = LayoutInflater.from(ProductActivity.this).inflate(R.layout.share_button, null);
													Button btn_weibo = (Button) layouts.findViewById(R.id.btn_weibo);
													Button btn_cc = (Button) layouts.findViewById(R.id.btn_cc);
													Button btn_txl = (Button) layouts.findViewById(R.id.btn_txl);
													Button btn_cancle = (Button) layouts.findViewById(R.id.btn_cancle);
													TextView tv_exit = (TextView)layouts.findViewById(R.id.tv_exit);
													// Results 1 and 2 differ only in this header text: 1
													// means the share just succeeded, 2 means the
													// product was already shared.
													if(result == 1){
														tv_exit.setText("您成功分享到云脉CC,您还可以分享到：");
													}else{
														tv_exit.setText("您已经分享过该商品,您还可以分享到：");
													}
													final MyCcDialog inviteDialog = new MyCcDialog(ProductActivity.this,
															R.style.mydialog);
													inviteDialog.setTitle("选择分享方式");
													inviteDialog.addContentView(layouts);
													inviteDialog.show();
													// The weibo, cc and txl buttons each close the
													// dialog and start ShareActivity with the same
													// goodid, title and picUrl extras; they differ only
													// in the type extra.
													btn_weibo.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															inviteDialog.dismiss();
															Intent intent = new Intent(ProductActivity.this,ShareActivity.class);
															intent.putExtra("goodid", num_iid);
															intent.putExtra("title", title);
															intent.putExtra("picUrl", pic_url);
															intent.putExtra("type","weibo");
															startActivity(intent);
														}
													});
													btn_cc.setOnClickListener(new OnClickListener() {
														
														@Override
														public void onClick(View v) {
															inviteDialog.dismiss();
															Intent intent = new Intent(ProductActivity.this,ShareActivity.class);
															intent.putExtra("goodid", num_iid);
															intent.putExtra("title", title);
															intent.putExtra("picUrl", pic_url);
															intent.putExtra("type","cc");
															startActivity(intent);
														}
													});
													btn_txl.setOnClickListener(new OnClickListener() {
														
														@Override
														public void onClick(View v) {
															inviteDialog.dismiss();
															Intent intent = new Intent(ProductActivity.this,ShareActivity.class);
															intent.putExtra("goodid", num_iid);
															intent.putExtra("title", title);
															intent.putExtra("picUrl", pic_url);
															intent.putExtra("type","txl");
															startActivity(intent);
														}
													});
													// Cancel only closes the dialog; nothing else
													// happens after the share result.
													btn_cancle.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															inviteDialog.dismiss();
														}
													});
												}
											}
										});
									}
								});
							}
						}
					} catch (RemoteException e) {
						// A RemoteException from the binder is printed, and the share ends with no
						// message to the user.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ProductActivity.this, "请安装CC插件", Toast.LENGTH_SHORT).show();
				}
			}
	}
	
	/**
	 * Passes through the same gates as share. Here the API result only picks a toast, and a
	 * missing plus service leads to no toast.
	 */
	private void favourite(){
			if (!NetWorkUtil.queryNetWork(ProductActivity.this)) {
				NetWorkUtil.netTipDialog(ProductActivity.this);
			} else {
				boolean result = PubController.getCCPlus(ProductActivity.this);
				if (result) {
					try {
						final ICCPlusServiceBinder myServiceBinder = ((CCBusinessApplication) getApplication()).getIccPlusServiceBinder();
						if (myServiceBinder == null) {
							Toast.makeText(ProductActivity.this, "插件初始化中...", Toast.LENGTH_SHORT).show();
						} else {
							final String[] logininfo = myServiceBinder.getLastLoginInfo();
							if (logininfo == null || logininfo.length < 3 || StringUtil.isEmpty(logininfo[0])) {// 判断是否已登陆，提示用户登陆
								PubController.toPlusLogin(ProductActivity.this, "", false);
							} else {
								// After the check above, this condition is always false, so the
								// else branch is the path that runs.
								if(logininfo == null || StringUtil.isEmpty(logininfo[0])){
									
								}else{
									final ProgressDialog progressDialog = ProgressDialog.show(ProductActivity.this, "", "收藏中...", true, true);
									BusinessThreadPool.getInstance().addTask(new Runnable() {
										@Override
										public void run() {
											String company = Utils.getPreference(ProductActivity.this, Utils.COMPANY);
											// The argument order differs from addCommodityShare:
											// the product id comes first, then the account from
											// logininfo[0], then the company preference.
											final int result = BusinessApi.addCollectCommodity(num_iid,logininfo[0],company);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(progressDialog!=null&&progressDialog.isShowing()){
														progressDialog.dismiss();
													}
													// 0 means the save failed, 1 means saved, 2 means it
													// was already saved; any other code shows nothing.
													switch (result) {
													case 0:
														Toast.makeText(getBaseContext(),"收藏失败", Toast.LENGTH_SHORT).show();
														break;
													case 1:
														Toast.makeText(getBaseContext(),"收藏成功", Toast.LENGTH_SHORT).show();
														break;
													case 2:
														Toast.makeText(getBaseContext(),"您已收藏过该宝贝", Toast.LENGTH_SHORT).show();
														break;
													default:
														break;
													}
												}
											});
										}
									});
									
								}
							}
						}
					} catch (RemoteException e) {
						// As in share, a binder failure is only printed and the user sees no
						// toast.
						e.printStackTrace();
					}
				}
			}
	}
	
}
