/*
 * Robolectric tests for the share screen. The screen is built either directly from goods id, title
 * and picture URL extras or from the intent that a product's share-choice dialog starts. The
 * screen saves the product picture to a fixed file on external storage, and the tests treat that
 * file appearing as the sign that the save has finished. They cover the text counter and its clear
 * dialog, posting to Weibo with and without a stored token, the Weibo binding flow, and handing
 * the message to the plugin's friend and contact screens.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.ccbusiness.AppRun;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.classification.ui.SinaWeiboAuthenticationActivity;
import com.fenvatia.ccbusiness.mainpage.controller.JsInterfacesController;
import com.fenvatia.ccbusiness.start.MainActivity;
import com.fenvatia.ccbusiness.utils.MyCcDialog;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.CCPlusPlugin;

public class ShareActivityTest extends AppRun {
    /**
     * The picture URL used by both the bridge call and the server path; later assertions expect it
     * verbatim in extras and messages.
     */
    private static final String PIC = "http://pics.example/p/a.png";
    /**
     * Where the share screen saves the product picture; tests delete it first so its appearance
     * means this screen's save finished.
     */
    private static final File SAVED = new File("/sdcard/CCBusiness/temp/main.jpg");

    @After
    public void forgetWeiboToken() {
        // SinaWeiboHelper keeps its token in a static field that outlives the activity. Without
        // this reset, a token from one test would let the next test skip the binding prompt.
        ReflectionHelpers.setStaticField(SinaWeiboHelper.class, "mAccessToken", null);
    }

    /** The intent a product's share choice starts. */
    private Intent shareChoice(int button) throws Exception {
        // Repeats the product flow with an empty click URL, then clicks the given target in the
        // choice dialog. The dialog arrives only after the server replies, hence the wait before
        // clicking.
        plugin("42", "张三", "anta");
        Activity home = launch(new Intent(app, MainActivity.class)).get().getLocalActivityManager().getCurrentActivity();
        ((JsInterfacesController) shadowOf((WebView) home.findViewById(R.id.webView1)).getJavascriptInterface("myjs"))
                .getOneToAndroid("u", "7", PIC, "", "跑鞋", "99", "安踏");
        Activity product = Robolectric.buildActivity(ProductActivity.class, nextStarted(home)).setup().get();
        ShadowDialog.reset();
        product.findViewById(R.id.btnShare).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyCcDialog);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return nextStarted(product);
    }

    /**
     * Serves the picture, deletes any saved copy and builds the screen with only the three extras
     * (no type). It then waits for the saved file, so the caller gets a screen whose picture is
     * already on disk.
     */
    private Activity textScreen() throws Exception {
        server.putFile("/p/a.png", picture(40, 20));
        SAVED.delete();
        Activity share = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class)
                .putExtra("goodid", "7").putExtra("title", "跑鞋").putExtra("picUrl", PIC)).setup().get();
        waitFor(SAVED::isFile);
        return share;
    }

    @Test
    public void shareTextCountsClearsAndSavesPicture() throws Exception {
        Activity share = textScreen();
        EditText text = share.findViewById(R.id.etText);
        TextView limit = share.findViewById(R.id.tv_text_limit);
        // The text starts as a five-character prefix plus title, leaving 140 - 5 = 135; ten
        // letters leave 140 - 10 = 130.
        assertEquals("您分享跑鞋", text.getText().toString());
        assertEquals("135", limit.getText().toString());
        text.setText("abcdefghij");
        assertEquals("130", limit.getText().toString());
        ImageView picture = share.findViewById(R.id.ivGoodsimg);
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // Tapping the counter asks to clear the text. After confirming, the counter is back at
        // 140, and a second tap on empty text shows no dialog.
        limit.performClick();
        latestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals("", text.getText().toString());
        assertEquals("140", limit.getText().toString());
        ShadowDialog.reset();
        limit.performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void weiboShareAsksToBindWithoutTokenAndPostsWithOne() throws Exception {
        Activity share = textScreen();
        // With no token stored, the Weibo button shows a prompt with a visible cancel button; its
        // confirm opens the authentication screen.
        share.findViewById(R.id.btnShareWeibo).performClick();
        Dialog prompt = latestDialog();
        assertTrue(prompt instanceof MyDialog);
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.btnCancle).getVisibility());
        setUpNow(prompt);
        assertEquals(SinaWeiboAuthenticationActivity.class.getName(),
                nextStarted(share).getComponent().getClassName());

        // A token and secret stored in the "sinaWeiboInfo" preferences let a fresh screen post
        // directly; the success toast follows the post, so the test waits for it.
        app.getSharedPreferences("sinaWeiboInfo", 0).edit().putString("token", "t").putString("tokenSecret", "s").commit();
        share = textScreen();
        share.findViewById(R.id.btnShareWeibo).performClick();
        waitFor(() -> "分享到微博成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Checks the confirm button's label before clicking, so clicking the wrong dialog fails here.
     */
    private static void setUpNow(Dialog prompt) {
        View confirm = prompt.findViewById(R.id.btnConfirm);
        assertEquals("立即设置", ((TextView) confirm).getText().toString());
        confirm.performClick();
    }

    @Test
    public void weiboChoiceWithoutTokenBindsWeiboAccount() throws Exception {
        Intent weibo = shareChoice(R.id.btn_weibo);
        Activity share = Robolectric.buildActivity(ShareActivity.class, weibo).setup().get();
        setUpNow(latestDialog());
        // When the screen was started from the Weibo choice, confirming the prompt also finishes
        // the share screen.
        assertTrue(share.isFinishing());
        Activity auth = Robolectric.buildActivity(SinaWeiboAuthenticationActivity.class, nextStarted(share)).setup().get();
        WebView web = auth.findViewById(R.id.web_view);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The authorization page loads asynchronously; the test only requires its URL to ask for
        // the mobile display.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&display=mobile"));
        // Feeding onPageFinished a URL with the callback scheme and an oauth_verifier drives the
        // verifier exchange. On success the activity toasts, stores the authentication and
        // finishes.
        shadowOf(web).getWebViewClient().onPageFinished(web, "sinaweibo://com.scan.android.society?oauth_verifier=abc");
        waitFor(() -> "恭喜您，绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SinaWeiboHelper.checkAuthentication(app));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void weiboChoiceWithTokenPostsAtOnceAndFailsWithoutPicture() throws Exception {
        // With a token already stored, the Weibo choice posts as soon as the screen opens. With no
        // picture served the save cannot complete, so the post fails.
        app.getSharedPreferences("sinaWeiboInfo", 0).edit().putString("token", "t").commit();
        SAVED.delete();
        Robolectric.buildActivity(ShareActivity.class, shareChoice(R.id.btn_weibo)).setup();
        waitFor(() -> "分享到微博失败".equals(ShadowToast.getTextOfLatestToast()));

        // the post waits for the product's picture to be saved
        server.putFile("/p/a.png", picture(40, 20));
        Robolectric.buildActivity(ShareActivity.class, shareChoice(R.id.btn_weibo)).setup();
        waitFor(() -> "分享到微博成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file existing after success confirms the post came after the save.
        assertTrue(SAVED.isFile());
    }

    @Test
    public void ccChoiceAndFriendInvitesGoToThePlugin() throws Exception {
        // The plugin choice finishes the share screen and starts the IM friend screen. Its message
        // is the title directly followed by the picture URL, with no separator.
        Intent cc = shareChoice(R.id.btn_cc);
        Activity finishing = Robolectric.buildActivity(ShareActivity.class, cc).setup().get();
        Intent im = nextStarted(finishing);
        assertEquals("com.fenvatia.ccplus.friend.ui.IMFriendActivity", im.getComponent().getClassName());
        assertEquals("跑鞋" + PIC, im.getStringExtra("message"));

        // From the text screen the message is the edited text, a newline and the picture URL; the
        // two rows pick the IM friend screen or the contact chooser.
        Activity share = textScreen();
        String[] targets = { "com.fenvatia.ccplus.friend.ui.IMFriendActivity", "com.fenvatia.ccplus.addressbook.ui.ChooseContact" };
        int[] rows = { R.id.invite_mobile_friend, R.id.invite_email_friend };
        for (int i = 0; i < 2; i++) {
            share.findViewById(R.id.btnShareFriend).performClick();
            latestDialog().findViewById(rows[i]).performClick();
            Intent friend = nextStarted(share);
            assertEquals(targets[i], friend.getComponent().getClassName());
            assertEquals("您分享跑鞋\n" + PIC, friend.getStringExtra("message"));
        }
        // Without the plugin package, the invite toasts and starts nothing.
        shadowOf(app.getPackageManager()).deletePackage(CCPlusPlugin.PACKAGE);
        share.findViewById(R.id.btnShareFriend).performClick();
        latestDialog().findViewById(R.id.invite_mobile_friend).performClick();
        assertEquals("未安装CC插件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
