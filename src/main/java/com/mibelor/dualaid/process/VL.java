/*
 * Decides whether a newer VM jar is needed, shows an update dialog, and holds clone starts until
 * any running VM check ends. pullUpdataInfoFromServer sends the server an AES-encrypted request
 * with compat versions and the cloned-package list, then runs the reply on a background thread.
 * a(Activity, NextCallback) reads needDownloadNewJar, which that pull sets. It then either resumes
 * the caller at once, waits through the main-thread handler polling processChecking, or goes down
 * the config-and-dialog path. Static fields carry all of this shared state, and much of the work
 * is delegated to native methods.
 */
package com.mibelor.dualaid.process;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.ProcessChecker;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.config.BackgroundConfig;
import com.mibelor.dualaid.shortcut.ApkUpdateInfo;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.ProcessKiller;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.process.VmConfigBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;

import com.mibelor.dualaid.PlatSdk;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VL {
    /**
     * Continuation run when a check or dialog ends, so the caller's flow resumes; callers pass
     * null when nothing should follow.
     */
    public interface NextCallback{
        void next();
    }
    /**
     * Used both as the file name looked for under the cache directory and as the "vmJarName"
     * request parameter, so changing it changes both.
     */
    public static String vmJarName = "da8xac9ir.jar";
    private static final String TAG = "VL";
    private static VL vl;
    private Application application;
    private SharedPreferences vmPrefs;
    private SharedPreferences platformPrefs;
    private static VmConfigBean vmConfigBean;
    /**
     * Reset to false by every pull that gets past the 5 s throttle. It is set true only when the
     * in-use compat version is above the apk's and the jar file is missing.
     */
    private static boolean needDownloadNewJar = false;
    private static boolean request = false;
    /**
     * Holds a single pending continuation; a later a(Activity, NextCallback) call replaces one
     * that has not run yet.
     */
    private static NextCallback delayFinish;
    /**
     * Paired with lastTime, lets a non-forced pull within 5 s be dropped when its app list matches
     * this one.
     */
    private static String lastAppList = null;
    public static String cacheDirName = "platformcache";
    /**
     * Relative path built with the platform separator; no base directory is attached here.
     */
    public static String vmDownloadDir = cacheDirName + File.separator + "download" + File.separator + "vm";
    private static boolean vmLoaded = false;
    private static String startvm = "";
    /**
     * Message 1000 polls processChecking and runs delayFinish once it is false. Message 1001
     * cancels both message kinds and calls loadVmInSerial, which acts only if a check is still
     * running.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // Clearing queued 1000 messages first keeps just one polling chain alive, even
                    // when 1000 was sent several times.
                    removeMessages(1000);
                    LogUtil.debug(TAG, "handleMessage: processChecking = " + processChecking + ", " + delayFinish);
                    if (processChecking) {
                        // Re-posts itself every 300 ms, so a check lasting about 1 s is polled
                        // roughly four times before the continuation runs.
                        sendEmptyMessageDelayed(1000, 300);
                    } else {
                        // The pending 1001 message is cancelled so the serial load does not also
                        // fire after the caller has resumed.
                        removeMessages(1001);
                        if (delayFinish != null) {
                            delayFinish.next();
                        }
                    }
                    break;
                case 1001:
                    Log.d(TAG, "handleMessage: MSG_CHECK_VM_LOAD_FINISH_OUTTIME processChecking = " + processChecking + ", " + delayFinish);
                    removeMessages(1001);
                    removeMessages(1000);
                    loadVmInSerial(true, GlobalConfig.getContext());
                    break;
            }
        }
    };
    private static long lastTime = 0L;
    /**
     * True while a VM check is in progress. A forced pull sets it, and non-forced pulls, the
     * dialog path and the handler all read it.
     */
    public static boolean processChecking = false;
    private static boolean updating = false;
    /**
     * Keyed by space uid and holding only true values, since disabling removes the entry instead
     * of storing false.
     */
    public static Map<Integer, Boolean> remindMap = new HashMap<>();

    /**
     * Sets whether space uid (pkg: the app that changed it) runs with the VM version and is
     * reminded of its updates; false once the space's last app is deleted.
     */
    public static void applyVmVersion(int uid, String pkg, boolean enabled) {
        LogUtil.debug(TAG, "applyVmVersion: " + uid + ", " + pkg + ", " + enabled);
        if (enabled) {
            remindMap.put(uid, true);
        } else {
            remindMap.remove(uid);
        }
    }
    /** Removes the VM jar (the start does it when the apk reports itself modified). */
    public static void deleteVmJar(File file) {
        // A null or missing file is ignored, and the boolean from delete is not checked.
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * load is the only method shown that sets vmLoaded, and both this method and isFeatureEnabled
     * read it.
     */
    public static boolean isVmLoaded() {
        return vmLoaded;
    }

    /**
     * Loads the engine's VM in this process. The engine is the PlatSdk facade, which is ready as
     * soon as it is asked, so from here on the VM counts as loaded.
     */
    public static boolean load(Context context) {
        // Called only for its side effect; the instance is discarded, and load always returns
        // true.
        PlatSdk.getInstance();
        vmLoaded = true;
        return true;
    }

    /**
     * The work that runs inside the VM engine may start: the engine is loaded.
     */
    public static boolean isFeatureEnabled() {
        return vmLoaded;
    }

    /**
     * Private, so only code inside this class can create an instance. The native j runs with the
     * application as its context.
     */
    private VL(Application application) {
        this.application = application;
        j(application);
    }
    public static void pullUpdataInfoFromServer(Context context, boolean force, NextCallback callback) {
        // Does nothing inside a multi-app process.
        if (DualaidApkInfoUser.isMultiApp()) {
            return;
        }
        String allMultiAppListStr = null;
        // A forced pull marks the check as running and calls a with a null continuation before
        // anything else. A non-forced pull is dropped while a check runs.
        if (force) {
            processChecking = true;
            a((NextCallback) null);
        } else if (processChecking){
            Log.e(TAG, "pullUpdataInfoFromServer: processChecking...");
            return;
        }
        long current = System.currentTimeMillis();
        // Math.abs keeps the gap non-negative even if the clock was set back.
        long dur = Math.abs(current - lastTime);
        try {
            // Forced pulls pass a single fixed package list, while non-forced pulls pass null.
            List<String> clonedGamePkgs = force ? Collections.singletonList("com.tencent.mm") : null;
            allMultiAppListStr = ApkUpdateInfo.getInstance(context).getAllMultiAppList(clonedGamePkgs, true);
            a("pullUpdataInfoFromServer: allMultiAppListStr = " + allMultiAppListStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Throttle example: lastTime 10000 and current 13000 give dur 3000, so the pull returns if
        // the list is unchanged. TextUtils.equals treats two nulls as equal, so two failed list
        // reads also count as unchanged.
        if (!force && dur < 5000) {
            a("pullUpdataInfoFromServer: in 5s , current = " + allMultiAppListStr + ", last = " + lastAppList);
            if (TextUtils.equals(allMultiAppListStr, lastAppList)) {
                //5s内且app列表不变时直接返回
                Log.e(TAG, "pullUpdataInfoFromServer: appList same");
                return;
            }
        }
        // Only pulls that go through record the list and time, so the 5 s window counts from the
        // last real request.
        lastAppList = allMultiAppListStr;
        lastTime = System.currentTimeMillis();
        String serverUrl = BackgroundConfig.buildUrl(CommonData.URL_VM_JAR_CONFIG);
        Map<String, Object> params = ServiceStarter.getCommonParams(context);
        needDownloadNewJar = false;
        int apkCompVersion = DualaidApkInfoUser.getApkCompVersion();
        int currentCompVersion = DualaidApkInfoUser.getCurrentUseCompVersion(context);
        int serverCompVersion = DualaidApkInfoUser.getSeverCompVersion(context);
        Log.d(TAG, "pullUpdataInfoFromServer: apkCompVersion = " + apkCompVersion + ", currentCompVersion = " + currentCompVersion + ", serverCompVersion = " + serverCompVersion);
        // Example: apk version 3, in-use version 4 and no jar file mean "compver" is sent as "3"
        // and needDownloadNewJar becomes true. With in-use version 3 nothing is added. The server
        // version is only logged.
        if (currentCompVersion > apkCompVersion) {
            // The jar is looked for at dataDir/platformcache/vmJarName, not under vmDownloadDir.
            File vmFile = new File(context.getApplicationInfo().dataDir + File.separator + cacheDirName + File.separator + VL.vmJarName);
            boolean exists = vmFile.exists();
            Log.d(TAG, "pullUpdataInfoFromServer: vmFile = " + vmFile.getAbsolutePath() + ", exists = " + exists);
            if (!exists) {
                String apkCompVersionStr = String.valueOf(apkCompVersion);
                params.put("compver", apkCompVersionStr);
                needDownloadNewJar = true;
            }
        }
        params.put("vmJarName", VL.vmJarName);
        JSONObject jsonObject = ServiceStarter.toJson(params);
        try {
            // multiPkgList is added only when the string is non-empty and parses as a JSON array.
            // A parse failure is logged, and the request goes on without it.
            if (!TextUtils.isEmpty(allMultiAppListStr)) {
                JSONArray multiPkgList = new JSONArray(allMultiAppListStr);
                jsonObject.put("multiPkgList", multiPkgList);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        a(TAG, "pullUpdataInfoFromServer: url = " + serverUrl + ", needDownloadNewJar = " + needDownloadNewJar + ", " + jsonObject);
        // Line breaks are stripped so the encrypted Base64 body is a single line.
        String encryptToBase64 = AES.encryptString(jsonObject.toString()).replaceAll("\r|\n", "");
        a(TAG, "pullUpdataInfoFromServer: encryptToBase64 = " + encryptToBase64);
        // The request and reply handling run off the calling thread, and force and the callback
        // are passed through.
        ThreadUtil.execute(() -> _lambda$nhZVHxz13XdcVdY81sR4ACXR_ss(serverUrl, encryptToBase64, context, callback, force));
    }
    public static void pullUpdataInfoFromServerAndShowDialog(Activity activity) {
        a("pullConfigAndShowVmUpdateDialog: ");
        // A null or finishing activity would make the dialog fail to show, so the method stops
        // here.
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "pullConfigAndShowVmUpdateDialog: activity is null or has finished");
            return;
        }
        VmConfigBean vmConfigBean = d((Context) activity);
        a("pullConfigAndShowVmUpdateDialog: vmConfigBean = " + vmConfigBean);
        // A missing config or a version of 0 means there is nothing to compare. In that case
        // a(Context, NextCallback) is called with a continuation that carries the activity.
        if (vmConfigBean == null
                || vmConfigBean.getVmInfo() == null
                || vmConfigBean.getVmInfo().getVersion() == 0) {
            Log.e(TAG, "pullConfigAndShowVmUpdateDialog: vmConfigBean is null");
            a((Context) activity, () -> _lambda$_EGLF71RXEzIPuDAQ69hstPI7Iw(activity));
            return;
        }
        if (processChecking) {
            Log.e(TAG, "pullConfigAndShowVmUpdateDialog: processChecking...");
            return;
        }
        b(activity);

    }
    private static void postVmCheck(Activity activity) {
        // Hands the activity work to the UI thread, whatever thread calls it.
        ThreadUtil.runOnUiThread(() -> _lambda$v2VIsGUALQCT4rwsVggjQpLta5Y(activity));
    }
    private static void killAllProcess(Context context) {
        Log.d(TAG, "killAllProcess: " + ProcessChecker.getState());
        ProcessKiller.killAll(context);
    }
    /**
     * forceUpdate 1 shows a forced dialog with no "never remind" box. Any other value checks
     * vm_ver_not_remind in the "platform" prefs: if it equals verCode, say 12 and 12, no dialog
     * appears and feedback runs; for verCode 13 the dialog shows with the checkbox.
     */
    private static void showDialogForVmUpdata(Activity activity, String title, int forceUpdate, int verCode, NextCallback feedback) {
        a("showDialogForVmUpdata: " + forceUpdate + ", " + verCode);
        boolean force;
        boolean showNotRemind;
        if (forceUpdate == 1) {
            force = true;
            showNotRemind = false;
        } else {
            int notRemindVer = SpM.getInt(activity, "platform", "vm_ver_not_remind", 0);
            Log.d(TAG, "showDialogForVmUpdata: " + notRemindVer + ", " + verCode);
            if (notRemindVer == verCode) {
                if (feedback != null) {
                    feedback.next();
                }
                return;
            }
            force = false;
            showNotRemind = true;
        }
        Dialog dialog = new DialogHelper.Builder().setShowTitle(true).setMessage((CharSequence) title).setForce(force)
                .setLeftText(activity.getResources().getString(R.string.no_check)).setRightText(activity.getResources().getString(R.string.yes_check))
                .setShowCheckBox(showNotRemind).setCheckBoxText(activity.getResources().getString(R.string.remind_never))
                .setOnCheckedListener(checked -> _lambda$RgBXwfoaLwT6RiRk8X5fuprmcgo(verCode, activity, checked)).setClickListener(new DialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog leftDialog) {
                // Feedback runs only if this dialog was still showing, so an already dismissed
                // dialog does not resume the flow twice.
                if (leftDialog != null && leftDialog.isShowing()) {
                    leftDialog.dismiss();
                    if (feedback != null) {
                        feedback.next();
                    }
                }
            }

            @Override
            public void onClickRight(Dialog rightDialog) {
                // The right button never calls feedback. It passes true to access$5700 and calls
                // access$6500 only when access$6400 reports the jar exists, then dismisses.
                boolean vmJarHasExists = access$6400(activity);
                Log.d(TAG, "onClickRight: vmJarHasExists = " + vmJarHasExists);
                access$5700(true);
                if (vmJarHasExists) {
                    access$6500(activity);
                }
                if (rightDialog != null && rightDialog.isShowing()) {
                    rightDialog.dismiss();
                }
            }
        }).create(activity);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // Set after show, so back presses and outside touches cannot close the dialog, whether
            // or not it is forced.
            dialog.setCancelable(false);
        }
    }
    private static void loadVmInSerial(boolean finish, Context context) {
        Log.d(TAG, "loadVmInSerial: " + finish + ", isPtLoaded = " + GameUtil.isPtLoaded() + ", processChecking = " + processChecking);
        // Does nothing unless a check is running, so a late 1001 message after the check ended has
        // no effect.
        if (!processChecking) {
            return;
        }
        if (finish && !GameUtil.isPtLoaded()) {
            // Queued on ThreadUtil's serial executor only when finish is true and
            // GameUtil.isPtLoaded is false, so repeated requests run one after another.
            ThreadUtil.executeSerial(() -> _lambda$pIxJVc3GCPhaJI0zuoVpCBVpEGw(context));
        }
    }
    /**
     * Everything from here down is native. The Java code above reaches it through the a and b
     * overloads and the access$ entry points.
     */
    public static native VL a(Application application);
    public static native String a();
    private static native void a(int verCode, Activity activity, boolean alwaysCheck);
    public static native void a(int newVersion, String v, boolean restart);
    /**
     * The VM check before a clone starts: when no newer VM jar is waiting to be fetched, the start
     * goes on at once; otherwise it goes on once a running check ends, or the update is pulled and
     * its dialog shown.
     */
    public static void a(Activity activity, NextCallback feedback) {
        if (!needDownloadNewJar) {
            if (feedback != null) {
                feedback.next();
            }
            return;
        }
        // Stored before branching, so both the handler poll and the dialog path resume the same
        // continuation.
        delayFinish = feedback;
        if (processChecking) {
            // Waits through the main-thread handler instead of blocking here; the continuation
            // runs once processChecking is false.
            handler.sendEmptyMessage(1000);
            return;
        }
        pullUpdataInfoFromServerAndShowDialog(activity);
    }
    private static native void a(Activity activity, VmConfigBean vmConfigBean, NextCallback feedback);
    public static native void a(Context context, int version, String md5);
    public static native void a(Context context, NextCallback feedback);
    private static native void a(Context context, VmConfigBean vmConfigBean, boolean timeout);
    private native void a(Context context, File vmFile, boolean oldFileExist);
    private native void a(Context context, File downloadedFile, boolean needRestart, String expectedMd5);
    public static native void a(NextCallback feedback);
    public static native void a(File vmDownloadFile);
    private static native void a(File src, File dst) throws IOException;
    private static native void a(String message);
    private static native void a(String tag, String message);
    private static native void a(String url, String encrypt, Context context, NextCallback connectFeedback, boolean force);
    static native void access$3500(boolean finish, Context context);
    public static native boolean a(int versionNew, String v);
    private native boolean a(Context context, String oldVmName);
    static native boolean access$5700(boolean value);
    public static native void b(Activity activity);
    public static native void b(Context context);
    public static native void b(File file);
    public static native boolean b();
    private static native boolean b(Context context, String oldVmName);
    static native boolean access$5800(boolean value);
    static native String access$6000(File file);
    public static native boolean c();
    public static native boolean c(Context context);
    /** The VM config the server sent last (null until a pull has answered). */
    public static VmConfigBean d(Context context) {
        // The context is unused, and every caller gets the same static field.
        return vmConfigBean;
    }
    static native String access$6100();
    private static native void d(Activity activity);
    private native void d(File vmFile);
    static native NextCallback access$6200();
    public static native void e(Context context);
    private static native boolean e(File file);
    private static native String f(File file);
    public static native void f(Context context);
    static native boolean access$6300();
    public static native boolean g(Context context);
    static native boolean access$6400(Context context);
    static native void access$6500(Context context);
    private native void j(Context context);
    private static native boolean k(Context context);
    /**
     * These hold the lambda bodies used above: the checkbox listener, the continuation after a
     * missing config, the background pull, the serial load and the UI task in postVmCheck.
     */
    private static native void _lambda$RgBXwfoaLwT6RiRk8X5fuprmcgo(int verCode, Activity activity, boolean checked);
    private static native void _lambda$_EGLF71RXEzIPuDAQ69hstPI7Iw(Activity activity);
    private static native void _lambda$nhZVHxz13XdcVdY81sR4ACXR_ss(String url, String encrypt, Context context, NextCallback connectFeedback, boolean force);
    private static native void _lambda$pIxJVc3GCPhaJI0zuoVpCBVpEGw(Context context);
    private static native void _lambda$v2VIsGUALQCT4rwsVggjQpLta5Y(Activity activity);
    private static native void m(Context context);
    private static native void n(Context context);
    /**
     * Instance natives, so they need a VL object rather than the static state alone.
     */
    public native boolean a(Context context);
    public native boolean a(Context context, boolean platformSupport);
}
