package com.mibelor.dualaid.account;

import android.content.Context;

/**
 * The signed-in user's values that the pay orders carry, read from the saved user info.
 */
public class AccountCache {

    private static final AccountCache INSTANCE = new AccountCache();

    public static AccountCache getInstance() {
        return INSTANCE;
    }

    /** The user's register id, "" when no user is signed in. */
    public String getRid(Context context) {
        // Each call reads the preferences again, so a sign-in or sign-out shows here at once
        // without restarting.
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("rid", "");
    }
}
