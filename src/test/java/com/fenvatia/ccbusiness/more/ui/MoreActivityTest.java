/*
 * Robolectric tests for the More tab, which is opened by switching the main screen's container to
 * index 4 and taking its current local activity. The tests click its rows and check the started
 * intent or result: own info or login, the camera for card recognition, account switch, adding a
 * shop, the shop picker, and invitations through the plugin. The shop picker dialog uses a handler
 * on its own looper thread. shopList records that thread so a test can join it, and the After
 * method dismisses the dialog whenever a picker was opened.
 */
package com.fenvatia.ccbusiness.more.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.ccbusiness.AppRun;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.httpapi.BusinessApi;
import com.fenvatia.ccbusiness.httpapi.CompanyInfo;
import com.fenvatia.ccbusiness.start.MainActivity;
import com.fenvatia.ccbusiness.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.CCPlusPlugin;

public class MoreActivityTest extends AppRun {

    /** The media scanner: keeps the camera's file path. */
    public static class Media extends ContentProvider {
        /**
         * Returns the path argument as a file Uri under EXTRA_STREAM, so the caller gets a Uri for
         * exactly the file it named.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Returning true lets the provider be registered; the query and write methods below return
         * null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Index 4 selects the More tab; the cast holds only while that index maps to MoreActivity.
     */
    private MoreActivity more() {
        MainActivity main = launch(new Intent(app, MainActivity.class)).get();
        main.containerSwitch(4);
        return (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Clicks the view and returns the intent that the activity started next.
     */
    private Intent click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return nextStarted(activity);
    }

    /** The thread the shop picker runs on. */
    private Thread picker;

    /**
     * picker is set only by shopList, so only tests that opened the picker dismiss its dialog
     * here.
     */
    @After
    public void closePicker() {
        if (picker != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /**
     * Resets dialogs, opens the picker and waits until the dialog contains the shop list, which
     * can appear after the dialog itself.
     */
    private ListView shopList(MoreActivity more) throws Exception {
        ShadowDialog.reset();
        more.findViewById(R.id.more_switchshop).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_shop) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Takes the thread of the dialog's mHandler looper so tests can join the work that picking
        // a shop triggers.
        picker = ((Handler) ReflectionHelpers.getField(dialog, "mHandler")).getLooper().getThread();
        return dialog.findViewById(R.id.lv_shop);
    }

    /**
     * Builds a fresh row view through the adapter, so the star reflects the adapter's current data
     * and not a recycled view.
     */
    private static boolean starred(ListView lv, int row) {
        View item = lv.getAdapter().getView(row, null, lv);
        return item.findViewById(R.id.shop_star).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myInfoOpensOwnFriendPageOrLogin() throws Exception {
        CCPlusPlugin plugin = plugin("42", "张三", "anta");
        MoreActivity more = more();
        // While the plugin is logged in, the info row opens the friend page with ccid "myself";
        // after the login info is cleared, the same row opens login with the from flag set.
        Intent info = click(more, R.id.more_count);
        assertEquals("com.fenvatia.ccplus.friend.ui.FriendInfoActivity", info.getComponent().getClassName());
        assertEquals("myself", info.getStringExtra("ccid"));
        plugin.setLoginInfo();
        Intent login = click(more, R.id.more_count);
        assertEquals("com.fenvatia.ccplus.login.ui.UserLoginActivity", login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("from", false));
    }

    @Test
    public void cardPhotoIsRecognizedAndSentToEditContact() throws Exception {
        plugin("42", "张三", "anta");
        // Registers Media under the media store authority so the screen's calls to that authority
        // reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        MoreActivity more = more();
        Intent camera = click(more, R.id.more_message);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to My_Image.jpg in a CC folder; the test writes a 40x30
        // picture there itself as the camera's output.
        assertTrue(out.getPath().endsWith("/CC/My_Image.jpg"));
        byte[] photo = picture(40, 30);
        Files.write(new File(out.getPath()).toPath(), photo);
        // Passes 10000001 as the request code with RESULT_OK. The contact-edit intent that follows
        // must carry a vCard detail containing the written file's byte size in a size element.
        more.onActivityResult(10000001, Activity.RESULT_OK, null);
        Intent edit = nextStarted(more);
        assertEquals("com.fenvatia.ccplus.webIdentify.EditContact", edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("MyVcardDetail").contains("<size>" + photo.length + "</size>"));
    }

    @Test
    public void switchAccountOpensLogin() throws Exception {
        plugin("42", "张三", "anta");
        Intent login = click(more(), R.id.more_switchaccount);
        assertEquals("com.fenvatia.ccplus.login.ui.UserLoginActivity", login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("from", false));
    }

    @Test
    public void addShopRefusesEmptyNameAndAddsToServer() throws Exception {
        MoreActivity more = more();
        ShadowDialog.reset();
        more.findViewById(R.id.more_addshop).performClick();
        // An empty name is refused with a toast while the dialog stays open. A non-empty name is
        // sent, and after the success toast the dialog is closed and BusinessApi.queryCompanys
        // lists the new name.
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("输入的商店名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etShop)).setText("李宁");
        dialog.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "添加成功，您可以在切换商家中选择该商家".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        boolean found = false;
        for (CompanyInfo c : BusinessApi.queryCompanys()) {
            found |= c.tmallName.equals("李宁");
        }
        assertTrue(found);
    }

    @Test
    public void switchShopStarsCurrentAndRebuildsGroup() throws Exception {
        CCPlusPlugin plugin = plugin("42", "张三", "anta");
        MoreActivity more = more();
        MainActivity main = (MainActivity) more.getParent();
        ListView lv = shopList(more);
        // The picker lists two shops. Choosing row 1 triggers work on the picker thread, so the
        // test idles the main looper and then joins that thread for up to 5 seconds before
        // checking results.
        assertEquals(2, lv.getAdapter().getCount());
        lv.getOnItemClickListener().onItemClick(lv, null, 1, 0);
        idle();
        picker.join(5000);
        assertFalse(picker.isAlive());
        // Switching shop leaves the plugin with no last login info, stores the new company code
        // and its display name in preferences, and retitles the home screen.
        assertNull(plugin.getLastLoginInfo());
        assertEquals("septwolves", Utils.getPreference(app, Utils.COMPANY));
        assertEquals("七匹狼", Utils.getPreference(app, "septwolves"));
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        assertEquals("七匹狼", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        // Reopening the picker must star row 1, the chosen shop, and not row 0.
        lv = shopList(more);
        assertFalse(starred(lv, 0));
        assertTrue(starred(lv, 1));
    }

    @Test
    public void noSavedShopStarsFirstRow() throws Exception {
        MoreActivity more = more();
        // With an empty saved company, the picker stars the first row.
        Utils.setPreference(app, Utils.COMPANY, "");
        ListView lv = shopList(more);
        assertTrue(starred(lv, 0));
        assertFalse(starred(lv, 1));
    }

    @Test
    public void inviteByContactsOrMailNeedsPlugin() throws Exception {
        plugin("42", "张三", "anta");
        MoreActivity more = more();
        String[] targets = { "com.fenvatia.ccplus.addressbook.ui.ChooseContact",
                "com.fenvatia.ccplus.start.EmailTypeListActivity" };
        int[] buttons = { R.id.btn_phone, R.id.btn_mail };
        for (int i = 0; i < 2; i++) {
            // Each round opens the invite dialog again and clicks phone or mail, which lead to the
            // plugin's contact chooser and email type list.
            more.findViewById(R.id.more_invite).performClick();
            latestDialog().findViewById(buttons[i]).performClick();
            assertEquals(targets[i], nextStarted(more).getComponent().getClassName());
        }
        // With the plugin removed, the phone choice toasts and starts nothing.
        shadowOf(app.getPackageManager()).removePackage(CCPlusPlugin.PACKAGE);
        more.findViewById(R.id.more_invite).performClick();
        latestDialog().findViewById(R.id.btn_phone).performClick();
        assertEquals("未安装CC插件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
