/*
 * Lets the user share an item whose title, picture URL and share type arrive as intent extras.
 * With type "weibo" and a bound account, a background load fetches the picture, writes it to
 * /sdcard/CCBusiness/temp/main.jpg, and then starts an upload of the edited text plus that file
 * through SinaWeiboHelper. Types "cc" and "txl" hand the title and URL to a plugin activity and
 * finish. Otherwise the user edits the text under a 140-character counter and picks a target from
 * the buttons. The weibo upload and the picture save share that one file path, so a picture must
 * be saved before an upload reads it.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.classification.ui.SinaWeiboAuthenticationActivity;
import com.fenvatia.ccbusiness.mainpage.controller.AsyncImageLoader;
import com.fenvatia.ccbusiness.pub.controller.PubController;
import com.fenvatia.ccbusiness.utils.MyCcDialog;
import com.fenvatia.ccbusiness.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareActivity extends Activity implements View.OnClickListener {
	private LinearLayout invite_mobile_friend;
	private LinearLayout invite_email_friend;

	private ImageView goodsImageView;

	private AsyncImageLoader asyncImageLoader;
	private EditText etTextEditText;
	private LayoutInflater inflater;
	private String goodid;
	/**
	 * Set from the intent in onCreate and again on the loading thread, and appended to the message
	 * sent to plugin activities.
	 */
	private String picUrl;
	private TextView tv_text_limit;
	private String title;

	/**
	 * Share target from the intent; sinaDialog also checks it to decide whether cancelling closes
	 * the screen.
	 */
	private String type;
	private Button title_Left;
	/**
	 * Stays null unless type is "weibo" and an account is bound; the image-loading thread checks
	 * it to decide whether to start an upload.
	 */
	private Thread weiboThread;//微博分享，图片保存后才开始
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		TextView titleTextView = (TextView) findViewById(R.id.tvTitle);//标题
		title_Left = (Button) findViewById(R.id.title_Left);
		tv_text_limit = (TextView) findViewById(R.id.tv_text_limit);
		tv_text_limit.setOnClickListener(this);
		title_Left.setVisibility(View.VISIBLE);
		title_Left.setOnClickListener(this);
		titleTextView.setText("分享");
		inflater = LayoutInflater.from(this);
		goodsImageView = (ImageView) findViewById(R.id.ivGoodsimg);
		etTextEditText = (EditText) findViewById(R.id.etText);
		asyncImageLoader = new AsyncImageLoader();
		etTextEditText.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows 140 minus the current length, so 10 characters give 130, and
				// it goes negative past 140, so 150 characters give -10.
				tv_text_limit.setText(canInputCount(s.toString()) + "");
			}
		});

		title = getIntent().getStringExtra("title");//获取传过来的参数
		type = getIntent().getStringExtra("type");
		picUrl = getIntent().getStringExtra("picUrl");

		if (!StringUtil.isEmpty(type)) {
			if (type.equals("weibo")) {
				// Without a stored token the bind dialog is shown and onCreate returns here, so no
				// default text, image load or share-button listeners are set up.
				if (!SinaWeiboHelper.checkAuthentication(this)) {//没有微博账号
					sinaDialog();//绑定微博账号对话框
					return;
				}
				// The upload is started by the image loader below, after the default text is set
				// and, when the picture loads, after it is saved to main.jpg.
				final Dialog dialogs = ProgressDialog.show(this, "提示","正在分享到您的微博,请稍候…");
				// As in the btnShareWeibo branch, the worker dismisses the progress dialog and
				// reports the outcome with a toast posted to the UI thread.
				weiboThread = new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						
						//发送微博
						if (SinaWeiboHelper.sendWeiBo(1, ShareActivity.this,
								etTextEditText.getText().toString(),
								"/sdcard/CCBusiness/temp/main.jpg", 0)) {
							dialogs.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getBaseContext(), "分享到微博成功",
											Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							dialogs.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getBaseContext(), "分享到微博失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});

			}
			// finish() does not return, so after the "cc" or "txl" hand-off the rest of onCreate
			// still runs on the finishing activity.
			if (type.equals("cc")) {  //CC互动
				// The message is the title and picture URL joined with no separator, whereas the
				// share-friend dialog puts a newline between the edited text and the URL.
				PubController.toPlusClass(this,
						"com.fenvatia.ccplus.friend.ui.IMFriendActivity", "message", title + picUrl);
				finish();
			}
			if (type.equals("txl")) {//txl通讯录
				PubController.toPlusClass(this,
						"com.fenvatia.ccplus.addressbook.ui.ChooseContact", "message", title + picUrl);
				finish();
			}
		}

		etTextEditText.setText("您分享" + title);//默认内容

		// Loads the picture off the UI thread. When the load returns null nothing is saved, but
		// the upload still starts and uses whatever main.jpg is already on disk, or fails in
		// sendWeiBo if none exists.
		new Thread() {
			public void run() {
				goodid = getIntent().getStringExtra("goodid");
				picUrl = getIntent().getStringExtra("picUrl");
				final Drawable drawable = asyncImageLoader
						.loadImageFromUrl(picUrl);				
				if (drawable != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							goodsImageView.setImageDrawable(drawable);												
							saveDrawable(drawable);//保存图片
						}
					});
				}
				if (weiboThread != null) {
					// 排在保存图片之后执行
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							weiboThread.start();
						}
					});
				}
			}
		}.start();

		findViewById(R.id.btnShareWeibo).setOnClickListener(this);
		findViewById(R.id.btnShareFriend).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_Left:
			finish();
			break;
		case R.id.tv_text_limit://清除文字
			// The counter label doubles as a clear button; the confirm dialog appears only when
			// the text is not blank.
			if (!"".equals(etTextEditText.getText().toString().trim()) && etTextEditText.getText().toString().trim() != null) {
				final MyCcDialog dialog=new MyCcDialog(this, R.style.mydialog);
				dialog.setTitle("提示");
				dialog.setMessage("清除所有文字？");
				dialog.setOnConfirmListener("确定", new MyCcDialog.ListenerCallBack() {
					@Override
					public void onclick() {
						dialog.dismiss();
						etTextEditText.setText("");
					}
				});
				dialog.setOnCancleListener("取消", new MyCcDialog.ListenerCallBack() {
					@Override
					public void onclick() {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		case R.id.btnShareWeibo:
			if (!SinaWeiboHelper.checkAuthentication(this)) {
				sinaDialog();
				return;
			}
			// Each tap starts a new upload thread that reads main.jpg as it is at that moment, so
			// it fails if the background load has not yet created the file, or it sends an older
			// picture.
			final Dialog dialogs = ProgressDialog.show(this, "提示","正在分享到您的微博,请稍候…");
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					if (SinaWeiboHelper.sendWeiBo(1, ShareActivity.this,
							etTextEditText.getText().toString(),
							"/sdcard/CCBusiness/temp/main.jpg", 0)) {
						dialogs.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getBaseContext(), "分享到微博成功",
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						dialogs.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getBaseContext(), "分享到微博失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();

			break;
		case R.id.btnShareFriend://分享好友
			// The dialog is built on every tap and its two rows are stored in fields. Both rows
			// need the CC plugin, checked through PubController.getCCPlus, and both send the
			// edited text, a newline, and the picture URL.
			View layout = inflater.inflate(R.layout.invite_ways, null);
			invite_mobile_friend = (LinearLayout) layout.findViewById(R.id.invite_mobile_friend);
			invite_email_friend = (LinearLayout) layout.findViewById(R.id.invite_email_friend);
			final MyCcDialog dialog =new MyCcDialog(this, R.style.mydialog);
			dialog.setTitle("请选择好友类别");
			dialog.addContentView(layout);
			dialog.show();
			invite_mobile_friend.setOnClickListener(new View.OnClickListener() {//CC
				@Override
				public void onClick(View v) {
					if (!PubController.getCCPlus(ShareActivity.this)) {
						Toast.makeText(ShareActivity.this.getBaseContext(), "未安装CC插件", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else {
						PubController.toPlusClass(ShareActivity.this,
								"com.fenvatia.ccplus.friend.ui.IMFriendActivity", "message", etTextEditText.getText().toString() + "\n" + picUrl);
						dialog.dismiss();
					}
				}
			});
			invite_email_friend.setOnClickListener(new View.OnClickListener() {//通讯录
				@Override
				public void onClick(View v) {
					if (!PubController.getCCPlus(ShareActivity.this)) {
						Toast.makeText(ShareActivity.this.getBaseContext(), "未安装CC插件", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else {
						PubController.toPlusClass(ShareActivity.this,
								"com.fenvatia.ccplus.addressbook.ui.ChooseContact", "message", etTextEditText.getText().toString() + "\n" + picUrl);
						dialog.dismiss();
					}
				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * Null or empty text gives the full 140; otherwise every char counts as one, including each
	 * Chinese character.
	 */
	public int canInputCount(String text) {
		if (text == null || text.length() == 0)
			return 140;

		return 140 - text.length();
	}

	/**
	 * Counts characters in the range U+4E00 to U+9FA5. The pattern has no groups, so groupCount()
	 * is 0 and the inner loop adds one per match; "ab中文" gives 2.
	 */
	public int getChineseCount(String str) {
		String regEx = "[\u4e00-\u9fa5]";
		int chineseCount = 0;
		Pattern pat = Pattern.compile(regEx);
		Matcher matcher = pat.matcher(str);
		while (matcher.find()) {
			for (int i = 0; i <= matcher.groupCount(); i++) {
				chineseCount++;
			}
		}
		return chineseCount;
	}

	/**
	 * 弹出微博对话框
	 */
	public void sinaDialog() {
		// Confirm opens SinaWeiboAuthenticationActivity and closes this screen. Cancel closes the
		// screen only when a type extra was given; otherwise the user stays on the editor.
		final MyDialog myDialog = new MyDialog(this, R.style.mydialog);
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		myDialog.addContentView(dialogView, getLayoutparams());
		((TextView) dialogView.findViewById(R.id.title)).setText("微博");//标题
		LinearLayout contentLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_content);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView tvMessage = new TextView(this);
		tvMessage.setTextColor(Color.BLACK);
		tvMessage.setTextSize(16);
		tvMessage.setPadding(10, 10, 10, 10);
		tvMessage.setLineSpacing(3.4f, 1);
		
		tvMessage.setText("随心所欲发微博哟!设置您的新浪微博帐号就可以玩啦!");//对话内容
		contentLayout.addView(tvMessage);
		RelativeLayout rlButton = (RelativeLayout) dialogView.findViewById(R.id.dialog_button);
		rlButton.setVisibility(View.VISIBLE);
		Button buttonConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);
		//立即设置
		buttonConfirm.setText("立即设置");
		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				startActivity(new Intent(ShareActivity.this, SinaWeiboAuthenticationActivity.class));
				finish();
			}
		});
		Button buttonCancle = (Button) dialogView.findViewById(R.id.btnCancle);
		buttonCancle.setVisibility(View.VISIBLE);
		buttonCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			    if (!StringUtil.isEmpty(type)) {
				    finish();
			    }
			}
		});
		
		
		myDialog.show();
	}

	/**
	 * Both dimensions fill the parent; this is the layout passed when the dialog's content view is
	 * added.
	 */
	private ViewGroup.LayoutParams getLayoutparams() {
		return new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
	}

	/**
	 * The drawable must be a BitmapDrawable, because the cast comes before the try and any other
	 * type throws to the caller. Each call overwrites main.jpg at JPEG quality 100, the file both
	 * weibo upload paths read, and write failures are only printed.
	 */
	public void saveDrawable(Drawable drawable) {
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap b = bd.getBitmap();
		// Creates the temp directory tree on first use so the output stream can open.
		File f = new File("/sdcard/CCBusiness/temp");
		if (!f.exists()) {
			f.mkdirs();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f.getPath() + "/main.jpg");
			b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.close();
			System.out.println("saveBmp is here");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
