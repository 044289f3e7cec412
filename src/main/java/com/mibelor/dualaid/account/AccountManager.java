package com.mibelor.dualaid.account;

import android.content.Context;
import android.text.TextUtils;

/**
 * Whether a user is signed in: the account prefs hold the user id that login saves.
 */
public class AccountManager {

    static final String PREFS = "user_account";
    static final String KEY_UID = "uid";

    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_UID, ""));
    }
}
