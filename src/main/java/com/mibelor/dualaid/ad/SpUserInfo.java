package com.mibelor.dualaid.ad;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;

/**
 * What the server told about the user, kept in the "user_phone_info" preferences beside the
 * AB-test values ("server_ab_*").
 */
public class SpUserInfo {
    private static final SpUserInfo INSTANCE = new SpUserInfo();

    public static SpUserInfo getInstance() {
        return INSTANCE;
    }

    /** The user's type as the server answered it; "0" until it has answered one. */
    public String getUserType(Context context) {
        // "0" is the default when nothing is stored, so callers can't tell "no answer yet" from a
        // stored "0".
        return SpM.getString(context, "user_phone_info", "user_type", "0");
    }
}
