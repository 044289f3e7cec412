package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account as the login stored it in the "USERINFO" preferences: whether someone is
 * signed in, the user id and the count of privileges (clone slots) granted.
 */
public class UserAccountManager {

    private static final UserAccountManager INSTANCE = new UserAccountManager();

    public static UserAccountManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    public boolean isLogin(Context context) {
        // A missing id, or one of 0 or below, counts as signed out.
        return prefs(context).getInt("USER_ID", 0) > 0;
    }

    public boolean isLoggedIn(Context context) {
        return isLogin(context);
    }

    public String getUid(Context context) {
        int id = prefs(context).getInt("USER_ID", 0);
        // Gives "" when signed out, never "0".
        return id > 0 ? String.valueOf(id) : "";
    }

    public int getPrivilegeCount(Context context) {
        // Gives 0 when the login stored no count.
        return prefs(context).getInt("PRIVILEGE_COUNT", 0);
    }
}
