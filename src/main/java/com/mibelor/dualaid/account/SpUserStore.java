package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;

/**
 * Reads and writes the signed-in user's values in the "USERINFO" preferences (user name, phone,
 * password, nickname ...) and tells whether a user is signed in.
 */
public class SpUserStore {

    public static final String PREFS = "USERINFO";

    private static final SpUserStore INSTANCE = new SpUserStore();

    public static SpUserStore getInstance() {
        return INSTANCE;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A null prefs reads as the default ("", 0 or false) and writes are dropped.
     */
    public String getString(SharedPreferences prefs, String key) {
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public void putString(SharedPreferences prefs, String key, String value) {
        if (prefs != null) {
            // apply() updates the in-memory values at once and writes the file in the background.
            prefs.edit().putString(key, value).apply();
        }
    }

    public int getInt(SharedPreferences prefs, String key) {
        return prefs == null ? 0 : prefs.getInt(key, 0);
    }

    public void putInt(SharedPreferences prefs, String key, int value) {
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public boolean readBoolean(SharedPreferences prefs, String key) {
        return prefs != null && prefs.getBoolean(key, false);
    }

    public void putBoolean(SharedPreferences prefs, String key, boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Same as putBoolean.
     */
    public void putFlag(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    /** Signed in: the login saved the user state and a user name. */
    public boolean isLoggedIn(Context context) {
        SharedPreferences p = prefs(context);
        return p.getBoolean(CommonData.USER_STATUS, false)
                && !TextUtils.isEmpty(p.getString("USER_NAME", ""));
    }

    /** The member type: the VIP level the login saved (VipChecker.saveVipLevel), 0 before one. */
    public int getMemberType(Context context) {
        // Read from VipInfoStore's preferences, not from "USERINFO".
        return VipInfoStore.prefs(context).getInt(VipInfoStore.KEY_LEVEL, 0);
    }

    /** Signs the user out (state 0) or marks the state given. */
    public void resetUserState(Context context, int state) {
        SharedPreferences p = prefs(context);
        // Only a boolean is kept: every nonzero state is stored as true, so the number itself is
        // lost.
        p.edit().putBoolean(CommonData.USER_STATUS, state != 0).apply();
    }

    /** The user's ticket of the rights dialog may still be used (it was not used yet). */
    public boolean isTicketUsable(Context context) {
        // A user with no saved "TICKET_USED" value still has a usable ticket.
        return !prefs(context).getBoolean("TICKET_USED", false);
    }

    public void setTicketUsed(Context context, boolean used) {
        prefs(context).edit().putBoolean("TICKET_USED", used).apply();
    }

    /** The old phone number can be verified when one is saved for the user. */
    public boolean canVerifyOldPhone(Context context) {
        return !TextUtils.isEmpty(prefs(context).getString(CommonData.USER_PHONENUMBER, ""));
    }
}
