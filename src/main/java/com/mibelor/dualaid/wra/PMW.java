package com.mibelor.dualaid.wra;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Like PMC, every method here is native. Overriding a native method with another native one needs
 * a binding under PMW's own class name as well; calls still dispatch on the runtime type.
 */
public class PMW extends PMC {
    /**
     * Fixed-size list from Arrays.asList: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> SDK_PACKAGES = Arrays.asList("com.xiaomi.gamecenter.sdk.service", "com.meizu.gamecenter.service", "com.huawei.hwid", "com.osp.app.signin", "com.vivo.sdkplugin", "com.oppo.usercenter", "com.heytap.usercenter", "com.heytap.htms", "com.heytap.vip", "com.oplus.vip", "com.heytap.openid", "com.oplus.member", "com.oplus.account", "com.heytap.member", "com.unionpay.tsmservice.mi", "com.unionpay.tsmservice", "com.heytap.account");
    private static final String TAG2 = "PMW";
    private static PMW instance = null;
    private static int state = 0;
    private static int currentUserId = -1;
    private static VersionProvider callback = null;
    private static Context appContext = null;
    private static PackageFilter filter = null;
    private PackageInfo packageInfo = null;

    /**
     * Taken by the static a(PackageFilter) below.
     */
    public interface PackageFilter {
        void record(Context context, int code, String value);

        boolean verifySignature(PackageInfo packageInfo, String str);

        boolean isAllowed(Context context, String str, int i);
    }

    /**
     * Taken together with a Context by the static a(Context, VersionProvider) below.
     */
    public interface VersionProvider {
        int getFirstApkVersion();

        int getCurrentVersion();
    }

    private static native int q();

    private native void n(int i, String str);

    private static native int r();

    @Override
    public native int a(int i, String str, String str2, int i2);

    /**
     * Adds a String to the inherited a(int, Map) rather than overriding it, so calls through a PMC
     * reference never reach this method.
     */
    public native int a(int i, String str, Map<String, String> map);

    @Override
    public native PackageInfo a(int i, String str, int i2);

    @Override
    public native PackageInfo a(String str, int i);

    @Override
    public native List<ResolveInfo> a(Context context, int i, Intent intent);

    @Override
    public native void a(int i, String str);

    @Override
    public native void a(int i, String str, int i2, Intent intent);

    public native void a(int i, String str, Intent intent, List<String> list);

    public native void a(Context context, int i, String str);

    @Override
    public native boolean a(int i, String str, long j, boolean z);

    @Override
    public native boolean a(int i, String str, String str2);

    @Override
    public native boolean a(int i, String str, String[] strArr);

    public native int b(int i, String str, String str2, int i2);

    @Override
    public native long b(int i, String str);

    @Override
    public native boolean b(int i, String str, long j, boolean z);

    @Override
    public native boolean b(int i, String str, String str2);

    @Override
    public native boolean b(int i, String str, String[] strArr);

    public native boolean b(Context context, int i, String str);

    @Override
    public native Map<String, Boolean> c(int i, String str);

    @Override
    public native void c(int i, String str, int i2);

    @Override
    public native boolean c(int i, String str, long j, boolean z);

    @Override
    public native ApplicationInfo d(int i, String str, int i2);

    @Override
    public native String[] d(int i, String str);

    @Override
    public native int e(int i, String str);

    @Override
    public native boolean e(int i, String str, int i2);

    public native int f(int i, String str, int i2);

    @Override
    public native long f(int i, String str);

    @Override
    public native boolean g(int i);

    @Override
    public native String h(int i, String str);

    public native List<String> i(int i, String str);

    public native List<ActivityManager.RunningAppProcessInfo> j(int i, String str);

    public native SparseArray<HashMap> k(int i, String str);

    @Override
    public native int startActivity(int i, Intent intent);

    @Override
    public native ComponentName startService(int i, Intent intent);

    public PMW() {
    }

    public static native String a(Context context);

    private static native void a(String str, String str2);

    private static native void b(String str);

    public static native void j(int i);

    public static native int l(int i, String str);

    public static native int m(int i, String str);

    /**
     * Same name and empty parameter list as PMC's private instance m(). This compiles only because
     * private methods are not inherited; if PMC.m() were not private, it would clash, since a
     * static method cannot hide an instance method.
     */
    public static native PMW m();

    public static native int n();

    public static native void o();

    public static native boolean p();

    public static native void a(Context context, VersionProvider versionProvider);

    public static void a(PackageFilter packageFilter) {
        filter = packageFilter;
    }

    /** The shared wrapper (m() is its native form). */
    public static PMW getInstance() {
        if (instance == null) {
            synchronized (PMW.class) {
                if (instance == null) {
                    instance = new PMW();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return appContext != null ? appContext : com.mibelor.dualaid.swipe.BaseGlobalConfig.getContext();
    }

    private static com.mibelor.dualaid.PlatSdk engine() {
        return com.mibelor.dualaid.PlatSdk.getInstance();
    }

    /** The engine's hidden-API state, as the engine reports it (the debug report sends it). */
    public int getHiddenApiState() {
        return engine().getHiddenApiState();
    }

    /** The user spaces of the engine that hold apps. */
    public List<Integer> getUserIds() {
        return new ArrayList<>(engine().getUsedSpaces(context()));
    }

    /**
     * The running processes of a user space, keyed by their index: each a map with "pkg" (the
     * package), "uid" (the user space) and "pss" (its memory in KB, 0 while the engine reports
     * none). An empty pkg means every package.
     */
    public SparseArray<HashMap> getRunningProcesses(int userId, String pkg) {
        SparseArray<HashMap> list = new SparseArray<>();
        Context c = context();
        int index = 0;
        for (String p : engine().getInstalledPackages(c, userId)) {
            if (pkg != null && !pkg.isEmpty() && !pkg.equals(p)) {
                continue;
            }
            if (engine().isAppRunning(c, p, userId)) {
                HashMap<String, Object> info = new HashMap<>();
                info.put("pkg", p);
                info.put("uid", userId);
                info.put("pss", 0L);
                list.put(index++, info);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public SparseArray<HashMap<String, Object>> getRunningProcesses(int userId) {
        SparseArray<HashMap> all = getRunningProcesses(userId, null);
        SparseArray<HashMap<String, Object>> list = new SparseArray<>();
        for (int i = 0; i < all.size(); i++) {
            list.put(all.keyAt(i), (HashMap<String, Object>) all.valueAt(i));
        }
        return list;
    }

    public SparseArray<HashMap> getRunningApps(int userId) {
        return getRunningProcesses(userId, null);
    }

    public void forceStop(int userId, String pkg) {
        engine().stop(pkg, userId);
    }

    /** Whether the engine can take requests (it is ready once the app has a context). */
    public boolean isReady() {
        return context() != null;
    }

    /** Removes pkg from user space userId. */
    public void deletePackage(int userId, String pkg, int flags) {
        engine().uninstallPackage(context(), pkg, userId);
    }

    /** Clones the apk at path as pkg into user space userId: 1 when it is installed, 0 when not. */
    public int installApk(int userId, String pkg, String path, int flags) {
        return engine().installPackage(context(), path, pkg, userId) ? 1 : 0;
    }

    /** The space that really holds pkg for userId: each user space is its own here. */
    public static int getRealUid(int userId, String pkg) {
        return userId;
    }

    /** Where the engine keeps the apk of pkg in user space userId, or null. */
    public String getRealPath(int userId, String pkg) {
        String path = com.mibelor.dualaid.PlatSdk.getApkPath(context(), pkg, userId);
        return path == null || path.isEmpty() || "null".equals(path) ? null : path;
    }

    /** Hands intent to each of packages (their own copies receive it as a broadcast). */
    public void dispatch(Intent intent, List<String> packages) {
        Context c = context();
        for (String pkg : packages) {
            c.sendBroadcast(new Intent(intent).setPackage(pkg));
        }
    }

    /** The application info of pkg as cloned into user space userId, or null when it is not. */
    public ApplicationInfo getAppInfo(int userId, String pkg, int flags) {
        Context c = context();
        if (pkg == null || !engine().isInstalled(c, pkg, userId)) {
            return null;
        }
        ApplicationInfo info = null;
        try {
            info = new ApplicationInfo(c.getPackageManager().getApplicationInfo(pkg, flags));
        } catch (Exception e) {
            info = new ApplicationInfo();
            info.packageName = pkg;
        }
        String path = com.mibelor.dualaid.PlatSdk.getApkPath(c, pkg, userId);
        if (path != null && !path.isEmpty() && !"null".equals(path)) {
            info.sourceDir = path;
            info.publicSourceDir = path;
        }
        return info;
    }

    public ApplicationInfo getApplicationInfo(int userId, String pkg, int flags) {
        return getAppInfo(userId, pkg, flags);
    }

    /** The same, from the first user space that holds pkg. */
    public ApplicationInfo getAppInfo(String pkg, int flags) {
        for (int userId : getUserIds()) {
            ApplicationInfo info = getAppInfo(userId, pkg, flags);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    public ApplicationInfo getApplicationInfo(String pkg, int flags) {
        return getAppInfo(pkg, flags);
    }

    public PackageInfo getPackageInfo(int userId, String pkg, int flags) {
        ApplicationInfo app = getAppInfo(userId, pkg, flags);
        if (app == null) {
            return null;
        }
        PackageInfo info;
        try {
            info = context().getPackageManager().getPackageInfo(pkg, flags);
        } catch (Exception e) {
            info = new PackageInfo();
            info.packageName = pkg;
        }
        info.applicationInfo = app;
        return info;
    }

    public PackageInfo getPackageInfo(String pkg, int flags) {
        for (int userId : getUserIds()) {
            PackageInfo info = getPackageInfo(userId, pkg, flags);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    /**
     * The packages of user space userId (only pkg when it is given) whose apk the engine can no
     * longer find, so that they must be installed again.
     */
    public List<String> getUnavailablePackages(int userId, String pkg) {
        List<String> list = new ArrayList<>();
        Context c = context();
        for (String p : engine().getInstalledPackages(c, userId)) {
            if (pkg != null && !pkg.isEmpty() && !pkg.equals(p)) {
                continue;
            }
            ApplicationInfo info = getAppInfo(userId, p, 0);
            if (info == null || info.sourceDir == null || !new java.io.File(info.sourceDir).exists()) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * The uid that the clone of pkg has in space uid: the space number times 100000 plus the
     * installed package's app id (as Android numbers the apps of its users).
     */
    public static int getVirtualUid(int uid, String pkg) {
        int appId = 0;
        Context c = context();
        if (c != null && pkg != null) {
            try {
                appId = c.getPackageManager().getApplicationInfo(pkg, 0).uid % 100000;
            } catch (Exception e) {
                appId = 0;
            }
        }
        return uid * 100000 + appId;
    }

    /** The last app of space uid (pkg) was deleted: its processes in the engine are stopped. */
    public void onAppUninstalled(Context context, int uid, String pkg) {
        com.mibelor.dualaid.PlatSdk.stopPackage(context, pkg, uid);
    }

    /** The user spaces (vuids) of the engine that hold apps. */
    public List<Integer> getVuids() {
        return getUserIds();
    }

    /** The user space that vuid stands for; the engine keeps one vuid a space. */
    public static int getOriginalUid(int vuid, String pkg) {
        return vuid;
    }

    /** The vuid of pkg's clone in user space userId; the engine keeps one vuid a space. */
    public static int getRealVuid(int userId, String pkg) {
        return userId;
    }

    /** Whether the engine can take launches; the engine here is always up. */
    public boolean isServiceReady() {
        return true;
    }

    /**
     * The activities of the apps cloned into space vuid that can take intent: the host's matches
     * whose package the space holds, each with resolvePackageName set to its package.
     */
    public List<ResolveInfo> queryIntentActivities(int vuid, Intent intent) {
        List<ResolveInfo> list = new ArrayList<>();
        Context c = context();
        if (intent == null || c == null) {
            return list;
        }
        List<ResolveInfo> all = c.getPackageManager().queryIntentActivities(intent, 0);
        if (all == null) {
            return list;
        }
        for (ResolveInfo info : all) {
            if (info.activityInfo != null && engine().isInstalled(c, info.activityInfo.packageName, vuid)) {
                // The callers match the space's apps by the package the activity resolved in.
                if (info.resolvePackageName == null) {
                    info.resolvePackageName = info.activityInfo.packageName;
                }
                list.add(info);
            }
        }
        return list;
    }

    /**
     * The intent that starts activity info of the clone in space vuid with intent's data: the
     * engine starts a clone's activity through the host, marked with its space.
     */
    public Intent getLaunchIntent(int vuid, Intent intent, ActivityInfo info, String callingPkg) {
        if (intent == null || info == null) {
            return null;
        }
        Intent launch = new Intent(intent);
        launch.setSelector(null);
        launch.setComponent(new ComponentName(info.packageName, info.name));
        launch.putExtra("dualaid_uid", vuid);
        if (callingPkg != null) {
            launch.putExtra("dualaid_calling_pkg", callingPkg);
        }
        return launch;
    }

    /**
     * The same for a start whose result goes back to resultTo; the host's start hands the result
     * back itself, so resultTo, requestCode and options add nothing to the intent.
     */
    public Intent getLaunchIntentForResult(int vuid, IBinder resultTo, int requestCode, Intent intent,
                                           ActivityInfo info, Bundle options) {
        return getLaunchIntent(vuid, intent, info, null);
    }

    /** Which space and host started space vuid's clone last ("lb.bridge.from.vuid", ".hostPkg"). */
    private static final SparseArray<Bundle> vuidRelations = new SparseArray<>();

    public void updateVuidRelation(int vuid, Bundle extra) {
        synchronized (vuidRelations) {
            vuidRelations.put(vuid, extra);
        }
    }

    /** The names that the user gave clones (the long-press menu's rename), by virtual uid and package. */
    private final Map<String, String> appNames = new java.util.concurrent.ConcurrentHashMap<>();

    /** The name that the clone of pkg in user space userId shows from now on. */
    public void setAppName(int userId, String pkg, String name) {
        appNames.put(getVirtualUid(userId, pkg) + "/" + pkg, name);
    }

    /** Stops the running clone of pkg in user space userId, so that it starts again with its new name. */
    public void refresh(int userId, String pkg) {
        forceStop(userId, pkg);
    }

    /**
     * The label of an activity resolved inside virtual user vuid (the package is the device's), or
     * the name that the user gave that clone.
     */
    public CharSequence loadLabel(int vuid, ResolveInfo info) {
        String name = info.activityInfo == null ? null : appNames.get(getVirtualUid(vuid, info.activityInfo.packageName) + "/" + info.activityInfo.packageName);
        return name != null ? name : info.loadLabel(context().getPackageManager());
    }

    /** The icon of an activity resolved inside virtual user vuid (the package is the device's). */
    public android.graphics.drawable.Drawable loadIcon(int vuid, ResolveInfo info) {
        return info.loadIcon(context().getPackageManager());
    }
}
