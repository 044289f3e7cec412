/*
 * Keeps ad results in the "ad_sdk_config_cache" preferences file. An instance builds a session in
 * memory: startNewSession resets it, appendAdResult collects results, and commitSdkCache stores
 * the session with its "ad" array under "<ad_type>_<ad_position>". hasSdkCacheConfig,
 * getSessionObject and getAdArray read that key back through the sessionJson field. saveAdResult
 * keeps a separate merged list per type and position under
 * "ad_result_new_<ad_type>_<ad_position>". Static synchronized methods count shows per tyId and
 * adTag in "ad_show_times" and clear the counts once a local day has passed since the last clear.
 */
package com.android.app.content.avds.apps;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.util.LogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigCache {

    private SharedPreferences prefs = null;
    /**
     * Shared by the writing and reading paths. hasSdkCacheConfig replaces it with the stored
     * session, and the getters read preferences only while it is null, so once it is set they
     * return this session whatever ad_type and ad_position they are given.
     */
    private JSONObject sessionJson;
    /**
     * Null until startNewSession runs, so results appended before that are dropped.
     */
    private JSONArray adResultArray;

    public AdConfigCache(Context context) {
        prefs = context.getSharedPreferences("ad_sdk_config_cache", Context.MODE_PRIVATE);
    }

    /**
     * 设置新的session
     */
    public void startNewSession(JSONObject newSession) {
        LogUtil.debug("AdConfigCache", "setNewSession: session = " + newSession);
        // Fresh objects, so results of an earlier session do not carry into this one.
        sessionJson = new JSONObject();
        adResultArray = new JSONArray();
        putSessionValue("new_session", newSession);
    }

    /**
     * 设置session值
     */
    private void putSessionValue(String key, Object value) {
        if (sessionJson == null) {
            return;
        }
        try {
            sessionJson.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 追加广告结果
     */
    public void appendAdResult(JSONObject adJson) {
        if (adJson == null || adResultArray == null) {
            return;
        }
        try {
            adResultArray.put(adJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告SDK一次性完成，
     */
    public void commitSdkCache(String ad_type, String ad_position) {
        LogUtil.debug("AdConfigCache", "setSdkDone: ad_type = " + ad_type +
                ", ad_position = " + ad_position + ", " + (adResultArray == null ? 0 : adResultArray.length()));
        // Nothing is written when no result was appended, so an empty session never replaces a
        // stored one.
        if (sessionJson != null && adResultArray != null && adResultArray.length() != 0) {
            putSessionValue("ad", adResultArray);
            prefs.edit().putString(ad_type + "_" + ad_position, sessionJson.toString()).apply();
        }
    }

    /**
     * 检查是否有缓存
     */
    public boolean hasSdkCacheConfig(String ad_type, String ad_position) {
        String result = prefs.getString(ad_type + "_" + ad_position, "");
        boolean hasConfig = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                sessionJson = new JSONObject(result);
                // A constructor never yields null, so this is true whenever the stored string
                // parses.
                hasConfig = sessionJson != null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.debug("AdConfigCache", "checkHasSdkCacheConfig: ad_type = " + ad_type +
                ", ad_position = " + ad_position + ", hasConfig = " + hasConfig);
        return hasConfig;
    }

    public JSONObject getSessionObject(String ad_type, String ad_position) {
        if (sessionJson == null) {
            String result = prefs.getString(ad_type + "_" + ad_position, "");
            try {
                // With no stored value the empty string fails to parse, sessionJson stays null and
                // null is returned.
                sessionJson = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sessionJson == null) {
            return null;
        }
        return sessionJson.optJSONObject("new_session");
    }

    public JSONArray getAdArray(String ad_type, String ad_position) {
        if (sessionJson == null) {
            String result = prefs.getString(ad_type + "_" + ad_position, "");
            try {
                sessionJson = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sessionJson == null) {
            return null;
        }
        return sessionJson.optJSONArray("ad");
    }

    public void saveAdResult(String ad_type, String ad_position, JSONObject save) {
        restoreAdResult(ad_type, ad_position, save, true);
    }

    private void restoreAdResult(String ad_type, String ad_position, JSONObject save, boolean needRetry) {
        LogUtil.debug("AdConfigCache", "restoreAdResult: ad_type = " + ad_type + ", ad_position = " + ad_position + ", result = " + save);

        // A JSONObject's text is at least "{}", so in practice this returns only for null.
        if (save == null || TextUtils.isEmpty(save.toString())) {
            Log.e("AdConfigCache", "restoreAdResult: result is empty");
            return;
        }

        JSONArray jsonArray = null;
        String origin = getAdResult(ad_type, ad_position);
        if (TextUtils.isEmpty(origin)) {
            jsonArray = new JSONArray();
            jsonArray.put(save);
        } else {
            try {
                jsonArray = new JSONArray(origin);
                if (jsonArray.length() > 0) {
                    boolean handled = false;
                    // The first stored entry whose "adTag" and "ty" both equal the new one's is
                    // replaced in place; otherwise the result is appended. For example, with
                    // [{adTag:A,ty:1},{adTag:B,ty:1}], saving {adTag:B,ty:1} replaces index 1, and
                    // saving {adTag:C,ty:1} adds a third entry. Missing values compare as empty
                    // strings.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject last = jsonArray.optJSONObject(i);
                        if (last == null) {
                            continue;
                        }
                        String lastModel = last.optString("adTag");
                        String resultModel = save.optString("adTag");
                        String lastType = last.optString("ty");
                        String resultType = save.optString("ty");
                        if (lastModel.equals(resultModel) && lastType.equals(resultType)) {
                            LogUtil.debug("AdConfigCache", "restoreAdResult: last = " + last);
                            LogUtil.debug("AdConfigCache", "restoreAdResult: curr = " + save);
                            jsonArray.put(i, save);
                            handled = true;
                            break;
                        }
                    }
                    if (!handled) {
                        jsonArray.put(save);
                    }
                } else {
                    jsonArray.put(save);
                }
            } catch (JSONException e) {
                // If the stored list does not parse, jsonArray stays null and the branch below
                // removes the stored key.
                e.printStackTrace();
            }
        }
        Log.d("AdConfigCache", "restoreAdResult: jsonArray = " + jsonArray);
        if (jsonArray != null && jsonArray.length() > 0) {
            prefs.edit().putString("ad_result_new_" + ad_type + "_" + ad_position, jsonArray.toString()).apply();
        } else {
            prefs.edit().remove("ad_result_new_" + ad_type + "_" + ad_position).apply();
            // The retry runs with needRetry false, so it recurses at most once. With the key
            // removed, it starts a new list holding just this result.
            if (needRetry) {
                restoreAdResult(ad_type, ad_position, save, false);
            }
        }
    }

    public String getAdResult(String ad_type, String ad_position) {
        String result = prefs.getString("ad_result_new_" + ad_type + "_" + ad_position, "");
        LogUtil.debug("AdConfigCache", "getAdResult: ad_type = " + ad_type + ", ad_position = " + ad_position + ", " + result);
        return result;
    }

    //========================以下代码用于检查某天的广告展示次数============

    private static SharedPreferences sharedPrefs;

    public static synchronized void clearAdShowTimesIfNeeded(Context context) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("ad_sdk_config_cache", Context.MODE_PRIVATE);
        }
        long saveTime = sharedPrefs.getLong("ad_show_times_clear_time", 0);
        // Zero means no clear time yet: the first call only records the current time and clears
        // nothing.
        if (saveTime == 0) {
            sharedPrefs.edit().putLong("ad_show_times_clear_time", System.currentTimeMillis()).apply();
        } else {
            int zoneOffset = TimeZone.getDefault().getRawOffset();
            // Uses the raw offset, so daylight saving is ignored. (saveTime + offset) mod one day
            // is the time since local midnight; subtracting it gives that midnight, and adding a
            // day gives the next one. With an offset of 28,800,000 and saveTime at 10:00 local,
            // the remainder is 36,000,000 and the result is the following local midnight.
            long tomorrowStartTime = saveTime - (saveTime + zoneOffset) % (24 * 60 * 60 * 1000) + (24 * 60 * 60 * 1000);
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis > tomorrowStartTime) {
                Log.d("AdConfigCache", "checkNeedClearAdShowTimes: clear ad_show_times");
                // The clear time moves to now, so the next day boundary is counted from this
                // clear.
                sharedPrefs.edit()
                        .remove("ad_show_times")
                        .putLong("ad_show_times_clear_time", System.currentTimeMillis())
                        .apply();
            }
            Log.d("AdConfigCache", "checkNeedClearAdShowTimes: rawOffset = " + zoneOffset + ", currentTimeMillis = " + currentTimeMillis +
                    ", tomorrowStartTime = " + tomorrowStartTime);
        }
    }

    public static synchronized String getAdShowTimes(Context context) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("ad_sdk_config_cache", Context.MODE_PRIVATE);
        }
        return sharedPrefs.getString("ad_show_times", "");
    }


    /**
     * Only shows for tyId "1021" are counted; other ids return without touching preferences.
     */
    private static List<String> whitelistIds = Arrays.asList("1021");

    public static synchronized void recordAdShowTimes(Context context, String tyId, String adTag) {
        if (!whitelistIds.contains(tyId)) {
            return;
        }
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("ad_sdk_config_cache", Context.MODE_PRIVATE);
        }
        String adShowTimes = sharedPrefs.getString("ad_show_times", "");
        JSONObject showTimesJson = null;
        try {
            JSONObject tyIdJson = null;
            if (TextUtils.isEmpty(adShowTimes)) {
                showTimesJson = new JSONObject();
                tyIdJson = new JSONObject();
                tyIdJson.put(adTag, 1);
            } else {
                // Counts are nested as tyId, then adTag, e.g. {"1021":{"tagA":3}}.
                showTimesJson = new JSONObject(adShowTimes);
                tyIdJson = showTimesJson.optJSONObject(tyId);
                if (tyIdJson != null) {
                    // optInt falls back to 0, so the first show of a new adTag under an existing
                    // tyId stores 1.
                    int show_times = tyIdJson.optInt(adTag, 0);
                    tyIdJson.put(adTag, show_times + 1);
                } else {
                    tyIdJson = new JSONObject();
                    tyIdJson.put(adTag, 1);
                }
            }
            showTimesJson.put(tyId, tyIdJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AdConfigCache", "retoreIdShowTimes: showTimesJson = " + showTimesJson);
        sharedPrefs.edit().putString("ad_show_times", showTimesJson.toString()).apply();
    }

}
