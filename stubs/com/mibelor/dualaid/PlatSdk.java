// Stand-in for the cloning engine's facade com.mibelor.dualaid.PlatSdk (the engine itself, a VM
// that runs apps in spaces of their own, is not to be had). It keeps the cloned apps per user
// space in memory and in a preferences file, and "launches" a cloned app by starting that app's
// own launch intent through the host.
package com.mibelor.dualaid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatSdk {
    /** Number of user spaces the engine offers. */
    public static final int MAX_SPACE = 8;
    private static final String SP = "plat_sdk_spaces";
    private static final PlatSdk INSTANCE = new PlatSdk();

    /** uid (user space) -> package -> apk path */
    private final Map<Integer, LinkedHashMap<String, String>> spaces = new HashMap<>();
    private final Map<String, Boolean> running = new HashMap<>();
    private final Map<String, Boolean> extApps = new LinkedHashMap<>();

    public static PlatSdk getInstance() {
        return INSTANCE;
    }

    public static PlatSdk getSdkInstance() {
        return INSTANCE;
    }

    /**
     * The state of the engine's access to the system's hidden APIs: 0, as this engine opens none
     * (it runs no clone in a VM of its own).
     */
    public int getHiddenApiState() {
        return 0;
    }

    /** Reads the spaces from their preferences file, which is what keeps them. */
    private synchronized void load(Context context) {
        if (context == null) {
            return;
        }
        spaces.clear();
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            String key = e.getKey();
            int cut = key.indexOf(':');
            if (cut <= 0) {
                continue;
            }
            try {
                int uid = Integer.parseInt(key.substring(0, cut));
                put(uid, key.substring(cut + 1), String.valueOf(e.getValue()));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private void put(int uid, String pkg, String path) {
        LinkedHashMap<String, String> space = spaces.get(uid);
        if (space == null) {
            space = new LinkedHashMap<>();
            spaces.put(uid, space);
        }
        space.put(pkg, path);
    }

    /** Installs pkg (from apkPath) into user space uid. */
    public synchronized boolean installPackage(Context context, String apkPath, String pkg, int uid) {
        load(context);
        if (TextUtils.isEmpty(pkg)) {
            pkg = packageOf(context, apkPath);
        }
        if (TextUtils.isEmpty(pkg) || uid < 0) {
            return false;
        }
        if (TextUtils.isEmpty(apkPath)) {
            apkPath = sourceOf(context, pkg);
        }
        put(uid, pkg, apkPath == null ? "" : apkPath);
        context.getApplicationContext().getSharedPreferences(SP, Context.MODE_PRIVATE).edit()
                .putString(uid + ":" + pkg, apkPath == null ? "" : apkPath).apply();
        return true;
    }

    /** Removes pkg from user space uid. */
    public synchronized boolean uninstallPackage(Context context, String pkg, int uid) {
        load(context);
        LinkedHashMap<String, String> space = spaces.get(uid);
        boolean removed = space != null && space.remove(pkg) != null;
        running.remove(uid + ":" + pkg);
        context.getApplicationContext().getSharedPreferences(SP, Context.MODE_PRIVATE).edit()
                .remove(uid + ":" + pkg).apply();
        return removed;
    }

    public synchronized boolean isInstalled(Context context, String pkg, int uid) {
        load(context);
        LinkedHashMap<String, String> space = spaces.get(uid);
        return space != null && space.containsKey(pkg);
    }

    /** The packages installed in user space uid, in installing order. */
    public synchronized List<String> getInstalledPackages(Context context, int uid) {
        load(context);
        LinkedHashMap<String, String> space = spaces.get(uid);
        return space == null ? new ArrayList<>() : new ArrayList<>(space.keySet());
    }

    /** The user spaces that hold at least one app. */
    public synchronized List<Integer> getUsedSpaces(Context context) {
        load(context);
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, LinkedHashMap<String, String>> e : spaces.entrySet()) {
            if (!e.getValue().isEmpty()) {
                list.add(e.getKey());
            }
        }
        java.util.Collections.sort(list);
        return list;
    }

    public synchronized boolean isUidOccupied(String pkg, int uid) {
        load(com.mibelor.dualaid.swipe.BaseGlobalConfig.getContext());
        LinkedHashMap<String, String> space = spaces.get(uid);
        return space != null && space.containsKey(pkg);
    }

    /**
     * Starts the cloned app: the engine would run it in its space; here the app's own launch
     * intent goes through the host. Returns false when the app is not cloned into uid or has
     * no launch intent.
     */
    public boolean launchApp(Context context, String path, String pkg, int uid, boolean prepare) {
        return launch(context, pkg, uid, null);
    }

    /** The same, with extras for the app's launch intent. */
    public boolean launchApp(Context context, int uid, String pkg, String path, android.os.Bundle extras) {
        return launch(context, pkg, uid, extras);
    }

    private boolean launch(Context context, String pkg, int uid, android.os.Bundle extras) {
        if (!isInstalled(context, pkg, uid)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("dualaid_uid", uid);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            return false;
        }
        synchronized (this) {
            running.put(uid + ":" + pkg, true);
        }
        return true;
    }

    public boolean startAppDirect(Context context, String path, String pkg, int uid) {
        return launchApp(context, path, pkg, uid, false);
    }

    public synchronized boolean isAppRunning(Context context, String pkg, int uid) {
        return Boolean.TRUE.equals(running.get(uid + ":" + pkg));
    }

    public synchronized void stop(String pkg, int uid) {
        running.remove(uid + ":" + pkg);
    }

    public synchronized Map<String, Boolean> getExtAppMap() {
        return extApps;
    }

    /** apps: names separated by ';' */
    public synchronized void updateExtApps(String apps, String mems) {
        extApps.clear();
        if (!TextUtils.isEmpty(apps)) {
            for (String name : apps.split(";")) {
                if (!name.isEmpty()) {
                    extApps.put(name, true);
                }
            }
        }
    }

    /** Forgets every cloned app (tests and "clear" use it). */
    public synchronized void reset(Context context) {
        spaces.clear();
        running.clear();
        if (context != null) {
            context.getApplicationContext().getSharedPreferences(SP, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    // ---- static forms ----

    public static int getMaxUid(Context context) {
        List<Integer> used = INSTANCE.getUsedSpaces(context);
        return used.isEmpty() ? 0 : used.get(used.size() - 1);
    }

    public static void updateMaxUid(Context context, int uid) {
        // The highest space follows from the installed apps.
    }

    public static void preparePackage(int uid, String pkg) {
        // Nothing to prepare without the engine.
    }

    public static void stopPackage(Context context, String pkg, int uid) {
        INSTANCE.stop(pkg, uid);
    }

    public static int getMaxSpaceNum(Context context) {
        return MAX_SPACE;
    }

    public static int getMaxUserId(Context context) {
        return MAX_SPACE;
    }

    public static int getSpaceCount(Context context) {
        return INSTANCE.getUsedSpaces(context).size();
    }

    public static int getUserCount(Context context) {
        return INSTANCE.getUsedSpaces(context).size();
    }

    public static String getApkPath(Context context, String pkg, int uid) {
        INSTANCE.load(context);
        synchronized (INSTANCE) {
            LinkedHashMap<String, String> space = INSTANCE.spaces.get(uid);
            String path = space == null ? null : space.get(pkg);
            return TextUtils.isEmpty(path) ? String.valueOf(sourceOf(context, pkg)) : path;
        }
    }

    public static String getPkgInfoPath(Context context, String pkg, int uid) {
        return context.getFilesDir().getAbsolutePath() + "/spaces/" + uid + "/" + pkg;
    }

    static String sourceOf(Context context, String pkg) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkg, 0);
            return ai.sourceDir;
        } catch (Exception e) {
            return null;
        }
    }

    static String packageOf(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
            if (apkPath.equals(ai.sourceDir) || apkPath.equals(ai.packageName)) {
                return ai.packageName;
            }
        }
        try {
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            return info == null ? null : info.packageName;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Installs an apk into a user space. */
    public static class InstallBuilder {
        private String apkPath;
        private int uid;

        public InstallBuilder setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public InstallBuilder setUid(int uid) {
            this.uid = uid;
            return this;
        }

        public InstallBuilder setStandby(boolean standby) {
            return this;
        }

        public InstallBuilder setInstall(boolean install) {
            return this;
        }

        public InstallBuilder setMulti(boolean multi) {
            return this;
        }

        public InstallBuilder setVMflag(boolean flag) {
            return this;
        }

        public InstallBuilder setForceReinstall(boolean force) {
            return this;
        }

        public boolean install(Context context) {
            return INSTANCE.installPackage(context, apkPath, null, uid);
        }
    }
}
