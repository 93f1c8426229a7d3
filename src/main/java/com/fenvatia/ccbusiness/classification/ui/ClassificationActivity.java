/*
 * Shows a shop's category pages in a WebView that is built in code and hosted inside a
 * MainActivity parent. The shop name comes from a stored preference, with a fixed default used
 * when it is empty, and is appended to the catalog URL. Page scripts reach a
 * JsInterfacesController under the name myjs, which reports page titles back through onBack. After
 * each page load the client checks the WebView history to decide whether to show the back button
 * or the parent's menu. onResume rebuilds the WebView whenever the stored shop changes.
 */
package com.fenvatia.ccbusiness.classification.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.ccbusiness.CCBusinessApplication;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.mainpage.controller.JsInterfacesController;
import com.fenvatia.ccbusiness.mainpage.controller.JsInterfacesController.OnBackTitleListener;
import com.fenvatia.ccbusiness.utils.StringUtil;
import com.fenvatia.ccbusiness.start.MainActivity;
import com.fenvatia.ccbusiness.utils.Utils;

public class ClassificationActivity extends Activity implements OnClickListener,
        OnBackTitleListener {
    private WebView webView;
    private LinearLayout webLayout;

    Button backButton;
    TextView titleTextView;
    /**
     * Holds the shop name the current WebView was loaded for; onResume compares it with the stored
     * preference to detect a change.
     */
    private String currentShop = "";

    /**
     * web客户端
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself, so openOutsideShop
            // decides whether each navigation is taken over.
            return JsInterfacesController.openOutsideShop(ClassificationActivity.this, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // If there is history, the user is on a sub-page, so the back button is shown and the
            // parent's menu is hidden. At the first page the default title and the menu are
            // restored.
            if (webView.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
                ((MainActivity) getParent()).hideMenu();
            } else {
                backButton.setVisibility(View.GONE);
                titleTextView.setText("分类");
                ((MainActivity) getParent()).showMenu();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // A short toast is shown on each load error, before the default handling runs.
            Toast.makeText(getBaseContext(), "加载失败", Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classificationactivity);
        webLayout = (LinearLayout) findViewById(R.id.webViewClassification);
        // The WebView is built in code and added to webLayout, so onResume can remove it, destroy
        // it and put a fresh one in its place.
        webView = createWeb();
        webLayout.addView(webView);
        titleTextView = (TextView) findViewById(R.id.tvTitle);
        titleTextView.setText("分类");
        backButton = (Button) findViewById(R.id.title_Left);
        backButton.setOnClickListener(this);

        // When the preference is empty, the fixed default name is used for the first load.
        currentShop = Utils.getPreference(this, Utils.COMPANY);
        if (StringUtil.isEmpty(currentShop)) {
            currentShop = "anta";
        }
        webView.loadUrl("http://www.shop-catalog.example:9200/modules/getcats.action?secondName="
                + currentShop);
    }

    private WebView createWeb() {
        WebView myWebView = new WebView(this);
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.setScrollbarFadingEnabled(false); // 滚动条恒现
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setWebViewClient(webViewClient);
        // The controller gets this activity and the application, and it reports page titles back
        // through onBack.
        JsInterfacesController jsInterface = new JsInterfacesController(this,
                (CCBusinessApplication) getApplication());
        jsInterface.setOnBackTitleListener(this);
        // Page scripts call the controller's exposed methods through the global name myjs.
        myWebView.addJavascriptInterface(jsInterface, "myjs");

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setUseWideViewPort(true);// 使用宽视口
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        webSettings.setJavaScriptEnabled(true);

        return myWebView;
    }

    /**
     * 页面展示
     */
    protected void onResume() {
        super.onResume();
        // There are two cases that trigger a rebuild: no shop was known before and one is now
        // stored, or the stored shop differs from the one loaded. For example, if the page was
        // loaded with shop A and the preference becomes B, then on return the old WebView is
        // destroyed and a new one loads the URL with B.
        if (StringUtil.isEmpty(currentShop)) {
            currentShop = Utils.getPreference(this, Utils.COMPANY);
            if (!StringUtil.isEmpty(currentShop)) {
                // The old view is detached before destroy, so the layout never holds a destroyed
                // WebView.
                webLayout.removeAllViews();
                webView.destroy();
                webView = createWeb();
                webLayout.addView(webView);
                webView.loadUrl("http://www.shop-catalog.example:9200/modules/getcats.action?secondName="
                        + currentShop);
            }
        } else if (!currentShop.equals(Utils.getPreference(this, Utils.COMPANY))) {
            currentShop = Utils.getPreference(this, Utils.COMPANY);
            webLayout.removeAllViews();
            webView.destroy();
            webView = createWeb();
            webLayout.addView(webView);
            webView.loadUrl("http://www.shop-catalog.example:9200/modules/getcats.action?secondName="
                    + currentShop);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first walks back through the WebView history; only at the first page does
        // the parent show its exit notice.
        if (webView.canGoBack())
            webView.goBack();
        else
            ((MainActivity) getParent()).exitNotice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_Left:
            // The title-bar button only steps back through the page history; at the first page it
            // does nothing.
            if (webView.canGoBack()) {
                webView.goBack();
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onBack(final String title) {
        // JavaScript interface calls arrive off the UI thread, so the title update is posted to
        // it, and surrounding whitespace is trimmed from the title.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleTextView.setText(title.trim());
            }
        });

    }
}
