/*
 * Reads ad client settings from one JSON string stored through SpM under "ad_client_config".
 * getTcpServerAddress takes a server address from its "strConf" object. getIntConf takes numbers
 * from "intConf", and the other getters wrap it with their own keys and defaults. Each call parses
 * the stored string again.
 */
package com.android.app.content.avds.apps;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdClientConfig {

    public static String getTcpServerAddress(Context context) {
        String confStr = SpM.getString(context, "ad_client_config", "ad_client_config", "");
        if (TextUtils.isEmpty(confStr)) {
            return null;
        }
        String address = null;
        try {
            JSONObject confObj = new JSONObject(confStr);
            JSONObject strConf = confObj.optJSONObject("strConf");
            String key = "tcp_server";
            // When AdSocketClient reports the test server in use, the address is read from
            // "tcp_server_v2" instead of "tcp_server".
            if (AdSocketClient.isUseTestServer()) {
                key = "tcp_server_v2";
            }
            if (strConf != null) {
                // optString yields an empty string, not null, when the key is missing, so callers
                // can get "" back. Null comes only from an empty config, a missing "strConf" or a
                // caught non-JSON exception.
                address = strConf.optString(key);
            }
        } catch (JSONException e) {
            // A stored string that is not valid JSON is rethrown as a RuntimeException here, while
            // getIntConf falls back to its default in the same case.
            throw new RuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug("AdAutoPubCntUtil", "getServerSocketAddress :  " + address);
        return address;
    }

    public static int getTcpAdpullTimeout(Context context) {
        return getIntConf(context, "tcp_adpull_timeout", 7000);
    }

    public static int getMaxDetailCount(Context context) {
        return getIntConf(context, "up_max_detail", 1);
    }

    public static int getUserMaxRewardCount(Context context) {
        return getIntConf(context, "user_max_reward_count", 0);
    }

    public static int getRewardReplaceSplashCount(Context context) {
        return getIntConf(context, "n_reward_replace_splash", 0);
    }

    public static int getReplaceOnceEveryN(Context context) {
        return getIntConf(context, "replace_once_every_n", 0);
    }

    public static int getIntConf(Context context, String key, int defVal) {
        String confStr = SpM.getString(context, "ad_client_config", "ad_client_config", "");
        if (TextUtils.isEmpty(confStr)) {
            return defVal;
        }

        try {
            JSONObject confObj = new JSONObject(confStr);
            JSONObject intConf = confObj.optJSONObject("intConf");
            if (intConf != null) {
                int value = intConf.optInt(key);
                Log.d("AdAutoPubCntUtil", "getIntConf: " + key + ", " + value);
                // optInt gives 0 for a missing or non-numeric key, so only a positive value
                // replaces the default: a stored tcp_adpull_timeout of 0 or -5 still yields 7000.
                if (value > 0) {
                    defVal = value;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defVal;
    }

}
