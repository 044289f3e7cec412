package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The login screens' and the shortcut launcher's view of the signed-in user: the request texts
 * built from the stored user info, and clearing or saving it. The work is UserUtil's.
 */
public class UserInfoHelper {

    /**
     * Every method passes its arguments to UserUtil unchanged.
     */
    private static final UserInfoHelper INSTANCE = new UserInfoHelper();

    public static UserInfoHelper getInstance() {
        return INSTANCE;
    }

    /** The user-info request built from the stored preferences. */
    public String getRequestParams(SharedPreferences prefs, Context context) {
        return UserUtil.getInstance().getUserInfoFromPrefsString(prefs, context);
    }

    public void clearLocalUserInfo(SharedPreferences prefs, Context context) {
        UserUtil.getInstance().clearLocalUserInfo(prefs, context);
    }

    /**
     * mode is passed on as given. Its meaning belongs to UserUtil.
     */
    public String buildLoginJson(Context context, String account, String password, int mode) {
        return UserUtil.getInstance().buildLoginJson(context, account, password, mode);
    }

    public String getUserInfo(Context context, String account) {
        return UserUtil.getInstance().getUserInfo(context, account);
    }

    public static void parseAndSaveUserInfo(Context context, JSONObject info) {
        UserUtil.parseAndSaveUserInfo(context, info);
    }
}
