package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's VIP marks kept with the user's info ("USERINFO"), under the user's key:
 * whether the VIP time is about to run out ("HASEXPIRATION"), which the user centre reads.
 */
public class VipCache {

    /**
     * Holds no state; every value is read from or written to preferences on each call.
     */
    private static final VipCache INSTANCE = new VipCache();

    public static VipCache getInstance() {
        return INSTANCE;
    }

    /** The key that prefixes the signed-in user's marks: the user's id. */
    public String getUserKey(Context context) {
        return SpHelper.getInstance().getUserId(context);
    }

    public void setExpirationFlag(Context context, boolean expiring) {
        SharedPreferences prefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // Stored as int 1 or 0 under the id plus "HASEXPIRATION"; user id 42 gives key
        // "42HASEXPIRATION". A null id gives "nullHASEXPIRATION".
        prefs.edit().putInt(getUserKey(context) + "HASEXPIRATION", expiring ? 1 : 0).apply();
    }
}
