/*
 * Removes cloned app entries from the home grid and clears what each one left behind. A
 * confirmation dialog leads to deleteAppAsync, which appends the package to the "deleRomm"
 * preference list and runs deleteAppData on a worker thread. deleteAppData routes one app, every
 * space, or the uids in the shrink-folder list through uninstallApp. uninstallApp cancels the
 * notification, drops shortcuts, version entries, records and files, reports the removal, and
 * refreshes the adapter on the main thread. setup must run first so that context, adapter,
 * pendingApps and cloudApps are set. The notifyEnabled field lets a batch removal post a single
 * refresh instead of one per app.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LruCache;

import com.android.pkg.PackageQuery;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.DownloadService;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.ShortCutActivity;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.common.prefs.UseAppPrefs;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.process.VL;
import com.mibelor.dualaid.interstitial.AdEventAdapter;
import com.mibelor.dualaid.interstitial.AppProxy;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds mutable references set by setup and setContext, so every deletion started later uses
 * whatever context, adapter and lists were set last.
 */
public class AppDeleter {
    /**
     * Used for resources, preferences and intents, including from the worker thread in
     * deleteAppData; setContext, setup and deleteAppWithContext all overwrite it.
     */
    private Context context;
    /**
     * Notified after removals; when null, notifyDataChanged does nothing, but notifyAdapter calls
     * it directly.
     */
    private AppListAdapter adapter;
    /**
     * removeAppFromList removes the first entry matching both package and uid from this list.
     */
    private List<AppInfo> pendingApps;
    /**
     * Entries whose package matches a deleted app with adt "0" are removed from here. A non-null
     * list also switches the dialog to the name-formatted prompt.
     */
    private List<AppInfo> cloudApps;
    /**
     * While false, refreshAfterRemoval skips posting the adapter refresh; deleteAppData clears it
     * for the shrink-folder batch and posts a single refresh afterwards.
     */
    private boolean notifyEnabled = true;

    /**
     * Replaces only the context; the adapter and both lists keep the values given to setup.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The unchecked casts keep the caller's list objects, so removals made here by iterators are
     * visible to the caller.
     */
    public void setup(Context context, AppListAdapter adapter, List<? extends AppInfo> pendingApps, List<? extends AppInfo> cloudApps) {
        this.context = context;
        this.adapter = adapter;
        this.pendingApps = (List<AppInfo>) pendingApps;
        this.cloudApps = (List<AppInfo>) cloudApps;
    }

    /**
     * Swaps in the given context before the dialog is built, so the dialog and its later deletion
     * work use that context.
     */
    public void deleteAppWithContext(AppInfo appInfo, Context context, AdEventAdapter adEventAdapter) {
        this.context = context;
        showDeleteDialog(appInfo, adEventAdapter);
    }

    /**
     * Same dialog flow with no ad callback, so neither event 1 nor event 2 is reported.
     */
    public void confirmDelete(AppInfo appInfo) {
        showDeleteDialog(appInfo, null);
    }

    /**
     * Returns an empty list for uid 0, negatives, or anything above the maximum space count; with
     * a maximum of 3, uid 4 yields an empty list without querying InitialData.
     */
    private List<AppInfo> getAppsByUid(int uid) {
        List<AppInfo> result = new ArrayList<>();
        if (uid > 0 && uid <= PlatformSdk.getMaxSpaceNum(context)) {
            result = InitialData.getInstance(context).getDownloadedAppsForUid(-1, uid);
        }
        return result;
    }

    /**
     * Picks the prompt text, then shows a two-button dialog whose left button deletes and whose
     * right button only dismisses.
     */
    public void showDeleteDialog(final AppInfo appInfo, final AdEventAdapter adEventAdapter) {
        Log.d("AdapterForDeleteUtil", "initDeletApp: ");
        // One fixed package skips the dialog entirely: it is deleted at once, and the two
        // cloud_phone flags are set so that "added" is false and "deleted" is true.
        if (TextUtils.equals(appInfo.getAppPackageName(), "com.mm.tencent.unblock")) {
            deleteAppAsync(appInfo, adEventAdapter);
            SpM.putBoolean(context, "cloud_phone", "has_add_unblock_icon", false);
            SpM.putBoolean(context, "cloud_phone", "has_delete_unblock_icon", true);
            return;
        }
        String deleteAppPrompt = context.getString(R.string.deleteapp_prompt);
        String promptText;
        // The default prompt is used unless the uid is -2147483646 and all five paid or VIP checks
        // fail. Because of short-circuiting, no paid check runs for any other uid.
        if (appInfo.getUid() != -2147483646 || PU.isPaidUser(context) || VipManager.isVip(context) || VipManager.isVipActive(context) || PU.hasPaidRights(context)) {
            promptText = deleteAppPrompt;
        } else {
            promptText = context.getString(R.string.deletemoreapp_prompt);
        }
        final String cancelText = context.getString(R.string.wont);
        final String confirmText = context.getString(R.string.dele);
        // Same preference file that deleteAppAsync appends the package list to.
        final SharedPreferences prefs = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        // Overrides the earlier choice: with cloudApps set and adt "0", the prompt naming the app
        // is shown even for uid -2147483646.
        if (cloudApps != null && appInfo != null && appInfo.getAdt() != null && "0".equals(appInfo.getAdt())) {
            promptText = context.getResources().getString(R.string.are_you_sure_del_app, appInfo.getAppName());
        }
        // onClickRight only dismisses the dialog and reports ad event 1; onClickLeft carries out
        // the deletion.
        final Dialog dialog = DialogHelper.createDialog(context, promptText, false, confirmText, cancelText, new DialogHelper.DialogClickListener() {
            @Override
            public void onClickRight(Dialog d) {
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
                if (adEventAdapter != null) {
                    adEventAdapter.onAdShow(1);
                }
            }

            @Override
            public void onClickLeft(Dialog d) {
                IconLoader.getInstance(context).clearIcon(appInfo.getIconPath(), null);
                // Builds a colon-separated package list: a stored "a" plus package "b" is saved as
                // "a:b".
                String deletePkg = prefs.getString("delepak", "") != "" ? prefs.getString("delepak", "") + ":" : "";
                prefs.edit().putString("delepak", deletePkg + appInfo.getAppPackageName()).apply();
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
                Log.d("AdapterForDeleteUtil", "onClickLeft: getAppInstallType=" + appInfo.getAppInstallType());
                // For install type 1, the mapped independent package must be uninstalled through
                // the system first. If no mapping exists, or the package is not installed, only
                // the stored data is deleted.
                if (appInfo.getAppInstallType() == 1) {
                    String independentPkg = new AppProxy().getStringByInt(appInfo.getAppPackageName(), appInfo.getUid());
                    if (TextUtils.isEmpty(independentPkg)) {
                        deleteAppAsync(appInfo, adEventAdapter);
                        return;
                    } else if (PackageQuery.getPackageInfo(context, independentPkg, true) == null) {
                        deleteAppAsync(appInfo, adEventAdapter);
                        return;
                    }
                    // Registered before the uninstall screen opens so that a removal broadcast
                    // arriving afterwards reaches onPackageEvent. If the user backs out of
                    // uninstalling, no data deletion happens from this path.
                    ReportReceiver.setListener((context, action, packageName) -> onPackageEvent(independentPkg, appInfo, adEventAdapter, context, action, packageName));
                    Log.d("AdapterForDeleteUtil", "onClickLeft: independentPkg=" + independentPkg);
                    Uri uri = Uri.parse("package:" + independentPkg);
                    Intent removeIntent = new Intent("android.intent.action.DELETE", uri);
                    // FLAG_ACTIVITY_NEW_TASK is required when the context is
                    // not an activity.
                    removeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(removeIntent);
                    return;
                }
                deleteAppAsync(appInfo, adEventAdapter);
            }

            // Only the removal of independentPkg triggers the deletion; the listener is then
            // cleared so later events do not repeat it, and other events leave it registered.
            private void onPackageEvent(String independentPkg, AppInfo appInfo, AdEventAdapter adEventAdapter, Context context, String action, String packageName) {
                if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED) &&
                        TextUtils.equals(packageName, independentPkg)) {
                    deleteAppAsync(appInfo, adEventAdapter);
                    ReportReceiver.setListener((ReportReceiver.PackageChangeListener) null);
                }
            }
        });
        // A dialog that is already showing is dismissed first, then shown with outside touches
        // disabled so a stray tap does not close it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Does the quick steps on the calling thread (icon cache, package list, one per-uid reminder
     * flag) and hands the store and file work to a worker thread.
     */
    public void deleteAppAsync(AppInfo appInfo, AdEventAdapter adEventAdapter) {
        IconLoader.getInstance(context).clearIcon(appInfo.getIconPath(), null);
        final SharedPreferences prefs = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        String deletePkg = prefs.getString("delepak", "") != "" ? prefs.getString("delepak", "") + ":" : "";
        prefs.edit().putString("delepak", deletePkg + appInfo.getAppPackageName()).apply();
        // For one fixed package, the per-uid reminder flag is reset to false; for uid 2, the key
        // ends in "_2".
        if (TextUtils.equals("com.tencent.mm", appInfo.getAppPackageName())) {
            SpM.putBoolean(context, "user_phone_info", "wechat_tips_not_remind_"
                    + appInfo.getUid(), false);
        }
        ThreadUtil.runAsync(() -> deleteAppData(appInfo, prefs, adEventAdapter));
    }

    /**
     * Branches on the uid. -2147483646 removes the apps of every space, -2147483642 removes the
     * uids in the shrink-folder list, and any other uid removes just this app. It then prunes the
     * shrink list and reports ad event 2.
     */
    private void deleteAppData(AppInfo appInfo, SharedPreferences prefs, AdEventAdapter adEventAdapter) {
        // The per-app key has the form "download_local_<package>_<uid>".
        SpM.remove(context, "app_info", "download_local_" + appInfo.getAppPackageName() + "_" + appInfo.getUid());
        LruCache<String, Bitmap> mainIconCache = GameUtil.getIconCache();
        if (appInfo.getUid() == -2147483646) {
            int platUidNumber = PlatformSdk.getMaxSpaceNum(context);
            LogUtil.logInfo("AdapterForDeleteUtil", "sureForDelete: PlatSdk_size=" + platUidNumber);
            // Counts down from the maximum to 1, so uid 0 is never included; with a maximum of 3
            // it visits 3, 2, 1.
            for (int uid = platUidNumber; uid >= 1; uid--) {
                removeUidApps(mainIconCache, uid);
            }
        } else if (appInfo.getUid() == -2147483642) {
            String shrinkListStr = SpM.getString(context, "sundry_config", "shrink_folder_uid_list", "");
            Log.d("AdapterForDeleteUtil", "initView: AppShortcutGridAdapter.shrinkList=" + shrinkListStr);
            // An empty list returns from the whole method, so the shrink-list pruning and ad event
            // 2 below do not run for this case.
            if (TextUtils.isEmpty(shrinkListStr)) {
                return;
            }
            // "2,5," splits into "2" and "5" because split drops trailing empty strings. A
            // non-numeric entry throws inside the try, is printed, and the loop continues.
            String[] uidStrs = shrinkListStr.split(",");
            // Suppresses the refresh that uninstallApp would post for every app; the flag is
            // restored and a single refresh is posted after the loop.
            notifyEnabled = false;
            for (String uidStr : uidStrs) {
                try {
                    removeUidApps(mainIconCache, Integer.parseInt(uidStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notifyEnabled = true;
            postNotifyData();
        } else {
            // Icon cache keys have the form "<package>_<uid>", for example "pkg_1".
            mainIconCache.remove(appInfo.getAppPackageName() + "_" + appInfo.getUid());
            removeAppDeprecated(appInfo);
            // Only apps with adt "0" and a non-null cloudApps list affect the cloud list.
            if (cloudApps == null || appInfo == null || appInfo.getAdt() == null || !"0".equals(appInfo.getAdt())) {
                // do nothing
            } else {
                // Only the first entry with the same package is removed; its removal time is
                // stored under "<package>_time", and DownloadService is started.
                Iterator<AppInfo> appInfoIterator = cloudApps.iterator();
                while (appInfoIterator.hasNext()) {
                    AppInfo app = appInfoIterator.next();
                    if (appInfo.getAppPackageName().equals(app.getAppPackageName())) {
                        prefs.edit().putLong(appInfo.getAppPackageName() + "_time", System.currentTimeMillis())
                                .apply();
                        appInfoIterator.remove();
                        try {
                            // An explicit component is set so that only DownloadService
                            // in this app handles it. A failure to start is ignored.
                            Intent downloadIntent = new Intent(context.getPackageName() + ".action.downloadcomp");
                            downloadIntent.setPackage(context.getPackageName());
                            downloadIntent.setComponent(new ComponentName(context.getPackageName(),
                                    DownloadService.class.getName()));
                            ServiceStarter.startService(context, downloadIntent);
                        } catch (Exception ignored) {
                        }
                        break;
                    }
                }
            }
        }
        // Queried after the removal, so an empty result means this uid has no apps left.
        List<AppInfo> mDownloadedAppList = InitialData.getInstance(context).getDownloadedAppsForUid(-1, appInfo.getUid());
        Log.d("AdapterForDeleteUtil", "initDeletApp: mDownloadedAppList=" + mDownloadedAppList);
        // 当前空间已无应用时，从收起文件夹的 uid 列表中移除该 uid
        String shrinkListStr = SpM.getString(context, "sundry_config", "shrink_folder_uid_list", "");
        String removeUidStr = String.valueOf(appInfo.getUid());
        // The list is rewritten with a trailing comma: removing "3" from "1,3,5" stores "1,5,".
        // The split above drops that trailing empty string on the next read.
        if (mDownloadedAppList.isEmpty()) {
            List<String> shrinkList = new ArrayList<>(Arrays.asList(shrinkListStr.split(",")));
            boolean remove = shrinkList.remove(removeUidStr);
            Log.d("AdapterForDeleteUtil", "run: remove=" + remove);
            if (remove) {
                StringBuilder sb = new StringBuilder();
                for (String item : shrinkList) {
                    sb.append(item);
                    sb.append(",");
                }
                Log.d("AdapterForDeleteUtil", "run: replace=" + sb.toString());
                SpM.putString(context, "sundry_config", "shrink_folder_uid_list", sb.toString());
            }
        }
        // Called from the thread that ran this task; it is not posted to the main thread.
        if (adEventAdapter != null) {
            adEventAdapter.onAdShow(2);
        }
    }

    /**
     * Removes every app in one space, walking its list from last to first. It uses the same
     * cloud-list handling as the single-app case in deleteAppData, but logs start failures instead
     * of ignoring them.
     */
    private void removeUidApps(LruCache<String, Bitmap> mainIconCache, int uid) {
        LogUtil.logInfo("AdapterForDeleteUtil", "removeAllUidSpace: uid = " + uid);
        List<AppInfo> installedAppList = getAppsByUid(uid);
        final SharedPreferences prefs = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        if (installedAppList == null || installedAppList.size() == 0) {
            return;
        }
        for (int i = installedAppList.size() - 1; i >= 0; i--) {
            AppInfo info = installedAppList.get(i);
            mainIconCache.remove(info.getAppPackageName() + "_" + info.getUid());
            removeAppDeprecated(info);
            if (cloudApps == null || info == null || info.getAdt() == null || !"0".equals(info.getAdt())) {
                continue;
            }
            Iterator<AppInfo> appInfoIterator = cloudApps.iterator();
            while (appInfoIterator.hasNext()) {
                AppInfo app = appInfoIterator.next();
                if (info.getAppPackageName().equals(app.getAppPackageName())) {
                    prefs.edit()
                            .putLong(info.getAppPackageName() + "_time", System.currentTimeMillis())
                            .apply();
                    appInfoIterator.remove();
                    try {
                        Intent downloadIntent = new Intent(context.getPackageName() + ".action.downloadcomp");
                        downloadIntent.setPackage(context.getPackageName());
                        downloadIntent.setComponent(new ComponentName(context.getPackageName(),
                                DownloadService.class.getName()));
                        ServiceStarter.startService(context, downloadIntent);
                    } catch (Exception ex) {
                        Log.e("AdapterForDeleteUtil", "removeAllUidSpace: has exception = "
                                + ex.getMessage());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Uses the stored context rather than a passed one, with isFromInstall false and no product
     * id.
     */
    @Deprecated
    public void removeAppDeprecated(AppInfo appInfo) {
        uninstallAppDeprecated(appInfo, false, null);
    }

    /**
     * Same teardown as uninstallApp, with the caller's context, isFromInstall false and no product
     * id.
     */
    public void uninstallAppSimple(Context context, AppInfo appInfo) {
        uninstallApp(context, appInfo, false, null);
    }

    @Deprecated
    public void uninstallAppDeprecated(AppInfo appInfo, boolean isFromInstall, String productId) {
        uninstallApp(context, appInfo, isFromInstall, productId);
    }

    /**
     * Per-app teardown, run in this order: cancel the notification, drop the pending entry and
     * shortcuts, remove the version entry and preferences, delete package-specific files, clear
     * records, and report. If the space is now empty it also tears down the space, then refreshes,
     * may open the system uninstaller, and finishes ShortCutActivity.
     */
    public void uninstallApp(Context context, AppInfo appInfo, boolean isFromInstall, String productId) {
        if (appInfo == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String gameId = appInfo.getGameId();
        // The game id doubles as the notification id; a null or non-numeric id throws
        // NumberFormatException, which is caught, and nothing is cancelled.
        try {
            manager.cancel(Integer.parseInt(gameId));
        } catch (Exception e) {
            Log.e("AdapterForDeleteUtil", "parse int has exception = " + e.getMessage());
        }
        Log.d("AdapterForDeleteUtil", "clickRemove: " + appInfo.isArm64() + ", " + appInfo.isRalArm64());
        VersionManager manager_Version = VersionManager.getInstance();
        String pkgName = appInfo.getAppPackageName();
        int uid = appInfo.getUid();
        removeAppFromList(pkgName, uid);
        // addShortcut permanently appends the space suffix to appInfo's name, and removeShortcut
        // then builds its label from that changed name. "Foo" with uid 1 becomes "Foo 2", and the
        // removal label becomes "Foo 2 2".
        addShortcut(context, appInfo);
        removeShortcut(context, appInfo);
        // Stays 0 when the game id does not parse.
        int intGameId = 0;
        try {
            intGameId = Integer.parseInt(appInfo.getGameId());
        } catch (Exception e) {
            Log.e("AdapterForDeleteUtil", "parse int has exception = " + e.getMessage());
        }
        if (intGameId <= 100000 && intGameId >= 0 && (appInfo.getPath() == null || appInfo.getPath().contains(VersionManager.getInstance().getCachePath()))) {
            manager_Version.removeEntry(appInfo.getGameId(), pkgName, uid);
        } else {
            manager_Version.removeEntry(appInfo.getGameId(), pkgName, uid);
        }
        // Play-time records are kept only for apps with adt "0".
        if ("0".equals(appInfo.getAdt())) {
            context.getSharedPreferences("playTime", Context.MODE_PRIVATE)
                    .edit()
                    .remove(pkgName)
                    .apply();
        }
        SpM.remove(context, "app_info",
                "wechat_dialog_for_cloud_" + appInfo.getUid());

        Log.d("AdapterForDeleteUtil", "clickRemove: " + "uninstallApp");
        // For one fixed package, with the plugin enabled, deletes a fixed-named file under the
        // own-package folder of external storage, inside the virtual uid's folder.
        if (TextUtils.equals(pkgName, "com.xunmeng.pinduoduo") && GameUtil.getInstance().isPluginEnabled(context)) {
            String tempFileName = android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName() + File.separator + PMW.getVirtualUid(uid, pkgName) + File.separator + "5A968A4B377F25ED0A1FD3C67B0CEE31";
            Log.d("AdapterForDeleteUtil", "uninstallApp: tmpFile = " + tempFileName);
            File file = new File(tempFileName);
            if (file.exists()) {
                FileUtil.deleteFile(file);
                Log.d("AdapterForDeleteUtil", "uninstallApp: delete " + tempFileName);
            }
        }
        UseAppPrefs.removeRecordedApp(context, pkgName, uid);
        PlatformSdk.getInstance().setAppState(context, pkgName, 0, uid);
        // A null result means the query found no such package; the report then sends install
        // status 0 and target version 0.
        PackageInfo packageInfo = PackageQuery.getPackageInfo(context, pkgName);
        BiReport.builder()
                .putKey("da_pkg", pkgName)
                .putKey("da_uid", uid)
                .putKey("da_vuid", PMW.getVirtualUid(uid, pkgName))
                .putKey("da_install_status", packageInfo != null ? 1 : 0)
                .putKey("da_target_version", packageInfo != null ? packageInfo.applicationInfo.targetSdkVersion : 0)
                .putKey("da_launch_status", "删除分身")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", appInfo.getAppInstallType() == 1 ? "独立分身" : "内置分身")
                .apply("da_launch_app");
        // For two fixed packages, with the plugin enabled, deletes "<external>/<own
        // package>/<uid>/<package>". This path uses the real uid, unlike the virtual uid above.
        if ((TextUtils.equals(pkgName, "com.yicong.ants") || TextUtils.equals(pkgName, "com.chain.tourist.master")) && GameUtil.getInstance().isPluginEnabled(context)) {
            String filename = android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName() + File.separator + uid + File.separator + pkgName;
            File file = new File(filename);
            if (file.exists()) {
                FileUtil.deleteFile(file);
                Log.d("AdapterForDeleteUtil", "clickRemove: delete " + filename);
            }
        }
        // Runs on a worker task; clearUidPackage takes its context from GlobalConfig rather than
        // this instance.
        if (TextUtils.equals(pkgName, "com.chain.tourist.master") || TextUtils.equals(pkgName, "zanyouninesix.say")) {
            ThreadUtil.runTask(() -> clearUidPackage(uid, pkgName));
        }
        List<AppInfo> mDownloadedAppList = null;
        mDownloadedAppList = InitialData.getInstance(context)
                .getDownloadedAppsForUid(-1, uid);
        // For uid 0, type-1 apps are counted too, so space 0 counts as empty only when it has no
        // apps of its own and there are no type-1 apps.
        if (uid == 0) {
            ArrayList<AppInfo> independent = InitialData.getInstance(context).getAppsByType(1);
            if (independent != null && !independent.isEmpty()) {
                mDownloadedAppList.addAll(independent);
            }
        }
        LogUtil.logInfo("AdapterForDeleteUtil", "clickRemove: mDownloadedAppList=" + (mDownloadedAppList != null ? mDownloadedAppList.size() : 0));
        // An empty list means this was the last app in the space. The space-level report is sent,
        // the space's uninstall hooks run, and the space's app-list config file is deleted.
        if (mDownloadedAppList != null && mDownloadedAppList.size() == 0) {
            BiReport.builder()
                    .putKey("da_pkg", pkgName)
                    .putKey("da_uid", uid)
                    .putKey("da_vuid", PMW.getVirtualUid(uid, pkgName))
                    .putKey("da_install_status", packageInfo != null ? 1 : 0)
                    .putKey("da_target_version", packageInfo != null ? packageInfo.applicationInfo.targetSdkVersion : 0)
                    .putKey("da_launch_status", "删除空间")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "内置分身")
                    .apply("da_launch_app");
            PMW.getInstance().onAppUninstalled(context, uid, pkgName);
            VL.applyVmVersion(uid, pkgName, false);
            String path = InitialData.getAppListConfigPath(context, uid, false);
            if (!TextUtils.isEmpty(path)) {
                new File(path).delete();
                LogUtil.logInfo("AdapterForDeleteUtil", "clickRemove: delete " + path);
            }
        }
        // The adapter refresh follows notifyEnabled, but the app cache is updated every time.
        refreshAfterRemoval();
        LogUtil.logInfo("AdapterForDeleteUtil", "showUninstallDialog, appInfo.getFlag()=" + appInfo.getFlag());
        String _flag = appInfo.getFlag();
        // An unparsable or null flag leaves 0, so only a download status of 5 can open the system
        // uninstaller.
        int flag = 0;
        try {
            flag = Integer.parseInt(_flag);
        } catch (Exception e) {
            Log.e("AdapterForDeleteUtil", "parse int has exception = " + e.getMessage());
        }
        // Tests bit 0x80: a flag of 130 gives 130 & 0x80 = 128, so it matches, while 2 does not.
        // The uninstall screen opens only when the package has a launch intent.
        if ((128 == (flag & 0x80)) || appInfo.getDownloadStatus() == 5) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                LogUtil.logInfo("AdapterForDeleteUtil", "showUninstallDialog, intent=" + intent);
                if (intent != null) {
                    Uri uri = Uri.parse("package:" + pkgName);
                    Intent removeIntent = new Intent(Intent.ACTION_DELETE, uri);
                    removeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(removeIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the caller is ShortCutActivity, it is closed after the removal.
        LaunchAnimationChecker.getInstance().onAppRemoved(context, appInfo);
        if (context instanceof ShortCutActivity) {
            ((ShortCutActivity) context).finish();
        }
    }

    /**
     * Static, and uses the global context, so it does not depend on this instance's context when
     * run on a worker thread.
     */
    private static void clearUidPackage(int uid, String pkgName) {
        PlatformSdk.postUidRemoval(GlobalConfig.getContext(), uid, pkgName);
    }

    /**
     * Called once per uninstallApp; during a shrink-folder batch only the cache update runs.
     */
    private void refreshAfterRemoval() {
        if (notifyEnabled) {
            postNotifyData();
        }
        GameUtil.updateAppCache(context);
    }

    /**
     * Posted to the main looper because the callers include the worker task started by
     * deleteAppAsync.
     */
    private void postNotifyData() {
        new Handler(Looper.getMainLooper()).post(this::notifyDataChanged);
    }

    /**
     * Does nothing without an adapter; the data-change listener is optional and fires after
     * notifyData.
     */
    private void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyData();
            DataChangeListener dataChangeListener = adapter.getDataChangeListener();
            Log.v("AdapterForDeleteUtil", "uninstallApp :" + (dataChangeListener != null));
            if (dataChangeListener != null) {
                dataChangeListener.onDataChanged();
            }
        }
    }

    /**
     * Removes only the first entry matching both package and uid, so any duplicates stay. A
     * refresh is posted only when something was removed.
     */
    public void removeAppFromList(final String pkg, final int uid) {
        if (pkg == null || pendingApps == null || pendingApps.isEmpty()) {
            return;
        }
        boolean change = false;
        try {
            Iterator<AppInfo> it = pendingApps.iterator();
            while (it.hasNext()) {
                AppInfo appInfo = it.next();
                if (appInfo != null) {
                    if (pkg.equals(appInfo.getAppPackageName())) {
                        if (uid == appInfo.getUid()) {
                            change = true;
                            it.remove();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while iterating, such as ConcurrentModificationException from a
            // list changed meanwhile, is printed instead of propagated.
            e.printStackTrace();
        }
        if (change) {
            new Handler(Looper.getMainLooper()).post(this::notifyAdapter);
        }
    }

    /**
     * Calls notifyData only, without the data-change listener that notifyDataChanged also fires.
     */
    private void notifyAdapter() {
        adapter.notifyData();
    }

    /**
     * Renames appInfo in place, then broadcasts the launcher's uninstall-shortcut action on a
     * worker task. The broadcast carries that name and an intent with gameid, savePath, gamelib
     * and flag extras.
     */
    public void addShortcut(final Context context, final AppInfo appInfo) {
        // Space 0 gets the R.string.mate suffix; other spaces get a space and uid + 1, so "Foo" in
        // uid 2 becomes "Foo 3".
        if (appInfo.getUid() == 0) {
            String mate = ResourceUtil2.getString(context, R.string.mate);
            appInfo.setAppName(appInfo.getAppName() + mate);
        } else {
            appInfo.setAppName(appInfo.getAppName() + " " + (appInfo.getUid() + 1));
        }
        ThreadUtil.runTask(new Runnable() {
            @Override
            public void run() {
                // Reads the name after the rename above, since the task runs later on the worker.
                boolean add = GameUtil.canAddShortcut(context, appInfo.getAppName());
                Log.d("AdapterForDeleteUtil", "addShortCut = " + add);
                if (add) {
                    try {
                        final Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.getAppName());
                        shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        intent.putExtra("gameid", appInfo.getGameId());
                        intent.putExtra("savePath", appInfo.getPath());
                        intent.putExtra("gamelib", appInfo.getAppPackageName());
                        intent.putExtra("flag", appInfo.getFlag());
                        intent.setClass(context, ShortCutActivity.class);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                        context.sendBroadcast(shortcut);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Computes the label without changing appInfo. The shortcut intent here carries no extras,
     * unlike the one built in addShortcut.
     */
    private void removeShortcut(final Context context, final AppInfo appInfo) {
        String name;
        if (appInfo.getUid() == 0) {
            String mate = ResourceUtil2.getString(context, R.string.mate);
            name = appInfo.getAppName() + mate;
        } else {
            name = appInfo.getAppName() + " " + (appInfo.getUid() + 1);
        }
        final String shortcutName = name;
        ThreadUtil.runTask(new Runnable() {
            @Override
            public void run() {
                // The gate checks appInfo's current name, while the broadcast uses shortcutName.
                boolean add = GameUtil.canAddShortcut(context, appInfo.getAppName());
                Log.d("AdapterForDeleteUtil", "addShortCut = " + add);
                if (add) {
                    try {
                        Log.d("launch", "removeShortcut:" + shortcutName);
                        final Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
                        shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        intent.setClass(context, ShortCutActivity.class);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                        context.sendBroadcast(shortcut);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
