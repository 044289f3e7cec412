package com.mibelor.dualaid.launch.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * InnerHandleUtil: the steps around the launch of a cloned app. The permission dialogs
 * (IHU$1, $3, $4, $5) and the download of a missing apk (IHU$6) end in launchApp; an install
 * ends in handleInstallResult.
 */
public class IHU {
    private static final String TAG = "InnerHandleUtil";

    /** The packages whose apk is being fetched for a launch, with their user space. */
    private static final Map<String, Integer> pendingLaunches = new ConcurrentHashMap<>();

    /**
     * Main-looper handler, so the install result's toast can be posted from any thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The dialog shown during a launch step and its view; IHU$8 clears both on dismiss. */
    private static Dialog dialog;
    private static View dialogView;

    /** Runs the launch in place of IHU's own start of the app. */
    public interface LaunchCallback {
        void handleLaunch();
    }

    /** What prepareLaunch reports: a package result (code and message) and the UI's flags. */
    public interface Callback {
        void onPkgResult(int resultCode, String message);

        void onUiResult(int resultMask);
    }

    /** What a launch was asked with; the permission steps hand it on unchanged. */
    public static class LaunchParams {
    }

    public static Map<String, Integer> pendingLaunches() {
        return pendingLaunches;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void setDialog(Dialog value) {
        dialog = value;
    }

    public static void setDialogView(View value) {
        dialogView = value;
    }

    /**
     * Starts the clone of pkg in space uid once the steps before it are done: through the
     * caller's callback when there is one, else directly.
     */
    public static void launchApp(Context context, String pkg, int uid, LaunchParams params, int mode,
                                 boolean storageGranted, LaunchCallback callback) {
        LogUtil.debug(TAG, "launchApp: " + pkg + ", " + uid + ", mode = " + mode + ", " + storageGranted);
        // Cleared before the callback branch, so a package handled by the caller does not stay
        // pending.
        pendingLaunches.remove(pkg);
        if (callback != null) {
            callback.handleLaunch();
            return;
        }
        String path = PlatSdk.getApkPath(context, pkg, uid);
        // A failed start is shown to the user; result 0 marks it as a failure.
        if (!PlatformSdk.getInstance().startApp(context, path, pkg, uid)) {
            notifyResult(context, 0, context.getString(R.string.core_launch_failed, pkg));
        }
    }

    /**
     * Before a launch the clone must be in its space: then next runs; without it the callback
     * gets 1001 and the reason.
     */
    public static void prepareLaunch(Context context, String pkg, int uid, Callback callback, Runnable next) {
        // next runs only for an installed clone. With no callback and no clone, nothing runs and
        // nothing is reported.
        if (PlatSdk.getInstance().isInstalled(context, pkg, uid)) {
            next.run();
            return;
        }
        if (callback != null) {
            callback.onPkgResult(1001, context.getString(R.string.core_launch_failed, pkg));
        }
    }

    /** Tells the user how a launch step ended; 0 is a failure, shown with its message. */
    public static void notifyResult(Context context, int result, String message) {
        LogUtil.debug(TAG, "notifyResult: " + result + ", " + message);
        // Any non-zero result, or a failure with an empty message, shows nothing.
        if (result == 0 && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * After the engine installed pkg into space uid (a download or a data install): the clone
     * joins the list; a failed install says so.
     */
    public static void handleInstallResult(Context context, int uid, String pkg, String apkPath,
                                           boolean success, boolean fromUpdate) {
        LogUtil.debug(TAG, "handleInstallResult: " + pkg + ", " + uid + ", " + apkPath + ", " + success);
        if (success) {
            VersionManager.getInstance().addLocalPkg2(pkg, uid);
        } else {
            // Posted to the main handler because the install result may arrive off the main
            // thread.
            handler.post(() -> Toast.makeText(context, R.string.add_fail, Toast.LENGTH_SHORT).show());
        }
    }
}
