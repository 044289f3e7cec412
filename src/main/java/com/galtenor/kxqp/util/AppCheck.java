package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mibelor.dualaid.account.AppInfo;

/**
 * Checks of a cloned app's entry on the main screen.
 */
public class AppCheck {

    /**
     * Whether the app is frozen: the system has its package switched off, so its clone can only
     * be repaired, not started.
     */
    public static boolean isFrozen(Context context, AppInfo appInfo) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getAppPackageName())) {
            return false;
        }
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(appInfo.getAppPackageName());
            // Every disabled state counts, including one the user set and one that lasts until the
            // app is used.
            return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // Not installed on the device: the clone keeps its own copy.
            return false;
        }
    }

    /** Whether the entry stands for no app (an empty cell), which the grid does not enable. */
    public static boolean isHidden(Context context, AppInfo appInfo) {
        // The same test as isFrozen's guard; the context is not used.
        return appInfo == null || TextUtils.isEmpty(appInfo.getAppPackageName());
    }
}
