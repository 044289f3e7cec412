package com.mibelor.dualaid.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpM {

    /**
     * Names of the preference files used by the app; each entry is a file name passed as the
     * sharedPreference argument of the accessors below.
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
     * Plain HashMap with no locking, so concurrent access from several threads is not guarded
     * here.
     */
    public static Map<String, SharedPreferences> spCache = new HashMap<>();
    // The methods below are implemented in native code.
    // Returns the SharedPreferences of the given name.
    public static native SharedPreferences e(Context context, String name);

    // put String / put String with commit flag
    public static native void n(Context mContext, String sharedPreference, String key, String data);
    /**
     * The trailing flag chooses between committing and applying the edit where the two-form
     * variants exist.
     */
    public static native void o(Context mContext, String sharedPreference, String key, String data, boolean commit);
    // put int / put int with commit flag
    public static native void j(Context mContext, String sharedPreference, String key, int delaytime);
    public static native void k(Context mContext, String sharedPreference, String key, int delaytime, boolean commit);
    // put long / put long with commit flag
    public static native void l(Context mContext, String sharedPreference, String key, long delaytime);
    public static native void m(Context mContext, String sharedPreference, String key, long delaytime, boolean commit);
    // put float
    public static native void i(Context mContext, String sharedPreference, String key, float v);
    // put boolean / put boolean with commit flag
    public static native void g(Context mContext, String sharedPreference, String key, boolean data);
    public static native void h(Context mContext, String sharedPreference, String key, boolean data, boolean commit);

    // get String, Boolean, int, long with a default value
    public static native String f(Context mContext, String sharedPreference, String key, String defaultData);
    /**
     * Returns a boxed Boolean, so callers unboxing it must expect the native side to supply a
     * value.
     */
    public static native Boolean b(Context mContext, String sharedPreference, String key, boolean defaultData);
    public static native int c(Context mContext, String sharedPreference, String key, int defaultData);
    public static native long d(Context mContext, String sharedPreference, String key, long defaultData);

    // remove a key
    public static native void a(Context mContext, String sharedPreference, String key);

    /**
     * Static flag shared process-wide; nothing shown here sets it.
     */
    public static boolean inited = false;
}
