package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.CommonData;

/**
 * The signed-in user's stored values and a few switches. Most members are native; the ones that
 * the screens call (by their readable names) have bodies over SharedPreferences. Instances come
 * from getInstance() rather than from the deprecated constructor.
 */
public class SpHelper {
    private static final String tag = "SpAeseue00mg96wddj";
    public static SpHelper instance;
    private static String cachedValue;

    @Deprecated
    public SpHelper() {
    }

    /**
     * This is the only static member that takes an arbitrary Object and returns a long.
     */
    public static final native long a(Object value);

    public static synchronized SpHelper getInstance() {
        if (instance == null) {
            instance = new SpHelper();
        }
        return instance;
    }

    private static native void a(String value);

    public native int a(Context context, String key);

    /** The signed-in user's id as text; "0" when no one is signed in. */
    public String getRid(Context context) {
        return String.valueOf(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getInt("USER_ID", 0));
    }

    public String getString(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }

    public native void a(Context context, int value);

    /** Whether the minified (small window) mode shows. */
    public void putBoolean(Context context, boolean value) {
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().putBoolean("lastShowMinify", value).apply();
    }

    public native void a(SharedPreferences prefs, String key, int value);

    public void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public native void a(SharedPreferences prefs, String key, boolean value);

    public void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(SharedPreferences prefs, String key) {
        return prefs.getInt(key, 0);
    }

    public native void b(Context context, int value);

    public native void b(Context context, boolean value);

    public native void b(SharedPreferences prefs, String key, boolean value);

    /** A user is signed in (the login stored its status). */
    public boolean hasLoggedIn(Context context) {
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getBoolean(CommonData.USER_STATUS, false);
    }

    public long getLong(SharedPreferences prefs, String key) {
        return prefs.getLong(key, 0L);
    }

    public native String c(Context context);

    public native void c(Context context, int value);

    public native boolean d(Context context);

    public native boolean d(SharedPreferences prefs, String key);

    public native int e(Context context);

    public native int f(Context context);

    public native boolean g(Context context);

    public native void h(Context context);

    public boolean getBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    /** The signed-in user's id as text (the suffix of the user's own keys and avatar file). */
    public String getUserId(Context context) {
        return getRid(context);
    }

    /**
     * The membership state of the signed-in user as the user centre shows it: 4 when the server
     * gave a membership whose end time has passed, 1 while one is in force, 0 without one.
     */
    public int getVipStatus(Context context) {
        if (VipChecker.isVipUser(context)) {
            return 1;
        }
        return VipChecker.hasLocalVip(context, false) ? 4 : 0;
    }

    /** A user is signed in (a no-ad member may then upgrade in place). */
    public boolean isVipLoggedIn(Context context) {
        return hasLoggedIn(context);
    }
}
