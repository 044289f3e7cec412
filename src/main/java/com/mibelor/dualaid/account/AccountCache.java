package com.mibelor.dualaid.account;

import android.content.Context;

import com.mibelor.dualaid.shortcut.UserAccountManager;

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
        return UserAccountManager.getInstance().getUid(context);
    }
}
