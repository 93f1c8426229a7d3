package com.fenvatia.ccbusiness;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: without a system context the SDK sandbox check fails in LocalActivityManager, so
 * MainActivity's ActivityGroup could not start its tabs under Robolectric. No intent of this app
 * is a sandbox activity intent.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    /**
     * Always false, so every intent goes through the normal activity start path.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
