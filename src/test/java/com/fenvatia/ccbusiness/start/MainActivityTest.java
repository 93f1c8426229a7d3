/*
 * Drives MainActivity, which hosts its tab pages as child activities in a LocalActivityManager and
 * embeds their windows in R.id.container. Tests combine the CCPlusPlugin binder, set up before
 * launch by plugin(...), with version replies from the test server. They cover the launch (the
 * company preference, the home page, the plugin binding), the update dialogs and the thread that
 * checks for updates, the tab menu, the plugin-login checks on containerSwitch(2) and (3),
 * back-to-exit, and shortcut intents that switch shop and tab. Static state such as
 * DownloadService.isDownloading and the security manager is restored before each test ends.
 */
package com.fenvatia.ccbusiness.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvatia.ccbusiness.AppRun;
import com.fenvatia.ccbusiness.CCBusinessApplication;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.cc.ui.CCActivity;
import com.fenvatia.ccbusiness.classification.ui.ClassificationActivity;
import com.fenvatia.ccbusiness.mainpage.ui.MainPageActivity;
import com.fenvatia.ccbusiness.more.ui.MoreActivity;
import com.fenvatia.ccbusiness.softupdate.DownloadService;
import com.fenvatia.ccbusiness.utils.Utils;

import java.security.Permission;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CCPlusPlugin;

public class MainActivityTest extends AppRun {

    private MainActivity main() {
        return launch(new Intent(app, MainActivity.class)).get();
    }

    @Test
    public void launchSeedsAntaShowsHomeTabAndBindsPlugin() {
        // Logged in as id 42 of company anta, so the launch reads anta from the plugin and stores
        // it as the COMPANY preference.
        CCPlusPlugin plugin = plugin("42", "张三", "anta");
        MainActivity main = main();
        assertEquals("anta", Utils.getPreference(app, Utils.COMPANY));
        Activity current = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(current instanceof MainPageActivity);
        // The home page title is the store name belonging to the anta company.
        assertEquals("安踏官方网店", ((TextView) current.findViewById(R.id.tvTitle)).getText().toString());
        // The child activity's decor view becomes the first child of the container, which is how a
        // tab page is shown.
        assertSame(current.getWindow().getDecorView(), ((android.view.ViewGroup) main.findViewById(R.id.container)).getChildAt(0));
        // The binder obtained from binding to the plugin's service is kept on the application
        // object.
        assertSame(plugin, ((CCBusinessApplication) app).getIccPlusServiceBinder());
    }

    @Test
    public void newerVersionsBringUpdateDialogsThatStartDownloads() throws Exception {
        plugin("42", "张三", "anta");
        // Type "3" is the app itself and type "4" is the plugin. Each newer version gives its own
        // dialog, showing the readme text passed here.
        server.setVersion("3", "1.1", "11", "修复了购物车");
        server.setVersion("4", "2.0", "20", "插件新功能");
        main();
        // Both checks run off the main thread, so the dialogs appear later. The app's dialog is
        // listed first and the plugin's second.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        Dialog appDialog = ShadowDialog.getShownDialogs().get(0);
        Dialog plusDialog = ShadowDialog.getShownDialogs().get(1);
        assertTrue(texts(appDialog).contains("修复了购物车"));
        assertTrue(texts(plusDialog).contains("插件新功能"));
        shadowOf(app).clearStartedServices(); // the plugin's bind
        appDialog.findViewById(R.id.btnConfirm).performClick();
        // Confirming the app's dialog starts DownloadService for the app's path.
        assertEquals(DownloadService.BUSINESS_PATH,
                shadowOf(app).getNextStartedService().getStringExtra(DownloadService.DOWNLOAD_PATH));
        plusDialog.findViewById(R.id.btnConfirm).performClick();
        // Confirming the plugin's dialog starts DownloadService for the plugin's path instead.
        assertEquals(DownloadService.PLUS_PATH,
                shadowOf(app).getNextStartedService().getStringExtra(DownloadService.DOWNLOAD_PATH));
    }

    /** Threads running MainActivity's launch update check. */
    private static Set<Thread> updateChecks() {
        // A thread counts if any frame in its current stack belongs to a nested or anonymous class
        // of MainActivity, whose names all start with "MainActivity$". The result is a snapshot,
        // since threads can end between calls.
        Set<Thread> threads = new HashSet<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
                    threads.add(thread.getKey());
                }
            }
        }
        return threads;
    }

    @Test
    public void updateCheckThreadEndsWhenDoneOrPromptClosed() throws Exception {
        // Threads that already match from earlier tests are excluded by comparing against this
        // set, not by expecting an empty one.
        Set<Thread> before = updateChecks();
        main();
        Dialog prompt = latestDialog(); // no plugin: its install prompt runs on the check's thread
        assertTrue(texts(prompt).contains("您还未安装CC插件"));
        // While the install prompt is open, at least one matching thread that did not exist before
        // is still alive.
        assertFalse(before.containsAll(updateChecks()));
        prompt.dismiss();
        // Dismissing the prompt must let that thread finish.
        waitFor(() -> before.containsAll(updateChecks()));

        plugin("42", "张三", "anta");
        server.setVersion("3", "1.1", "11", "修复了购物车");
        // Clears the recorded dialogs so the next dialog found comes from the second launch.
        ShadowDialog.reset();
        main();
        latestDialog();
        // With a plugin present, the thread must end even though the update dialog is still open.
        waitFor(() -> before.containsAll(updateChecks()));
    }

    @Test
    public void tabMenuOpensClosesAndSwitchesContainer() throws Exception {
        CCPlusPlugin plugin = plugin("42", "张三", "anta");
        MainActivity main = main();
        View tab5 = main.findViewById(R.id.tab5);
        main.findViewById(R.id.tab1).performClick();
        // Advancing the main looper by a second lets the menu's show and hide steps run to
        // completion before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tab5.getVisibility());
        main.findViewById(R.id.tab1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second click on tab1 hides the menu again, which is seen on tab2.
        assertEquals(View.GONE, main.findViewById(R.id.tab2).getVisibility());

        main.findViewById(R.id.tab2).performClick(); // type
        // Each tab click swaps the activity that the LocalActivityManager holds as current.
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ClassificationActivity);
        main.findViewById(R.id.tab5).performClick(); // more
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);

        main.containerSwitch(3); // cc, logged in: the plugin's main page
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.fenvatia.ccplus.start.MainActivity", intent.getComponent().getClassName());
        // The plugin page is opened with the same index as a "page" extra.
        assertEquals(3, intent.getIntExtra("page", -1));
    }

    @Test
    public void darenAndCcTabsCheckThePluginLogin() {
        CCPlusPlugin plugin = plugin();
        MainActivity main = main();
        // Three cases count as logged out: no login info, info without a company, and an empty
        // login id. Each must send containerSwitch(2) to the plugin's login screen.
        String[][] notLoggedIn = { null, { "42", "张三" }, { "", "张三", "anta" } };
        for (String[] info : notLoggedIn) {
            plugin.setLoginInfo(info == null ? new String[0] : info);
            main.containerSwitch(2);
            assertEquals("com.fenvatia.ccplus.login.ui.UserLoginActivity",
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        plugin.setLoginInfo("42", "张三", "anta");
        main.containerSwitch(2);
        // Only a full login with a non-empty id opens the plugin page, passing index 2 as "page".
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("page", -1));
    }

    @Test
    public void darenAndCcTabsWithoutPluginOrDuringDownload() throws Exception {
        // No plugin was set up, so the app sees it as not installed.
        MainActivity main = main();
        ShadowDialog.reset();
        main.containerSwitch(3);
        // Both a toast and the install prompt are shown.
        assertEquals("请安装插件", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(latestDialog()).contains("您还未安装CC插件"));

        CCPlusPlugin.install(app, "1.0"); // installed, not bound yet
        main.containerSwitch(3);
        // The plugin package is present but no binder has connected, so the tab waits with an
        // initializing toast.
        assertEquals("插件初始化中...", ShadowToast.getTextOfLatestToast());

        // isDownloading is static, so it is reset in finally to keep a failed assertion from
        // leaking it into later tests. While it is set, the download notice replaces the plugin
        // check.
        DownloadService.isDownloading = true;
        try {
            main.containerSwitch(2);
            assertEquals("正在下载插件中，请点击通知栏查看", ShadowToast.getTextOfLatestToast());
        } finally {
            DownloadService.isDownloading = false;
        }
    }

    @Test
    public void backAsksToExitAndOkLogsOutAndFinishes() throws Exception {
        CCPlusPlugin plugin = plugin("42", "张三", "anta");
        MainActivity main = main();
        ShadowDialog.reset();
        main.onBackPressed();
        Dialog dialog = latestDialog();
        assertTrue(texts(dialog).contains("提示"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted so the test can see that exiting clears all of them.
        notifications.notify(7, new android.app.Notification());
        SecurityManager before = System.getSecurityManager();
        // This security manager allows every permission check, so resetting the manager in finally
        // still works. It turns System.exit into a SecurityException, so the JVM running the tests
        // does not stop.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // OK logs out of the plugin, cancels notifications and finishes the activity. If the
            // handler then reaches System.exit, the exception from checkExit is caught here.
            dialog.findViewById(R.id.btn_ok).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertNull(plugin.getLastLoginInfo());
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithOnlyThePluginPageOpenAsksToExit() throws Exception {
        plugin("42", "张三", "anta");
        // A "page" of 2 opens the plugin page at launch, so no child activity is current.
        MainActivity main = launch(new Intent(app, MainActivity.class).putExtra("page", 2)).get();
        assertNull(main.getLocalActivityManager().getCurrentActivity());
        ShadowDialog.reset();
        main.onBackPressed();
        // The exit dialog is still offered with nothing in the container.
        assertTrue(latestDialog().findViewById(R.id.btn_ok) != null);
    }

    @Test
    public void shortcutIntentSwitchesShopAndTab() {
        plugin("42", "张三", "anta");
        ActivityController<MainActivity> controller = launch(new Intent(app, MainActivity.class));
        // A shortcut arriving at the running activity carries a shop id, its display name and a
        // page. The id becomes the COMPANY preference, the name is stored under the id as key, and
        // page 4 selects MoreActivity.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("shop", "septwolves")
                .putExtra("shopname", "七匹狼").putExtra("page", 4));
        idle();
        assertEquals("septwolves", Utils.getPreference(app, Utils.COMPANY));
        assertEquals("七匹狼", Utils.getPreference(app, "septwolves"));
        assertTrue(controller.get().getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
    }

    @Test
    public void ccActivityShowsInGroupAndBackGoesToTheGroup() throws Exception {
        plugin("42", "张三", "anta");
        MainActivity main = main();
        // Starts CCActivity inside the group under the id "cc", as a tab page would be.
        main.getLocalActivityManager().startActivity("cc", new Intent(main, CCActivity.class));
        Activity cc = main.getLocalActivityManager().getActivity("cc");
        assertTrue(texts(cc.getWindow().getDecorView()).contains("CC"));
        main.containerSwitch(0);
        ShadowDialog.reset();
        // Back pressed in the child is passed to the group, which shows its exit dialog.
        cc.onBackPressed();
        assertTrue(latestDialog().findViewById(R.id.btn_ok) != null);
    }
}
