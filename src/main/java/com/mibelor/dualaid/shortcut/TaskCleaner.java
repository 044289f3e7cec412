/*
 * A singleton, built on the application context, that cleans running processes and checks install
 * leftovers. A whitelist of package/user pairs is persisted as one semicolon-joined string and
 * cached in memory until saveWhiteList marks the cache stale. cleanRunningProcess force-stops the
 * processes PMW reports for each user id, sparing the caller's own entry and, unless deep cleaning
 * is on, whitelisted pairs. It then kills host background processes found through running services
 * and finally dismisses the loading dialog on a posted task. Static helpers delete leftover
 * .dex2oat_ files beside an app's APK and compare an APK path with the last one recorded as used
 * successfully.
 */
package com.mibelor.dualaid.shortcut;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.apk.ApkLocator;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务清理核心管理类，负责：
 * 1. 后台进程索引与终止
 * 2. 安装残留 dex2oat 文件清理
 * 3. 安装状态校验
 *
 */
public class TaskCleaner {

    private static final String TAG = "TaskUtils";

    private static TaskCleaner instance;

    private Context appContext;

    /**
     * When false, isInWhiteList re-reads storage on its next call.
     */
    private boolean whiteListLoaded = false;
    private String[] whiteListCache;

    private TaskCleaner(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Double-checked creation; the first caller's context supplies the application context that is
     * kept from then on.
     */
    public static TaskCleaner getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskCleaner.class) {
                if (instance == null) {
                    instance = new TaskCleaner(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // ---------------- 白名单管理 ----------------
    public String[] getWhiteList() {
        String whiteList = SpM.getString(
                appContext,
                "app_position",
                "app_white_list",
                ""
        );

        // Entries are "pkg_uid" joined by ";"; an empty string yields an empty array, never one
        // empty element.
        if (!TextUtils.isEmpty(whiteList)) {
            return whiteList.split(";");
        }
        return new String[0];
    }

    public List<String> getWhiteListAsList() {
        return Arrays.asList(getWhiteList());
    }

    public void saveWhiteList(List<AppInfo> defaultWhiteListData) {
        if (defaultWhiteListData == null) {
            return;
        }

        StringBuilder whiteList = new StringBuilder();

        for (AppInfo appInfo : defaultWhiteListData) {
            // Each entry is package, underscore, uid: (a.b, 0) and (c.d, 10) become "a.b_0;c.d_10"
            // once the trailing ";" is removed.
            whiteList.append(appInfo.getAppPackageName() + "_" + appInfo.getUid());
            whiteList.append(";");
        }

        // Keeps an empty input list from calling deleteCharAt(-1); an empty string is then stored.
        if (whiteList.length() != 0) {
            whiteList.deleteCharAt(whiteList.length() - 1);
        }

        SpM.putString(
                appContext,
                "app_position",
                "app_white_list",
                whiteList.toString()
        );

        whiteListLoaded = false;
    }

    public boolean isInWhiteList(String pkgName, int uid) {
        // A null package or a negative uid is never whitelisted.
        if (pkgName == null || uid < 0) {
            return false;
        }

        if (whiteListCache == null || !whiteListLoaded) {
            whiteListCache = getWhiteList();
            whiteListLoaded = true;
        }

        for (String info : whiteListCache) {
            // Exact match only: "a.b" with uid 1 matches "a.b_1" but not "a.b_10".
            if ((pkgName + "_" + uid).equals(info)) {
                return true;
            }
        }
        return false;
    }

    // ---------------- 进程清理 ----------------
    public void killBackgroundApps() {
        try {
            ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            HashMap<String, Boolean> runningApps = getBackgroundApps();
            // Each package from getBackgroundApps is passed to killBackgroundProcesses; any
            // exception stops the loop and is printed.
            for (String packageName : runningApps.keySet()) {
                LogUtil.logInfo(TAG, "killBackApp: " + packageName);
                manager.killBackgroundProcesses(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, Boolean> getBackgroundApps() {
        HashMap<String, Boolean> backgroundApps = new HashMap<>();
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = appContext.getPackageManager();

        String selfPkgName = appContext.getPackageName();
        String extServicePkgName = SpM.getString(
                appContext,
                "ext_app_info",
                "pkg",
                ""
        );

        List<String> excludedPackages = GameUtil.getExcludedPackages(appContext);
        // Considers at most 200 running services, and maps each service's uid back to a package
        // name.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(200);

        for (ActivityManager.RunningServiceInfo info : runningServices) {
            String packageName = packageManager.getNameForUid(info.uid);

            // Skips this app, the ext_app_info package, excluded packages and the assistant
            // package (case-insensitive), so the host and its helpers survive the clean.
            if (selfPkgName != null && selfPkgName.equals(packageName)) {
                continue;
            }

            if (extServicePkgName != null && extServicePkgName.equals(packageName)) {
                continue;
            }

            if (excludedPackages.contains(packageName)) {
                continue;
            }

            // getAssistantPkgName must return non-null, because equalsIgnoreCase is called on its
            // result.
            String assistantPkgName = AbiChecker.getAssistantPkgName(appContext);
            if (assistantPkgName.equalsIgnoreCase(packageName)) {
                continue;
            }

            ApplicationInfo appInfo = null;
            try {
                // Names that don't resolve to an installed application are left out; every stored
                // value is true, so the map works as a set.
                appInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (appInfo != null) {
                backgroundApps.put(packageName, true);
            }
        }

        return backgroundApps;
    }

    /**
     * 检查是否要删除dex文件
     *
     * @param context
     */
    public static void checkNeedDeleteDexFile(Context context, Map<String, Boolean> needSyncUidMap, AppInfo appInfo) {
        if (appInfo == null || context == null) {
            return;
        }

        // Runs only with the VM loaded and on Android 10 (API 29) or later.
        if (!GameUtil.isVmLoaded() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return;
        }
        ApplicationInfo applicationInfo = PMW.getInstance().getAppInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        String sharePath = GameUtil.getPathFrom(applicationInfo);
        LogUtil.logInfo("TaskUtils", "checkNeedDeleteDexFile: applicationInfo = " + sharePath);
        // A path under "packages/downloadDir" is checked alone. Otherwise both the ApkPathHelper
        // path and the ApkLocator directory with "base.apk" appended are checked, so that
        // directory string must end with a separator.
        if (!TextUtils.isEmpty(sharePath) && sharePath.contains("packages/downloadDir")) {
            realCheckDexFile(needSyncUidMap, appInfo, sharePath);
        } else {
            realCheckDexFile(needSyncUidMap, appInfo, ApkPathHelper.getApkPath(context, appInfo.getAppPackageName()));
            realCheckDexFile(needSyncUidMap, appInfo, ApkLocator.getDir(context, appInfo.getAppPackageName()) + "base.apk");
        }
    }


    /**
     * 检查安装是否成功
     *
     * @param context
     * @param pkg
     * @param sharePath
     * @return
     */
    public static boolean checkApkInstallSuccess(Context context, String pkg, String sharePath) {
        LogUtil.logInfo(TAG, "checkApkInstallSuccess: " + pkg + ", " + sharePath);
        if (TextUtils.isEmpty(sharePath)) {
            return false;
        }
        File apkShareFile = new File(sharePath);
        LogUtil.logInfo(TAG, "checkDexShareFileExits: " + pkg + ", " + sharePath + ", " + apkShareFile.exists());
        // Succeeds only when the file exists and equals the path stored under
        // "apk_path_use_success_" plus the package in user_phone_info; a stored "/x/base.apk"
        // against sharePath "/x/base.apk" returns true.
        if (apkShareFile.exists()) {
            String key = "apk_path_use_success_" + pkg;
            String usedApkPath = SpM.getString(context, "user_phone_info", key, "");
            LogUtil.logInfo(TAG, "checkApkInstallSuccess: " + key + ", " + usedApkPath);
            return TextUtils.equals(usedApkPath, sharePath);
        }
        return false;
    }

    public static void realCheckDexFile(Map<String, Boolean> needSyncUidMap, AppInfo appInfo, String sharePath) {
        File apkShareFile = new File(sharePath);
        LogUtil.logInfo(TAG, "realCheckDexFile: " + sharePath + ", " + apkShareFile.exists());
        if (apkShareFile.exists()) {
            File parent = apkShareFile.getParentFile();
            // Scans the APK's sibling files, not the APK itself; when listFiles returns null,
            // nothing is deleted.
            File[] filePaths = parent.listFiles();
            if (filePaths != null) {
                for (File filePath : filePaths) {
                    // Targets names starting with ".dex2oat_" except lock files, so ".dex2oat_a"
                    // is deleted and ".dex2oat_a.lock" is kept.
                    if (filePath.exists() && filePath.getName().startsWith(".dex2oat_") &&
                            !filePath.getName().endsWith(".lock")) {
                        // With a map, a package already marked true is skipped and each deletion
                        // marks it, so at most one such file per package is deleted across calls:
                        // given ".dex2oat_1" and ".dex2oat_2" and an empty map, only the first one
                        // listed goes. A null map deletes them all.
                        if (needSyncUidMap != null && needSyncUidMap.containsKey(appInfo.getAppPackageName())) {
                            if (needSyncUidMap.get(appInfo.getAppPackageName())) {
                                continue;
                            }
                        }
                        FileUtil.deleteFile(filePath);
                        LogUtil.logInfo(TAG, "realCheckDexFile deleteFile = " + filePath.getAbsolutePath());
                        if (needSyncUidMap != null) {
                            needSyncUidMap.put(appInfo.getAppPackageName(), true);
                        }
                    }
                }
            }
        }
    }

    public void cleanRunningProcess(final LoadingDialog loadingDialog,
                                    String callingPkgName,
                                    int appPosition,
                                    boolean deepCleanEnabled,
                                    boolean forceStopEnabled) {
        try {
            if (!GameUtil.isVmLoaded()) {
                return;
            }

            PMW watcher = PMW.getInstance();
            List<Integer> userIds = watcher.getUserIds();
            int processTotal = 0;

            for (Integer uid : userIds) {
                // 获取该 userId 的运行进程列表
                SparseArray<HashMap<String, Object>> runningProcesses = watcher.getRunningProcesses(uid);
                // processTotal counts processes across all user ids and later decides whether the
                // finish is delayed.
                processTotal += runningProcesses.size(); // 累加进程数量

                Log.d("TaskUtils", "cleanRunningProcessMainThread: " + runningProcesses.size());

                // 遍历该 userId 下的每个进程
                for (int i = 0; i < runningProcesses.size(); i++) {
                    int key = runningProcesses.keyAt(i);
                    HashMap<String, Object> val = runningProcesses.get(key);
                    String pkg = (String) val.get("pkg");

                    Log.d("TaskUtils", "cleanRunningProcessMainThread: " + pkg + ", " + uid);

                    // 跳过当前进程
                    if (TextUtils.equals(callingPkgName, pkg) && uid == appPosition) {
                        continue;
                    }

                    // With forceStopEnabled, every process not spared above is stopped, whatever
                    // the whitelist says.
                    if (forceStopEnabled) {
                        watcher.forceStop(uid, pkg);
                    }

                    // Otherwise a process is stopped when deep cleaning is on or its pkg_uid pair
                    // isn't whitelisted, except when appPosition and uid are both 0.
                    if ((deepCleanEnabled || !isInWhiteList(pkg, uid))
                            && !(appPosition == 0 && uid == 0)) {
                        LogUtil.logInfo(TAG, "cleanRunningProcess: forceStopPackage:" + pkg);
                        watcher.forceStop(uid, pkg);
                    }
                }
            }
            // Host-side background processes are killed after the VM processes.
            killBackgroundApps();

            int postCheckDelay = 0;
            // The finish is delayed 1000 ms only when no VM process was found and isDelayNeeded
            // reports true; otherwise it is posted with no delay.
            if (processTotal == 0 && MJBManager.isDelayNeeded()) {
                postCheckDelay = 1000;
            }

            ThreadUtil.postDelayed(() -> onCleanFinished(loadingDialog, appPosition), postCheckDelay);
        } catch (Exception e) {
            Log.e("TaskUtils", "task clean exception " + e.getMessage());
        }
    }

    private void onCleanFinished(LoadingDialog loadingDialog, int appPosition) {
        runCleanCallback(loadingDialog);
        // The completion toast is shown only when appPosition is -1.
        if (appPosition == -1) {
            ToastUtil.showToastIfValid(appContext, R.string.clean_complete, ToastUtil.duration);
        }
    }

    public void runCleanCallback(LoadingDialog loadingDialog) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


}
