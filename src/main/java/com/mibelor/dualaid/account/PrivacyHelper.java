package com.mibelor.dualaid.account;

import android.content.Context;

import com.galtenor.kxqp.util.PermissionUtil;

/**
 * Loads the user's privacy consent in the main process at start, so that every later check reads
 * the stored answer.
 */
public final class PrivacyHelper {
    private PrivacyHelper() {
    }

    public static void init(Context context) {
        // The result is dropped; the call is made only for what it loads.
        PermissionUtil.isUserAgree(context);
    }
}
