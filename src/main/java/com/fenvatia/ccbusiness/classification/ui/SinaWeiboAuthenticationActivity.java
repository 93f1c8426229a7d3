/*
 * Runs the OAuth binding of a Sina Weibo account inside a WebView. onCreate shows a progress
 * dialog and asks the helper on a background thread for the authorization page URL. The result
 * comes back through mHandler, which either loads that URL or closes the page. When a loaded page
 * carries an oauth_verifier query parameter, a second thread exchanges it for an access token, and
 * the handler reports success or failure with a toast and then closes. The isStop flag, set in
 * onDestroy, keeps late results from acting on a finished page.
 */
package com.fenvatia.ccbusiness.classification.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.mainpage.ui.SinaWeiboHelper;

/**
 * 新浪微博登录验证页面
 */
public class SinaWeiboAuthenticationActivity extends Activity {
    /**
     * These are message codes sent from the worker threads to mHandler; each one picks the next
     * step of the binding flow.
     */
    private static final int WHAT_TYPE_GET_ACCESS_TOKEN_FAIL = 3;
    private static final int WHAT_TYPE_GET_ACCESS_TOKEN_SUCCESS = 2;
    private static final int WHAT_TYPE_REQ_TOKEN_FAIL = 1;
    private static final int WHAT_TYPE_REQ_TOKEN_SUCCESS = 0;
    private View mProgressView;
    private WebView mWebView;
    private Button title_Left;
    private TextView tvTitle;
    /**
     * 页面是否已销毁
     */
    private boolean isStop = false;
    /**
     * Kept so the worker threads can pass the activity to the helper as its Context.
     */
    private Activity mContext = this;

    private Dialog myDialog;

    /**
     * 处理函数
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy are ignored, so a slow network reply never
            // loads or finishes a destroyed page.
            if (!isStop) {
                switch (msg.what) {
                case WHAT_TYPE_REQ_TOKEN_FAIL:
                    finish();
                    break;
                case WHAT_TYPE_REQ_TOKEN_SUCCESS:
                    String url = (String) msg.obj;
                    // The worker sends a failure code whenever the URL is null, so this check only
                    // guards the load call.
                    if (url != null) {
                        showWebView(url);
                    }
                    break;
                case WHAT_TYPE_GET_ACCESS_TOKEN_SUCCESS:
                    Toast.makeText(SinaWeiboAuthenticationActivity.this, "恭喜您，绑定成功",
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case WHAT_TYPE_GET_ACCESS_TOKEN_FAIL:
                    Toast.makeText(SinaWeiboAuthenticationActivity.this, "抱歉，绑定失败",
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
            }
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (url != null) {
                final Uri uri = Uri.parse(url);
                // The verifier appears only on the page reached after the user grants access; any
                // other page is still part of the login flow.
                String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                if (oauthVerifier != null) {
                    // 获取access token
                    new Thread("SinaWeiboAuthenticationActivity-getAccessToken ") {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            // The token exchange does network work, so it runs off the UI thread,
                            // and only its boolean result comes back as a message code.
                            if (SinaWeiboHelper.getAccessToken(mContext, uri)) {
                                msg.what = WHAT_TYPE_GET_ACCESS_TOKEN_SUCCESS;
                            } else {
                                msg.what = WHAT_TYPE_GET_ACCESS_TOKEN_FAIL;
                            }
                            mHandler.sendMessage(msg);
                        }
                    }.start();
                } else {
                    // A page without a verifier is the login form, so the progress dialog is
                    // dismissed and the WebView takes focus so the user can type.
                    mWebView.requestFocus();
                    myDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sina_weibo_authentication);
        init();
        new Thread("SinaWeiboAuthenticationActivity-getRequestTokenUrl") {
            @Override
            public void run() {
                Message msg = new Message();
                // isStop is checked both before and after the network call, so a page closed in
                // the meantime is sent no message.
                if (!isStop) {
                    String url = SinaWeiboHelper.getRequestTokenUrl(mContext);

                    if (!isStop) {
                        if (url != null) {
                            msg.obj = url;
                            msg.what = WHAT_TYPE_REQ_TOKEN_SUCCESS;
                        } else {
                            msg.what = WHAT_TYPE_REQ_TOKEN_FAIL;

                        }
                        mHandler.sendMessage(msg);
                    }
                }
            };
        }.start();
    }

    /**
     * 初始化
     */
    private void init() {

        // The dialog stays up until the first page without a verifier finishes loading; onDestroy
        // dismisses it as well.
        myDialog = ProgressDialog.show(this, "提示", "正在加载数据，请稍等…");

        title_Left = (Button) findViewById(R.id.title_Left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("绑定微博");
        title_Left.setVisibility(View.VISIBLE);
        title_Left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings ws = mWebView.getSettings();
        // The cache is cleared and turned off, so each binding attempt loads the login pages from
        // the network.
        mWebView.clearCache(false);
        // A scale of 0 leaves the initial zoom at the WebView's default.
        mWebView.setInitialScale(0);
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(mWebViewClient);
    }

    private void showWebView(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped, cleared and destroyed, and then the field is set to null to drop
        // the reference.
        if (null != mWebView) {
            mWebView.stopLoading();
            mWebView.clearView();
            mWebView.freeMemory();
            mWebView.clearSslPreferences();
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView.setVisibility(View.GONE);
            mWebView = null;
        }

        myDialog.dismiss();

        // Set during teardown, so any message still queued for mHandler is dropped.
        isStop = true;
        super.onDestroy();
        try {
            finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Runtime.getRuntime().gc();
    }
}
