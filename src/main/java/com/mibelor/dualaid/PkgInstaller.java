/*
 * ServiceConnection whose behavior lives almost entirely in native (JNI) methods. The Java side
 * supplies static and per-instance state, a builder that forwards install options to one native
 * call, and a helper that starts InstallActivity with install extras. The constructor is private,
 * so objects are created only inside this class or from native code; InstallBuilder reaches its
 * target through the static E().
 */
package com.mibelor.dualaid;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.InstallActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PkgInstaller implements ServiceConnection {
    /**
     * Process-wide map shared through the class; HashMap is not synchronized, so access from
     * several threads has to be coordinated by callers.
     */
    public static final HashMap<String, String> properties = new HashMap<>();
    public static Context appContext;
    /**
     * Static slot for a shared instance; only code inside this class or native code can construct
     * the value it holds.
     */
    public static PkgInstaller instance;
    public static String currentApkPath = null;
    public static boolean initialized = false;
    /**
     * Starts at -1 until a uid is assigned.
     */
    public static int currentUid = -1;
    public static boolean ready = false;
    /**
     * Plain static HashMaps, so the same threading rule as for properties applies.
     */
    public static Map<String, Boolean> packageFlags = new HashMap<>();
    public static Map<String, Long> packageTimes = new HashMap<>();
    public static boolean paused = false;
    public static int loadCount = 0;
    /**
     * Each single call is synchronized, but iterating the list still requires synchronizing on the
     * list itself.
     */
    public final List<String> pendingPackages = Collections.synchronizedList(new ArrayList<>());
    public boolean binding = false;
    public boolean starting = false;
    public boolean connected;
    /**
     * Bound to the main looper when the object is constructed, so anything posted to it runs on
     * the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean proxyReady = false;
    /**
     * Unsynchronized list owned by this instance.
     */
    public List<String> installedPackages = new ArrayList<>();
    public PMW pluginManager;
    /**
     * Private, so no code outside this class can create an instance.
     */
    private PkgInstaller() {
    }

    /**
     * Every method from here to the builder is declared native: its body comes from a JNI library,
     * which must be loaded before the first call, or the call throws UnsatisfiedLinkError.
     */
    public static native PkgInstaller E();
    /**
     * Android delivers both ServiceConnection callbacks on the main thread.
     */
    @Override
    public native void onServiceConnected(ComponentName comp, IBinder binder);
    @Override
    public native void onServiceDisconnected(ComponentName comp);
    /**
     * The deprecated p0 to t0 take progressively longer lists of flags; only t0 is called from
     * Java here, by InstallBuilder.build.
     */
    @Deprecated
    public native boolean p0(Context context, String pkgPath, boolean isSys);
    @Deprecated
    public native boolean q0(Context context, String pkg, boolean isSys, int uid);
    @Deprecated
    public native boolean r0(Context context, String pkg, boolean isSys, int uid, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5);
    @Deprecated
    public native boolean s0(Context context, String pkg, boolean isSys, int uid, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6);
    @Deprecated
    public native boolean t0(Context context, String pkg, boolean isSys, int uid, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7);
    public native boolean v0(Context context, String pkgPath, String pkg, int uid);
    private native void b0(Context context, String pkgPath, int uid);
    private native void i0(Context context, String pkgPath, int uid);
    public native boolean H0(Context context, String pkgPath, String pkg, int uid);
    public static native void v(Context context, int index, String pkg, boolean flag);
    public native void Q0(Context context, String pkg, int uid, String pkgPath);
    public native void P0(Context context, String pkgPath, int uid);
    public native void O0(Context context, String pkg, int uid);
    public native boolean V(Context context, String pkg);
    public native boolean W(Context context, String pkg, int uid);
    public native boolean I0(Context context, String pkgPath, String pkg, int index, boolean isHighVer);
    public final native boolean C0(Context context, String pkgPath, String pkg, int index, boolean isHighVer, boolean boostOat, boolean compileOat, boolean trustInstalledPkg);
    public final native boolean u0(Context context, String pkgPath, String pkg, int index, boolean flag1, boolean flag2, boolean flag3, boolean flag4);
    public native boolean J0(Context context, String pkgPath, String pkg, int index, boolean isHighVer, boolean isolate);
    public native boolean K0(Context context, String pkgPath, String pkg, int index, boolean isHighVer, boolean isolate, boolean installWithOgl);
    private native void a0(boolean isSupport, Context context, String pkgPath, int index, String pkg, boolean nowUninstall, boolean keepData, boolean defaultUninstall);
    public native boolean L0(Context context, String pkgPath, String pkg, int index, boolean isHighVer, boolean isolate, boolean installWithOgl, boolean unisntall);
    public final native boolean Q(String key, String value);
    public native void R(Application application);
    public static native void k(Context context, String pkg, int uid);
    public native void G0(boolean isFullscreen);
    public native void F0(String pkgPath, String pkg);
    public static native void T0(Context context, boolean b);
    public native void E0(boolean enabled);
    public native Map<String, Boolean> P();
    public native Map<String, Long> I();
    public static native boolean U(int uid);
    public static native String O(int index);
    public static native void z(int uid, String pkg);
    public native boolean X(String pkg, int uid);
    public final native String L(Context context, String pkg);
    public static native void x0(String key);
    public static native String K(String key);
    public static native void y0(String key);
    public native boolean S0(Context context, String pkg, int type, long duration, boolean isBg);
    public static native void w0(Context context, AppInfo info);
    public native void z0(String pkg, int index);
    public static native void d(String pkg, Context context);
    public static native boolean J(Context context);
    public native boolean Y();
    public final native boolean S(Context context);
    public final native boolean T(String pkg);
    public static native void u(int pid, String processName);
    public static native void t(int uid, String pkgPart);
    public static native void h(PkgInstaller pkg, Context context, String packageName, int uid);
    public static native void a(PkgInstaller pkg, Context context, String packageName, int uid);
    public static native String C(Context context, String key, int uid);
    public static native void x(Context context, String packageName, int pid);
    public static native void b(int pid, String packageName);
    public static native void h0(int uid, String pkg);
    public native void p(String pkg);
    public static native int F(Context context);
    public static native int G(Context context);
    public static native boolean r(Context context, String pkg, int uid);
    @NonNull
    public static native String D(Context context);
    /**
     * Static, takes an int and returns an int, and has nothing to do with Context.startActivity
     * apart from the name.
     */
    public static native int startActivity(Context context, int o, Intent intent);
    public static native int M0(Context context, int flag, Intent intent);
    public static native void f(Context context, int index, String packageName);
    public static native void y(Context context, int index, String packageName);
    public static native void j(Context context, int index, String packageName);
    public static native void D0(Context context, int index);
    public static native int H(Context context, boolean isMobile);
    public static native void q(Context context, int index, String pkg);
    public static native void j0(Context context, int index, String pkg);
    public static native void s(Context context, int index, String pkg);
    public static native void A(Context context);
    public static native void m(Context context, int index, String pkg);
    public static native void o(Context context, String activity, int index);
    public static native void g0(Context context, String pkg, int index);
    public static native void Z(String pkg, Context context);
    public static native void c(Context context, int index, String pkg, String packageName, boolean mobileData);
    public static native void e(boolean showFloatCtrl, Context context);
    public static native void m0(boolean isLandscape, Context context);
    public static native void c0(Context context, int index, String packageName);
    public static native void g();
    public static native void e0();
    public static native void k0(Context context, int index, String pkg);
    public static native void l0(Context context, int index, String pkg);
    public static native void n(Context context, int index, String pkg);
    public static native void d0(Context context, int index, String pkg);
    public static native void l(PkgInstaller pkg, boolean isLms, Context context, String packageName, int uid, String userSpace, boolean log, boolean isAppUnusual, boolean noNetChange);
    public final native void A0(String pkg);
    public final native HashMap<String, Integer> N(Context context);
    public final native PMW M(Context context);
    public final native void w(Context context, String pkg, int uid, int flag);
    public final native void n0(Context context, String appPkg, int index);
    public static native void i(Context context, int index, String pkg);
    public final native boolean o0(String pkg, String exportFileAbsolutePath, int index);
    public final native void N0(Context context, int index);
    public native void R0(Context context, String pkg, int index, int status);
    public final native void B0(String pkg, int index, int status);
    public final native void B(Context context, String pkg, int index);

    /**
     * Mutable option holder whose setters return the builder; for example, new
     * InstallBuilder().setApkPath(p).setUid(1).build(ctx) sends those values and leaves every
     * other option false.
     */
    public static class InstallBuilder {
        public String apkPath;
        /**
         * Stays 0 unless setUid is called.
         */
        public int uid;
        public boolean standby;
        public boolean install;
        public boolean installToAssistant;
        public boolean multi;
        public boolean preStart;
        public boolean setVMflag;
        /**
         * No setter exists for this field, so it changes only when the public field is assigned
         * directly.
         */
        public boolean installInBackground;
        public boolean forceReinstall;
        public boolean build(Context context) {
            LogUtil.d("PlatSdk", "build: " + toString());
            // Argument order matters because most of them are booleans: apkPath, standby, uid,
            // install, multi, preStart, setVMflag, installToAssistant, installInBackground,
            // forceReinstall. A swap would still compile but would pass values to the wrong
            // options.
            return E().t0(context, apkPath, standby, uid, install, multi, preStart, setVMflag, installToAssistant, installInBackground, forceReinstall);
        }

        public InstallBuilder setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public InstallBuilder setStandby(boolean standby) {
            this.standby = standby;
            return this;
        }

        public InstallBuilder setUid(int uid) {
            this.uid = uid;
            return this;
        }

        public InstallBuilder setInstall(boolean install) {
            this.install = install;
            return this;
        }

        public InstallBuilder setInstallToAssistant(boolean installToAssistant) {
            this.installToAssistant = installToAssistant;
            return this;
        }

        public InstallBuilder setMulti(boolean multi) {
            this.multi = multi;
            return this;
        }

        public InstallBuilder setPreStart(boolean preStart) {
            this.preStart = preStart;
            return this;
        }

        public InstallBuilder setVMflag(boolean setVMflag) {
            this.setVMflag = setVMflag;
            return this;
        }

        public InstallBuilder setForceReinstall(boolean forceReinstall) {
            this.forceReinstall = forceReinstall;
            return this;
        }

        /**
         * Used by build() for its debug log line.
         */
        @Override
        public String toString() {
            return "Builder{" +
                    "apkPath='" + apkPath + '\'' +
                    ", standby=" + standby +
                    ", uid=" + uid +
                    ", install=" + install +
                    ", multi=" + multi +
                    ", preStart=" + preStart +
                    ", setVMflag=" + setVMflag +
                    ", installToAssistant=" + installToAssistant +
                    ", installInBackground=" + installInBackground + '}';
        }
    }

    /**
     * Starts InstallActivity with the uid, package name and APK path as extras; any failure is
     * printed and swallowed, so the caller cannot tell whether the activity started.
     */
    public static void launchInstallActivity(Context context, int uid, String pkg, String pkgPath, boolean isInstallAppFromShortcut) {
        try {
            Intent intent = new Intent(context, InstallActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("pkgName", pkg);
            intent.putExtra("apkPath", pkgPath);
            // "ignoreLimit" carries the caller's shortcut flag, while "isFromShortcut" is worked
            // out separately below.
            intent.putExtra("ignoreLimit", isInstallAppFromShortcut);
            // True only when the calling context is itself a ConfigListener.
            intent.putExtra("isFromShortcut", context instanceof ConfigListener);
            // A context that is not an activity may throw here because the intent has no
            // FLAG_ACTIVITY_NEW_TASK; the catch below absorbs that.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
