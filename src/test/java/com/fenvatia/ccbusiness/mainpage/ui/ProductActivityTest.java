/*
 * Robolectric tests for the product detail screen. Each test reaches that screen by launching the
 * main screen, calling the home web view's "myjs" JavaScript bridge with one product's fields, and
 * building ProductActivity from the intent that call starts. Each test then drives one button
 * (buy, share or favourite) and checks the toast, dialog or started intent. The tests rely on the
 * local server, the stub plugin and the waitFor helper inherited from AppRun for replies that
 * arrive after the click.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.ccbusiness.AppRun;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.mainpage.controller.JsInterfacesController;
import com.fenvatia.ccbusiness.start.MainActivity;
import com.fenvatia.ccbusiness.utils.MyCcDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CCPlusPlugin;

public class ProductActivityTest extends AppRun {

    /**
     * The stub plugin from the latest product() call, kept so a test can change its login info
     * after the screen is built.
     */
    private CCPlusPlugin plugin;

    /**
     * Each call logs the plugin in again and starts a fresh main screen, so one test may build two
     * product screens. The assertions below show which bridge argument is which: the second is the
     * goods id "7", the third the picture URL, the fifth the title, the sixth the price and the
     * seventh the seller.
     */
    private Activity product(String clickUrl) throws Exception {
        plugin = plugin("42", "张三", "anta");
        Activity home = launch(new Intent(app, MainActivity.class)).get().getLocalActivityManager().getCurrentActivity();
        ((JsInterfacesController) shadowOf((WebView) home.findViewById(R.id.webView1)).getJavascriptInterface("myjs"))
                .getOneToAndroid("u", "7", "http://pics.example/p/a.png", clickUrl, "跑鞋", "99", "安踏");
        // The bridge call starts ProductActivity from the home screen; building from that intent
        // gives the screen exactly the extras the bridge packed.
        return Robolectric.buildActivity(ProductActivity.class, nextStarted(home)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits instead of asserting at once, because favourite and share toast only after the server
     * answers.
     */
    private static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void productShowsDetailsAndPicture() throws Exception {
        // Serves a 40x20 picture at the path of the picture URL passed to the bridge, so the width
        // check below proves the image came from this file.
        server.putFile("/p/a.png", picture(40, 20));
        Activity product = product("http://buy.example/7");
        assertEquals("商品详情", text(product, R.id.tvTitle));
        assertEquals("价格：99", text(product, R.id.tvPrice));
        assertEquals("卖家：安踏", text(product, R.id.tvNickname));
        assertEquals("跑鞋", text(product, R.id.tvContent));
        ImageView photo = product.findViewById(R.id.ivPhoto);
        // The picture arrives asynchronously, so this polls until the view holds a bitmap 40
        // pixels wide, the width served above.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    public void buyOpensClickUrlOrToastsWithoutOne() throws Exception {
        Activity product = product("http://buy.example/7");
        product.findViewById(R.id.btnTobuy).performClick();
        // Building BuyActivity from the intent the button started checks that the click URL
        // reaches its web view unchanged.
        Activity buy = Robolectric.buildActivity(BuyActivity.class, nextStarted(product)).setup().get();
        assertEquals("http://buy.example/7", shadowOf((WebView) buy.findViewById(R.id.webViewproduct)).getLastLoadedUrl());

        // An empty click URL is the no-address case: the button must toast and start nothing,
        // which the null next-started activity confirms.
        Activity none = product("");
        none.findViewById(R.id.btnTobuy).performClick();
        assertEquals("没有可购买的地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareRecordsOnServerAndOffersWeiboCcAndContacts() throws Exception {
        Activity product = product("http://buy.example/7");
        // All three rounds share one product, so only the first share is new and the second and
        // third get the already-shared heading; this shows the server remembers the goods id
        // between clicks.
        String[] heads = { "您成功分享到云脉CC,您还可以分享到：", "您已经分享过该商品,您还可以分享到：", "您已经分享过该商品,您还可以分享到：" };
        int[] buttons = { R.id.btn_weibo, R.id.btn_cc, R.id.btn_txl };
        String[] types = { "weibo", "cc", "txl" };
        for (int i = 0; i < 3; i++) {
            // Cleared each round so the wait below sees this round's choice dialog, not the
            // previous one.
            ShadowDialog.reset();
            product.findViewById(R.id.btnShare).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyCcDialog);
            Dialog choice = ShadowDialog.getLatestDialog();
            assertEquals(heads[i], ((TextView) choice.findViewById(R.id.tv_exit)).getText().toString());
            choice.findViewById(buttons[i]).performClick();
            Intent share = nextStarted(product);
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            assertEquals(types[i] + "|7|跑鞋|http://pics.example/p/a.png", share.getStringExtra("type") + "|"
                    + share.getStringExtra("goodid") + "|" + share.getStringExtra("title") + "|" + share.getStringExtra("picUrl"));
            // Picking a target must also close the choice dialog.
            assertTrue(!choice.isShowing());
        }
    }

    @Test
    public void shareReplyAfterLeavingShowsNoChoice() throws Exception {
        // Finishing the screen while the share request is in flight must close the progress
        // dialog, and the late reply must not open a choice dialog.
        Activity product = product("");
        product.findViewById(R.id.btnShare).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        product.finish();
        waitFor(() -> !progress.isShowing());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof MyCcDialog));
    }

    @Test
    public void shareAsksForLoginPluginAndNetworkAndReportsFailure() throws Exception {
        Activity product = product("");
        // With the login info cleared, share opens the plugin's login screen instead of contacting
        // the server.
        plugin.setLoginInfo();
        product.findViewById(R.id.btnShare).performClick();
        assertEquals("com.fenvatia.ccplus.login.ui.UserLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        plugin.setLoginInfo("42", "张三", "anta");
        // With the server stopped the share request fails and the screen toasts the failure.
        server.stop();
        product.findViewById(R.id.btnShare).performClick();
        toast("分享失败");

        ShadowDialog.reset();
        // With the plugin package removed, share toasts and shows a dialog asking for the plugin
        // to be installed.
        shadowOf(app.getPackageManager()).deletePackage(CCPlusPlugin.PACKAGE);
        product.findViewById(R.id.btnShare).performClick();
        assertEquals("请安装CC插件", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(latestDialog()).contains("您还未安装CC插件"));

        // With no active network, the dialog shown offers the network settings.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        product.findViewById(R.id.btnShare).performClick();
        assertTrue(texts(latestDialog()).contains("网络设置"));
    }

    @Test
    public void favouriteSavesOnceThenReportsSavedOrFailure() throws Exception {
        Activity product = product("");
        // The order matters because each step depends on the one before: the first save succeeds,
        // saving the same product again reports it is already saved, and after the server stops
        // the third attempt reports failure.
        product.findViewById(R.id.btnFavourite).performClick();
        toast("收藏成功");
        product.findViewById(R.id.btnFavourite).performClick();
        toast("您已收藏过该宝贝");
        server.stop();
        product.findViewById(R.id.btnFavourite).performClick();
        toast("收藏失败");
    }
}
