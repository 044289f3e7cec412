package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON texts of the login requests and saves what a login answers. */
public class AccountParamBuilder {

    private static final String TAG = "AccountParamBuilder";
    private static final AccountParamBuilder INSTANCE = new AccountParamBuilder();

    public static AccountParamBuilder getInstance() {
        return INSTANCE;
    }

    /** The account-state check before a login. */
    public String buildCheckParams(Context context, String account) {
        JSONObject json = base(context);
        // On a JSONException the caller gets null, never a request that is missing some of its
        // fields.
        try {
            json.put("phoneNum", account);
        } catch (JSONException e) {
            Log.w(TAG, "buildCheckParams: " + e);
            return null;
        }
        return json.toString();
    }

    /** A login: type 1 with the password, type 3 with a code already checked on the phone. */
    public String buildLoginParams(Context context, String account, String password, int loginType) {
        JSONObject json = base(context);
        try {
            json.put("phoneNum", account);
            json.put("pwd", password);
            json.put("loginType", loginType);
        } catch (JSONException e) {
            Log.w(TAG, "buildLoginParams: " + e);
            return null;
        }
        return json.toString();
    }

    /**
     * These are the fields every request carries: this app's package name and the device model.
     * JSONObject.put throws only for a null key or a non-finite number, so with these values the
     * catch is not expected to run.
     */
    private static JSONObject base(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("pkgName", context.getPackageName());
            json.put("model", android.os.Build.MODEL);
        } catch (JSONException ignored) {
            // plain values
        }
        return json;
    }

    /** Keeps the user id, nickname and phone that the login answered. */
    public static void saveLoginInfo(Context context, JSONObject json) {
        SharedPreferences prefs = SpUserStore.prefs(context);
        SharedPreferences.Editor e = prefs.edit();
        if (json.has("nickname")) {
            e.putString(CommonData.USER_NICKNAME, json.optString("nickname"));
        }
        if (json.has("phoneNum")) {
            e.putString(CommonData.USER_PHONENUMBER, json.optString("phoneNum"));
        }
        if (json.has("rid")) {
            e.putInt("USER_ID", json.optInt("rid"));
        }
        // apply writes to disk in the background, but readers of these preferences see the new
        // values at once.
        e.apply();
    }
}
