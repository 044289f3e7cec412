/*
 * Declares a set of static native methods, most taking a Context and returning a boolean, a String
 * or a Float. All of their behaviour is native, and the Java side only fixes the signatures that
 * callers link against.
 */
package com.mibelor.dualaid.prtt;

import android.content.Context;

import java.io.IOException;

public class DTU {
    private static final String TAG = "DTU";

    public static native boolean a();
    public static native boolean a(Context context);
    public static native boolean b(Context context);
    public static native boolean c(Context context);
    public static native boolean d(Context context);

    /**
     * The one declaration with a checked exception, so every caller of e must catch or declare
     * IOException.
     */
    public static native boolean e(Context context) throws IOException;
    public static native String f(Context context);
    public static native String g(Context context);
    public static native String h(Context context);
    public static native String i(Context context);
    public static native Float j(Context context);
    public static native String k(Context context);

    private static native void a(String msg);
}
