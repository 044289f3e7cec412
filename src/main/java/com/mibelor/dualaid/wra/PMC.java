/*
 * Declares a Java surface over native code, with signatures built around Android package, intent,
 * activity, service and process types. Almost every method is native, so its work happens outside
 * Java, and a call made before a library supplying it is linked throws UnsatisfiedLinkError.
 * Overloads share one-letter names and differ only in parameter types. PMW extends this class and
 * redeclares many of the same signatures as native, and ReportReceiver reaches f(), b(int) and
 * c(int, String, int) through PMW.m().
 */
package com.mibelor.dualaid.wra;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Apart from the empty constructor and the field initialisers, every member is a native
 * declaration.
 */
public class PMC {
    private static final String TAG = "PMC";
    private Context context;
    private Application application = null;
    private int lowestId = Integer.MAX_VALUE;
    private static PMC instance;

    /**
     * The only declaration here with a checked exception, so Java callers must catch or declare
     * InvocationTargetException.
     */
    protected static native Object a(Object obj, String str, Class[] clsArr, Object[] objArr) throws InvocationTargetException;

    public native int a(int i, int i2);

    public native int a(int i, String str, String str2, int i3);

    public native int a(int i, Map<String, String> map);

    public native Intent a(int i, Intent intent, ActivityInfo activityInfo, String str);

    public native Intent a(int i, IBinder iBinder, int i2, Intent intent, ActivityInfo activityInfo, Bundle bundle);

    public native PackageInfo a(int i, String str, int i2);

    /**
     * Deprecated, so compilers warn at each call site; the int-first a(int, String, int) keeps the
     * same return type.
     */
    @Deprecated
    public native PackageInfo a(String str, int i);

    public native CharSequence a(int i, ResolveInfo resolveInfo);

    /**
     * Protected, so only subclasses and classes in this package can call it.
     */
    protected native Object a(int i, Object[] objArr);

    public native List<ResolveInfo> a(int i, Intent intent);

    public native List<ResolveInfo> a(Context context, int i, Intent intent);

    public native void a(int i);

    public native void a(int i, Intent intent, List<String> list);

    public native void a(int i, Bundle bundle);

    public native void a(int i, String str);

    public native void a(int i, String str, int i2, Intent intent);

    public native void a(Application application);

    public native void a(Application application, Context context);

    public native void a(Intent intent, List<String> list);

    public native void a(ServiceConnection serviceConnection);

    public native boolean a(int i, String str, long j, boolean z);

    public native boolean a(int i, String str, String str2);

    public native boolean a(int i, String str, String[] strArr);

    public native boolean a(String str);

    /**
     * Deprecated like a(String, int), so calls to it compile with a warning.
     */
    @Deprecated
    public native int b(int i, String str, int i2);

    public native long b(int i, String str);

    public native Drawable b(int i, ResolveInfo resolveInfo);

    /**
     * ReportReceiver treats a null or empty result from this as nothing to remove for that id.
     */
    public native List<String> b(int i);

    public native boolean b();

    public native boolean b(int i, String str, long j, boolean z);

    public native boolean b(int i, String str, String str2);

    public native boolean b(int i, String str, String[] strArr);

    public native Application c();

    public native List<ActivityManager.RunningAppProcessInfo> c(int i);

    public native Map<String, Boolean> c(int i, String str);

    /**
     * ReportReceiver calls this through PMW.m() with 0 as the last argument, once for each
     * matching package; PMW redeclares it as its own native method.
     */
    public native void c(int i, String str, int i2);

    public native boolean c(int i, String str, long j, boolean z);

    /**
     * Same parameter list as the protected a(int, Object[]), but it is a separate method under its
     * own name.
     */
    protected native Object call(int i, Object[] objArr);

    public native ApplicationInfo d(int i, String str, int i2);

    public native SparseArray<HashMap> d(int i);

    public native boolean d();

    public native String[] d(int i, String str);

    public native int e(int i, String str);

    public native void e();

    public native boolean e(int i);

    public native boolean e(int i, String str, int i2);

    public native long f(int i, String str);

    /**
     * ReportReceiver walks this list and passes each entry's intValue() to b(int) and c(int,
     * String, int).
     */
    public native List<Integer> f();

    public native boolean f(int i);

    public native int g();

    public native String g(int i, String str);

    public native boolean g(int i);

    public native Bundle h(int i);

    public native String h(int i, String str);

    public native byte[] h();

    public native Integer i();

    public native boolean i(int i);

    public native Integer j();

    public native int k();

    public native Integer l();

    /**
     * Private, so it is not inherited, and PMW's static m() returning PMW is an unrelated method
     * rather than an override.
     */
    private native int m();

    public native int startActivity(int i, Intent intent);

    public native int startActivity(Intent intent);

    public native ComponentName startService(int i, Intent intent);

    /**
     * Public and empty, so PMW and other subclasses construct through it; all behaviour sits in
     * the native methods.
     */
    public PMC() {
    }

    /**
     * Static native that returns a PMC; ReportReceiver obtains its instance through PMW's own
     * static m() instead.
     */
    public static native PMC a();
}
