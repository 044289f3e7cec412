package com.mibelor.dualaid.sxn27ddi;

import android.content.Context;

import com.mibelor.dualaid.shortcut.SpHelper;

/** Whether a user is signed in, and the signed-in user's id, as the login saved them. */
public class LoginChecker {

    private static final LoginChecker INSTANCE = new LoginChecker();

    public static LoginChecker getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn(Context context) {
        // Both answers read what SpHelper stored at login; no request is made.
        return SpHelper.getInstance().hasLoggedIn(context);
    }

    /** The user's id as text, "0" when no one is signed in. */
    public String getUserId(Context context) {
        return SpHelper.getInstance().getRid(context);
    }
}
