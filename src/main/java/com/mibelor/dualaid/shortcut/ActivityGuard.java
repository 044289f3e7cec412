package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;

/** Whether a screen can still start something: an activity that is neither finishing nor destroyed. */
public class ActivityGuard {
    /**
     * A null context is never active. Any context that is not an activity, such as the application
     * context, always counts as active.
     */
    public static boolean isActive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
