/*
 * Robolectric tests for the screens opened by the More tab's rows: the introduction grid and web
 * page screen, About with its update check, feedback, and personal info. open() clicks a row,
 * asserts the started intent names the expected class and builds that class from the intent, so
 * each screen gets the extras the row really sends. A WebView shadow records the thread loadUrl
 * runs on, so one test can require pages to load on the main thread.
 */
package com.fenvatia.ccbusiness.more.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.ccbusiness.AppRun;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.softupdate.DownloadService;
import com.fenvatia.ccbusiness.start.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.CCPlusPlugin;

public class MoreScreensTest extends AppRun {

    /** The screen that More's row opens, built from the app's intent. */
    private <T extends Activity> T open(int row, Class<T> type) throws Exception {
        MainActivity main = launch(new Intent(app, MainActivity.class)).get();
        main.containerSwitch(4);
        Activity more = main.getLocalActivityManager().getCurrentActivity();
        more.findViewById(row).performClick();
        Intent intent = nextStarted(more);
        // buildActivity builds whatever type it is given, so this check is what proves the row
        // opens that screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The URL is loaded asynchronously, so this polls for the first load and returns it.
     */
    private static String loaded(webViewActivity web) throws Exception {
        WebView view = web.findViewById(R.id.webview_detail);
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void introductionGridOpensItsPageInWebView() throws Exception {
        ApplicationIntroduce intro = open(R.id.more_application, ApplicationIntroduce.class);
        GridView gv = intro.findViewById(R.id.gv);
        // The grid has five entries. Item 1 opens the web screen with its page URL, which that
        // screen loads unchanged under the product introduction heading.
        assertEquals(5, gv.getAdapter().getCount());
        gv.performItemClick(null, 1, 0);
        Intent intent = nextStarted(intro);
        assertEquals("http://www.vendor.example/?viewnews-11.html", intent.getStringExtra("url"));
        webViewActivity web = Robolectric.buildActivity(webViewActivity.class, intent).setup().get();
        assertEquals("http://www.vendor.example/?viewnews-11.html", loaded(web));
        assertEquals("产品介绍", text(web, R.id.tvTitle));
    }

    /** Notes the thread each page is loaded on. */
    @Implements(WebView.class)
    public static class ShadowThreadWebView extends ShadowWebView {
        /**
         * Static so the test can read it without a shadow instance; it holds only the thread of
         * the latest load.
         */
        static Thread loadedOn;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Records the calling thread and then delegates, so the normal shadow still records
            // the URL for getLastLoadedUrl.
            loadedOn = Thread.currentThread();
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = ShadowThreadWebView.class)
    public void webViewAddsShopForFromAndRefusesMissingUrl() throws Exception {
        Intent intent = new Intent(app, webViewActivity.class).putExtra("url", "http://x.example/a?id=1");
        // With from set to 1, the loaded URL gains a secondName parameter, the load must run on
        // the main looper's thread, and the title is the product details heading.
        webViewActivity web = Robolectric.buildActivity(webViewActivity.class, intent.putExtra("from", 1)).setup().get();
        assertEquals("http://x.example/a?id=1&secondName=anta", loaded(web));
        assertSame(Looper.getMainLooper().getThread(), ShadowThreadWebView.loadedOn);
        assertEquals("商品详情", text(web, R.id.tvTitle));
        // Without a url extra, the screen toasts a data error and finishes itself.
        web = Robolectric.buildActivity(webViewActivity.class, new Intent(app, webViewActivity.class)).setup().get();
        assertEquals("数据传递错误", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }

    @Test
    public void aboutShowsVersionChecksUpdatesAndOpensSite() throws Exception {
        plugin("42", "张三", "anta");
        // The server offers version 1.1 with a change note, newer than the 1.0 the screen shows,
        // so the check below must show a dialog containing that note.
        server.setVersion("3", "1.1", "11", "修复了购物车");
        AboutUs about = open(R.id.more_about, AboutUs.class);
        // Waits for the dialog About shows on opening, then resets so the update check's dialog is
        // the next one seen.
        latestDialog();
        ShadowDialog.reset();
        assertEquals("1.0", text(about, R.id.tv_version));
        about.findViewById(R.id.rl_check).performClick();
        waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("修复了购物车"));
        shadowOf(app).clearStartedServices(); // the plugin's bind
        // Confirming the update starts a service whose DOWNLOAD_PATH extra is the app's download
        // path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(DownloadService.BUSINESS_PATH,
                shadowOf(app).getNextStartedService().getStringExtra(DownloadService.DOWNLOAD_PATH));
        // Once the server offers 1.0, the same check toasts that there is no newer version.
        server.setVersion("3", "1.0", "10", "");
        about.findViewById(R.id.rl_check).performClick();
        waitFor(() -> "当前没有新版本更新".equals(ShadowToast.getTextOfLatestToast()));
        // The site row opens the site with an ACTION_VIEW intent instead of an in-app web view.
        about.findViewById(R.id.rl_web).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example", web.getDataString());
    }

    @Test
    public void feedbackIsSubmittedToServer() throws Exception {
        // A plugin with no login makes the first submit open the login screen and leave no dialog
        // showing.
        CCPlusPlugin plugin = plugin();
        feedback screen = open(R.id.more_suggest, feedback.class);
        ((EditText) screen.findViewById(R.id.edit_content)).setText("希望多些款式");
        screen.findViewById(R.id.title_Right).performClick();
        assertEquals("com.fenvatia.ccplus.login.ui.UserLoginActivity", nextStarted(screen).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After login, the suggestion reaches the server as the plugin's first two login values
        // and the text joined by "|", and the screen finishes.
        plugin.setLoginInfo("42", "张三", "anta");
        screen.findViewById(R.id.title_Right).performClick();
        waitFor(() -> "提交成功.感谢您的建议".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[42|anta|希望多些款式]", server.suggestions().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void feedbackRefusesEmptyCountsAndClears() throws Exception {
        feedback screen = open(R.id.more_suggest, feedback.class);
        EditText edit = screen.findViewById(R.id.edit_content);
        screen.findViewById(R.id.title_Right).performClick();
        // Empty feedback is refused with a toast; three characters leave 140 - 3 = 137.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        edit.setText("很好用");
        assertEquals("137", text(screen, R.id.tv_text_limit));
        ShadowDialog.reset();
        screen.findViewById(R.id.tv_text_limit).performClick();
        // Confirming the clear dialog empties the text and resets the counter to 140.
        latestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals("", edit.getText().toString());
        assertEquals("140", text(screen, R.id.tv_text_limit));
    }

    @Test
    public void personalInfoAddsAndRemovesRows() throws Exception {
        PersonalInfoActivity info = open(R.id.rl_two, PersonalInfoActivity.class);
        assertEquals("个人资料", text(info, R.id.tvTitle));
        // Menu entry 1 adds one row to the email section; tapping that row's tag icon removes it
        // again.
        info.findViewById(R.id.btn_more_item).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        LinearLayout email = info.findViewById(R.id.layout_email);
        assertEquals(1, email.getChildCount());
        email.getChildAt(0).findViewById(R.id.ivTagIcon).performClick();
        assertEquals(0, email.getChildCount());

        // recreated, each row gets its own text back
        ActivityController<PersonalInfoActivity> again = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        value(again.get(), R.id.layout_phone).setText("13800000000");
        value(again.get(), R.id.layout_address).setText("杭州");
        // The two rows hold different values, so a restore that gave every row the same saved text
        // would fail these checks.
        again.recreate();
        assertEquals("13800000000", value(again.get(), R.id.layout_phone).getText().toString());
        assertEquals("杭州", value(again.get(), R.id.layout_address).getText().toString());
    }

    /**
     * The edit field is the second child of the first row in the given section, so this depends on
     * the row's layout order.
     */
    private static EditText value(Activity info, int rows) {
        return (EditText) ((ViewGroup) ((ViewGroup) info.findViewById(rows)).getChildAt(0)).getChildAt(1);
    }
}
