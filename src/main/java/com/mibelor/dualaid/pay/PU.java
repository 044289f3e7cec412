package com.mibelor.dualaid.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.mibelor.dualaid.account.OrderItem;
import com.galtenor.kxqp.util.DialogHelper;

import java.util.List;

/**
 * All behaviour lives in native methods; the static fields are plain shared state with no
 * synchronization, so readers on other threads may see stale values.
 */
public class PU {
    public static int count;

    public static long duration;

    public static boolean showDialog = true;
    public static boolean enabled;
    public static int retryTimes = 0;
    public static boolean autoRenew = true;

    /**
     * Sixty-two symbols in index order: digits 0-9, then lowercase at 10-35, then uppercase at
     * 36-61; reordering changes every encoded value.
     */
    public static char[] BASE62_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Passed by callers as the first argument of g0; the value is a standard JCA signature name.
     */
    public static String signAlgorithm = "SHA256WithRSA";
    public static SharedPreferences preferences;
    public static long lastRequestTime = 0L;
    public static boolean requesting = false;
    public static String payInfo = "";
    public static String cachedInfo = null;

    public static native String A(Context context);

    public static native String B(Context context);

    public static native View C(Context context, OrderItem orderItem, boolean isMain);

    public static native String D(Context context, OrderItem orderItem);

    public static native int E(Context context);

    public static native String F(String text);

    public static native String G(long timestamp);

    public static native String H(Context context);

    public static native String I(Context context);

    public static native String J(Context context);

    public static native Spanned K(Context context, int drawableId, String text);

    public static native String L(Context context);

    public static native String M(Context context);

    public static native String N(String text);

    public static native List<OrderItem> O(String ordersJson);

    public static native List<OrderItem> P(String ordersJson, String type);

    public static native void Q(OrderItem orderItem, Context context);

    public static native boolean R(String id);

    public static native void S(Dialog dialog, String msg, String url, TextView payImgView, View view);

    public static native void T(Dialog dialog, String msg, String url, TextView payImgView, DialogHelper.Callback callback, View view);

    public static native void U(Context context, String value);

    public static native void V(Context context, String value);

    public static native void W(Context context, String value);

    public static native void X(Context context);

    public static native void Y(int status);

    public static native void Z(Context context, boolean enable);

    public static native void a(Dialog dialog, String msg, String url, TextView payImgView, View view);

    public static native void a0(String text);

    public static native void b(Dialog dialog, String msg, String url, TextView payImgView, DialogHelper.Callback callback, View view);

    public static native void b0(Context context, OrderItem orderItem, DialogHelper.Callback callback);

    public static native void c(String message);

    public static native void c0(Context context);

    public static native boolean d(Context context);

    public static native void d0(Context context);

    public static native boolean e(Context context, String value);

    public static native void e0(Context context, boolean enable);

    public static native void f(Context context, OrderItem orderItem, View view);

    public static native void f0(Context context, String value);

    public static native boolean g(Context context);

    /**
     * Argument order is algorithm, signature, public key, data; swapping the string arguments
     * compiles but changes what is checked.
     */
    public static native boolean g0(String signAlgorithm, String signature, String publicKey, String data);

    public static native boolean h(Context context, boolean force);

    public static native boolean h0(Context context);

    public static native boolean i(Context context, boolean force, boolean isFree);

    public static native int j(Context context);

    public static native boolean k(Context context);

    public static native int l(Context context, OrderItem orderItem);

    public static native boolean m(Context context);

    @Deprecated
    public static native boolean n(Context context);

    public static native boolean o(Context context);

    public static native boolean p(Context context);

    public static native boolean q(Context context, boolean defaultValue);

    public static native void r();

    public static native void s(Context context);

    public static native void t(String message);

    public static native String u(String key, String value);

    public static native String v(String first, String second, String third);

    public static native String w(String key, String value);

    public static native String x(String text);

    public static native String y(String key, String value);

    public static native String z(String text);
}
