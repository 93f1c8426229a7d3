/*
 * Builds the "more" tab that runs as a child of MainActivity: init binds each row to this
 * activity, and onClick dispatches on the view id to the profile, card scanning, account and shop
 * switching, shop adding, invitation and information screens. Features that need the CC plugin
 * first check PubController.getCCPlus, then reach the plugin through the application's
 * ICCPlusServiceBinder or through PubController launches. Card scanning saves a camera photo to a
 * fixed file, and onActivityResult uploads it on a background thread. Shop switching stores the
 * chosen company in preferences and asks the parent to re-run init through the handler.
 */
package com.fenvatia.ccbusiness.more.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.ccbusiness.CCBusinessApplication;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.httpapi.BusinessApi;
import com.fenvatia.ccbusiness.httpapi.CompanyInfo;
import com.fenvatia.ccbusiness.pub.controller.PubController;
import com.fenvatia.ccbusiness.start.MainActivity;
import com.fenvatia.ccbusiness.utils.BusinessThreadPool;
import com.fenvatia.ccbusiness.utils.HttpUpload;
import com.fenvatia.ccbusiness.utils.MyCcDialog;
import com.fenvatia.ccbusiness.utils.MyCcDialog.ListenerCallBack;
import com.fenvatia.ccbusiness.utils.NetWorkUtil;
import com.fenvatia.ccbusiness.utils.StringUtil;
import com.fenvatia.ccbusiness.utils.Utils;
import com.fenvatia.ccplus.service.ICCPlusServiceBinder;

import java.io.File;
import java.util.List;

public class MoreActivity extends Activity implements OnClickListener{

	private TextView tvTitle;
	private RelativeLayout more_count;
	private RelativeLayout more_message;
	private RelativeLayout more_application;
	private RelativeLayout more_about;
	private RelativeLayout more_suggest;
	private RelativeLayout more_invite;
	private RelativeLayout more_shop;
	//自定义对话框
	private MyCcDialog inviteDialog;
	
	private TextView tv_user_name;
	private TextView tv_cc_num;
	private ImageView iv_head;
	private ImageView iv_sex;
	
	private LayoutInflater inflater;
	private LinearLayout invite_mobile_friend;
	private LinearLayout invite_email_friend;
	
	    	/**
	    	 * Folder for the captured card photo, computed once when the class loads. Used
	    	 * together with MY_IMAGE so that the camera capture and the later upload refer to the
	    	 * same file.
	    	 */
	    	private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/CC";
	    	private static final String MY_IMAGE = "My_Image.jpg";
	    	/**
	    	 * Request code that onActivityResult matches to start the upload; results with other
	    	 * request codes are ignored.
	    	 */
	    	private static final int TAKE_PHOTO = 10000001;
	    	/**
	    	 * Kept in a field so the upload worker's UI-thread callback can dismiss the same
	    	 * dialog that onActivityResult showed.
	    	 */
	    	ProgressDialog progressDialog;

	
	/**
	 * Created without an explicit Looper, so it binds to the thread that builds the activity,
	 * which is the main thread. Message 1, sent by the shop picker, makes the parent MainActivity
	 * re-run its init once the company preference has changed.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch(msg.what){
				case 1:
					((MainActivity)(getParent())).init();
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more);
		init();
	}
	
	/**
	 * Must run after setContentView, because every lookup reads from the inflated more layout.
	 * rl_two, more_switchaccount and more_addshop get no fields, since onClick needs only their
	 * ids.
	 */
	public void init(){
		iv_head = (ImageView)findViewById(R.id.iv_head);
		tv_user_name = (TextView)findViewById(R.id.tv_user_name);
		tv_cc_num = (TextView)findViewById(R.id.tv_cc_num);
		iv_sex = (ImageView)findViewById(R.id.iv_sex);
		more_count = (RelativeLayout) findViewById(R.id.more_count);
		more_message = (RelativeLayout) findViewById(R.id.more_message);
		more_application = (RelativeLayout) findViewById(R.id.more_application);
		more_about = (RelativeLayout) findViewById(R.id.more_about);
		more_suggest = (RelativeLayout) findViewById(R.id.more_suggest);
		more_invite = (RelativeLayout)findViewById(R.id.more_invite);
		
		more_shop = (RelativeLayout)findViewById(R.id.more_switchshop);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("更多");
		
		iv_head.setOnClickListener(this);
		more_count.setOnClickListener(this);
		more_message.setOnClickListener(this);
		more_application.setOnClickListener(this);
		more_about.setOnClickListener(this);
		more_suggest.setOnClickListener(this);
		more_invite.setOnClickListener(this);		
		more_shop.setOnClickListener(this);
		
		// Kept for the invite and shop picker dialogs; the shop picker inflates with it from its
		// worker thread.
		inflater=LayoutInflater.from(this);
		
		findViewById(R.id.rl_two).setOnClickListener(this);
		findViewById(R.id.more_switchaccount).setOnClickListener(this);
		findViewById(R.id.more_addshop).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.rl_two:
			startActivity(new Intent(MoreActivity.this, PersonalInfoActivity.class));
			break;
		case R.id.iv_head:
			Toast.makeText(MoreActivity.this, "iv_head", Toast.LENGTH_SHORT).show();
			break;
			
			//点击我的信息，进入个人详细信息
		case R.id.more_count:
			if(PubController.getCCPlus(MoreActivity.this)){
				try {
					ICCPlusServiceBinder iccPlusServiceBinder = ((CCBusinessApplication)getApplication()).getIccPlusServiceBinder();
					//帐号已经退出的话，不让进入用户信息详细页
					if(iccPlusServiceBinder!=null){
						String[] logininfo = iccPlusServiceBinder.getLastLoginInfo();
						if (logininfo == null || logininfo.length < 3 || StringUtil.isEmpty(logininfo[0])) {
							PubController.toPlusLogin(this, "from", true);
							break;
						}
					}else{
						//插件初始化中
						Toast.makeText(MoreActivity.this,"插件初始化中...",Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;//无法确认登录状态时不进入
				}
				Intent intent = new Intent();
				// The plugin's friend info screen is opened by explicit component. "myself" as
				// ccid and the stored COMPANY preference are its only non-empty extras.
				ComponentName comp=new	ComponentName("com.fenvatia.ccplus","com.fenvatia.ccplus.friend.ui.FriendInfoActivity");
				intent.setAction(Intent.ACTION_VIEW);
				intent.setComponent(comp);
				
				intent.putExtra("name", "");
				intent.putExtra("ccid", "myself");
				intent.putExtra("head", "");
				intent.putExtra("company", Utils.getPreference(MoreActivity.this, Utils.COMPANY));
				MoreActivity.this.startActivity(intent);
			}
			break;
			
			//点击名片识别
		case R.id.more_message:
			if(PubController.getCCPlus(MoreActivity.this)){
				// The camera writes to ROOT_DIR/MY_IMAGE, so storage must be mounted. The folder
				// is created first because the output uri points inside it, and each new capture
				// overwrites the same file.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(MoreActivity.this, "SD卡不存在,无法保存图片", Toast.LENGTH_SHORT).show();
					break;
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(ROOT_DIR);
					if (!f.exists()) {
						f.mkdirs();
					}
				   Uri uri = Uri.fromFile(new File(ROOT_DIR, MY_IMAGE));
				   intent.putExtra(Media.ORIENTATION, 0);
				   intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				   startActivityForResult(intent, TAKE_PHOTO);
			 }
			}
			break;
			
			//点击切换帐号，进入登录界面
		case R.id.more_switchaccount:
			if(PubController.getCCPlus(MoreActivity.this)){
				// The login is launched with getParent() as context, unlike more_count, which
				// passes this activity.
				PubController.toPlusLogin(getParent(), "from", true);
			}
			break;	
		
			//点击添加商铺，弹出输入商店名称的对话框
		case R.id.more_addshop:
		{
			// An empty or whitespace-only name shows a toast and keeps the dialog open. Otherwise
			// addCompany runs on the shared thread pool, and the dialog closes only after the
			// result toast appears on the UI thread.
			final MyCcDialog dialog = new MyCcDialog(this, R.style.mydialog);
			dialog.setTitle("添加天猫商城商店");
			final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.addshop_tip, null);
			
			final EditText editText = (EditText) layout.findViewById(R.id.etShop);
			
			dialog.addContentView(layout);
			dialog.setOnConfirmListener("添加", new ListenerCallBack() {
				
				@Override
				public void onclick() {
					final String taobaoName = editText.getText().toString().trim();
					if (StringUtil.isEmpty(taobaoName)) {
						Toast.makeText(getBaseContext(), "输入的商店名称不能为空！", Toast.LENGTH_SHORT).show();
						return;
					}
					BusinessThreadPool.getInstance().addTask(new Runnable() {
						
						@Override
						public void run() {
							// This is a network call, so it runs off the UI thread; a false result
							// shows the failure toast.
							final boolean result = BusinessApi.addCompany(taobaoName);
							MoreActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (result) {
										Toast.makeText(getBaseContext(), "添加成功，您可以在切换商家中选择该商家", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getBaseContext(), "添加失败", Toast.LENGTH_SHORT).show();
									}
									dialog.dismiss();
								}
							});
						}
					});
				}
			});
			dialog.setOnCancleListener("取消", null);
			dialog.show();
		
			break;
		}
			
			//点击切换天猫商城商店
		case R.id.more_switchshop:
			
			// The progress dialog is shown on the UI thread. The company query then runs on a raw
			// thread, which also builds the picker.
			final ProgressDialog myDialog =	ProgressDialog.show(MoreActivity.this, "", "正在获取商家列表");
				new Thread(new Runnable(){
					
					public void run(){
						final List<CompanyInfo> company = BusinessApi.queryCompanys();
						// Gives this worker thread its own message queue so the picker dialog and
						// its listeners can be created and run here. The onDismiss listener quits
						// this looper, which ends Looper.loop and lets the thread finish.
						Looper.prepare();
						// A null or empty list dismisses the progress dialog and shows a failure
						// toast on the UI thread.
						if (company!=null && company.size()!=0){
							myDialog.dismiss();

							View layouts = inflater.inflate(R.layout.switch_shop_dialog, null);
							ListView lv=(ListView)layouts.findViewById(R.id.lv_shop);
							
							// The adapter receives the current COMPANY preference so that it can
							// star the active company.
							final shopAdapter adapter =new shopAdapter(MoreActivity.this, Utils.getPreference(MoreActivity.this, Utils.COMPANY), company);
							
							lv.setAdapter(adapter);
							lv.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View itemView, int position, long id) {
									//切换商家前先退出CC插件
									final ICCPlusServiceBinder iccPlusServiceBinder = ((CCBusinessApplication)getApplication()).getIccPlusServiceBinder();
									// The plugin is asked to exit before the switch. A
									// RemoteException is only logged, and the switch still goes
									// ahead; a null binder skips this step.
									if (iccPlusServiceBinder!=null){
										try {
											iccPlusServiceBinder.exitCCPlus();
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
									// Two preferences are written: COMPANY holds the secondName,
									// and a key equal to that secondName holds the tmallName. For
									// example, an entry with secondName "a" and tmallName "b"
									// stores COMPANY="a" and "a"="b".
									Utils.setPreference(MoreActivity.this, Utils.COMPANY, company.get(position).secondName);
									Utils.setPreference(MoreActivity.this,company.get(position).secondName,company.get(position).tmallName);
								  //按位置保存对应的商家图标
									switch (position) {
									case 0:
										Utils.setPreference(MoreActivity.this, Utils.COMPANY_ICON, R.drawable.anta);
										break;
									case 1:
										Utils.setPreference(MoreActivity.this, Utils.COMPANY_ICON, R.drawable.septwolves);
										break;
									case 2:
										Utils.setPreference(MoreActivity.this, Utils.COMPANY_ICON, R.drawable.joeone);
										break;
									default:
										break;
									}
									
									// Dismissing fires onDismiss, which quits the worker's looper.
									// The handler message then triggers the parent's re-init on
									// the main thread.
									inviteDialog.dismiss();
									handler.sendEmptyMessage(1);
								}
							});
							
							// The inviteDialog field is shared with the invitation dialog. The
							// dismiss calls in the listeners act on whichever dialog was assigned
							// last.
							inviteDialog = new MyCcDialog(MoreActivity.this, R.style.mydialog);
							inviteDialog.setTitle("选择商家");
							inviteDialog.addContentView(layouts);
							inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									Looper.myLooper().quit();
								}
							});
							inviteDialog.show();
							// This call blocks the worker thread and keeps processing events for
							// the picker dialog built on it, until the dialog is dismissed.
							Looper.loop();
							
							
						}else{
							myDialog.dismiss();
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(MoreActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
									
								}
							});
						}
					}
				}).start();

			
			break;
			
			//点击应用介绍
		case R.id.more_application:
			Intent iapp = new Intent(MoreActivity.this,
						ApplicationIntroduce.class);
				startActivity(iapp);
			break;
			
			
			//点击关于
		case R.id.more_about:
			Intent iabout = new Intent(MoreActivity.this,
					AboutUs.class);
			startActivity(iabout);
			break;
			
		case R.id.more_invite:
			// Each invite button checks for the plugin at click time. If the plugin is missing, it
			// shows a toast; if present, it launches the plugin screen through the parent. The
			// dialog is dismissed in both cases.
			View layout=inflater.inflate(R.layout.ivnite_type, null);
			
			
			Button btn_phone=(Button)layout.findViewById(R.id.btn_phone);
			Button btn_mail=(Button)layout.findViewById(R.id.btn_mail);
			Button btn_cancle=(Button)layout.findViewById(R.id.btn_cancle);
			/**
			 * 点击我的邀请后，自定义弹出对话框，这个是父的layout
			 */
			inviteDialog=new MyCcDialog(MoreActivity.this, R.style.mydialog);
			inviteDialog.setTitle("选择邀请方式");
			inviteDialog.addContentView(layout);
			
			
			inviteDialog.show();
			/**
			 * 点击通讯录邀请按钮后
			 * 
			 */
			btn_phone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!PubController.getCCPlus(MoreActivity.this)){
						Toast.makeText(getBaseContext(), "未安装CC插件", Toast.LENGTH_SHORT).show();
						inviteDialog.dismiss();
					}else{
						PubController.toPlusClass(MoreActivity.this.getParent(), "com.fenvatia.ccplus.addressbook.ui.ChooseContact", "", "");
						inviteDialog.dismiss();
					}
				}
			});
			
			/**
			 * 点击邮件邀请按钮后
			 * 
			 */
			btn_mail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!PubController.getCCPlus(MoreActivity.this)){
						Toast.makeText(getBaseContext(), "未安装CC插件", Toast.LENGTH_SHORT).show();
						inviteDialog.dismiss();
					}else{
						PubController.toPlusClass(MoreActivity.this.getParent(), "com.fenvatia.ccplus.start.EmailTypeListActivity", "", "");
						inviteDialog.dismiss();
					}
				}
			});
			
			btn_cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
                        inviteDialog.dismiss();					
				}
			});

			
			
			break;

			//点击意见反馈
		case R.id.more_suggest:
			Intent ifeedback = new Intent(MoreActivity.this,
				feedback.class);
			startActivity(ifeedback);
			break;
			
	     }
	}

	@Override
	public void onBackPressed() {
		((MainActivity)getParent()).exitNotice();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("ccBusiness", "onActivityResult start");
		// Any result other than RESULT_OK, including a cancelled camera, returns without doing
		// anything. If there is no network, a toast is shown and nothing is uploaded.
		if (resultCode != Activity.RESULT_OK) {

			return;
		} else {
			if (!NetWorkUtil.queryNetWork(this)) {
				Toast.makeText(this, "没有可用网络,无法识别名片",
						Toast.LENGTH_SHORT).show();
			} else {
				if (requestCode == TAKE_PHOTO) {
					progressDialog = ProgressDialog.show(this, "提示", "正在上传需要识别的名片...");
					// The upload and recognition are network calls, so they run on a new thread.
					// The recognized result goes to the plugin's EditContact through the parent
					// before the progress dialog is closed on the UI thread.
					new Thread(new Runnable() {

						public void run() {
							String identifyVcard = HttpUpload
									.getWebIdentification(ROOT_DIR + "/"
											+ MY_IMAGE);
							PubController
									.toPlusClass(
											MoreActivity.this.getParent(),
											"com.fenvatia.ccplus.webIdentify.EditContact",
											"MyVcardDetail",
											identifyVcard);
							MoreActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Checks isShowing before dismissing, in case the dialog is no
									// longer visible.
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}

								}

							});
						}
					}).start();
					
				}

			}
		}
	}
	
	/**
	 * Backs the shop picker list with the fetched companies. current_shop holds the COMPANY
	 * preference that was active when the picker opened.
	 */
	class shopAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		
		String current_shop;
		
		List<CompanyInfo> company;
      //自定义数据
		public shopAdapter(Context context,String shop,List<CompanyInfo> company) {
			mInflater = LayoutInflater.from(context);
			current_shop=shop;
			this.company=company;
		}

		@Override
		public int getCount() {
		
			return company.size();
		}

		@Override
		public Object getItem(int position) {
			return company.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the picker's click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row inflates shop_item and caches its two child views in the tag. A recycled
			// row reuses the cached views.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shop_item, null);
				viewHolder.tv_shop = (TextView)convertView.findViewById(R.id.tv_shop);	
				viewHolder.shop_star = (ImageView)convertView.findViewById(R.id.shop_star);	
			
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// The star is reset first, because a recycled row may still show the star of the row
			// it last displayed.
			viewHolder.shop_star.setVisibility(View.INVISIBLE);
			viewHolder.tv_shop.setText(company.get(position).tmallName);
			
			// A row is starred when its secondName equals the stored COMPANY value, which is the
			// same value the click listener writes.
			if (current_shop.equals(company.get(position).secondName)) {
				viewHolder.shop_star.setVisibility(View.VISIBLE);
			}
			if (StringUtil.isEmpty(current_shop) && position == 0) {
				viewHolder.shop_star.setVisibility(View.VISIBLE);//当前没有选中任何公司默认将第一个公司设置为选中状态

			}
			
			return convertView;
		}
	}
	
	/**
	 * Holds the two child views of a shop_item row, so getView can skip findViewById for recycled
	 * rows.
	 */
	class ViewHolder{
		TextView tv_shop;
		ImageView shop_star;
	}

}
