package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the signed-in user's values kept by UserSpHelper.
 */
public class SpCacheHelper {

    private static final SpCacheHelper INSTANCE = new SpCacheHelper();

    public static SpCacheHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Gives "" when the key is not stored.
     */
    public String getValue(SharedPreferences sp, String key) {
        return UserSpHelper.getInstance().getStringValue(sp, key);
    }

    /**
     * Gives 0 when no user id is stored.
     */
    public int getUserId(Context context) {
        return UserSpHelper.getInstance().getIntValue(context, "USER_ID");
    }
}
