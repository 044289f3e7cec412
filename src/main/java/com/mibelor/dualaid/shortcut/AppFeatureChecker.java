package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;

/**
 * Whether a tap on a grid icon first checks the permissions that the app needs (a setting of the
 * server's configuration, off unless it turns it on).
 */
public class AppFeatureChecker {
    public static boolean isEnabled(Context context) {
        // A null context reads as off, and so does a missing key, through the false default.
        return context != null
                && SpM.getBoolean(context, "global_config_from_server", "check_permission_on_launch", false);
    }
}
