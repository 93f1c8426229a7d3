package com.fenvatia.ccbusiness;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: Robolectric's ShadowActivity answers getParent() only with what a test set, so an
 * activity that MainActivity's ActivityGroup starts would not see its parent. This gives it the
 * parent that Activity.attach received.
 */
@Implements(Activity.class)
public class ShadowGroupChildActivity extends ShadowActivity {
    /**
     * This is the activity being shadowed, whose private mParent field is read below.
     */
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected Activity getParent() {
        // A parent set by a test takes priority. The field set during attach is only the fallback.
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
    }
}
