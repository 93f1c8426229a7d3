/*
 * Checks SoftUpdate's version check and readme download against the test server's type "3"
 * replies. The check is expected to be true only for a newer server version, and both calls are
 * expected to give false or an empty string when the server has no entry, when the package is
 * unknown, or when the server is stopped.
 */
package com.fenvatia.ccbusiness.softupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvatia.ccbusiness.AppRun;

import org.junit.Test;

public class SoftUpdateTest extends AppRun {

    private boolean check(String serverVersion) {
        // Type "3" is the entry the app's own update check reads. The version code "11" and readme
        // stay the same, and only the version name varies.
        server.setVersion("3", serverVersion, "11", "新版说明");
        return SoftUpdate.CheckSoftUpdate(app, "com.fenvatia.ccbusiness");
    }

    @Test
    public void serverVersionIsComparedWithApp() {
        String[] versions = { "1.1", "1.0", "0.9", "1.0.1", "10.0" };
        // Judged against the app's installed version: "1.0.1" and "10.0" count as newer, and "1.0"
        // and "0.9" do not.
        boolean[] update = { true, false, false, true, true };
        for (int i = 0; i < versions.length; i++) {
            assertEquals(versions[i], update[i], check(versions[i]));
        }
        // The readme comes back with a newline appended.
        assertEquals("新版说明\n", SoftUpdate.downReadMe(app, 1, "ccbusiness"));
    }

    @Test
    public void failedRepliesAndUnknownPackagesAreNoUpdate() {
        assertFalse(SoftUpdate.CheckSoftUpdate(app, "com.fenvatia.ccbusiness"));
        assertEquals("", SoftUpdate.downReadMe(app, 1, "ccbusiness"));
        server.setVersion("3", "2.0", "20", "");
        assertFalse(SoftUpdate.CheckSoftUpdate(app, "com.example.unknown"));
        // After stop() no connection succeeds, and both calls must still return false or "" rather
        // than throw.
        server.stop();
        assertFalse(SoftUpdate.CheckSoftUpdate(app, "com.fenvatia.ccbusiness"));
        assertEquals("", SoftUpdate.downReadMe(app, 1, "ccbusiness"));
    }
}
