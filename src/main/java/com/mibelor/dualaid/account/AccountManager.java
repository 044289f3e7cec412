package com.mibelor.dualaid.account;

import android.content.Context;

/**
 * Whether a user is signed in (the login saves the state in the user preferences).
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call asks SpUserStore; nothing is cached here, so the answer follows the last saved
     * state.
     */
    public boolean isLoggedIn(Context context) {
        return SpUserStore.getInstance().isLoggedIn(context);
    }
}
