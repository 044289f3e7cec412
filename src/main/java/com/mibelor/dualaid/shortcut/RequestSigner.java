package com.mibelor.dualaid.shortcut;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The body of the web pages' signed requests (sign-in token, mall): the signed-in user's id and
 * the device's info (UserUtil.fillDeviceInfo), with the request's own parameters.
 */
public class RequestSigner {

    /** The request body for the given parameters, as JSON text. */
    public static String buildParams(Context context, Map<String, String> params) {
        // Device and user fields go in first, so a caller's parameter with the same key replaces
        // them.
        JSONObject json = baseParams(context);
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A null key throws JSONException and ends the loop; entries already put stay
                    // in the body.
                    json.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /** The body that the mall page is opened with. */
    public static String buildMallParams(Context context) {
        return buildParams(context, null);
    }

    private static JSONObject baseParams(Context context) {
        JSONObject json = new JSONObject();
        UserUtil.getInstance().fillDeviceInfo(context, json);
        try {
            json.put("rid", SpHelper.getInstance().getRid(context));
            json.put("username", SpHelper.getInstance().getString(
                    context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), "USER_NAME"));
            // 1 when signed in, 0 otherwise.
            json.put("status", SpHelper.getInstance().hasLoggedIn(context) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
