package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's values in the "USERINFO" preferences (name, nickname, phone, sex, status,
 * id...), written by the login and read by the screens.
 */
public class UserSpHelper {

    static final String PREFS = "USERINFO";
    private static final UserSpHelper INSTANCE = new UserSpHelper();

    public static UserSpHelper getInstance() {
        return INSTANCE;
    }

    public void setValue(SharedPreferences sp, String key, String value) {
        // apply writes in the background. A read right after still sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void setValue(SharedPreferences sp, String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void setValue(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getStringValue(SharedPreferences sp, String key) {
        // Gives "" when the key is missing.
        return sp.getString(key, "");
    }

    public int getIntValue(Context context, String key) {
        // Always reads the "USERINFO" file, whatever preferences the setters were given.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /** The key under which this user's pay state is kept (per user id). */
    public String getAlipayKey(Context context) {
        // Example: user id 42 gives "user_42". With no user stored it gives "user_0".
        return "user_" + getIntValue(context, "USER_ID");
    }
}
