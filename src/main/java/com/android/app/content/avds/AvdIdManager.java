package com.android.app.content.avds;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 各广告平台的 appId 和广告位id。服务器下发的配置（adService/ad/appIdList，经
 * AdConfigUtil.handleAdIdSetting 存入）按平台号分组：
 * {"17": {"appId": "...", "splash": {"main": "...", "app": "...", "shortcut": "..."}, "banner": "...",
 * "reward": {"<位置>": "...", "default": "..."}}}。没有配置时用调用方给的默认值。
 */
public class AvdIdManager {

    private static final String SP_NAME = "ad_id_setting";
    private static final String KEY_IDS = "ids";

    /**
     * 保存服务器下发的id配置，不是JSON对象时不保存
     */
    public static boolean saveIds(Context context, String json) {
        // A null context or empty text saves nothing and keeps the ids already stored.
        if (context == null || TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            // The text is parsed only to check it. The raw string is stored as given.
            new JSONObject(json);
        } catch (Exception e) {
            return false;
        }
        sp(context).edit().putString(KEY_IDS, json).apply();
        return true;
    }

    public static String getAppId(Context context, int plat, String defaultId) {
        JSONObject platConfig = platConfig(context, plat);
        return platConfig == null ? defaultId : platConfig.optString("appId", defaultId);
    }

    /**
     * @param position main 主页，app 应用启动，shortcut 桌面快捷方式
     */
    public static String getSplashId(Context context, int plat, String position, String defaultId) {
        JSONObject platConfig = platConfig(context, plat);
        if (platConfig == null) {
            return defaultId;
        }
        JSONObject splash = platConfig.optJSONObject("splash");
        // An unknown position or a missing "splash" object returns defaultId.
        return splash == null ? defaultId : splash.optString(position, defaultId);
    }

    public static String getBannerId(Context context, int plat, String defaultId) {
        JSONObject platConfig = platConfig(context, plat);
        return platConfig == null ? defaultId : platConfig.optString("banner", defaultId);
    }

    /**
     * The argument is both the lookup key and the last fallback id.
     */
    public static String getRewardId(Context context, int plat, String positionId) {
        JSONObject platConfig = platConfig(context, plat);
        if (platConfig == null) {
            return positionId;
        }
        JSONObject reward = platConfig.optJSONObject("reward");
        if (reward == null) {
            return positionId;
        }
        // A null positionId reads "default". Lookup order is the exact key, then "default", then
        // the argument itself.
        String key = positionId == null ? "default" : positionId;
        return reward.optString(key, reward.optString("default", positionId));
    }

    private static JSONObject platConfig(Context context, int plat) {
        if (context == null) {
            return null;
        }
        String json = sp(context).getString(KEY_IDS, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Platform keys are strings, for example 17 becomes "17". Stored JSON that does not
            // parse behaves like no config.
            return new JSONObject(json).optJSONObject(String.valueOf(plat));
        } catch (Exception e) {
            return null;
        }
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
