/*
 * Replaces Activity.navigateUpTo: it records the target's class name in Host.upTo and finishes
 * this activity. Host.follow then finishes each screen above the target.
 */
package com.tortetec.dorrara.wificam;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The phone's part of Activity.navigateUpTo, which Robolectric leaves undone: this activity
 * finishes, and Host closes the ones above the target screen. Set in robolectric.properties.
 */
@Implements(Activity.class)
public class NavigateUpShadow extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        // upIntent needs an explicit component, and its name is later compared with the class
        // names on Host's stack.
        Host.upTo = upIntent.getComponent().getClassName();
        activity.finish();
        return true;
    }
}
