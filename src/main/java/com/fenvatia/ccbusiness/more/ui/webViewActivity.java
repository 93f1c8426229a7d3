/*
 * Shows a web page whose address comes from the launching Intent's "url" extra, with a spinner
 * dialog until loading finishes. When the Intent carries a "from" extra, the stored company
 * preference is appended as a secondName query parameter and the title switches to product detail;
 * otherwise it reads as product introduction. A Handler created in init shows or hides the spinner
 * on messages 0 and 1, and the WebChromeClient sends 1 once progress reaches 100.
 */
package com.fenvatia.ccbusiness.more.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.utils.StringUtil;
import com.fenvatia.ccbusiness.utils.Utils;

/**
 * 加载网络页面
 */
public class webViewActivity extends Activity {
	
	private WebView webview_detail;
	
	private TextView tvTitle;
	
	private Handler handler;
	
	private ProgressDialog pd;
	
	private String url;
	
	/**
	 * -1 when the Intent has no "from" extra; any other value turns on the URL suffix and the
	 * detail title.
	 */
	int from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Intent i = getIntent();
		url = i.getStringExtra("url");
		from = i.getIntExtra("from", -1);
		if(from!=-1){
			// Joined with "&", so the incoming url needs an existing query string; for example
			// ...?id=7 becomes ...?id=7&secondName= followed by the stored company.
			url = url + "&secondName="+Utils.getPreference(this, Utils.COMPANY);
			Log.v("webViewActivity", "url = "+url);
		}
		if(StringUtil.isEmpty(url)){
			Toast.makeText(this, "数据传递错误", Toast.LENGTH_SHORT).show();
			// finish only schedules the close, so init below still runs with this url.
			finish();
		}
		
		init();
	}
	
	public void init(){
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted()){
		    		switch(msg.what){
		    		case 0:
		    			pd.show();
		    			break;
		    		case 1:
		    			// hide keeps the dialog for reuse if message 0 arrives later; onDestroy
		    			// cancels it.
		    			pd.hide();
		    			break;
		    		}
				}
				super.handleMessage(msg);
			}
		};
		
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候……");
		pd.show();
		
		webview_detail = (WebView)findViewById(R.id.webview_detail);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		if(from!=-1){
			tvTitle.setText("商品详情");
		}else{
			tvTitle.setText("产品介绍");
		}
		
		findViewById(R.id.title_Left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_Left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		WebSettings webSettings = webview_detail.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置可以运行JS脚本
		webview_detail.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格
		
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		
		webview_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false makes the WebView load every followed link itself instead of
				// handing it to another app.
				return false;
			}
		});
		webview_detail.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only full progress hides the spinner; intermediate values leave it showing.
				if(progress==100)
				handler.sendEmptyMessage(1);
				super.onProgressChanged(view, progress);
			}
		});
		loadurl(webview_detail, url);
	}
	
	 /**
	  * WebView calls must run on the thread that created the view, the UI thread.
	  */
	 public void loadurl(final WebView view, final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				view.loadUrl(url);
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Cancels the spinner so it does not outlive the activity's window.
		pd.cancel();
		super.onDestroy();
	}
}
