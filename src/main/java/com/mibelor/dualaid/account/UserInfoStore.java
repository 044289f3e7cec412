package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibelor.dualaid.util.enc.AES;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's request for the profile download ("user info"), kept encrypted like the
 * other account requests: the user name the login saved and the app's package.
 */
public class UserInfoStore {

    private static final UserInfoStore INSTANCE = new UserInfoStore();

    public static UserInfoStore getInstance() {
        return INSTANCE;
    }

    /** The AES text of the request, or "" when no user is signed in. */
    public String readUserInfo(SharedPreferences prefs, Context context) {
        String user = prefs.getString("USER_NAME", "");
        if (TextUtils.isEmpty(user) || !prefs.getBoolean(com.galtenor.kxqp.util.CommonData.USER_STATUS, false)) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            // The saved user name goes out as "phoneNum".
            json.put("phoneNum", user);
            json.put("pkgName", context.getPackageName());
        } catch (JSONException e) {
            return "";
        }
        return AES.encrypt(json.toString());
    }
}
