/*
 * Acts as a static facade for the ABI and assistant flow. It holds process-wide fields: two
 * dialogs, the current config, the assistant info, the current package, a do-not-remind flag and a
 * completion callback. Only two methods have Java bodies; the rest are native entry points that
 * the listener and task classes in this package call. The Java method checkNeedShowDialogForCharge
 * checks the device brand, a stored flag and the context type. It then requests a permission, and
 * granting it continues into s0. Callers receive whether the activity is in the foreground.
 */
package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import device.DeviceInfo;
import device.info.CpuAbiUtil;

import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.model.AbiConfig;
import com.galtenor.kxqp.model.AssistantInfo;
import com.galtenor.kxqp.util.MarketApkManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All members are static, so everything is reached through the class, and its fields act as shared
 * state for every caller in the process.
 */
public class AbiManager {

    /**
     * A Dialog held in a static field keeps its Context reachable for as long as the field refers
     * to it.
     */
    public static Dialog assistantDialog;
    public static Dialog reinstallDialog;
    /**
     * These fields are plain statics with no volatile or locking, so a write on one thread is only
     * guaranteed visible on another through some other synchronization.
     */
    public static boolean inited;
    public static AbiConfig currentApp;
    public static AssistantInfo assistantInfo;
    public static AppInfo currentPackage;
    /**
     * PermissionRemindListener reads this when its right button is clicked and saves it under
     * start_assistant_pkg_permission_not_remind in the abi_config store, so whatever value is set
     * before that click is what persists.
     */
    public static boolean notRemindPermission;
    /**
     * The parameter of the same name in checkNeedShowDialogForCharge shadows this field, so inside
     * that method the name means the Runnable, not this Callback2.
     */
    public static AbiManager.Callback2 completeCallback;

    /**
     * Returns false at once unless three things hold: the brand is vivo (case ignored, so VIVO
     * matches too), the power_charge flag in sp_permisson is unset, and the context is a
     * FragmentActivity. Otherwise it starts a permission request and returns whether that activity
     * is in the foreground. The request is issued before the foreground check, so it is already
     * under way even when false comes back.
     */
    public static boolean checkNeedShowDialogForCharge(Context context, AppInfo appInfo, Runnable completeCallback) {
        String brand = DeviceInfo.getBrand();
        if (!brand.equalsIgnoreCase("vivo")) {
            return false;
        }
        // This method only reads the flag and never sets it, so on a vivo device each call with
        // the flag unset issues the request again.
        boolean hasChecked = AppListScanner.readFlag(context, "sp_permisson", "power_charge");
        LogUtil.log("AbiManager", "checkNeedShowDialogForCharge: " + hasChecked);
        if (hasChecked) {
            return false;
        }
        if (!(context instanceof FragmentActivity)) {
            return false;
        }
        // The callback captures the Runnable parameter rather than the static field, so
        // reassigning AbiManager.completeCallback later does not change what s0 receives. Only
        // onGranted is overridden, so a denied request never reaches s0 through this callback.
        PermissionRequester.request(new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                AbiManager.s0(context, appInfo, completeCallback);
            }
        });
        return FragmentChecker.isInForeground((FragmentActivity) context);
    }

    /** Whether this app runs as a 64-bit process, so that 64-bit apks can be added. */
    public static boolean is64BitSupported() {
        return CpuAbiUtil.isAbi64();
    }

    /**
     * From here on every method is static native: its body comes from native code through JNI. The
     * library that provides these symbols must be loaded before the first call, or that call
     * throws UnsatisfiedLinkError, and each Java signature must match its native counterpart
     * exactly.
     */
    public static native void A(AppInfo appInfo, Context context, Runnable callback);

    public static native String A0(Context context);

    public static native void A1(Context context);

    public static native void B(ApkItem[] items, Context context);

    public static native int B0(Context context);

    public static native void B1(File file, Context context, AppInfo appInfo);

    public static native void C(ApkItem[] items);

    public static native int C0(Context context, boolean flag);

    public static native void C1(boolean flag, AppInfo appInfo, Context context, File file,
            AbiConfig.AbiData.AbiPkgInfo pkgInfo);

    public static native void D();

    @NonNull
    public static native String D0();

    public static native void D1(AbiConfig.AbiData.AbiPkgInfo pkgInfo, Context context, String url, File file,
            AppInfo appInfo);

    public static native void E(MarketApkManager.Callback listener, Context context, AppInfo appInfo,
            Runnable callback);

    public static native AbiConfig E0();

    public static native void E1(File file, Context context, AppInfo appInfo);

    public static native void F(ApkItem[] items, Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            String[] names, AppInfo appInfo, Runnable callback);

    public static native boolean F0(Context context, AppInfo appInfo, String first, boolean flag, String second,
            ApplicationInfo applicationInfo);

    public static native void F1(DialogInterface dialog);

    public static native void G(Context context, boolean flag);

    public static native boolean G0(Context context, AppInfo appInfo, AbiConfig config, Runnable callback,
            boolean flag);

    public static native void G1(ApkItem[] items, Context context);

    public static native void H(Context context, AppInfo appInfo);

    public static native void H0(Context context, AppInfo appInfo, AbiConfig config, Runnable callback);

    public static native void H1(ApkItem[] items);

    public static native void I(Runnable callback);

    public static native boolean I0(AbiConfig config, boolean flag, AppInfo appInfo, Context context,
            Runnable callback);

    public static native void I1(Context context);

    public static native boolean J(Dialog dialog, AppInfo appInfo, DialogInterface dialogInterface, int keyCode,
            KeyEvent event);

    public static native void J0(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, String url, AppInfo appInfo,
            Runnable callback);

    public static native void J1(DialogInterface dialog);

    public static native void K(String text, AppInfo appInfo, Context context, Runnable callback);

    public static native boolean K0();

    public static native void K1(ApkItem item);

    public static native void L(Context context, AppInfo appInfo, Runnable callback);

    public static native boolean L0(Context context, AppInfo appInfo);

    public static native void L1(ApkItem item);

    public static native void M(DialogInterface dialog);

    public static native boolean M0(Context context, AppInfo appInfo);

    public static native void M1(Runnable callback);

    public static native void N(ApkItem[] items, File[] files, Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            String[] names, AppInfo appInfo, Runnable callback, String text);

    public static native boolean N0(Context context);

    public static native void N1(Context context, File file, AbiConfig.AbiData.AbiPkgInfo pkgInfo, ApkItem item,
            Runnable callback);

    public static native void O(File file, Context context, AppInfo appInfo);

    public static native boolean O0(String text, long value);

    public static native void O1(Context context, AppInfo appInfo, Runnable callback);

    public static native void P(Context context, AppInfo appInfo, AbiConfig[] configs, Runnable callback);

    public static native void P0(ApkItem[] items, Context context);

    public static native Boolean P1(Context context, boolean flag);

    public static native void Q(Context context, AppInfo appInfo);

    public static native void Q0();

    public static native void Q1(Context context, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            Runnable callback);

    public static native void R(boolean first, Context context, boolean second);

    public static native void R0(Context context, boolean flag);

    public static native void R1(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, Runnable callback, File file);

    public static native void S(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo,
            Runnable callback);

    public static native void S0(boolean first, Context context, boolean second);

    public static native void S1(AssistantInfo info);

    public static native void T(ApkItem item);

    public static native void T0(Context context, boolean flag);

    public static native void T1(Callback2 callback);

    public static native void U(Context context, AppInfo appInfo, AbiConfig[] configs, Runnable callback);

    public static native void U0();

    public static native void U1(Context context);

    public static native void V(AtomicBoolean state, AppInfo appInfo, Context context, Runnable callback);

    public static native void V0(Context context, AppInfo appInfo, Runnable callback);

    public static native void V1(AppInfo appInfo);

    public static native void W(Context context, AppInfo appInfo);

    public static native void W0();

    public static native void W1(AbiConfig config);

    public static native void X(DialogInterface dialog);

    public static native void X0(MarketApkManager.Callback listener, Context context, AppInfo appInfo,
            Runnable callback);

    public static native void X1(Context context, boolean flag, AppInfo appInfo);

    public static native void Y();

    public static native void Y0(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo,
            Runnable callback);

    public static native void Y1(Context context);

    /**
     * OpenAssistantListener calls this with -1 as the int argument.
     */
    public static native void Z(Context context, int value);

    public static native void Z0(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo,
            Runnable callback);

    public static native Dialog Z1(Context context, AppInfo appInfo, DialogFactory.DialogListener2 listener,
            DialogFactory.DialogCustomizer customizer);

    public static native void a(File file, Context context, AppInfo appInfo);

    /**
     * DismissAssistantDialogTask dismisses the dialog returned here when it is showing, then
     * passes null to b0.
     */
    public static native Dialog a0();

    public static native void a1(ApkItem[] items, Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            String[] names, AppInfo appInfo, Runnable callback);

    public static native void a2(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo,
            Runnable callback);

    public static native void b(Context context, AppInfo appInfo, boolean flag, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            ApkItem[] items, Runnable callback);

    public static native Dialog b0(Dialog dialog);

    public static native void b1(ApkItem[] items, Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            String[] names, AppInfo appInfo, Runnable callback);

    public static native void b2(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo,
            Runnable callback, boolean flag);

    public static native void c(int[] values, int value, Context context);

    /**
     * DismissReinstallDialogTask dismisses the dialog returned here when it is showing, then
     * passes null to d0.
     */
    public static native Dialog c0();

    public static native void c1(ApkItem[] items, File[] files, Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            String[] names, AppInfo appInfo, Runnable callback, String text);

    public static native void c2(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, Runnable callback);

    public static native void d(boolean flag, AppInfo appInfo, Context context, File file,
            AbiConfig.AbiData.AbiPkgInfo pkgInfo);

    public static native Dialog d0(Dialog dialog);

    public static native void d1(ApkItem[] items);

    public static native void d2(Context context);

    public static native void e(Context context, boolean flag, AppInfo appInfo, Runnable callback);

    /**
     * CancelDialogListener's right button reaches this after it has dismissed its dialog.
     */
    public static native void e0(Context context, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            Runnable callback);

    public static native void e1(boolean flag, Context context, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            String[] names, File[] files, String first, File file, ApkItem[] items, Runnable callback, String second);

    public static native void e2(int value, String first, String second);

    public static native void f(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo,
            Runnable callback);

    /**
     * InstallPromptListener passes its forceInstall flag as the last argument, after logging the
     * click.
     */
    public static native void f0(Context context, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            Runnable callback, boolean flag);

    public static native void f1(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo,
            ApkItem[] items, boolean flag, String[] names, File[] files, String text, Runnable callback);

    public static native void g(Context context, boolean flag);

    /**
     * PermissionRemindListener stops when this returns true and calls s0 only when it returns
     * false.
     */
    public static native boolean g0(Context context, AppInfo appInfo, Runnable callback);

    public static native void g1(Context context, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            ApkItem[] items, boolean flag, String[] names, File[] files, String text, Runnable callback);

    public static native void h(AbiConfig.AbiData.AbiPkgInfo pkgInfo, Context context, String url, File file,
            AppInfo appInfo);

    /**
     * ReinstallCheckListener calls this from a computation thread, so on that path the native body
     * runs off the main thread.
     */
    public static native void h0(Context context, AppInfo appInfo);

    public static native void h1(Context context, AppInfo appInfo, boolean flag, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            ApkItem[] items, Runnable callback);

    public static native void i(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo,
            Runnable callback);

    public static native boolean i0(Context context);

    public static native void i1(int[] values, int value, Context context);

    public static native void j(Context context, AppInfo appInfo, Runnable callback);

    public static native boolean j0(Context context);

    public static native boolean j1(Dialog dialog, AppInfo appInfo, DialogInterface dialogInterface, int keyCode,
            KeyEvent event);

    public static native void k(Context context);

    public static native boolean k0(Context context, boolean flag);

    public static native void k1(Context context, AppInfo appInfo);

    public static native void l(Context context, AppInfo appInfo, Runnable callback);

    public static native boolean l0(Context context, boolean first, boolean second);

    public static native void l1(Context context, AppInfo appInfo);

    public static native void m(ApkItem[] items);

    public static native boolean m0(Context context);

    public static native void m1(boolean flag);

    public static native void n(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo);

    public static native boolean n0(Context context);

    public static native void n1(Context context, boolean flag, AppInfo appInfo, Runnable callback);

    public static native void o(Context context, AppInfo appInfo, AbiConfig[] configs, Runnable callback);

    public static native boolean o0(Context context, boolean flag);

    public static native void o1(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo);

    public static native void p(ApkItem[] items, Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            String[] names, AppInfo appInfo, Runnable callback);

    public static native boolean p0(Context context, AppInfo appInfo);

    public static native void p1(String text, AppInfo appInfo, Context context, Runnable callback);

    public static native void q(ApkItem[] items, Context context);

    public static native boolean q0();

    public static native void q1(Context context, AppInfo appInfo, Runnable callback);

    public static native void r(Context context, File file, AbiConfig.AbiData.AbiPkgInfo pkgInfo, ApkItem item,
            Runnable callback);

    public static native boolean r0(Context context, String text);

    public static native void r1(Context context, AppInfo appInfo, Runnable callback);

    public static native void s(boolean flag);

    /**
     * Reached from the permission grant in checkNeedShowDialogForCharge and from
     * PermissionRemindListener when g0 returns false.
     */
    public static native void s0(Context context, AppInfo appInfo, Runnable callback);

    public static native void s1(AtomicBoolean state, AppInfo appInfo, Context context, Runnable callback);

    public static native void t(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo,
            ApkItem[] items, boolean flag, String[] names, File[] files, String text, Runnable callback);

    public static native void t1(Context context);

    public static native void u(Context context, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            ApkItem[] items, boolean flag, String[] names, File[] files, String text, Runnable callback);

    public static native boolean u0(Context context);

    public static native void u1(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, AppInfo appInfo,
            Runnable callback);

    public static native void v(Context context);

    public static native void v0(Context context, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            Runnable callback, boolean flag);

    public static native void v1(Context context, AppInfo appInfo, AbiConfig[] configs, Runnable callback);

    public static native void w(boolean flag, Context context, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            String[] names, File[] files, String first, File file, ApkItem[] items, Runnable callback, String second);

    /**
     * AssistantInfoDialogListener passes the first element of its holder array here, and that
     * element is non-null on both of its paths.
     */
    public static native void w0(Context context, AssistantInfo info);

    public static native void w1(Context context, AppInfo appInfo, AbiConfig[] configs, Runnable callback);

    public static native void x(Context context);

    public static native void x0(Context context, int value);

    public static native void x1(Context context, AppInfo appInfo, AbiConfig[] configs, Runnable callback);

    public static native void y(ApkItem item);

    public static native List<AppInfo> y0(Context context);

    public static native void y1(Context context, AppInfo appInfo);

    public static native void z();

    /**
     * Can return null: AssistantInfoDialogListener checks for null and, when it gets null, calls
     * this again on an IO thread.
     */
    public static native AssistantInfo z0();

    public static native void z1(AppInfo appInfo, Context context, Runnable callback);

    /**
     * A single-method completion hook, so a lambda can implement it.
     */
    public interface Callback2 {
        void onDone();
    }
}
