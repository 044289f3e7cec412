package com.mibelor.dualaid;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.util.LogUtil;

/**
 * Starts a cloned app in its space through the cloning engine, for the launch points that only
 * carry the package, space and APK path (a home-screen shortcut's invisible activity).
 */
public class AppLauncher {
    private static final String TAG = "AppLauncher";
    private static final AppLauncher INSTANCE = new AppLauncher();

    public static AppLauncher getInstance() {
        return INSTANCE;
    }

    /**
     * Starts pkg in space uid; apkPath may be empty, then the clone's own path is used. direct
     * starts it at once, without the engine's launch options (plugin, limit). False when the
     * engine could not start it.
     */
    public boolean launch(Context context, String apkPath, String pkg, int uid, boolean withPlugin,
                          boolean ignoreLimit, boolean direct) {
        // Without a package there is nothing to start, and the engine is not called.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        // An empty path means the clone's own path, looked up by package and space.
        String path = TextUtils.isEmpty(apkPath) ? PlatSdk.getApkPath(context, pkg, uid) : apkPath;
        PlatformSdk sdk = PlatformSdk.getInstance();
        // In direct mode, withPlugin and ignoreLimit have no effect.
        boolean started = direct
                ? sdk.startAppDirect(context, path, pkg, uid)
                : sdk.startAppWithOptions(context, path, pkg, uid, withPlugin, ignoreLimit);
        LogUtil.log(TAG, "launch: " + pkg + ", " + uid + " -> " + started);
        // Only successful starts are reported as launches.
        if (started) {
            StatisticUtil.reportPkgLaunch(context, pkg, uid);
        }
        return started;
    }
}
