/*
 * Listens for package installs, removals and replacements, and for this app's own
 * download-finished and installed broadcasts, and moves the follow-up work off the main thread. On
 * a worker thread, handlePackageEvent refreshes caches after package changes, settles a pending
 * download task or an assistant install or removal, and posts the event to the static listener on
 * the main thread. It then reconciles the stored download records against the intent's extras in
 * handleDownloadRecords. Package changes also start an ABI config fetch as a separate worker task.
 * One shared instance comes from getInstance(), and register() and unregister() must be called as
 * a pair with the same Context.
 */
package com.galtenor.kxqp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.app.content.avds.AdBaseBean;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.app.manager.WPM;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.DownloadTask;
import com.mibelor.dualaid.TaskNotifier;
import com.mibelor.dualaid.PendingTaskHolder;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.download.parser.DownloadTaskParser;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.AbiChecker;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.InstalledAppCache;
import com.android.app.game.SearchGameListUtil;
import com.mibelor.dualaid.interstitial.AppProxy;
import com.mibelor.dualaid.shortcut.AliWebViewActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.yingyongbao.DownloadDbHelper;
import com.galtenor.kxqp.yingyongbao.parser.YybTaskParser;
import com.galtenor.kxqp.yingyongbao.ui.download.DownloadPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportReceiver extends BroadcastReceiver {
    private static ReportReceiver instance;
    /**
     * Static, so one listener serves every instance; setListener replaces it, and null turns the
     * callbacks off.
     */
    private static PackageChangeListener listener;
    /**
     * Cleared only by an unregister() call with the same Context that register() used.
     */
    public boolean registered = false;

    private ReportReceiver() {
    }

    /**
     * Stores the task's string form with the current time, its source and pos, and an empty last
     * value; handleDownloadRecords later parses that string back, with source choosing the parser.
     */
    public void recordDownloadEvent(Context context, DownloadTask task) {
        DownloadDbHelper.getInstance(context).insert(task.toString(), System.currentTimeMillis(), task.source, task.pos, "");
    }

    public static ReportReceiver getInstance() {
        if (instance == null) {
            instance = new ReportReceiver();
        }
        return instance;
    }

    public static void setListener(PackageChangeListener listener2) {
        listener = listener2;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Log.d("ReportReceiver", "onReceive: action=" + action);
        // Every action, the app's own download broadcasts included, is handled off the main
        // thread, and onReceive returns without waiting.
        ThreadUtil.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                handlePackageEvent(intent, action, context);
            }
        });
        // Only the three package-change actions also fetch the ABI config, in a worker task of
        // their own.
        if (TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED") || TextUtils.equals(action, "android.intent.action.PACKAGE_REMOVED") || TextUtils.equals(action, "android.intent.action.PACKAGE_REPLACED")) {
            ThreadUtil.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    pullAbiConfig(context);
                }
            });
        }
    }

    /**
     * The package branches run only for a non-null intent; the download-record pass at the end
     * runs on every call.
     */
    private final void handlePackageEvent(Intent intent, final String action, final Context context) {
        if (intent != null) {
            boolean isPkgChanged = TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED") || TextUtils.equals(action, "android.intent.action.PACKAGE_REMOVED") || TextUtils.equals(action, "android.intent.action.PACKAGE_REPLACED");
            if (isPkgChanged) {
                // These refreshes are made on this worker thread before the listener callback is
                // posted.
                InstalledAppCache.getAppSignHash(context, true);
                new AppProxy().reload();
                SearchGameListUtil.refreshHotList(context);
                SearchGameListUtil.loadCommonList(context, true);
                WPM.requestWhitePkgList(context, null, null);
            }
            // Removals are left out: install tracks are reported only for added or replaced
            // packages.
            if (TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED") || TextUtils.equals(action, "android.intent.action.PACKAGE_REPLACED")) {
                AliWebViewActivity.reportInstallTracks(context);
            }
            Uri uri = intent.getData();
            // Package broadcasts carry a package: URI, so its scheme-specific part is the package
            // name, e.g. package:com.example.game gives com.example.game; an intent with no data
            // leaves it null.
            String pkgName = uri != null ? uri.getEncodedSchemeSpecificPart() : null;
            final String finalPkgName = pkgName;
            // The listener runs on the main thread and may receive a null package name.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyPackageChange(context, action, finalPkgName);
                }
            });
            Log.d("ReportReceiver", "Data: " + pkgName);
            // On an install, a pending task for the same package is notified with status 4 and
            // cleared, so a later install no longer matches it; otherwise the assistant package is
            // checked, then locally downloaded apps, and only the first match acts.
            if (TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED")) {
                DownloadTask downloadTask = PendingTaskHolder.getPendingTask();
                if (downloadTask != null && TextUtils.equals(pkgName, downloadTask.packageName)) {
                    TaskNotifier.notifyStatus(context, 4, downloadTask);
                    PendingTaskHolder.setPendingTask((DownloadTask) null);
                } else if (TextUtils.equals(pkgName, AbiChecker.getAssistantPkgName(context))) {
                    StatisticUtil.reportAssistantInstalled(context);
                } else if (AbiChecker.checkIsLocalDownloadAppInfo(context, pkgName)) {
                    Log.d("ReportReceiver", "下载覆盖安装本机成功(激活)" + pkgName);
                }
            } else if (TextUtils.equals(action, "android.intent.action.PACKAGE_REMOVED")) {
                Log.d("ReportReceiver", "uninstall " + pkgName);
                if (TextUtils.equals(pkgName, AbiChecker.getAssistantPkgName(context))) {
                    uninstallMultiApp(context);
                }
                if (GameUtil.getGamePackages(context, false).contains(pkgName)) {
                    VersionManager.getInstance().setContext(context);
                    VersionManager.getInstance().getNullableName(true);
                }
            }
        }
        handleDownloadRecords(context, intent);
    }

    /**
     * Reads the static field once into a local, so a setListener(null) between the check and the
     * call cannot lead to a call on null.
     */
    private static void notifyPackageChange(Context context, String action, String finalPkgName) {
        PackageChangeListener packageChangeListener = listener;
        if (packageChangeListener != null) {
            packageChangeListener.onPackageChange(context, action, finalPkgName);
        }
    }

    private static void pullAbiConfig(Context context) {
        // fetchAbiConfig runs inside the log argument, so the fetch happens while only its result
        // is logged.
        Log.d("ReportReceiver", "pullAbiConfigFromServer: fromServer = " + ServiceStarter.fetchAbiConfig(context));
    }

    /**
     * Clears the stored assistant version and package name from the abi_config prefs first, then
     * queues the clone check; uninstallMultiAppIfNeeded is synchronized, so two checks never
     * overlap.
     */
    public static void uninstallMultiApp(Context context) {
        Log.d("ReportReceiver", "checkAndUninstallMultiApp: ");
        SpM.remove(context, "abi_config", "assistant_apk_ver");
        SpM.remove(context, "abi_config", "assistant_pkg_name");
        ThreadUtil.runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                checkAndUninstallSafely();
            }
        });
    }

    /**
     * Catching Throwable means an error from the calls below ends only this check and not the
     * thread running it.
     */
    private static void checkAndUninstallSafely() {
        try {
            uninstallMultiAppIfNeeded();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the assistant package is no longer installed. For each id from PMW.m().f() it
     * gathers that id's downloaded apps, adding the type-1 apps for id 0 only, and calls
     * PMW.m().c(id, package, 0) for each app that isInAssistant() and whose package is in
     * PMW.m().b(id). Example: ids [0, 10], b(10) = [a], and an assistant app a under 10 give one
     * call c(10, a, 0); a null or empty b(id) skips that id.
     */
    private static synchronized void uninstallMultiAppIfNeeded() {
        boolean checkAssistantPkgInstalled = AbiChecker.checkAssistantPkgInstalled(GlobalConfig.getApplication());
        LogUtil.debug("ReportReceiver", "checkAndUninstallMultiApp pkgInstalled : " + checkAssistantPkgInstalled);
        if (!checkAssistantPkgInstalled) {
            List<Integer> users = PMW.m().f();
            ArrayList<AppInfo> listNative = new ArrayList<>();
            // The type-1 list is read once, before the loop, and appended only to the list for id
            // 0.
            listNative.addAll(InitialData.getInstance(GlobalConfig.getApplication()).getAppsByType(1));
            for (Integer id : users) {
                ArrayList<AppInfo> allUninstalleds = InitialData.getInstance(GlobalConfig.getApplication()).getDownloadedAppsForUid(-1, id.intValue());
                if (id.intValue() == 0) {
                    allUninstalleds.addAll(listNative);
                }
                List<String> unavailablePackages = PMW.m().b(id.intValue());
                LogUtil.debug("ReportReceiver", "checkAndUninstallMultiApp unavailblePackages = " + (unavailablePackages != null ? Integer.valueOf(unavailablePackages.size()) : null));
                if (unavailablePackages != null && unavailablePackages.size() > 0) {
                    for (AppInfo appInfo2 : allUninstalleds) {
                        Log.d("ReportReceiver", "realCheckUninstallMultiApps: " + appInfo2.isInAssistant() + ", " + appInfo2.getAppPackageName());
                        if (appInfo2.isInAssistant() && unavailablePackages.contains(appInfo2.getAppPackageName())) {
                            LogUtil.debug("ReportReceiver", "checkAndUninstallMultiApp removePackage: = " + id + ", " + appInfo2.getAppPackageName());
                            PMW.m().c(id.intValue(), appInfo2.getAppPackageName(), 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks every stored download record and matches it to this broadcast by download URL or, when
     * the intent has a non-empty pkg extra, by package name.
     */
    private void handleDownloadRecords(Context context, Intent intent) {
        Cursor cursor = DownloadDbHelper.getInstance(context).query();
        String action = intent.getAction();
        String incomingFilename = intent.getStringExtra("filename");
        String incomingPkg = intent.getStringExtra("pkg");
        String incomingUrl = intent.getStringExtra("urlpath");
        String extra = intent.getStringExtra("gameid");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String data = cursor.getString(cursor.getColumnIndex("yyb_download_data"));
                        int source = cursor.getInt(cursor.getColumnIndex("source"));
                        long insertTime = cursor.getLong(cursor.getColumnIndex("insert_time"));
                        int pos = cursor.getInt(cursor.getColumnIndex("pos"));
                        DownloadTask task = null;
                        // source picks the parser: 2 for DownloadTaskParser, 1 for YybTaskParser,
                        // 3 for AdBaseBean; any other value leaves task null.
                        if (source == 2) {
                            task = new DownloadTaskParser().parse(context, data);
                        } else if (source == 1) {
                            task = new YybTaskParser().parse(context, data);
                        } else if (source == 3) {
                            task = new AdBaseBean().parse(context, data);
                        }
                        // A record that fails to parse is deleted, and the break ends the whole
                        // walk, so later records wait for the next broadcast.
                        if (task == null) {
                            DownloadDbHelper.getInstance(context).delete(data);
                            break;
                        }
                        // TextUtils.equals counts two nulls as equal, so a task with no URL
                        // matches an intent without urlpath. For a non-match: insert_time 0 and
                        // now 1800001 give a difference above 1800000, so the record is deleted;
                        // at exactly 1800000 it stays.
                        if (!TextUtils.equals(task.downloadUrl, incomingUrl) && (TextUtils.isEmpty(incomingPkg) || !TextUtils.equals(task.packageName, incomingPkg))) {
                            // stale records older than 30 minutes are dropped
                            if (System.currentTimeMillis() - insertTime > 1800000) {
                                DownloadDbHelper.getInstance(context).delete(data);
                            }
                        } else if (TextUtils.equals(action, context.getPackageName() + ".download.finished") || TextUtils.equals(action, context.getPackageName() + ".action.installed")) {
                            Log.d("ReportReceiver", "onReceive: " + task.packageName + "\t" + task.name);
                            if (TextUtils.equals(action, context.getPackageName() + ".download.finished")) {
                                // Status 1 is what this branch writes, so a repeated finished
                                // broadcast stops here, as does status 5; the break also skips any
                                // remaining records.
                                if (task.downloadStatus == 1 || task.downloadStatus == 5) {
                                    break;
                                }
                                // The record is rewritten under its old data string as the key
                                // before status 3 is notified, so the stored task and the notified
                                // one agree.
                                task.downloadStatus = 1;
                                DownloadDbHelper.getInstance(context).update(data, task.toString());
                                TaskNotifier.notifyStatus(context, 3, task);
                            } else if (TextUtils.equals(action, context.getPackageName() + ".action.installed")) {
                                // The file's path is the package's download dir plus "apk/" and
                                // the task's filename; the toast shows only when an existing file
                                // was really deleted, while status 4 and the record's deletion
                                // follow either way.
                                File file = new File(DownloadPaths.getDownloadDir(task.packageName) + "apk/", DownloadTask.getDownloadFilename(task));
                                if (file.exists() && file.isFile() && file.delete()) {
                                    Toast.makeText(context, task.name + "的下载文件已删除！！", Toast.LENGTH_SHORT).show();
                                }
                                TaskNotifier.notifyStatus(context, 4, task);
                                DownloadDbHelper.getInstance(context).delete(data);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // ignored; cursor and database are closed below
            } finally {
                // Runs on every path, including a parser exception or a break, so the cursor and
                // helper are always closed.
                cursor.close();
                DownloadDbHelper.getInstance(context).close();
            }
        }
    }

    /**
     * The flag is set before registering, so registration is attempted once per instance and not
     * retried after a failure. Returns true when this call registered the receiver with context, so
     * that the caller unregisters it again.
     */
    public boolean register(Context context) {
        if (!this.registered) {
            Log.d("ReportReceiver", "register: " + this);
            this.registered = true;
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(context.getPackageName() + ".download.finished");
                intentFilter.addAction(context.getPackageName() + ".action.installed");
                intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
                intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
                // With a data scheme set, only intents carrying package: data match, so the app's
                // own two actions must also carry a package: URI to be delivered.
                intentFilter.addDataScheme("package");
                // From API 33, a dynamically registered receiver must declare whether it is
                // exported; RECEIVER_NOT_EXPORTED still accepts the system's package broadcasts.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(this, intentFilter);
                }
                registeredWith = context;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /** The context that register() registered the receiver with. */
    private Context registeredWith;

    /** Undoes register(context): the receiver is removed and can be registered again. */
    public void unregister(Context context) {
        // Compared by reference, so unregistering with a different Context, even one from the same
        // app, leaves the receiver registered and the flag set.
        if (this.registered && registeredWith == context) {
            try {
                // A failure is only logged, and the state is reset anyway, so a later register()
                // tries again.
                context.unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            registeredWith = null;
            this.registered = false;
        }
    }

    /**
     * Called on the main thread with the Context, the broadcast action, and the package name from
     * its data, which may be null.
     */
    public interface PackageChangeListener {
        void onPackageChange(Context context, String str, String str2);
    }
}
