/*
 * Runs UpdateService, which downloads the app's own apk from /CC/download/ccbusiness given only a
 * title resource id. It checks that a complete download is saved as CCShop/ccbusiness.apk under
 * external storage and opened with an install intent, and that a cut-off download shows 下载失败 in
 * notification 0 and starts nothing.
 */
package com.fenvatia.ccbusiness.softupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvatia.ccbusiness.AppRun;
import com.fenvatia.ccbusiness.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateServiceTest extends AppRun {

    @Test
    public void downloadsAppUpdateAndStartsInstall() throws Exception {
        // The bytes only have to come back unchanged, so any content serves as the apk body.
        byte[] apk = picture(50, 50);
        server.putFile("/CC/download/ccbusiness", apk);
        assertEquals(Service.START_NOT_STICKY, update()); // no restart with a null intent
        Intent install = nextStarted(null);
        // The saved path is fixed by the service itself, because the test passes no save path or
        // name.
        File saved = new File(Environment.getExternalStorageDirectory(), "CCShop/ccbusiness.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void cutOffDownloadFailsWithoutInstall() throws Exception {
        // 3000 of an announced 8000 bytes arrive before the connection closes.
        server.putShortFile("/CC/download/ccbusiness", new byte[3000], 8000);
        update();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates notification 0's RemoteViews on each poll, because the text changes only after
        // the failed read.
        waitFor(() -> "下载失败".equals(((TextView) shadowOf(notifications).getNotification(0).contentView
                .apply(app, new FrameLayout(app)).findViewById(R.id.tv1)).getText().toString()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private int update() {
        // titleId is the only extra. Unlike DownloadService, this service gets no download or save
        // path from the intent.
        Intent intent = new Intent(app, UpdateService.class).putExtra("titleId", R.string.ccBusiness);
        return Robolectric.buildService(UpdateService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }
}
