package com.mibelor.dualaid.swipe;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;

import com.android.alone.bean.BIConfigParser;
import com.galtenor.kxqp.model.ApiReqCheckBean;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;

/**
 * 全局配置类
 */
public class GlobalConfig extends BaseGlobalConfig{

    /**
     * These cached beans are static and shared process-wide.
     */
    private static GlobalConfigBean globalConfigBean;
    private static ApiReqCheckBean apiReqCheckBean;
    private static StartAppConfigBean startAppConfigBean;
    private static UsedStartAppConfigBean usedStartAppConfigBean;
    private static BIConfigParser.Config biConfig;

    public static native boolean A(Context context);

    public static native boolean B(Context context);

    public static native boolean C(Context context);

    /**
     * The setters a(...) are overloaded only by bean type, so a plain a(null) call is ambiguous. A
     * cast is needed to pick one.
     */
    public static native void a(Context context, UsedStartAppConfigBean bean);

    public static native void a(BIConfigParser.Config config);

    public static native void a(ApiReqCheckBean bean);

    /** Keeps the server's global config for this process. */
    public static void a(GlobalConfigBean bean) {
        globalConfigBean = bean;
    }

    public static native void a(StartAppConfigBean bean);

    public static native boolean a(Context context, boolean first, boolean second);

    public static native boolean b(Context context, boolean value);

    private static native boolean c(Context context, boolean value);

    public static native String d();

    public static native String e();

    public static native String f();

    public static native String g();

    public static native boolean h();

    public static native long i();

    public static native boolean j();

    public static native boolean o(Context context);

    /** The server's global config kept for this process; null before one came. */
    public static GlobalConfigBean p(Context context) {
        return globalConfigBean;
    }

    public static native ApiReqCheckBean q(Context context);

    public static native StartAppConfigBean r(Context context);

    public static native UsedStartAppConfigBean s(Context context);

    public static native boolean t(Context context);

    public static native boolean u(Context context);

    public static native int v(Context context);

    public static native boolean w(Context context);

    public static native boolean x(Context context);

    public static native boolean y(Context context);

    public static native boolean z(Context context);

    // The named switches that the callers read: each is a flag of the server's global config as
    // the app saved it ("global_config_from_server"), with the app's default until one came.

    private static final String SP = "global_config_from_server";

    private static boolean flag(Context context, String key, boolean def) {
        Context c = context != null ? context : getContext();
        return c == null ? def : SpM.getBoolean(c, SP, key, def);
    }

    /** The Huawei track id (channel JSON) that the server's global config gave a mirror app; null until one came. */
    public static String getHuaweiTrackId() {
        Context c = getContext();
        return c == null ? null : SpM.getString(c, SP, "huawei_track_id", null);
    }

    /** The private space has a lock code of its own (else the apps' lock code serves it). */
    public static boolean isPrivateLockEnabled(Context context, boolean def) {
        return flag(context, "private_lock", def);
    }

    /** Start an app right after it was added. */
    public static boolean isEnabled(Context context) {
        return flag(context, "launch_after_add", true);
    }

    public static boolean shouldLaunchAfterAdd(Context context) {
        return isEnabled(context);
    }

    /** The long-press menu offers "check for update" of a cloned app. */
    public static boolean isUpdateEnabled(Context context) {
        return flag(context, "app_update", true);
    }

    public static boolean isRecommendEnabled(Context context) {
        return flag(context, "recommend", true);
    }

    public static boolean isPreferIndependent(Context context) {
        return flag(context, "prefer_independent", false);
    }

    public static boolean isNewUiStyle(Context context) {
        return flag(context, "new_ui_style", true);
    }

    public static boolean isNewPayEnabled(Context context) {
        return flag(context, "new_pay", true);
    }

    public static boolean useNewPayPage(Context context) {
        return isNewPayEnabled(context);
    }

    public static boolean isInstallTypeOneEnabled(Context context) {
        return flag(context, "install_type_one", false);
    }

    public static boolean isWifiOnly(Context context) {
        return flag(context, "wifi_only", false);
    }

    public static boolean isWechatTipsEnabled(Context context) {
        return flag(context, "wechat_tips", false);
    }

    public static boolean isSwitchOn(Context context) {
        return flag(context, "switch_on", true);
    }

    public static boolean isSimpleMode(Context context) {
        return flag(context, "simple_mode", false);
    }

    public static boolean isMirrorEnabled(Context context) {
        return flag(context, "mirror", false);
    }

    public static boolean isMirrorForAll(Context context) {
        return flag(context, "mirror_all", false);
    }

    public static boolean isHomeAdEnabled(Context context) {
        return flag(context, "home_ad", false);
    }

    /** The app lock switch of the server's config (the lock stays for users without VIP then). */
    public static boolean isAppLockOn(Context context) {
        return flag(context, "app_lock", false);
    }

    /** The user level the server's config gave, 0 until one came. */
    public static int getLevel(Context context) {
        Context c = context != null ? context : getContext();
        return c == null ? 0 : SpM.getInt(c, SP, "level", 0);
    }

    /** Tickets (vouchers) in the pay guide. */
    public static boolean isTicketEnabled(Context context) {
        return flag(context, "ticket", false);
    }

    public static boolean isAppDefendEnabled() {
        return flag(null, "app_defend", false);
    }

    /** The AB test branch that the server's global config put this user in ("" before one came). */
    public static String getAbBranch(Context context) {
        Context c = context != null ? context : getContext();
        return c == null ? "" : SpM.getString(c, SP, "ab_branch", "");
    }

    /** The name of that AB test branch. */
    public static String getAbBranchName(Context context) {
        Context c = context != null ? context : getContext();
        return c == null ? "" : SpM.getString(c, SP, "ab_branch_name", "");
    }

    public static String getGroup(Context context) {
        Context c = context != null ? context : getContext();
        return c == null ? "" : SpM.getString(c, SP, "group", "");
    }

    // The display style (defDisplayStyle), the theme style (defDisplayStyle2) and the AB test
    // group (abTestType) that the launcher keeps in the "global_config" preferences.

    private static final String GLOBAL_SP = "global_config";

    private static android.content.SharedPreferences globalPrefs(Context context) {
        Context c = context != null ? context : getContext();
        return c.getSharedPreferences(GLOBAL_SP, Context.MODE_MULTI_PROCESS);
    }

    /**
     * The display style chosen on first use; until one is saved the plain style 5 is chosen and
     * saved, as the first-run app picker does for a start that is not randomised.
     */
    public static int getDefDisplayStyle(Context context) {
        android.content.SharedPreferences sp = globalPrefs(context);
        int style = sp.getInt("defDisplayStyle", -1);
        if (style == -1) {
            style = 5;
            sp.edit().putInt("defDisplayStyle", style).commit();
        }
        return style;
    }

    /** The name a display style is reported under. */
    public static String getDisplayStyleName(int style) {
        return style < 0 ? "default" : "style" + style;
    }

    /** The AB test group of a display style. */
    public static String getAbTestType(int style) {
        return getDisplayStyleName(style);
    }

    /** The AB test group the launcher saved, or the one of the saved display style. */
    public static String getAbTestType(Context context) {
        String type = globalPrefs(context).getString("abTestType", null);
        return type != null ? type : getAbTestType(getDefDisplayStyle(context));
    }

    /** The theme style (7 blue, 8 green), the launcher's "defDisplayStyle2". */
    public static int getStyleId(Context context) {
        return globalPrefs(context).getInt("defDisplayStyle2", 7);
    }

    public static void setStyleId(Context context, int styleId) {
        globalPrefs(context).edit().putInt("defDisplayStyle2", styleId).apply();
    }

    /** The theme style as the startup report counts it. */
    public static int getStyleIndex(Context context) {
        return getStyleId(context);
    }

    /** When the app was first started (ms), as the ad requests carry it. */
    public static long getFirstApTime(Context context) {
        return getFirstLaunchTime(context != null ? context : getContext());
    }

    /** The AB test group, as the ad requests carry it. */
    public static String getAbInfo(Context context) {
        return getAbTestType(context);
    }

    /** The server's negative switch of the ads ("ad_disabled"): on turns the ads off. */
    public static boolean isDisabled(Context context) {
        return flag(context, "ad_disabled", false);
    }
}
