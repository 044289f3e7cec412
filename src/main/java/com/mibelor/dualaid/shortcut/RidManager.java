package com.mibelor.dualaid.shortcut;

import android.content.Context;

/**
 * The signed-in user's id (rid) as the login answer stored it; 0 when no one is signed in.
 */
public class RidManager {

    private static final RidManager INSTANCE = new RidManager();

    public static RidManager getInstance() {
        return INSTANCE;
    }

    public int getRid(Context context) {
        // 0 also when nothing was stored; callers read 0 as signed out.
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getInt("USER_ID", 0);
    }
}
