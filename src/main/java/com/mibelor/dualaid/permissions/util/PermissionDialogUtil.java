/*
 * Holds static state for a download progress dialog and declares the native entry points that the
 * permission callbacks in this package call. A main-looper handler reacts to message 100 by
 * rescheduling itself every 1000 ms while the dialog from P and the view from R are present,
 * passing M's value to the view on each tick. keepExistingInstall and handleMessage are the only
 * methods with Java bodies; the other methods, outside the four nested callback interfaces, are
 * native.
 */
package com.mibelor.dualaid.permissions.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.android.app.sign.SVS;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.ApkVersionInfo;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.model.AbiConfig;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Every field and method is static, so these fields are shared by every caller in the process.
 */
public class PermissionDialogUtil {

  public static Dialog sProgressDialog;
  public static DownProgress sProgressView;
  public static int sProcess;
  public static String sPkgName;
  public static Context sAppContext;
  public static boolean downLoading;
  public static Map<String, Context> sContextMap = new HashMap<>();

  // Message 100 advances the progress shown in the download dialog once per second.
  public static Handler sProgressHandler = new Handler(Looper.getMainLooper()) {
    // Runs on the main thread because the handler is built on Looper.getMainLooper(), which the
    // dialog and DownProgress calls need. Messages other than 100 are only logged.
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      LogUtil.debug("InnerHandleUtil", "handleMessage: msg.what = " + msg.what);
      if (msg.what == 100) {
        // O is called before any check, so it also runs on a tick that then ends the loop.
        PermissionDialogUtil.O();
        LogUtil.debug("InnerHandleUtil", "handleMessage: sProcess = " + PermissionDialogUtil.M() + ", "
            + PermissionDialogUtil.P());
        // If the dialog P returns is null or not showing, or R returns null, N(0) is called and
        // nothing is queued, so the loop stops until message 100 is sent again.
        if (PermissionDialogUtil.P() == null || !PermissionDialogUtil.P().isShowing()
            || PermissionDialogUtil.R() == null) {
          PermissionDialogUtil.N(0);
          return;
        }
        // Above 100, the value goes through N(100) and pending ticks are removed, so the loop
        // stops; M returning 101 ends it. At a value such as 40, the pending 100 is removed before
        // a new one is queued 1000 ms later, so this path leaves a single tick waiting.
        if (PermissionDialogUtil.M() > 100) {
          PermissionDialogUtil.N(100);
          PermissionDialogUtil.S().removeMessages(100);
        } else {
          PermissionDialogUtil.S().removeMessages(100);
          PermissionDialogUtil.S().sendEmptyMessageDelayed(100, 1000L);
        }
        // Reached from both branches of the cap check, so the view is also updated on the tick
        // that stops the loop.
        PermissionDialogUtil.R().updateProgress(100, PermissionDialogUtil.M());
      }
    }
  };

  /**
   * A newer copy of pkg than the one offered is already installed in space uid (at path): that
   * copy stays. addToList puts it on the app list; launch starts it.
   */
  public static void keepExistingInstall(Context context, int uid, String pkg, String path,
      boolean addToList, boolean launch) {
    LogUtil.info("PermissionDialogUtil", "keepExistingInstall: " + pkg + ", " + uid + ", " + path);
    // The two flags are checked separately, so either step can run alone; with both false the call
    // only writes the log line.
    if (addToList) {
      com.mibelor.dualaid.VersionManager.getInstance().addLocalPkg2(pkg, uid);
    }
    if (launch) {
      com.mibelor.dualaid.PlatformSdk.getInstance().startApp(context, path, pkg, uid);
    }
  }

  public static native void A(boolean launched, Context context, int uid, String pkg, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native void A0(ProgressCallback progressCallback);

  public static native void B(String pkg, int uid, ResultCallback resultCallback, int source,
      DoneCallback doneCallback, int abi, Context context);

  public static native void B0(ProgressCallback progressCallback);

  public static native void C(Context context, String pkg, int uid, ResultCallback resultCallback,
      DoneCallback doneCallback, int abi);

  public static native void C0(String pkg, String path, Context context, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native void D(DoneCallback doneCallback);

  public static native void D0(String pkg, String path, Context context, int uid, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native void E(String pkg, String path, Context context, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native void E0(String pkg, String path, Context context, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native void F(String pkg, Context context);

  public static native void F0(String pkg, String path, Context context, int uid, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native void G(ResultCallback resultCallback, boolean success, String pkg, int uid);

  public static native void G0(Context context, String pkg, ResultCallback resultCallback);

  public static native void H(Context context, String pkg, int uid, ProgressCallback progressCallback);

  public static native void H0(ApkVersionInfo[] apkVersionInfos, Context context, int uid, String pkg,
      ResultCallback resultCallback, DoneCallback doneCallback);

  public static native void I(String pkg, String path, Context context, int uid, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native void I0(Context context, ApkVersionInfo[] apkVersionInfos, String pkg, int uid,
      ResultCallback resultCallback, DoneCallback doneCallback);

  public static native void J(String pkg, String path, Context context, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native void J0(Context context, String pkg, ResultCallback resultCallback);

  public static native void K(ResultCallback resultCallback, Context context, String pkg, int uid,
      DoneCallback doneCallback, int source, int abi);

  public static native void K0(ResultCallback resultCallback);

  public static native Map L();

  public static native void L0(DoneCallback doneCallback);

  public static native int M();

  public static native void M0(String pkg, int uid, ResultCallback resultCallback, int source,
      DoneCallback doneCallback, int abi, Context context);

  public static native int N(int process);

  public static native void N0(ResultCallback resultCallback, boolean success, String pkg, int uid);

  public static native int O();

  public static native void O0(DoneCallback doneCallback);

  public static native Dialog P();

  public static native void P0(Context context, AbiConfig.AbiData.AbiPkgInfo abiPkgInfo, AppInfo appInfo);

  public static native Dialog Q(Dialog dialog);

  public static native void Q0(String pkg, Context context);

  public static native DownProgress R();

  public static native void R0(Context context, String pkg, int uid, int abi, DoneCallback doneCallback);

  public static native Handler S();

  public static native boolean S0(DialogInterface dialog, int keyCode, KeyEvent event);

  public static native Context T(Context context);

  public static native void T0(boolean[] flags, String pkg, DialogInterface dialog);

  public static native void U(Context context, String pkg, int uid, ResultCallback resultCallback,
      DoneCallback doneCallback, int abi);

  public static native boolean U0(int uid);

  public static native boolean V(int uid, Context context, ResultCallback resultCallback, String pkg,
      int source);

  public static native void V0(Context context, AppInfo appInfo, ResultCallback resultCallback, int source,
      DoneCallback doneCallback);

  public static native void W(Context context, AppInfo appInfo, ResultCallback resultCallback, int source,
      DoneCallback doneCallback);

  public static native Dialog W0(Context context, int uid, String pkg);

  public static native void X(Context context, AppInfo appInfo, ResultCallback resultCallback, int source,
      boolean checksDisabled, DoneCallback doneCallback);

  public static native void X0(Context context, ApkVersionInfo apkVersionInfo, String pkg, int uid,
      DoneCallback doneCallback);

  public static native void Y(Context context, AppInfo appInfo, ResultCallback resultCallback,
      DoneCallback doneCallback);

  public static native void Y0(Context context, int uid, String pkg, String path, boolean installed,
      boolean flag);

  public static native void Z(Context context, String pkg, int uid, ProgressCallback progressCallback);

  public static native boolean a(DialogInterface dialog, int keyCode, KeyEvent event);

  public static native void a0(Context context, String pkg, int uid, ProgressCallback progressCallback);

  public static native void b(ProgressCallback progressCallback);

  public static native boolean b0(File sourceFile, Context context, File destFile, String pkg, String path,
      String name, ProgressCallback progressCallback);

  public static native void c(boolean success, String pkg, int uid, ProgressCallback progressCallback);

  public static native void c0(ApkVersionInfo apkVersionInfo, Context context, int uid, Runnable action,
      String pkg, DoneCallback doneCallback);

  public static native void d(Runnable action, Context context, ResultCallback resultCallback, String pkg,
      SVS.SignVerifyResult checkResult);

  public static native AppInfo d0(Context context, String pkg, int uid);

  public static native void e(String pkg, String path, Context context, int uid, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native String e0(Context context, String pkg, int uid, int abi);

  public static native void f(boolean launched, Context context, int uid, String pkg, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native boolean f0(Context context, AppInfo appInfo, ResultCallback resultCallback,
      int source, DoneCallback doneCallback);

  public static native void g(String pkg, Context context, String name, ProgressCallback progressCallback,
      int flag);

  public static native boolean g0(Context context, AppInfo appInfo, ResultCallback resultCallback,
      int source, DoneCallback doneCallback);

  public static native void h(ProgressCallback progressCallback);

  public static native void h0(int source, Context context, String pkg, int uid,
      ResultCallback resultCallback, DoneCallback doneCallback, int abi);

  public static native void i(ApkVersionInfo[] apkVersionInfos, Context context, int uid, String pkg,
      ResultCallback resultCallback, DoneCallback doneCallback);

  public static native boolean i0(Context context, String pkg, Runnable action);

  public static native void j(ProgressCallback progressCallback);

  public static native void j0(ResultCallback resultCallback, Context context, String pkg, int uid,
      DoneCallback doneCallback, int source, int abi);

  public static native void k(Context context, ApkVersionInfo[] apkVersionInfos, String pkg, int uid,
      ResultCallback resultCallback, DoneCallback doneCallback);

  public static native void k0(Context context, String pkg, int uid, ResultCallback resultCallback,
      DoneCallback doneCallback, int abi);

  public static native void l(ProgressCallback progressCallback, boolean flag);

  public static native void l0(boolean launched, Context context, int uid, String pkg, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native void m(DoneCallback doneCallback);

  public static native void m0(boolean launched, Context context, int uid, String pkg, AppInfo appInfo,
      ResultCallback resultCallback, int source, DoneCallback doneCallback);

  public static native void n(String pkg, int uid, ProgressCallback progressCallback);

  public static native void n0(Runnable action, Context context, ResultCallback resultCallback, String pkg,
      SVS.SignVerifyResult checkResult);

  public static native void o(File sourceFile, Context context, File destFile,
      ProgressCallback progressCallback, String pkg, String path, String name);

  public static native void o0(Context context, String pkg, int uid, ProgressCallback progressCallback);

  public static native void p(ResultCallback resultCallback);

  public static native void p0(ProgressCallback progressCallback, boolean flag);

  public static native void q(ProgressCallback progressCallback, String pkg, Context context);

  public static native void q0(File sourceFile, Context context, File destFile,
      ProgressCallback progressCallback, String pkg, String path, String name);

  public static native void r(String pkg, Context context, ProgressCallback progressCallback);

  public static native void r0(ProgressCallback progressCallback);

  public static native void s(Context context, AbiConfig.AbiData.AbiPkgInfo abiPkgInfo, AppInfo appInfo);

  public static native void s0(ProgressCallback progressCallback, String pkg, Context context);

  public static native void t(Context context, String pkg, ResultCallback resultCallback);

  public static native void t0(boolean success, String pkg, int uid, ProgressCallback progressCallback);

  public static native void u(Context context, String pkg, ResultCallback resultCallback);

  public static native void u0(String pkg, int uid, ProgressCallback progressCallback);

  public static native void v(ProgressCallback progressCallback, boolean flag);

  public static native void v0(String pkg, Context context, String name, ProgressCallback progressCallback,
      int flag);

  public static native void w(boolean[] flags, String pkg, DialogInterface dialog);

  public static native void w0(ProgressCallback progressCallback);

  public static native void x(ProgressCallback progressCallback);

  public static native void x0(String pkg, Context context, ProgressCallback progressCallback);

  public static native void y(Context context, String pkg, int uid, int abi, DoneCallback doneCallback);

  public static native void y0(ProgressCallback progressCallback);

  public static native void z(ProgressCallback progressCallback);

  public static native void z0(ProgressCallback progressCallback, boolean flag);

  /**
   * DownloadCallback and DownloadConfirmCallback run onDone on the main thread through postMain,
   * and call PkgInstaller.E().v0 instead when no callback is given.
   */
  public interface DoneCallback {
    void onDone();
  }

  /**
   * Extends ResultCallback, so an instance can be passed wherever a ResultCallback is expected,
   * and it adds a report that carries both a code and a message.
   */
  public interface ResultMessageCallback extends ResultCallback {
    void onMessage(int code, String message);
  }

  /**
   * Has a single abstract method, so a lambda can implement it.
   */
  public interface ResultCallback {
    void onResult(int code);
  }

  /**
   * Also has a single method taking an int, so a lambda can serve as it.
   */
  public interface ProgressCallback {
    void onProgress(int value);
  }
}
