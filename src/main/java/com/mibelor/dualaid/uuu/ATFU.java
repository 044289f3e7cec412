/*
 * Gathers user-facing tools: debug trace log state, a long set of methods declared native, and
 * Java helpers that show app, version and record details. The trace state is static and shared
 * across the process: the writer, a stop flag, a mode that starts OFF, a size cap and a file name
 * fixed when the class loads. The listener classes in this package call the native methods w for
 * the ad debug value, D to export log text, and j0 and r. isAdDebugEnabled reads in Java the
 * preference that the ad debug listener writes.
 */
package com.mibelor.dualaid.uuu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.shortcut.InstallTask;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ATFU {

    /**
     * The DFP in use; volatile so a writer set on one thread is seen by others. E() returns a DFP,
     * and Y, m and q0 take one.
     */
    public static volatile DFP logWriter;

    /**
     * volatile, so a change on one thread is seen at once by others.
     */
    public static volatile boolean debugStopped;

    /**
     * Built once when the class loads, with M() read at that moment. logSizeLimit is declared
     * further down, so setting it later does not change this text.
     */
    public static final byte[] truncateNoticeBytes = ("\n[debug-log] final file truncated at "
      + M() + " MiB\n").getBytes(StandardCharsets.UTF_8);
    public static final Object lock = new Object();
    /**
     * Fixed when the class loads, so each process run uses one name. It is debug_stop_trace_, the
     * date and time as yyyyMMdd_HHmmss, an underscore, the process id and .log. Locale.US keeps
     * the digits ASCII on every device locale.
     */
    public static final String logFileName = "debug_stop_trace_" + new SimpleDateFormat("yyyyMMdd_HHmmss",
          Locale.US).format(new Date()) + "_" + android.os.Process.myPid() + ".log";

    /**
     * A byte count; M() reports it in MiB.
     */
    public static long logSizeLimit = 0;
    public static long logStartOffset = 0;
    /**
     * Starts OFF; k0 receives a DebugTraceMode.
     */
    public static volatile DebugTraceMode traceMode = DebugTraceMode.OFF;

    /**
     * The methods declared native here have no Java body; the callers in this package reach w, D,
     * j0 and r.
     */
    public static native boolean A(Context context, int value);

    public static native void B(Context context);

    public static native void C(Context context);

    public static native void D(Context context, String text);

    public static native DFP E();

    public static native void F(Context context);

    public static native void G(File file);

    public static native String H(Context context, AppInfo appInfo);

    public static native String I(Context context);

    public static native SpannableString J(Context context);

    public static native String K(Context context, String text, int value);

    public static native String L(Context context);

    /**
     * The size cap of the debug log file (logSizeLimit) in MiB.
     */
    public static String M() {
        // Shifting by 20 divides by 1 048 576 and drops the remainder: 5 242 880 gives "5", 1 500
        // 000 gives "1" and 0 gives "0".
        return String.valueOf(logSizeLimit >> 20);
    }

    public static native StringBuilder N(Context context);

    public static native String O();

    public static native String P(ApplicationInfo applicationInfo);

    public static native View Q(Context context);

    public static native void R(Context context, File file);

    public static native void S(LoadingDialog loadingDialog, Context context);

    public static native void T(Context context, AppInfo appInfo, LoadingDialog loadingDialog);

    public static native boolean U(File file);

    public static native void V(Context context);

    public static native boolean W(File file);

    public static native void X(View view);

    public static native void Y(Context context, DFP debugLogWriter, File file, TextView titleView,
                                TextView contentView);

    public static native void Z(Context context, TextView titleView, View arrowView, TextView contentView,
                                View backgroundView);

    public static native void a(Context context, TextView titleView, View arrowView, TextView contentView,
                                View backgroundView);

    public static native void a0(StringBuffer sb, Context context, AppInfo appInfo);

    public static native void b(Context context, AppInfo appInfo, LoadingDialog loadingDialog);

    public static native void b0(AppInfo appInfo, Context context);

    public static native void c(Context context);

    public static native TextView c0(Context context);

    public static native boolean d(File file);

    public static native void d0(Context context);

    public static native void e(AppInfo appInfo, Context context);

    public static native void e0(Context context);

    public static native void f(View view);

    public static native void f0(LoadingDialog loadingDialog, Context context, StringBuilder builder);

    public static native boolean g(File file);

    public static native void g0(Context context, LoadingDialog loadingDialog);

    public static native void h(LoadingDialog loadingDialog, Context context);

    public static native TextView h0(Context context);

    public static native void i(LoadingDialog loadingDialog, Context context, StringBuilder builder);

    public static native void i0(Context context, TextView titleView, TextView contentView, boolean enabled);

    public static native void j(Context context, LoadingDialog loadingDialog);

    public static native void j0(Context context);

    public static native TextView k(Context context);

    public static native void k0(Context context, DebugTraceMode traceMode);

    public static native void l(Context context);

    public static native void l0(Context context);

    public static native void m(Context context, DFP debugLogWriter, File file, TextView titleView,
                                TextView contentView);

    public static native void m0(Context context, AppInfo appInfo);

    public static native void n(Context context, TextView titleView, TextView contentView, boolean enabled);

    public static native Dialog n0(Activity activity);

    public static native void o(StringBuffer sb, Context context, AppInfo appInfo);

    public static native void o0(Context context);

    public static native void p(Context context);

    public static native void p0(Context context, StringBuilder builder);

    public static native TextView q(Context context);

    public static native void q0(Context context, DFP debugLogWriter, File file, TextView titleView,
                                 TextView contentView);

    public static native void r(Context context, AppInfo appInfo);

    public static native void r0(Context context, String message, Throwable throwable);

    public static native void s(File file, long bytesToKeep, boolean keepHead);

    public static native String t(String message, Throwable throwable);

    public static native void u(Context context);

    public static native void v(Context context);

    /**
     * Returns a boxed Boolean, which AdDebugToggleListener negates to write the new switch value.
     */
    public static native Boolean w(Context context);

    public static native Boolean x(Context context);

    public static native Boolean y(Context context);

    public static native void z(Context context, AppInfo appInfo);

    /** Whether this is a debug build of the app. */
    public static boolean isDebug(Context context) {
        // Answers from BaseGlobalConfig alone, whatever context is passed.
        return BaseGlobalConfig.isDebug();
    }

    /**
     * Called at the start of the main process once the user has agreed. This step's work was in
     * the native library, which is gone; the debug trace (traceMode) stays OFF until the debug
     * page turns it on.
     */
    public static void init(Context context) {
    }

    /**
     * The ad debug switch that AdDebugToggleListener flips ("ad_debug" in user_phone_info).
     */
    public static boolean isAdDebugEnabled(Context context) {
        // Returns false when the key was never written.
        return com.mibelor.dualaid.common.SpM.getBoolean(context, "user_phone_info", "ad_debug", false);
    }

    /** Shows what the engine has of a cloned app (the long-press menu's "app info", for debugging). */
    public static void showAppInfo(Context context, com.mibelor.dualaid.shortcut.AppInfo appInfo) {
        // appInfo must not be null, since its getters are called directly, and fields that are
        // null print as "null". vuid comes from PMW.getVirtualUid for the uid and package.
        String text = "pkg: " + appInfo.getAppPackageName()
                + "\nname: " + appInfo.getAppName()
                + "\nuid: " + appInfo.getUid()
                + "\nvuid: " + com.mibelor.dualaid.wra.PMW.getVirtualUid(appInfo.getUid(), appInfo.getAppPackageName())
                + "\ngameId: " + appInfo.getGameId()
                + "\npath: " + appInfo.getPath()
                + "\ninstallType: " + appInfo.getAppInstallType()
                + "\narm64: " + appInfo.isArm64();
        // The OK button's action is Dialog::dismiss, so it only closes the dialog.
        com.mibelor.dualaid.shortcut.DialogHelper.showDialog(context, text, true, null,
                context.getString(android.R.string.ok), android.app.Dialog::dismiss);
    }

    /**
     * The About page's record-number line: the record text, tappable, opening the record page
     * (ATFU$RecordNumberSpan).
     */
    public static SpannableString getAppRecordSpan(Context context) {
        // The span covers the whole text, from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text typed at either edge outside it.
        SpannableString span = new SpannableString(context.getString(com.mibelor.dualaid.R.string.app_record_number));
        span.setSpan(new ATFU$RecordNumberSpan(context), 0, span.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Hidden About action (three quick taps on the version): shows the build's version and channel. */
    public static void showVersionInfo(Context context) {
        String text;
        try {
            // Flags 0 asks for no extra package data. Any exception here, from the package lookup
            // or the channel reads, is shown as its own text instead.
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            text = info.versionName + " (" + info.versionCode + ")"
                    + "\nchannel " + com.galtenor.kxqp.info.DualaidApkInfoUser.getApkMainCh(context)
                    + "-" + com.galtenor.kxqp.info.DualaidApkInfoUser.getApkSubCh(context);
        } catch (Exception e) {
            text = e.toString();
        }
        // AlertDialog needs a context that can show a window, such as an Activity.
        new android.app.AlertDialog.Builder(context).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Hidden About action (three quick taps on the logo); its body was in the native library. */
    public static native void initAds(Activity activity);

    /** Hidden About action (three quick taps on the title bar); its body was in the native library. */
    public static native void getPackageLabel(Activity activity);

    /** Starts the install of task (InstallConfirmListener's right button); its body was in the native library. */
    static native void access$3500(Context context, InstallTask task);

    /**
     * The three values that traceMode and k0 work with.
     */
    public enum DebugTraceMode {
        OFF,
        ADB,
        FILE
    }
}
