package com.mibelor.dualaid.shortcut;

import android.content.SharedPreferences;

/**
 * Reads the signed-in user's flags from the "USERINFO" preferences (such as the login state under
 * CommonData.USER_STATUS).
 */
public class SecurePrefHelper {
    private static final SecurePrefHelper INSTANCE = new SecurePrefHelper();

    public static SecurePrefHelper getInstance() {
        return INSTANCE;
    }

    /** The flag key in prefs; false when prefs is missing. */
    public boolean getBooleanFlag(SharedPreferences prefs, String key) {
        // A missing key reads as false too, so an unset login state counts as signed out.
        return prefs != null && prefs.getBoolean(key, false);
    }
}
