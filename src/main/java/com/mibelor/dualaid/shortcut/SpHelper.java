package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Most members are native. Instances come from a() rather than from the deprecated constructor.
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

    public static native SpHelper a();

    private static native void a(String value);

    /**
     * The overloads taking Context and those taking SharedPreferences plus a key are separate
     * native entry points, so their signatures must stay as they are.
     */
    public native int a(Context context, String key);

    public native String a(Context context);

    public native String a(SharedPreferences prefs, String key);

    public native void a(Context context, int value);

    public native void a(Context context, boolean value);

    public native void a(SharedPreferences prefs, String key, int value);

    public native void a(SharedPreferences prefs, String key, String value);

    public native void a(SharedPreferences prefs, String key, boolean value);

    public native int b(SharedPreferences prefs, String key);

    public native void b(Context context, int value);

    public native void b(Context context, boolean value);

    public native void b(SharedPreferences prefs, String key, boolean value);

    public native boolean b(Context context);

    public native long c(SharedPreferences prefs, String key);

    public native String c(Context context);

    public native void c(Context context, int value);

    public native boolean d(Context context);

    public native boolean d(SharedPreferences prefs, String key);

    public native int e(Context context);

    public native int f(Context context);

    public native boolean g(Context context);

    public native void h(Context context);
}
