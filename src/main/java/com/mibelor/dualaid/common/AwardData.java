package com.mibelor.dualaid.common;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.mibelor.dualaid.shortcut.UserAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad-award (watch ads for VIP days) state that the award server last sent back. The reply is
 * stored as "server_info" in the "gdt_splash" prefs; refresh() re-reads it into the cache the
 * getters answer from.
 */
public class AwardData {
    /**
     * Never null: getters answer 0 or "" until refresh finds a stored reply.
     */
    private static JSONObject info = new JSONObject();

    public static synchronized void refresh(Context context) {
        String value = SpM.getString(context, "gdt_splash", "server_info", "");
        JSONObject parsed = null;
        // An empty stored value leaves parsed null, which clears the cache below.
        if (!TextUtils.isEmpty(value)) {
            try {
                parsed = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A broken stored reply clears the cache instead of keeping the state read before.
        info = parsed != null ? parsed : new JSONObject();
    }

    /**
     * Synchronized with refresh, so a getter gets either the old or the new object, never one in
     * between.
     */
    private static synchronized JSONObject info() {
        return info;
    }

    /**
     * Rewards earned by watching ads and not yet taken as VIP days.
     */
    public static int getPendingCount(Context context) {
        return info().optInt("pending_count", 0);
    }

    /**
     * Ads counted today.
     */
    public static int getTodayCount(Context context) {
        return info().optInt("today_count", 0);
    }

    public static int getDailyLimit(Context context) {
        return info().optInt("daily_limit", 0);
    }

    public static int getTotalLimit(Context context) {
        return info().optInt("total_limit", 0);
    }

    /**
     * VIP days received so far.
     */
    public static int getReceivedDays(Context context) {
        return info().optInt("received_days", 0);
    }

    public static String getBannerImageUrl(Context context) {
        return info().optString("banner_url", "");
    }

    public static String getBgImageUrl(Context context) {
        return info().optString("bg_url", "");
    }

    public static String getRulesText(Context context) {
        return info().optString("rules", "");
    }

    /**
     * The award request: type "1" counts an ad click, "2" takes the pending rewards as VIP days,
     * "3" asks for the current state.
     */
    public static String buildParams(Context context, String type) {
        // A null uid, id or channel is left out of the JSON, because put with a null value removes
        // the key.
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("uid", UserAccountManager.getInstance().getUid(context));
            params.put("aid", PhoneInfoUser.getAndroidId(context));
            params.put("chid", DualaidApkInfoUser.getMainChId(context));
            params.put("subchid", DualaidApkInfoUser.getSubChId(context));
            params.put("pkg", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
}
