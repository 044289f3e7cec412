package com.galtenor.kxqp;

import android.app.Activity;
import android.content.Context;

/**
 * Whether a context may start an image load: not without one, and not for an activity that is
 * finishing or gone (the loader refuses those).
 */
public class ProcessNameUtil {

    public static boolean shouldSkipLoad(Context context) {
        if (context == null) {
            return true;
        }
        // Only activities are checked; an application or service context never skips the load.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
