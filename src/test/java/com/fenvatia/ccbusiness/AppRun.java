/*
 * Base for the app's Robolectric tests. Before each test it starts the local server with two
 * shops, mounts external storage and keeps the application; after each test it stops the server.
 * Helpers install and log in the plugin and launch MainActivity. Other helpers wait for results
 * the app produces on its own threads, polling with main-looper idles in between.
 */
package com.fenvatia.ccbusiness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatia.ccbusiness.start.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.CCPlusPlugin;
import stubs.StubServer;

/** What every run of the app has: the local server, the app, mounted storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.addShop("anta", "安踏官方网店");
        server.addShop("septwolves", "七匹狼");
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The plugin installed, bound once the app asks for it, and logged in. */
    protected CCPlusPlugin plugin(String... loginInfo) {
        // Login info is set before the app asks for the binder, and idle() then runs any binding
        // callbacks queued on the main looper.
        CCPlusPlugin plugin = CCPlusPlugin.install(app, "1.0");
        plugin.setLoginInfo(loginInfo);
        ((CCBusinessApplication) app).getIccPlusServiceBinder();
        idle();
        return plugin;
    }

    protected ActivityController<MainActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume; idle() then runs whatever
        // those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and the main looper run until the condition holds (5 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // After the last round the condition is checked once more, and a false result fails the
        // test with this message.
        assertTrue("condition not reached", condition.call());
    }

    protected static Intent nextStarted(Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand the found intent back out.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each call removes the intent it returns from Robolectric's queue, so the same
                // started activity is not returned twice.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static Dialog latestDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A dialog that is created but not yet shown does not count.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** All texts shown under a view, one line each. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Buttons and edit fields are TextViews too. Empty or hidden ones still add a line here,
        // unlike AppStart's printout.
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected static String texts(Dialog dialog) {
        // The dialog's decor view holds its whole content tree.
        return texts(dialog.getWindow().getDecorView());
    }

    protected static byte[] picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is filled with a single colour and encoded losslessly, so it decodes back to
        // exactly width by height.
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
