package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Logging for the ad-control tasks, the Beijing time of a timestamp and manifest meta-data values.
 */
public class ErrorLogger {

    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Logs whether or not logging is enabled.
     */
    public static void logException(Throwable e) {
        Log.w("ErrorLogger", e);
    }

    /**
     * The text "null" in any case, as String.valueOf gives for a null, counts as missing, just
     * like null or empty.
     */
    public static boolean isInvalid(String value) {
        return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
    }

    public static String getBeiJinTime(long time) {
        // A new format per call, because SimpleDateFormat isn't thread-safe. GMT+8 is a fixed
        // offset with no daylight saving. For example, 0 gives 1970-01-01 08:00:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(time));
    }

    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Non-string meta-data such as numbers or booleans comes back through String.valueOf.
            // A missing key or a lookup failure gives "", never null.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            Log.w("ErrorLogger", "getMetaValue " + key, e);
        }
        return "";
    }
}
