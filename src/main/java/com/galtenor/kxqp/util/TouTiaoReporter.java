/*
 * Gathers device, channel and account fields into one JSON object, encrypts it with
 * AES.encryptString and posts it on a background task to the register, payment, activation or
 * key-action URLs held in CommonData. Activation (reportActivation, then handleActiveApp) runs
 * once and stores the server's data block and a timestamp under the touTiaoApi preferences.
 * isKsReportEnabled, checkLaunchSelf and checkLaunchAndSpace later read those values to decide
 * whether key actions may still be sent within 24 hours of activation. Several entry points first
 * require isTouTiaoDisabled to be false and the sub-channel to pass checkNeedPush.
 * reportAdClickOnce, reportWlsOnce and checkLaunchAndSpace set their once-only flag before the
 * background post, so a failed post is not retried.
 */
package com.galtenor.kxqp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.example.bytedancebi.BiManager;
import com.mibelor.dualaid.BaseGameUtil;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.common.prefs.AppLaunchPrefs;
import com.mibelor.dualaid.bd.BdVidUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.account.AccountCache;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条api, ks=快手
 */
public class TouTiaoReporter {
    /**
     * Process-wide cache for getMacAddress3, where null means not looked up yet. A lookup that
     * finds no address caches an empty string and is not repeated. One that throws while the
     * stored value is null leaves the cache null, so the next call tries again.
     */
    private static String macAddress;

    /**
     * Activation payload: no payment amount, and every optional field is left at its absent value.
     */
    public static String buildEncryptedParams(Context context) {
        return buildEncryptedParams(context, null);
    }

    /**
     * Passes -1 for pos, ts and ts2 and null for action and val, so buildEncryptedParams omits all
     * of those keys.
     */
    public static String buildEncryptedParams(Context context, String paymentAmount) {
        return buildEncryptedParams(context, paymentAmount, -1, null, null, -1, -1);
    }

    /**
     * Each optional argument is added only when set: strings when non-empty, pos when not -1, ts
     * and ts2 when zero or greater. For example, pos 4 with null strings and ts -1 adds only pos
     * to the fixed fields. Any exception while filling the object is printed, and the fields
     * already added are still encrypted and returned, so a partial payload can be sent.
     */
    public static String buildEncryptedParams(Context context, String paymentAmount, int pos,
        String action, String val, int ts, int ts2) {
        final String rid = AccountCache.getInstance().getRid(context);
        final String uid = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
            .getString("uid", null);
        JSONObject params = new JSONObject();
        try {
            params.put("androidId", PhoneInfoUser.getAndroidId(context));
            // The MAC lookup has its own try, so a failure there drops only the mac key instead of
            // skipping every later field.
            try {
                params.put("mac", getMacAddress3(context));
            } catch (Exception e) {
                Log.e("TouTiaoApiUtil", "getParams: " + e.getMessage());
            }
            params.put("os", "0");
            params.put("timestamp", System.currentTimeMillis());
            String ua = getUserAgent(context);
            params.put("ua", ua);
            params.put("brand", PhoneInfoUser.getBrand());
            params.put("model", PhoneInfoUser.getModel());
            params.put("apiLevel", Build.VERSION.SDK_INT);
            params.put("release", Build.VERSION.RELEASE);
            params.put("mainChId", DualaidApkInfoUser.getMainChId(context));
            params.put("subChId", DualaidApkInfoUser.getSubChId(context));
            params.put("oaid", DualaidApkInfoUser.getOAID(context));
            params.put("uqid", BaseGameUtil.getUqID(context));
            String packageName = context.getPackageName();
            params.put("pkg", packageName);
            //当前api版本
            params.put("apiVer", 1);
            if (!TextUtils.isEmpty(rid)) {
                params.put("rid", rid);
            }
            if (!TextUtils.isEmpty(uid)) {
                params.put("uid", uid);
            }
            if (!TextUtils.isEmpty(paymentAmount)) {
                params.put("pay_amount", paymentAmount);
            }
            if (pos != -1) {
                params.put("pos", pos);
            }
            if (!TextUtils.isEmpty(action)) {
                params.put("action", action);
            }
            if (!TextUtils.isEmpty(val)) {
                params.put("val", val);
            }
            if (ts >= 0) {
                params.put("ts", ts);
            }
            if (ts2 >= 0) {
                params.put("ts2", ts2);
            }

            String adVid = BdVidUtil.getBdVid(context);
            if (!TextUtils.isEmpty(adVid)) {
                params.put("bd_vid", adVid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String content = params.toString();
        // The whole JSON string is encrypted as one value; callers pass this ciphertext to
        // HttpUtil.post unchanged.
        String encryptContent = AES.encryptString(content);
        LogUtil.debug("TouTiaoApiUtil", "getParams: " + content + ", " + encryptContent);
        return encryptContent;
    }

    /**
     * Does nothing unless the reporter is enabled and the sub-channel passes checkNeedPush. The
     * post and the callback then run inside the task started by ThreadUtil.runInBackground.
     */
    public static void pushRegister(final Context context, final String params,
        ResultCallback callback) {
        Log.d("TouTiaoApiUtil", "pushRegist: " + params);
        if (isTouTiaoDisabled()) {
            return;
        }
        if (!checkNeedPush(context)) {
            return;
        }
        ThreadUtil.runInBackground(() -> postRegister(params, callback));
    }

    /**
     * Hands whatever HttpUtil.post returns straight to the callback, with no parsing, and skips
     * the callback when it is null.
     */
    private static void postRegister(String params, ResultCallback callback) {
        String result = HttpUtil.post(CommonData.REGISTER_URL, params);
        Log.d("TouTiaoApiUtil", "pushRegist: result = " + result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Returns true only for sub-channel ids 8, 10, 24 and 52; every other id is excluded from
     * reporting.
     */
    public static boolean checkNeedPush(Context context) {
        Log.d("TouTiaoApiUtil", "checkNeedPush: ");
        int suchId = DualaidApkInfoUser.getSubChId(context);
        if (suchId == 8 || suchId == 10 || suchId == 24 || suchId == 52) {
            Log.d("TouTiaoApiUtil", "checkNeedPush: true 2");
            return true;
        }
        return false;
    }

    /**
     * Same gating as pushRegister, but posts to PAY_URL and does not log the result.
     */
    public static void pushPayment(final Context context, final String params,
        ResultCallback callback) {
        Log.d("TouTiaoApiUtil", "pushRegist: " + params);
        if (isTouTiaoDisabled()) {
            return;
        }
        if (!checkNeedPush(context)) {
            return;
        }
        ThreadUtil.runInBackground(() -> postPayment(params, callback));
    }

    private static void postPayment(String params, ResultCallback callback) {
        String result = HttpUtil.post(CommonData.PAY_URL, params);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    //接口点击一次广告
    public static void reportAdClickOnce(Context context) {
        // The flag is written before the key action is queued, so the click is reported at most
        // once per preference store even if the post fails.
        boolean done = SpM.getBoolean(context, "touTiaoApi", "click_any_ad_once", false);
        boolean isReportAble =
            !isTouTiaoDisabled() && isKsReportEnabled(context, CHECK_REPORT_TYPE_ACTIVE);
        LogUtil.debug("TouTiaoApiUtil", "checkAdClickOnce: " + isReportAble + ", " + done);
        if (isReportAble && !done) {
            SpM.putBoolean(context, "touTiaoApi", "click_any_ad_once", true);
            pushKeyAction(context, -1, "ad_click", null);
        }
    }

    //wls只上报一次
    public static void reportWlsOnce(Context context) {
        // Unlike the other once-only reports, this checks neither isTouTiaoDisabled nor
        // isKsReportEnabled; it needs only the report_wls flag to be unset.
        boolean done = SpM.getBoolean(context, "touTiaoApi", "report_wls", false);
        LogUtil.debug("TouTiaoApiUtil", "checkReportWLSOnce: " + done);
        if (!done) {
            SpM.putBoolean(context, "touTiaoApi", "report_wls", true);
            pushKeyAction(context, -1, "1001", null);
        }
    }

    //激活后一天内启动自身时上报,最多5次
    public static void checkLaunchSelf(Context context) {
        if (isTouTiaoDisabled()) {
            return;
        }
        boolean needCheck = checkNeedPush(context);
        if (!needCheck) {
            return;
        }
        // Defaults to 0 when activation never stored a timestamp, which makes the elapsed time far
        // larger than a day and oneDay false.
        long activeTimestamp = SpM.getLong(context, "touTiaoApi", "active_app_timestamp", 0L);
        int launchTime = SpM.getInt(context, "touTiaoApi", "launch_da_time", 0);
        // 24*60*60*1000 is 86,400,000 ms, which fits in an int; the subtraction is done in long
        // because activeTimestamp is long.
        boolean oneDay = (System.currentTimeMillis() - activeTimestamp) < 24 * 60 * 60 * 1000;
        boolean isReportAble = isKsReportEnabled(context, CHECK_REPORT_TYPE_ACTIVE);
        Log.d("TouTiaoApiUtil", "checkLaunchSelfTimes: " + launchTime + ", " + oneDay);
        // Example: a stored count of 4 within the day sends pos 4 and stores 5, after which no
        // further launches are reported.
        if (isReportAble && oneDay && launchTime < 5) {
            pushKeyAction(context, 4);
            SpM.putInt(context, "touTiaoApi", "launch_da_time", launchTime + 1);
        }
    }

    private static final String ACTION_OPEN = "open";
    private static final String ACTION_OPEN_CLIENT = "open_client";

    public static void reportOpen(Context context, String params) {
        pushKeyAction(context, -1, ACTION_OPEN, params);
    }

    public static void reportOpenClient(Context context) {
        pushKeyAction(context, -1, ACTION_OPEN_CLIENT, null);
    }

    public static void pushKeyAction(Context context, int pos) {
        pushKeyAction(context, pos, null, null);
    }

    /**
     * Only logs and schedules the work; all filtering on launch counts happens later in
     * postKeyAction on the background task.
     */
    public static void pushKeyAction(Context context, int pos, String action, String val) {
        LogUtil.debug("TouTiaoApiUtil", "pushKeyAction: " + pos + ", " + action + ", " + val);
        ThreadUtil.runInBackground(() -> {
            postKeyAction(action, context, pos, val);
        });
    }

    /**
     * For open and open_client, the stored launch counts become ts and ts2, and the post is
     * skipped once the first exceeds 120 or the second exceeds 100. For example, action open with
     * counts 121 and 3 sends nothing. Any other action leaves both values at -1, so it always
     * passes the check and buildEncryptedParams omits ts and ts2.
     */
    private static void postKeyAction(String action, Context context, int pos, String val) {
        final String ACTION_OPEN = "open";
        final String ACTION_OPEN_CLIENT = "open_client";
        int twValue = -1;
        int twMax = -1;
        boolean isClientAction = TextUtils.equals(action, ACTION_OPEN_CLIENT);
        if (isClientAction) {
            twValue = AppLaunchPrefs.getClientLaunchTimes(context);
            twMax = AppLaunchPrefs.getClientLaunchTimes2(context);
        } else if (TextUtils.equals(action, ACTION_OPEN)) {
            twValue = AppLaunchPrefs.getAppLaunchTimes(context);
            twMax = AppLaunchPrefs.getAppLaunchTimes2(context);
        }
        if (twValue <= 120
            && twMax <= 100) {

            String newContent = buildEncryptedParams(context, null, pos, action, val, twValue, twMax);
            String newResult = HttpUtil.post(CommonData.ACTIVE_URL_NEW, newContent);
            LogUtil.debug("TouTiaoApiUtil", "pushKeyAction: new result = "  +
                newResult + ", " +  pos + ", " + action + ", " + twValue + ", " + twMax);
        }
    }

    /**
     * Type codes accepted by isKsReportEnabled; any other value makes it return false.
     */
    private static final int CHECK_REPORT_TYPE_ACTIVE = 1;
    private static final int CHECK_ACTIVATION_TYPE_AD = 2;

    /**
     * Reads the data block that handleActiveApp stored; with no block or unparsable JSON the
     * result is false, and missing keys read as 0 through optInt. For type 1, is_report 1 also
     * needs url_type 1, while any other positive is_report is enough on its own (is_report 2 with
     * url_type 0 gives true). For type 2, is_report must be 1 and url_type 2.
     */
    public static boolean isKsReportEnabled(Context context, int type) {
        if (isTouTiaoDisabled()) {
            return false;
        }
        final String key = "report_active_response";
        String responseData = SpM.getString(context, "touTiaoApi", key, "");
        LogUtil.debug("TouTiaoApiUtil", "checkKSReportDo: responseData=" + responseData);
        if (!TextUtils.isEmpty(responseData)) {
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                int isReport = jsonObject.optInt("is_report");
                int urlType = jsonObject.optInt("url_type");
                if (type == CHECK_REPORT_TYPE_ACTIVE) {
                    if (isReport == 1) {
                        return urlType == 1;
                    } else {
                        return isReport > 0;
                    }
                } else if (type == CHECK_ACTIVATION_TYPE_AD) {
                    return isReport == 1 && urlType == 2;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does not call isTouTiaoDisabled directly; it relies on isKsReportEnabled, which returns
     * false in that case.
     */
    public static void checkLaunchAndSpace(Context context) {
        boolean needCheck = checkNeedPush(context);
        if (!needCheck) {
            return;
        }
        boolean isReportAble = isKsReportEnabled(context, CHECK_REPORT_TYPE_ACTIVE);
        boolean launchAppAndCheckSpace = SpM.getBoolean(context, "touTiaoApi",
            "launch_multi_success", false);
        long timestamp = SpM.getLong(context, "touTiaoApi", "active_app_timestamp", 0L);
        boolean oneDay = System.currentTimeMillis() - timestamp < 24 * 60 * 60 * 1000;
        // Free RAM and free external storage in MB are summed, so 60 MB of RAM plus 50 MB of
        // storage gives 110, which passes the 100 MB threshold.
        float totalSize =
            availableMemoryMb(context) + availableStorageMb(context);
        LogUtil.debug("TouTiaoApiUtil", "checkLaunchAppAndSpace: " + launchAppAndCheckSpace + ", " +
            oneDay + ", " + totalSize);
        if (isReportAble && oneDay && !launchAppAndCheckSpace && totalSize > 100) {
            SpM.putBoolean(context, "touTiaoApi", "launch_multi_success", true);
            pushKeyAction(context, 5);
        }
    }

    /**
     * availMem is in bytes, and two divisions by 1024 give MB; for example, 2,147,483,648 bytes
     * gives 2048.0.
     */
    public static float availableMemoryMb(Context context) {
        ActivityManager activityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long availableSize = memoryInfo.availMem;
        return availableSize / 1024f / 1024f;
    }

    /**
     * Returns 0 without storage permission or on any StatFs error, so the sum in
     * checkLaunchAndSpace then rests on memory alone.
     */
    public static float availableStorageMb(Context context) {
        StatFs statFs;
        if (GlobalConfig.hasStoragePermission(context)) {
            try {
                statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                // The long getters exist from API 18. Older devices use the int getters, cast to
                // long before multiplying so block size times block count cannot overflow int.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong() / 1024f / 1024f;
                } else {
                    return (long) statFs.getBlockSize() * statFs.getAvailableBlocks() / 1024f / 1024f;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * From API 17 the WebView default agent is used, falling back to the http.agent property if
     * that call throws or on older devices. A null or empty result becomes an empty string, so the
     * ua field is never null.
     */
    public static String getUserAgent(Context context) {
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                e.printStackTrace();
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "";
        }
        return userAgent;
    }

    /**
     * Looks first in the in-memory cache, then in the user_phone_info preference, then in
     * WifiManager. An address read from the device has its colons removed and is upper-cased
     * before it is cached and saved, so 02:00:ab:cd:ef:01 becomes 0200ABCDEF01. A non-empty stored
     * value is returned as stored.
     */
    public static String getMacAddress3(Context context) {
        if (macAddress != null) {
            return macAddress;
        }
        final String mac = "mac_address";
        String value = SpM.getString(context, "user_phone_info", mac, null);
        macAddress = value;
        if (TextUtils.isEmpty(value)) {
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                macAddress = info.getMacAddress();
                LogUtil.debug("TouTiaoApiUtil", "getMac: 11111=" + macAddress);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            if (!TextUtils.isEmpty(macAddress)) {
                String[] addresses = macAddress.split(":");
                StringBuilder stringBuilder = new StringBuilder();
                for (String t : addresses) {
                    stringBuilder.append(t);
                }
                String temp = stringBuilder.toString().toUpperCase();
                macAddress = temp;
                SpM.putString(context, "user_phone_info", mac, macAddress);
            } else {
                macAddress = "";
            }
            LogUtil.debug("TouTiaoApiUtil", "getMac: " + macAddress);
        }

        return macAddress;
    }

    /**
     * If the sub-channel fails checkNeedPush, the channel user property gets the same label used
     * for non-reporting responses and nothing is sent. Otherwise activation is posted until the
     * active_app flag is set, which happens only after a non-empty response.
     */
    public static void reportActivation(Context context) {
        if (isTouTiaoDisabled()) {
            return;
        }
        Log.d("TouTiaoApiUtil", "reportActivation: ");
        boolean isNeedPush = checkNeedPush(context);
        if (!isNeedPush) {
            BiManager.setUserProperty("da_source_channel", "自然");
            return;
        }
        final String key = "active_app";
        boolean done = SpM.getBoolean(context, "touTiaoApi", key, false);
        if (!done) {
            ThreadUtil.runInBackground(() -> handleActiveApp(context));
        }
    }

    /**
     * Any non-empty response that parses sets active_app, even when code is not 1. Only code 1
     * with a data object stores the timestamp and data block that checkLaunchSelf,
     * checkLaunchAndSpace and isKsReportEnabled depend on.
     */
    private static void handleActiveApp(Context context) {
        String result = null;
        // bd_vid is recorded with BiManager and DualaidApkInfoUser before the payload is built,
        // and buildEncryptedParams reads it again to add the bd_vid key.
        String adVid = BdVidUtil.getBdVid(context);
        if (!TextUtils.isEmpty(adVid)) {
            BiManager.setEventProperty("da_bd_vid", adVid);
            DualaidApkInfoUser.setToufangChannel(context, adVid);
        }
        String content = buildEncryptedParams(context);
        LogUtil.debug("TouTiaoApiUtil", "激活 handleActiveApp: content = " +content);
        result = HttpUtil.post(CommonData.ACTIVATION_URL, content);
        LogUtil.debug("TouTiaoApiUtil", "handleActiveApp: result = " + result);
        if (result != null) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject results = new JSONObject(result);
                    int code = results.optInt("code");
                    JSONObject data = results.optJSONObject("data");
                    SpM.putBoolean(context, "touTiaoApi", "active_app", true);
                    if (code != 1) {
                        BiManager.setUserProperty("da_source_channel", "自然");
                        return;
                    }
                    if (data == null) {
                        return;
                    }
                    // 是否上报数据, 1为投放渠道
                    int is_report = data.optInt("is_report", 0);
                    // Errors while setting user properties are caught here, so the timestamp and
                    // data block below are still saved.
                    try {
                        if (is_report == 1) {
                            BiManager.setUserProperty("da_source_channel", "投放");
                            String plat = data.optString("plat");
                            if (!TextUtils.isEmpty(plat)) {
                                BiManager.setUserProperty("da_source_channel_plat", plat);
                            }
                        } else {
                            BiManager.setUserProperty("da_source_channel", "自然");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SpM.putLong(context, "touTiaoApi", "active_app_timestamp",
                        System.currentTimeMillis());
                    SpM.putString(context, "touTiaoApi", "report_active_response", data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return 头条api是否废弃
     */
    public static boolean isTouTiaoDisabled() {
        // Returns a constant true, so every method that checks it returns early or reports false.
        // reportWlsOnce, reportOpen, reportOpenClient and pushKeyAction do not check it.
        return true;
    }

    /**
     * Receives the raw response string from register and payment posts.
     */
    public interface ResultCallback {
        void onResult(String result);
    }
}
