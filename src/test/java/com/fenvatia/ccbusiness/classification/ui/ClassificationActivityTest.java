/*
 * Checks the categories tab. Its WebView loads the shop's category page, and myjs can set a
 * trimmed title. Page history toggles the back button against MainActivity's menu. Links are kept
 * in the view or sent to the browser depending on their host.
 */
package com.fenvatia.ccbusiness.classification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvatia.ccbusiness.AppRun;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.mainpage.controller.JsInterfacesController;
import com.fenvatia.ccbusiness.start.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class ClassificationActivityTest extends AppRun {

    @Test
    public void categoriesPageSetsTitleAndTogglesBackAndMenu() throws Exception {
        plugin("42", "张三", "anta");
        MainActivity main = launch(new Intent(app, MainActivity.class)).get();
        // Tab 1 is the categories tab; the child activity it started is read from the
        // LocalActivityManager.
        main.containerSwitch(1);
        Activity type = main.getLocalActivityManager().getCurrentActivity();
        // The WebView sits as the first child of the container found by id.
        WebView web = (WebView) ((ViewGroup) type.findViewById(R.id.webViewClassification)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://www.shop-catalog.example:9200/modules/getcats.action?secondName=anta", shadow.getLastLoadedUrl());
        TextView title = type.findViewById(R.id.tvTitle);
        ((JsInterfacesController) shadow.getJavascriptInterface("myjs")).titleToAndroid(" 运动鞋 ");
        // idle() runs anything the interface posted to the main looper before the title is read.
        idle();
        assertEquals("运动鞋", title.getText().toString());

        // When there is history to go back to, a finished page shows the back arrow and hides the
        // main menu, and a back press goes to the WebView.
        shadow.setCanGoBack(true);
        shadow.getWebViewClient().onPageFinished(web, "http://www.shop-catalog.example:9200/cat/1");
        assertEquals(View.VISIBLE, type.findViewById(R.id.title_Left).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu).getVisibility());
        main.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());

        // Back at the category root, the arrow hides, the menu returns and the title resets.
        shadow.setCanGoBack(false);
        shadow.getWebViewClient().onPageFinished(web, "http://www.shop-catalog.example:9200/modules/getcats.action");
        assertEquals(View.GONE, type.findViewById(R.id.title_Left).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
        assertEquals("分类", title.getText().toString());

        // only the shop server's pages load in the view with myjs; others go to the browser
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://shop-api.example:9200/modules/x.action"));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/page", browser.getDataString());
    }
}
