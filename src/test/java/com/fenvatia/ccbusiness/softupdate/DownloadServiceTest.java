/*
 * Runs DownloadService against files the test server hosts at /app/download/ds and checks what it
 * leaves behind: notification 0's ticker and progress, the saved apk, the install intent and the
 * static isDownloading flag. The helpers read the notification by inflating its RemoteViews and
 * looking up tv1. download() builds the service, runs onCreate, then calls onStartCommand
 * directly. The three cases are a full body, a body cut short before its announced length, and a
 * path with no file.
 */
package com.fenvatia.ccbusiness.softupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvatia.ccbusiness.AppRun;
import com.fenvatia.ccbusiness.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadServiceTest extends AppRun {

    /**
     * Passed as SAVE_PATH. The saved apk is expected in this directory, named SAVE_NAME plus
     * ".apk", here 示例商城.apk.
     */
    private final String dir = Environment.getExternalStorageDirectory() + "/CCShop/";

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private View notice() {
        // RemoteViews only describe a layout, so apply() inflates them into real views whose text
        // and progress can be read. Each call inflates the contentView of notification 0 as it is
        // currently posted.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    private String tv1() {
        return ((TextView) notice().findViewById(R.id.tv1)).getText().toString();
    }

    /** Starts the download; gives what the service asks of a restart after its process is killed. */
    private int download() {
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra(DownloadService.DOWNLOAD_PATH, DownloadService.BUSINESS_PATH)
                .putExtra(DownloadService.SAVE_PATH, dir).putExtra(DownloadService.SAVE_NAME, "示例商城")
                .putExtra(DownloadService.IMAGE_ID, R.drawable.ic_launcher);
        // create() runs onCreate first. onStartCommand is then called directly with startId 1, so
        // its return value can be checked.
        return Robolectric.buildService(DownloadService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    @After
    public void notDownloading() {
        // isDownloading is static and outlives a test, so it is cleared after each one in case a
        // failing test leaves it set for later tests.
        DownloadService.isDownloading = false;
    }

    @Test
    public void downloadsApkAndStartsInstall() throws Exception {
        byte[] apk = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run, and the saved file is compared byte
        // for byte.
        new Random(1).nextBytes(apk);
        server.putFile("/app/download/ds", apk);
        assertEquals(Service.START_NOT_STICKY, download()); // no restart with a null intent
        // The ticker is the SAVE_NAME followed by 开始下载.
        assertEquals("示例商城开始下载", notification().tickerText.toString());
        waitFor(() -> tv1().equals("下载完成"));
        assertEquals(100, ((ProgressBar) notice().findViewById(R.id.progressBar1)).getProgress());
        File saved = new File(dir, "示例商城.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
        assertFalse(DownloadService.isDownloading);
    }

    @Test
    public void shortDownloadFailsWithoutInstall() throws Exception {
        // 3000 bytes are sent under an announced length of 8000 and then the connection closes.
        // The service therefore reads fewer bytes than announced and must report 下载失败 without
        // starting an install.
        server.putShortFile("/app/download/ds", new byte[3000], 8000);
        download();
        waitFor(() -> tv1().equals("下载失败"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(DownloadService.isDownloading);
    }

    @Test
    public void serverErrorFailsWithoutInstall() throws Exception {
        // No file is registered for the path in this test, so the request gets an error reply
        // instead of a body.
        download();
        waitFor(() -> tv1().equals("下载失败"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
