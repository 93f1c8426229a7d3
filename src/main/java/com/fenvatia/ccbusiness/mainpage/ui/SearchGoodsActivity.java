/*
 * Searches the chosen shop's items. A typed keyword becomes a shop-server list URL, loaded into a
 * WebView that is built in code and added beside the search bar. The page can call back through
 * the JavaScript interface named myjs. Links it follows are routed by
 * JsInterfacesController.openOutsideShop.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvatia.ccbusiness.CCBusinessApplication;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.mainpage.controller.JsInterfacesController;
import com.fenvatia.ccbusiness.utils.StringUtil;
import com.fenvatia.ccbusiness.utils.Utils;

/**
 * 搜索当前商铺的宝贝，结果页与首页一样通过myjs打开商品详情
 */
public class SearchGoodsActivity extends Activity implements View.OnClickListener {
	private EditText etInput;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchgoods);
		etInput = (EditText) findViewById(R.id.etInput);
		findViewById(R.id.btnSearch).setOnClickListener(this);

		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the address itself.
				return JsInterfacesController.openOutsideShop(SearchGoodsActivity.this, url);
			}
		});
		webView.addJavascriptInterface(new JsInterfacesController(this, (CCBusinessApplication) getApplication()),
				"myjs");
		((ViewGroup) findViewById(R.id.layout_searchbar).getParent()).addView(webView);
	}

	@Override
	public void onClick(View v) {
		// Input is trimmed first, so a field holding only spaces counts as empty and triggers the
		// toast.
		String keyword = etInput.getText().toString().trim();
		if (StringUtil.isEmpty(keyword)) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		String shop = Utils.getPreference(this, Utils.COMPANY);
		if (StringUtil.isEmpty(shop)) {
			// With no shop saved in preferences, the search falls back to a fixed shop id.
			shop = "anta";
		}
		// Only the keyword is percent-encoded: " 跑鞋 " gives &keyword=%E8%B7%91%E9%9E%8B. The shop
		// id goes in as stored.
		webView.loadUrl("http://shop-api.example:9200/modules/item_getList.action?sort=commissionNum_desc"
				+ "&secondName=" + shop + "&keyword=" + Uri.encode(keyword));
	}
}
