/*
 * Wraps Android SharedPreferences in static helpers that open a named preference file once, keep
 * it in a shared map, and read, write or remove single typed keys in it. Every helper gets its
 * instance through e, and every write ends in done, which chooses between a blocking commit and a
 * background apply. The lettered methods hold the logic. The overloaded a and b forms and the
 * spelled-out get, put, set, save and remove forms only forward to them, so changing a lettered
 * method changes every alias that calls it.
 */
package com.mibelor.dualaid.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpM {

    /**
     * Arrays.asList returns a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> spNames = Arrays.asList(
            "launch_float_window",
            "activity_icon_sp_file",
            "pay_path_sp_file",
            "search_history",
            "data_move",
            "app_position",
            "jrttStream",
            "off_standard_position",
            "pl_version_config",
            "ext_app_info",
            "app_splash_sp_file",
            "hf_pay_switch",
            "v_p_temp",
            "open_freePay",
            "firstStart",
            "has_free_tip",
            "free_tip",

            "has_pop_dialog",
            "pop_dialog",

            "has_pop_safe_dialog",
            "has_pop_safe",

            "gdt_splash",
            "identify_app_info",
            "has_delete_recomm_mm",
            "feature_all",
            "app_use_time_file",
            "pay_pre_use_file",
            "splash_time_day_first",
            "universal_file",
            "about_fake_device",
            "check_notification_permission",
            "sundry_config",
            "HomeOrBackNotificationOpertor",
            "mainInfo",
            "push_config",
            "main_process",
            "encourage_mission",
            "permission_file",
            "ali_app",
            "random_coupon",
            "user_phone_info",
            "ext_pay_app_info",
            "sp_pn_cfg_info",
            "customer_service_info",
            "touTiaoApi",
            "about_one_more_icon",
            "alipay",
            "global_config_from_server",
            "wx_abi",
            "inner_app",
            "vm_flag_config",
            "statistic",
            "lock_screen_setting",
            "reward_setting",
            "space_data",
            "app_backup_data",
            "app_info",
            "sign_in_system",
            "USERINFO",
            "abi_config",
            "splashStrategy",
            "obb_config",
            "spUploadApp",
            "vmUpdate",
            "adConfig",
            "platform",
            "pangolin_intelligent",
            "domain_fetcher",
            "pip_config",
            "ad_client_config",
            "debug_config",
            "cloud_phone",
            "sp_use_app");

    /**
     * Opened preference files keyed by file name; e reads and fills this map only while holding
     * its lock, so two threads asking for a new name at once still store one instance.
     */
    public static Map<String, SharedPreferences> spCache = new HashMap<>();
    // Returns the SharedPreferences of the given name.
    public static SharedPreferences e(Context context, String name) {
        synchronized (spCache) {
            SharedPreferences sp = spCache.get(name);
            // On a miss the file is opened once; later calls with the same name, even from another
            // Context, get this cached instance back.
            if (sp == null) {
                // The application context is used so the cached object is not obtained through a
                // short-lived caller context such as an Activity; MODE_PRIVATE limits the file to
                // this app.
                sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
                spCache.put(name, sp);
            }
            return sp;
        }
    }

    // put String / put String with commit flag
    public static void n(Context mContext, String sharedPreference, String key, String data) {
        // Forwards with commit false, so the write goes through apply.
        o(mContext, sharedPreference, key, data, false);
    }
    public static void o(Context mContext, String sharedPreference, String key, String data, boolean commit) {
        // Each write opens a fresh editor, puts one key and finishes it at once, so several keys
        // cannot be batched into one disk write through these helpers.
        done(e(mContext, sharedPreference).edit().putString(key, data), commit);
    }
    // put int / put int with commit flag
    public static void j(Context mContext, String sharedPreference, String key, int delaytime) {
        k(mContext, sharedPreference, key, delaytime, false);
    }
    public static void k(Context mContext, String sharedPreference, String key, int delaytime, boolean commit) {
        done(e(mContext, sharedPreference).edit().putInt(key, delaytime), commit);
    }
    // put long / put long with commit flag
    public static void l(Context mContext, String sharedPreference, String key, long delaytime) {
        m(mContext, sharedPreference, key, delaytime, false);
    }
    public static void m(Context mContext, String sharedPreference, String key, long delaytime, boolean commit) {
        done(e(mContext, sharedPreference).edit().putLong(key, delaytime), commit);
    }
    // put float
    public static void i(Context mContext, String sharedPreference, String key, float v) {
        // Float writes have no commit variant and always finish with apply.
        done(e(mContext, sharedPreference).edit().putFloat(key, v), false);
    }
    // put boolean / put boolean with commit flag
    public static void g(Context mContext, String sharedPreference, String key, boolean data) {
        h(mContext, sharedPreference, key, data, false);
    }
    public static void h(Context mContext, String sharedPreference, String key, boolean data, boolean commit) {
        done(e(mContext, sharedPreference).edit().putBoolean(key, data), commit);
    }

    // get String, Boolean, int, long with a default value
    public static String f(Context mContext, String sharedPreference, String key, String defaultData) {
        // Returns defaultData when the key is missing; like the other typed getters it throws
        // ClassCastException if the key holds a value of another type.
        return e(mContext, sharedPreference).getString(key, defaultData);
    }
    /**
     * The primitive result is boxed into a Boolean here; the getBoolean aliases unbox it again.
     */
    public static Boolean b(Context mContext, String sharedPreference, String key, boolean defaultData) {
        return e(mContext, sharedPreference).getBoolean(key, defaultData);
    }
    public static int c(Context mContext, String sharedPreference, String key, int defaultData) {
        return e(mContext, sharedPreference).getInt(key, defaultData);
    }
    public static long d(Context mContext, String sharedPreference, String key, long defaultData) {
        return e(mContext, sharedPreference).getLong(key, defaultData);
    }

    // remove a key
    public static void a(Context mContext, String sharedPreference, String key) {
        // Removal uses apply, so the key may not yet be gone from disk when this returns, though
        // reads in this process no longer see it.
        done(e(mContext, sharedPreference).edit().remove(key), false);
    }

    public static boolean inited = false;

    /**
     * commit writes synchronously on the calling thread and its success flag is discarded; apply
     * updates memory at once and writes to disk in the background, so a read right after already
     * sees the value.
     */
    private static void done(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    // a puts and b reads in the typed forms that some callers use.

    public static void a(Context mContext, String sharedPreference, String key, int value) {
        // Overload resolution picks the forwarder by the static type of value: an int literal
        // lands here and is stored with putInt, so pass a long such as 5L to store a long.
        j(mContext, sharedPreference, key, value);
    }

    public static void a(Context mContext, String sharedPreference, String key, long value) {
        l(mContext, sharedPreference, key, value);
    }

    public static void a(Context mContext, String sharedPreference, String key, boolean value) {
        g(mContext, sharedPreference, key, value);
    }

    public static void a(Context mContext, String sharedPreference, String key, String value) {
        n(mContext, sharedPreference, key, value);
    }

    /**
     * A default of 0 selects this int reader; to read a key stored with putLong pass 0L, otherwise
     * getInt meets a Long and throws ClassCastException.
     */
    public static int b(Context mContext, String sharedPreference, String key, int defaultData) {
        return c(mContext, sharedPreference, key, defaultData);
    }

    public static long b(Context mContext, String sharedPreference, String key, long defaultData) {
        return d(mContext, sharedPreference, key, defaultData);
    }

    public static String b(Context mContext, String sharedPreference, String key, String defaultData) {
        return f(mContext, sharedPreference, key, defaultData);
    }

    // The named forms that the callers use.

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return e(context, name);
    }

    public static String getString(Context context, String sp, String key, String def) {
        return f(context, sp, key, def);
    }

    public static String getStringSpValue(Context context, String sp, String key, String def) {
        return f(context, sp, key, def);
    }

    public static boolean getBoolean(Context context, String sp, String key, boolean def) {
        // Calls the boolean overload of b, which returns Boolean, and unboxes it; the value is
        // never null because the default is a primitive.
        return b(context, sp, key, def);
    }

    public static boolean getBooleanSpValue(Context context, String sp, String key, boolean def) {
        return b(context, sp, key, def);
    }

    public static int getInt(Context context, String sp, String key, int def) {
        return c(context, sp, key, def);
    }

    public static long getLong(Context context, String sp, String key, long def) {
        return d(context, sp, key, def);
    }

    public static long getLongSpValue(Context context, String sp, String key, long def) {
        return d(context, sp, key, def);
    }

    public static String get(Context context, String sp, String key, String def) {
        return f(context, sp, key, def);
    }

    public static boolean get(Context context, String sp, String key, boolean def) {
        return b(context, sp, key, def);
    }

    /**
     * The get overloads choose by the default's static type just like the b forms, so get(..., 0)
     * reads with getInt.
     */
    public static int get(Context context, String sp, String key, int def) {
        return c(context, sp, key, def);
    }

    public static long get(Context context, String sp, String key, long def) {
        return d(context, sp, key, def);
    }

    public static void putString(Context context, String sp, String key, String value) {
        n(context, sp, key, value);
    }

    /**
     * Same as the four-argument form but lets the caller force a synchronous commit.
     */
    public static void putString(Context context, String sp, String key, String value, boolean commit) {
        o(context, sp, key, value, commit);
    }

    public static void setStringSpValue(Context context, String sp, String key, String value) {
        n(context, sp, key, value);
    }

    public static void putBoolean(Context context, String sp, String key, boolean value) {
        g(context, sp, key, value);
    }

    public static void putBoolean(Context context, String sp, String key, boolean value, boolean commit) {
        h(context, sp, key, value, commit);
    }

    public static void saveBoolean(Context context, String sp, String key, boolean value) {
        g(context, sp, key, value);
    }

    public static void setBooleanSpValue(Context context, String sp, String key, boolean value) {
        g(context, sp, key, value);
    }

    public static void putInt(Context context, String sp, String key, int value) {
        j(context, sp, key, value);
    }

    public static void putInt(Context context, String sp, String key, int value, boolean commit) {
        k(context, sp, key, value, commit);
    }

    public static void putLong(Context context, String sp, String key, long value) {
        l(context, sp, key, value);
    }

    public static void putLong(Context context, String sp, String key, long value, boolean commit) {
        m(context, sp, key, value, commit);
    }

    public static void putFloat(Context context, String sp, String key, float value) {
        i(context, sp, key, value);
    }

    public static void put(Context context, String sp, String key, String value) {
        n(context, sp, key, value);
    }

    public static void put(Context context, String sp, String key, boolean value) {
        g(context, sp, key, value);
    }

    /**
     * An int value is stored with putInt; reading that key later through get with a long default
     * uses getLong and throws ClassCastException.
     */
    public static void put(Context context, String sp, String key, int value) {
        j(context, sp, key, value);
    }

    public static void put(Context context, String sp, String key, long value) {
        l(context, sp, key, value);
    }

    public static void remove(Context context, String sp, String key) {
        // The three-argument a is the removal; the four-argument a overloads write a value.
        a(context, sp, key);
    }

    public static void removeValue(Context context, String sp, String key) {
        a(context, sp, key);
    }
}
