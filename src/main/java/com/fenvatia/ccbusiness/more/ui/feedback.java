/*
 * Collects free-text feedback, shows how many of 140 characters remain, and submits it through the
 * CC plugin service. The right title button rejects blank text, opens a progress dialog and calls
 * handInMessage, which checks the plugin is installed and bound, reads the last login info and
 * posts the text on a worker thread. Every branch of handInMessage dismisses myDialog, which
 * onClick creates just before the call, so the dialog must exist before handInMessage runs.
 * Tapping the counter offers to clear the text through a confirmation dialog.
 */
package com.fenvatia.ccbusiness.more.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.ccbusiness.CCBusinessApplication;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.httpapi.BusinessApi;
import com.fenvatia.ccbusiness.pub.controller.PubController;
import com.fenvatia.ccbusiness.utils.MyCcDialog;
import com.fenvatia.ccbusiness.utils.StringUtil;
import com.fenvatia.ccbusiness.utils.Utils;
import com.fenvatia.ccplus.service.ICCPlusServiceBinder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈
 */
public class feedback extends Activity implements View.OnClickListener{
	
	private Button title_Right;
	
	private Button suggest_submit;
	
	private EditText editContent;
	
	private TextView tvTitle,tv_text_limit;
	
	/**
	 * Created in onClick right before each submit and dismissed on every outcome of handInMessage;
	 * null until the first submit.
	 */
	private ProgressDialog myDialog;//加载等待
	
	private CCBusinessApplication mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		init();
	}
	
	public void init(){
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		suggest_submit = (Button)findViewById(R.id.suggest_submit);
		editContent = (EditText)findViewById(R.id.edit_content);
		tv_text_limit = (TextView)findViewById(R.id.tv_text_limit);
		
		title_Right = (Button)findViewById(R.id.title_Right);
		tvTitle.setText("意见反馈");
		title_Right.setVisibility(View.VISIBLE);
		title_Right.setOnClickListener(this);
		title_Right.setBackgroundResource(R.drawable.top_button);
		title_Right.setTextColor(Color.WHITE);
		title_Right.setText("提交");
		
		findViewById(R.id.title_Left).setOnClickListener(this);
		suggest_submit.setOnClickListener(this);		
		// The in-layout submit button is hidden; submitting goes through the title's right button.
		suggest_submit.setVisibility(View.GONE);		
		tv_text_limit.setOnClickListener(this);
		// Opens the keyboard on entry and pans the window instead of resizing it when the keyboard
		// shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
		editContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the clear from the counter dialog, so the
				// counter is always recomputed from the full text.
				tv_text_limit.setText(String.valueOf(canInputCount(s.toString())));
			}
		});
		
		mContext = (CCBusinessApplication)getApplication();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_Left:
			finish();
			break;
		case R.id.title_Right:
			// Whitespace-only input counts as empty and gets a toast before any dialog opens; the
			// return also keeps control from falling into the next case.
			String strContent = editContent.getText().toString().trim();
			if(strContent.equals("")){
				Toast.makeText(feedback.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			    return;
			}else{
				myDialog=ProgressDialog.show(this, "", "正在提交数据，请稍等…");
				handInMessage(strContent);
				break;
			}
		case R.id.tv_text_limit:
			// The clear prompt is only offered when the trimmed text is non-empty.
			if(!"".equals(editContent.getText().toString().trim())&&editContent.getText().toString().trim()!=null){
				MyCcDialog dialog = new MyCcDialog(this,R.style.mydialog);
				dialog.setTitle("提示");
				dialog.setMessage("清除所有文字？");
				dialog.setOnConfirmListener("确定", new MyCcDialog.ListenerCallBack() {
					
					@Override
					public void onclick() {
						dialog.dismiss();
						editContent.setText("");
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
		}
	}
	/**
	 * 返回可输入字数
	 */
	public int canInputCount(String str){
		// Null or empty input gives the full 140; otherwise length counts UTF-16 units, so "hello"
		// gives 135 and text over 140 characters gives a negative number.
		if(str==null||str.length()==0){
			return 140;
		}
		return 140-str.length();
	}

	/**
	 * 计算中文字数
	 */
	public int getChineseCount(String content){
		int count=0;
		String regEx="[\u4e00-\u9fa5]";
		Pattern p=Pattern.compile(regEx);
		Matcher m=p.matcher(content);
		// Each match is one character in U+4E00 to U+9FA5; the pattern has no groups, so
		// groupCount is 0 and the inner loop adds one per match, e.g. "ab中文" gives 2.
		while(m.find()){
			for(int i=0;i<=m.groupCount();i++){
				count++;
			}
		}
		return count;
	}
	/**
	 * 提交用户意见
	 */
	public void handInMessage(final String message){
		// Each early exit dismisses the dialog itself, since no worker thread will be started to
		// do it.
		if(!PubController.getCCPlus(this)){
			Toast.makeText(this, "请安装CC插件", Toast.LENGTH_SHORT).show();
			myDialog.dismiss();
		}else{
			ICCPlusServiceBinder iccPlusServiceBinder =((CCBusinessApplication)getApplication()).getIccPlusServiceBinder();
			if(iccPlusServiceBinder==null){
				Toast.makeText(this, "插件初始化中...", Toast.LENGTH_SHORT).show();
				myDialog.dismiss();
			}else{
				try {
					final String[] logininfo = iccPlusServiceBinder.getLastLoginInfo();
					// Login info counts as usable only with at least three entries and a non-empty
					// first entry, which is what addSuggest receives.
					if(null!=logininfo && logininfo.length>=3 && !StringUtil.isEmpty(logininfo[0])){
						new Thread(){
							public void run() {
								// Gives this worker thread its own Looper before the request runs.
								Looper.prepare();
								//专属
								String company = Utils.getPreference(mContext, Utils.COMPANY);
								// An empty stored company falls back to a fixed default name.
								if(StringUtil.isEmpty(company)){
									company = "anta";
								}
								// Blocks the worker thread until the request returns; true means
								// the suggestion was accepted.
								boolean flag = BusinessApi.addSuggest(logininfo[0],message ,company);							
								if(flag){
									myDialog.dismiss();
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(feedback.this, "提交成功.感谢您的建议", Toast.LENGTH_LONG).show();										
											// On success the screen closes; on failure it stays
											// open with the text kept, so the user can submit
											// again.
											finish();
										}
									});
								}else{
									myDialog.dismiss();
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(feedback.this, "提交失败，再试一次吧", Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						}.start();
					}else{
						// Without usable login info the dialog is dismissed and the user is sent
						// to log in.
						myDialog.dismiss();
						PubController.toPlusLogin(this, "", false);
					}
				} catch (Exception e) {
					// Any failure from the binder call is only logged, and the progress dialog is
					// dismissed.
					e.printStackTrace();
					myDialog.dismiss();
				}
			}
		}
	}
	
}
