// Stand-in for the cloning engine's facade com.mibelor.dualaid.PlatformSdk (the engine is not to
// be had). It works over the same per-space store as PlatSdk: installs put an app into a user
// space, and a launch starts the app's own launch intent through the host.
package com.mibelor.dualaid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PlatformSdk {
    private static final PlatformSdk INSTANCE = new PlatformSdk();

    public boolean launchRetryPending;
    private boolean busy;
    private boolean needsStatistic;
    private String pkgAlias;
    private final Map<String, Boolean> pkgStateMap = new HashMap<>();

    public static PlatformSdk getInstance() {
        return INSTANCE;
    }

    private static PlatSdk engine() {
        return PlatSdk.getInstance();
    }

    // ---- static forms ----

    public static boolean isNotificationEnabled(Context context) {
        return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void startApp(Context context, String pkg, int uid) {
        engine().launchApp(context, PlatSdk.getApkPath(context, pkg, uid), pkg, uid, false);
    }

    /** Starts intent inside user space uid; returns the space, or -1 when nothing started. */
    public static int startForUid(Context context, int uid, Intent intent) {
        return startActivity(context, uid, intent);
    }

    public static int startActivity(Context context, int uid, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // marked with its space, as the engine's own launches are (PlatSdk.launchApp)
            intent.putExtra("dualaid_uid", uid);
            context.startActivity(intent);
            return uid;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static void prepareLaunch() {
        // Nothing to prepare without the engine.
    }

    public static int getMaxShortcutCount(Context context) {
        return PlatSdk.MAX_SPACE;
    }

    public static int getSpaceCount(Context context) {
        return PlatSdk.getSpaceCount(context);
    }

    public static int getMaxUserCount(Context context) {
        return PlatSdk.MAX_SPACE;
    }

    public static int getMaxUserId(Context context) {
        return PlatSdk.getMaxUserId(context);
    }

    public static int getMaxUid(Context context) {
        return PlatSdk.getMaxUid(context);
    }

    public static int getMaxSpaceNum(Context context) {
        return PlatSdk.getMaxSpaceNum(context);
    }

    public static void clear(Context context) {
        engine().reset(context);
    }

    public static void postUidRemoval(Context context, int uid, String pkg) {
        engine().uninstallPackage(context, pkg, uid);
    }

    // ---- instance forms ----

    public boolean startApp(Context context, String path, String pkg, int uid) {
        return engine().launchApp(context, path, pkg, uid, false);
    }

    public boolean startAppNow(Context context, String path, String pkg, int uid, boolean withPlugin) {
        return engine().launchApp(context, path, pkg, uid, false);
    }

    public boolean startAppDirect(Context context, String path, String pkg, int uid) {
        return engine().launchApp(context, path, pkg, uid, false);
    }

    public boolean startAppWithFlag(Context context, String path, String pkg, int uid, boolean withPlugin) {
        return engine().launchApp(context, path, pkg, uid, false);
    }

    public boolean startAppWithOptions(Context context, String path, String pkg, int uid, boolean withPlugin, boolean ignoreLimit) {
        return engine().launchApp(context, path, pkg, uid, false);
    }

    public void stopApp(Context context, String pkg, int uid) {
        engine().stop(pkg, uid);
    }

    public boolean isRunning(Context context, String pkg, int uid) {
        return engine().isAppRunning(context, pkg, uid);
    }

    public boolean isAppRunning(Context context, String pkg, int uid) {
        return engine().isAppRunning(context, pkg, uid);
    }

    public boolean isAppRunning(Context context, String pkg) {
        for (int uid : engine().getUsedSpaces(context)) {
            if (engine().isAppRunning(context, pkg, uid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPkgRunning(Context context, String pkg, int uid) {
        return engine().isAppRunning(context, pkg, uid);
    }

    public boolean isAppReady(Context context, String pkg, int uid) {
        return engine().isInstalled(context, pkg, uid);
    }

    public boolean isBusy() {
        return busy;
    }

    public Map<String, Long> getMemoryList() {
        return new HashMap<>();
    }

    public void setNeedsStatistic(boolean needsStatistic) {
        this.needsStatistic = needsStatistic;
    }

    public void setPkgAlias(String pkgAlias) {
        this.pkgAlias = pkgAlias;
    }

    public Map<String, Boolean> getPkgStateMap() {
        return pkgStateMap;
    }

    public void removeLaunchPkg(String pkg, String alias) {
        if (pkg == null) {
            pkgStateMap.clear();
        } else {
            pkgStateMap.remove(pkg);
        }
    }

    /** Reinstalls pkg into uid from the host's copy; true when it is there afterwards. */
    public boolean repairApp(Context context, String pkg, boolean combined, int uid) {
        return engine().installPackage(context, null, pkg, uid);
    }

    public boolean repairCombinedApp(Context context, String pkg, boolean combined) {
        return false;
    }

    public boolean hasAdvert(Context context, String pkg) {
        return false;
    }

    /** state 0 removes the app from the space. */
    public void setAppState(Context context, String pkg, int state, int uid) {
        if (state == 0) {
            engine().uninstallPackage(context, pkg, uid);
        }
    }

    /** Installs (build) or launches (launch) an app in a user space. */
    public static class Builder {
        private String apkPath;
        private String path;
        private int uid;
        private boolean install;

        public Builder setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setUid(int uid) {
            this.uid = uid;
            return this;
        }

        public Builder setStandby(boolean standby) {
            return this;
        }

        public Builder setInstall(boolean install) {
            this.install = install;
            return this;
        }

        public Builder setPreStart(boolean preStart) {
            return this;
        }

        public Builder setVMFlag(boolean flag) {
            return this;
        }

        public Builder enableCheck(boolean check) {
            return this;
        }

        public Builder enableLoading(boolean loading) {
            return this;
        }

        public Builder enableReport(boolean report) {
            return this;
        }

        /** Installs the apk into the space; true on success. */
        public boolean build(Context context) {
            return PlatSdk.getInstance().installPackage(context, apkPath, null, uid);
        }

        /** Launches the app named by path (an apk path or a package name) in the space. */
        public boolean launch(Context context) {
            String target = TextUtils.isEmpty(path) ? apkPath : path;
            String pkg = PlatSdk.packageOf(context, target);
            if (pkg == null) {
                pkg = target;
            }
            return PlatSdk.getInstance().launchApp(context, target, pkg, uid, false);
        }
    }
}
