package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the signed-in user's flags from the "USERINFO" preferences (the login state under
 * CommonData.USER_STATUS, the rid the server gave the account).
 */
public class SecurePrefHelper {
    private static final SecurePrefHelper INSTANCE = new SecurePrefHelper();

    public static SecurePrefHelper getInstance() {
        return INSTANCE;
    }

    /** The flag key in prefs; false when prefs is missing. */
    public boolean getBooleanFlag(SharedPreferences prefs, String key) {
        return prefs != null && prefs.getBoolean(key, false);
    }

    /** The rid the server keeps for the signed-in account, "0" when there is none. */
    public String getRidValue(Context context) {
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("rid", "0");
    }
}
