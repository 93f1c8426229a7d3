package com.fenvatia.ccbusiness.softupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.fenvatia.ccbusiness.AppRun;
import com.fenvatia.ccbusiness.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateServiceTest extends AppRun {

    @Test
    public void downloadsAppUpdateAndStartsInstall() throws Exception {
        byte[] apk = picture(50, 50);
        server.putFile("/CC/download/ccbusiness", apk);
        Intent intent = new Intent(app, UpdateService.class).putExtra("titleId", R.string.ccBusiness);
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        Intent install = nextStarted(null);
        File saved = new File(Environment.getExternalStorageDirectory(), "CCShop/ccbusiness.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }
}
