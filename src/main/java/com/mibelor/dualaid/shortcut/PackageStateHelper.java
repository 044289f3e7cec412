package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;

/** What the app records of a cloned app's package between steps, such as an update under way. */
public class PackageStateHelper {

    /** Marks (or clears) that pkg is being updated from a newer apk. */
    public static void setUpdatePending(Context context, String pkg, boolean pending) {
        // The key is "update_pending_" plus the package, in the "app_info" file; clearing removes
        // the key rather than writing false.
        if (pending) {
            SpM.putBoolean(context, "app_info", "update_pending_" + pkg, true);
        } else {
            SpM.remove(context, "app_info", "update_pending_" + pkg);
        }
    }

    private PackageStateHelper() {
    }
}
