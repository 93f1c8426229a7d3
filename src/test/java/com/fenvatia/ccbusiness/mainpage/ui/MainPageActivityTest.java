/*
 * Tests the home tab of MainActivity with a logged-in plugin: the shop page and title, opening a
 * product, link routing and reloading after a shop change. It also covers the advertisement
 * carousel's timed advance and fling, the shortcut made from the choose-shop dialog, and the
 * search screen's keyword URL.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.ccbusiness.AppRun;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.mainpage.controller.JsInterfacesController;
import com.fenvatia.ccbusiness.start.MainActivity;
import com.fenvatia.ccbusiness.utils.Utils;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainPageActivityTest extends AppRun {

    private ActivityController<MainActivity> main;

    /**
     * Installs a logged-in plugin, launches MainActivity and returns the tab activity currently
     * shown, which is the home page.
     */
    private Activity home() {
        plugin("42", "张三", "anta");
        main = launch(new Intent(app, MainActivity.class));
        return main.get().getLocalActivityManager().getCurrentActivity();
    }

    private static String url(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    /**
     * Reports which drawable resource a guide point's image came from, which tells lit and dark
     * points apart.
     */
    private static int res(View point) {
        return shadowOf(((ImageView) point).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsShopPageOpensProductsAndReloadsAfterShopChange() throws Exception {
        Activity home = home();
        TextView title = home.findViewById(R.id.tvTitle);
        // The title is the name the server registered for the shop.
        assertEquals("安踏官方网店", title.getText().toString());
        assertTrue(url(home).endsWith("item_getList.action?sort=commissionNum_desc&secondName=anta"));
        JsInterfacesController js = (JsInterfacesController) shadowOf((WebView) home.findViewById(R.id.webView1))
                .getJavascriptInterface("myjs");
        js.getOneToAndroid("u", "7", "http://pics.example/p/a.png", "http://buy.example/7", "跑鞋", "99", "安踏");
        // The last six arguments given to myjs come back, in order, as the product intent's
        // extras.
        Intent product = nextStarted(home);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("7|http://pics.example/p/a.png|http://buy.example/7|跑鞋|99|安踏",
                String.join("|", product.getStringExtra("num_iid"), product.getStringExtra("pic_url"),
                        product.getStringExtra("click_url"), product.getStringExtra("title"),
                        product.getStringExtra("price"), product.getStringExtra("nick")));

        WebView web = home.findViewById(R.id.webView1);
        // Shop-server URLs stay in the WebView, while other hosts start a view intent for the
        // browser.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop-api.example:9200/modules/a.action"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/"));
        assertEquals("http://other.example/", nextStarted(home).getDataString());

        // The shop's name is stored under its id before that id is chosen. Pausing and resuming
        // then makes the home page reload for the new shop.
        Utils.setPreference(app, "septwolves", "七匹狼");
        Utils.setPreference(app, Utils.COMPANY, "septwolves");
        main.pause().resume();
        assertTrue(url(home).endsWith("&secondName=septwolves"));
        assertEquals("七匹狼", title.getText().toString());
    }

    @Test
    public void adCarouselShowsAdsAdvancesAndFlings() throws Exception {
        // The local server serves both pictures at the paths the ads name. Their widths, 40 and
        // 30, tell which ad is shown.
        server.putFile("/p/a.png", picture(40, 20));
        server.putFile("/p/b.png", picture(30, 20));
        server.addAd("anta", "http://pics.example/p/a.png");
        server.addAd("anta", "http://pics.example/p/b.png");
        Activity home = home();
        ViewGroup fling = home.findViewById(R.id.fling_layout);
        ViewGroup gallery = (ViewGroup) fling.getChildAt(0);
        ViewGroup points = home.findViewById(R.id.guidePointLayout);
        // The first ad appears once its picture has been fetched on a background thread.
        waitFor(() -> shownWidth(gallery) == 40);
        // Three seconds of looper time let the carousel's timer advance to the second ad, which
        // lights the second guide point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> shownWidth(gallery) == 30);
        assertEquals(R.drawable.guide_point_light, res(points.getChildAt(1)));
        assertEquals(R.drawable.guide_point_dark, res(points.getChildAt(0)));

        View.OnTouchListener touch = shadowOf(fling).getOnTouchListener();
        // A drag from x 100 to 300 over 20 ms is a rightward fling, which steps back from the
        // second ad to the first.
        touch.onTouch(fling, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        touch.onTouch(fling, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 50, 0));
        touch.onTouch(fling, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 50, 0));
        assertEquals(40, shownWidth(gallery));
        assertEquals(R.drawable.guide_point_light, res(points.getChildAt(0)));
    }

    private static int shownWidth(ViewGroup gallery) {
        // Returns -1 while no bitmap is shown, so waitFor keeps polling instead of failing.
        if (gallery.getChildCount() == 0
                || !(((ImageView) gallery.getChildAt(0)).getDrawable() instanceof BitmapDrawable)) {
            return -1;
        }
        return ((BitmapDrawable) ((ImageView) gallery.getChildAt(0)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void chooseShopIconCreatesShortcutForTheShop() throws Exception {
        Activity home = home();
        home.findViewById(R.id.ivChooseshop).performClick();
        // Confirming the dialog sends the shortcut broadcast, and the last broadcast sent is the
        // one checked.
        latestDialog().findViewById(R.id.btnConfirm).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("安踏官方网店", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent start = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("anta", start.getStringExtra("shop"));
    }

    @Test
    public void searchLoadsKeywordResultsForTheShop() throws Exception {
        // The shop is chosen before launch, so the search uses it rather than the fallback.
        Utils.setPreference(app, Utils.COMPANY, "septwolves");
        Activity home = home();
        home.findViewById(R.id.ivSearch).performClick();
        // The search screen is built from the intent the home page started, since Robolectric does
        // not start it by itself.
        Activity search = Robolectric.buildActivity(SearchGoodsActivity.class, nextStarted(home)).setup().get();
        // The code-built WebView is appended to the search bar's parent, where it is child 1.
        WebView web = (WebView) ((ViewGroup) search.findViewById(R.id.layout_searchbar).getParent()).getChildAt(1);
        search.findViewById(R.id.btnSearch).performClick();
        // An empty field only shows a toast and loads nothing.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.etInput)).setText(" 跑鞋 ");
        search.findViewById(R.id.btnSearch).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&secondName=septwolves&keyword=%E8%B7%91%E9%9E%8B"));
        assertTrue(shadowOf(web).getJavascriptInterface("myjs") instanceof JsInterfacesController);
    }
}
