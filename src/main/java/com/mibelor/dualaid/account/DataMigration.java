package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The install flag that came with the data moved over from the former install: whether cloned
 * apps may install packages. Absent until a migration stored one.
 */
public class DataMigration {

    private static final String SP = "data_migration";
    private static final String KEY_INSTALL_ALLOWED = "install_allowed";

    /** The stored flag, or null when none was stored. */
    public static Boolean getInstallAllowed(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        // Null tells "never stored" apart from a stored false.
        if (!sp.contains(KEY_INSTALL_ALLOWED)) {
            return null;
        }
        // The default is never used, because the key was checked above.
        return sp.getBoolean(KEY_INSTALL_ALLOWED, true);
    }
}
