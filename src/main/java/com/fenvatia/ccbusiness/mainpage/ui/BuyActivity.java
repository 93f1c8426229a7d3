/*
 * Shows the page named by the click_url extra in a JavaScript-enabled WebView, with a title-bar
 * back button that closes the screen.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvatia.ccbusiness.R;

/**
 * 购买页面，显示商品的购买地址
 */
public class BuyActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		((TextView) findViewById(R.id.tvTitle)).setText("购买");
		findViewById(R.id.title_Left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_Left).setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.webViewproduct);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("click_url"));
	}

	@Override
	public void onClick(View v) {
		// Only the title's left button is registered, so any click here means leave.
		finish();
	}
}
