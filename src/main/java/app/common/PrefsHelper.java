/*
 * Wraps one private SharedPreferences file with static typed put and get helpers. Each put opens
 * its own editor and saves with apply, so later reads see the new value in memory while the disk
 * write may still be pending. Each get returns a fixed default when the key is absent.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("IFLY_AD_SHARED", Context.MODE_PRIVATE);
    }

    public static void putInt2(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }
    public static void putLong2(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }
    public static void putString2(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
    public static void putBoolean2(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean2(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }
    public static int getInt2(Context context, String key) {
        // Returns -1 for a missing key, so a stored -1 cannot be told apart from no value.
        return getPrefs(context).getInt(key, -1);
    }
    public static long getLong2(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }
    public static String getString2(Context context, String key) {
        // Returns an empty string, not null, when the key is absent.
        return getPrefs(context).getString(key, "");
    }
}
