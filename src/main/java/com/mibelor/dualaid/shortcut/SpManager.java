package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;

/**
 * Switches of the app kept in its preferences that the long-press menu reads: whether the app
 * lock may be opened after a VIP upgrade check (the server's "app_lock" switch).
 */
public class SpManager {
    private static final SpManager INSTANCE = new SpManager();

    /**
     * Private, so INSTANCE is the only object.
     */
    private SpManager() {
    }

    public static SpManager getInstance() {
        return INSTANCE;
    }

    /** Whether the app lock is switched on for users whose VIP is active. */
    public boolean isLockEnabled(Context context) {
        // Reads "app_lock" from the "global_config_from_server" file. False is passed as the value
        // for when the server never sent the switch.
        return SpM.getBoolean(context, "global_config_from_server", "app_lock", false);
    }
}
