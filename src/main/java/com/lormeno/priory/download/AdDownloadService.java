/*
 * Runs ad APK downloads in a background service. onStartCommand turns intent extras into a
 * DownloadTask, drops it if that URL key is already marked as downloading, and posts startDownload
 * to a worker thread. The download listener moves each task through pendingTasks and the static
 * downloadingTasks map. Along the way it sends the tracking URL lists at download start, download
 * completion, install start and install completion, refreshes one shared notification, and hands
 * the finished file to installApk. InstallReceiver closes a task when its package is added or
 * replaced, and the terminal paths call scheduleStopCheck, which stops the service once no task is
 * pending.
 */
package com.lormeno.priory.download;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import app.common.AdLogger;
import app.common.AdUrlSender;
import app.common.ApkVerifier;
import app.common.InstallPermissions;
import app.common.VipRightItem;

import g.DownloadManagers;
import g.StoragePaths;

import h.DownloadListener;
import h.DownloadManager;

import m.DownloadRequest;

import n.DownloadError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通用广告下载服务 - 完全依赖 DownloadManager + ApkVerifier
 */
public class AdDownloadService extends Service {
    /**
     * Static so code outside the service can call isDownloading without a service instance. It is
     * keyed by the value VipRightItem.md5 returns for the download URL, and an entry is removed
     * rather than set to false when a task ends.
     */
    public final static ConcurrentHashMap<String, Boolean> downloadingTasks = new ConcurrentHashMap<>();
    /**
     * Holds weak references so a registered dialog can still be garbage collected; dismissDialog
     * removes each entry when it looks it up.
     */
    public final static ConcurrentHashMap<String, WeakReference<Dialog>> dialogs = new ConcurrentHashMap<>();
    private static final String CHANNEL_ID = "ad_download_channel";
    /**
     * One ID is shared by every task, so each showNotification call replaces whatever text the
     * previous task left, and onDestroy clears it with a single cancel.
     */
    private static final int NOTIFICATION_ID = 10001;
    public NotificationManager notificationManager;
    /**
     * Derives the key the same way parseTask does, from the raw URL; an empty or null URL returns
     * false before any key is computed.
     */
    public static boolean isDownloading(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String md5 = VipRightItem.md5(url);
        return downloadingTasks.containsKey(md5) && downloadingTasks.get(md5);
    }
    public static void markDownloading(String md5) {  downloadingTasks.put(md5, true); }
    public static void unmarkDownloading(String md5) { downloadingTasks.remove(md5); }


    /**
     * startDownload and the delayed stop checks both run on this thread's looper, so the APK file
     * checks and request setup stay off the main thread.
     */
    public HandlerThread workerThread;
    public Handler workerHandler;
    public DownloadManager downloadManager;

    /**
     * Holds tasks until they end by cancel, error, a failed installer launch, or installation of
     * their package. A finished download stays here until InstallReceiver sees its package, and
     * scheduleStopCheck stops the service only when this map is empty.
     */
    public ConcurrentHashMap<String, DownloadTask> pendingTasks;
    public InstallReceiver installReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        AdLogger.info("IFLY_AD_SDK", "AdDownloadService onCreate");
        // ✅ 初始化 NotificationManager
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // ✅ 创建 Notification Channel（Android 8.0+）
        createNotificationChannel();
        workerThread = new HandlerThread("AdDownloadWorker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        downloadManager = DownloadManagers.get(getApplicationContext());
        pendingTasks = new ConcurrentHashMap<>();
        registerInstallReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AdLogger.info("IFLY_AD_SDK", "AdDownloadService onStartCommand");

        // With no intent there is nothing to parse, so no task is started and no stop check is
        // queued.
        if (intent == null) return START_NOT_STICKY;

        // Cancel requests come from sendCancelRequest, which has already turned the URL into its
        // key, so url_md5 is used as a pendingTasks key directly.
        if ("ACTION_CANCEL_DOWNLOAD".equals(intent.getAction())) {
            String md5 = intent.getStringExtra("url_md5");
            if (!TextUtils.isEmpty(md5)) {
                cancelTask(md5);
            }
            return START_NOT_STICKY;
        }

        // ✅ 在 onStartCommand 中解析，而不是在 startDownload 中
        final DownloadTask task = parseTask(intent);
        if (task == null) {
            AdLogger.error("IFLY_AD_SDK", "❌ 解析下载任务失败，参数无效");
            // A stop check is queued here because this rejected start may be the only reason the
            // service is running.
            scheduleStopCheck();
            return START_NOT_STICKY;
        }

        // Repeat starts for the same URL are dropped. This check runs on the calling thread, while
        // the key is marked only later, when startDownload runs on the worker thread.
        if (downloadingTasks.containsKey(task.md5) && downloadingTasks.get(task.md5)) {
            AdLogger.info("IFLY_AD_SDK", "⚠️ 任务已在下载中，跳过：" + task.appName + " (md5=" + task.md5 + ")");
            return START_NOT_STICKY;
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                startDownload(task);
            }
        });

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdLogger.info("IFLY_AD_SDK", "AdDownloadService onDestroy");

        // ✅ 1. 取消所有进行中的下载任务
        if (pendingTasks != null && !pendingTasks.isEmpty() && downloadManager != null) {
            AdLogger.info("IFLY_AD_SDK", "🛑 Service 销毁，取消所有下载任务，共 " + pendingTasks.size() + " 个");

            // Each task is cancelled inside its own try, so a failure on one still lets the rest
            // be removed, unmarked and have their dialogs closed.
            for (DownloadTask task : pendingTasks.values()) {
                try {
                    DownloadRequest info = downloadManager.query(task.downloadId);
                    if (info != null) {
                        AdLogger.info("IFLY_AD_SDK", "🚫 取消下载：" + task.appName + " (id=" + task.downloadId + ")");
                        downloadManager.remove(info);
                    }
                    unmarkDownloading(task.md5);
                    dismissDialog(task.md5);
                } catch (Exception e) {
                    AdLogger.error("IFLY_AD_SDK", "取消下载任务失败：" + e.getMessage());
                }
            }
            pendingTasks.clear();
        }

        // ✅ 2. 注销广播接收器
        unregisterInstallReceiver();

        // ✅ 3. 停止工作线程
        if (workerThread != null) {
            // quit discards queued messages, including any pending stop checks and startDownload
            // posts that have not yet run.
            workerThread.quit();
            workerThread = null;
        }

        // ✅ 4. 销毁 DownloadManager 资源
        if (downloadManager != null) {
            AdLogger.info("IFLY_AD_SDK", "🛑 销毁下载管理器资源...");
            downloadManager.release();
        }

        // ✅ 5. 取消 Notification
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }

        AdLogger.info("IFLY_AD_SDK", "✅ AdDownloadService 已完全销毁");
    }

    /**
     * ✅ 创建通知渠道（Android 8.0+）
     */
    public final void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW; // 低优先级，不打扰用户
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "广告下载", importance);
            channel.setDescription("广告应用下载通知");
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * ✅ 显示下载通知
     */
    public final void showNotification(String title, int progress) {
        // The notification is ongoing, so it cannot be swiped away, while progress is below 100.
        // The bar is drawn only for 1 to 99, so 0 and 100 show text alone; for example, 40 shows a
        // bar at 40 of 100.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("应用下载")
                .setContentText(title)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(progress < 100);

        if (progress > 0 && progress < 100) {
            builder.setProgress(100, progress, false);
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * ✅ 解析下载任务参数
     */
    public final DownloadTask parseTask(Intent intent) {
        try {
            String url = intent.getStringExtra("download_url");
            String appName = intent.getStringExtra("app_name");
            String packageName = intent.getStringExtra("package_name");
            if (TextUtils.isEmpty(url)) {
                AdLogger.error("IFLY_AD_SDK", "❌ 下载 URL 为空");
                return null;
            }

            DownloadTask task = new DownloadTask();
            task.url = url;
            task.md5 = VipRightItem.md5(url);
            // Falls back to a generic name so notification and log text never contains null.
            task.appName = TextUtils.isEmpty(appName) ? "应用" : appName;
            task.packageName = packageName;
            // The file name is the URL key plus .apk, so a given URL always maps to the same file.
            // This is what lets startDownload reuse a complete earlier download of that URL.
            task.apkPath = StoragePaths.getDownloadDir(this) + File.separator + task.md5 + ".apk";

            // 解析监控 URL
            String downloadStartUrlsJson = intent.getStringExtra("download_start_urls");
            String downloadCompleteUrlsJson = intent.getStringExtra("download_complete_urls");
            String installStartUrlsJson = intent.getStringExtra("install_start_urls");
            String installCompleteUrlsJson = intent.getStringExtra("install_complete_urls");

            // Missing or malformed lists become null, which reportUrls treats as nothing to send.
            task.downloadStartUrls = parseJsonArray(downloadStartUrlsJson);
            task.downloadCompleteUrls = parseJsonArray(downloadCompleteUrlsJson);
            task.installStartUrls = parseJsonArray(installStartUrlsJson);
            task.installCompleteUrls = parseJsonArray(installCompleteUrlsJson);

            AdLogger.info("IFLY_AD_SDK", "✅ 解析下载任务成功：" + task.appName + " (" + task.url + ")");
            return task;

        } catch (Exception e) {
            AdLogger.error("IFLY_AD_SDK", "❌ 解析下载任务异常：" + e.getMessage());
            return null;
        }
    }

    public final void startDownload(final DownloadTask task) {
        AdLogger.info("IFLY_AD_SDK", "⬇️ 开始下载任务：" + task.appName);

        try {

            // ✅ 1. 已有完整 APK 时直接安装，不完整则删除后重新下载
            File apkFile = new File(task.apkPath);
            if (apkFile.exists()) {
                // A complete file skips the network. Both download lists are reported at once, and
                // the task goes into pendingTasks so InstallReceiver can match its package later.
                if (ApkVerifier.isComplete(this, task.apkPath)) {
                    AdLogger.info("IFLY_AD_SDK", "✅ APK 已下载，直接安装：" + task.apkPath);
                    reportUrls(task.downloadStartUrls);
                    reportUrls(task.downloadCompleteUrls);
                    pendingTasks.put(task.md5, task);
                    installApk(apkFile, task);
                    return;
                }
                // An incomplete file is deleted so the new download starts from an empty path
                // instead of mixing with old bytes.
                apkFile.delete();
                AdLogger.info("IFLY_AD_SDK", "⚠️ APK 不完整，删除文件重新下载");
            }

            // ✅ 2. 标记为下载中
            markDownloading(task.md5);

            // ✅ 3. 构建 DownloadRequest
            DownloadRequest request = new DownloadRequest.Builder()
                    .url(task.url)
                    .path(task.apkPath)
                    .build();

            // ✅ 4. 注册下载回调
            request.start(new DownloadListener() {
                @Override
                public void onStart(int downloadId) {
                    AdLogger.info("IFLY_AD_SDK", "⬇️ 下载开始：" + task.appName + " (id=" + downloadId + ")");
                    // The download ID is known only from this callback. Until it runs, the task is
                    // absent from pendingTasks, so cancelTask and onDestroy cannot reach it.
                    task.downloadId = downloadId;
                    pendingTasks.put(task.md5, task);
                    reportUrls(task.downloadStartUrls);
                    showNotification(task.appName + " 开始下载", 0);
                }

                @Override
                public void onPause(int downloadId) {
                    AdLogger.info("IFLY_AD_SDK", "⏸ 下载暂停：" + task.appName);
                }

                @Override
                public void onResume(int downloadId) {
                    AdLogger.info("IFLY_AD_SDK", "▶️ 下载恢复：" + task.appName);
                }

                @Override
                public void onCancel(int downloadId) {
                    AdLogger.info("IFLY_AD_SDK", "🚫 下载取消：" + task.appName);
                    pendingTasks.remove(task.md5);
                    unmarkDownloading(task.md5);
                    dismissDialogForMd5(task.md5);
                    scheduleStopCheck();
                }

                @Override
                public void onProgress(long size, long total, int downloadId) {
                    // Integer percentage, multiplied before dividing so the fraction is not lost.
                    // For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                    int progress = (int) ((size * 100) / total);
                    AdLogger.info("IFLY_AD_SDK", "⬇️ 下载进度：" + task.appName + " - " + progress + "%");
                    // Only exact multiples of ten refresh the notification, such as 10, 20 or 30.
                    // A multiple skipped between two callbacks produces no update.
                    if (progress % 10 == 0) {
                        showNotification(task.appName + " 下载中", progress);
                    }
                }

                @Override
                public void onError(DownloadError error, int downloadId) {
                    // ✅ 1. 从 DownloadManager 中删除错误的下载任务
                    downloadManager.removeById(downloadId);

                    // ✅ 2. 删除本地文件
                    File errorFile = new File(task.apkPath);
                    if (errorFile.exists()) {
                        errorFile.delete();
                    }

                    // ✅ 3. 清理状态
                    pendingTasks.remove(task.md5);
                    unmarkDownloading(task.md5);
                    dismissDialogForMd5(task.md5);

                    // ✅ 4. 显示错误通知
                    showNotification(task.appName + " 下载失败", 0);

                    // ✅ 5. 检查是否需要停止 Service
                    scheduleStopCheck();
                }

                @Override
                public void onComplete(int downloadId) {
                    // The task is unmarked here but stays in pendingTasks, and no stop check is
                    // queued, so the service keeps running while the user is in the installer.
                    AdLogger.info("IFLY_AD_SDK", "✅ 下载成功：" + task.appName);

                    // ✅ 上报下载完成 URL

                    reportUrls(task.downloadCompleteUrls);

                    showNotification(task.appName + " 下载完成", 100);

                    dismissDialogForMd5(task.md5);

                    unmarkDownloading(task.md5);

                    installApk(new File(task.apkPath), task);

                }

            });



            // ✅ 提交下载任务

            downloadManager.start(request);

            AdLogger.info("IFLY_AD_SDK", "📥 下载任务已提交：" + task.url);



        } catch (Exception e) {

            // Any failure while building or submitting the request undoes the mark and the pending
            // entry, so a later start for the same URL is not rejected as a duplicate.
            AdLogger.error("IFLY_AD_SDK", "❌ 启动下载任务异常：" + e.getMessage());

            unmarkDownloading(task.md5);

            pendingTasks.remove(task.md5);

            scheduleStopCheck();

        }

    }

    public static void registerDialog(String md5, Dialog dialog) {
        // Only a weak reference is stored, so registering does not keep the dialog alive. An empty
        // key or a null dialog is ignored.
        if (TextUtils.isEmpty(md5) || dialog == null) return;
        String key = VipRightItem.md5(md5);
        dialogs.put(key, new WeakReference<>(dialog));
        AdLogger.info("IFLY_AD_SDK", "✅ 已注册下载中弹窗：" + key);
    }

    // ✅ 公共方法
    public static void clearDownloadState(String md5) { unmarkDownloading(md5);}

    /**
     * ✅ 安装 APK
     */
    public final void installApk(File apkFile, final DownloadTask task) {
        try {
            AdLogger.info("IFLY_AD_SDK", "📦 准备安装：" + task.appName);

            // Without install permission it returns before setting installing. The task stays in
            // pendingTasks and no stop check is queued.
            if (!InstallPermissions.canInstall(this)) {
                AdLogger.error("IFLY_AD_SDK", "install permission unavailable");
                return;
            }

            // Set before the installer launches and reset in the catch, so it is true only after
            // startActivity has been reached without an exception.
            task.installing = true;
            // ✅ 上报安装开始 URL
            reportUrls(task.installStartUrls);

            // ✅ 启动安装 Intent
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // NEW_TASK is required because the activity is started from a Service context, which
            // has no task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // ✅ Android 7.0+ 使用 FileProvider
                Uri apkUri = FileProvider.getUriForFile(
                        this,
                        getApplicationContext().getPackageName() + ".iFlyFileProvider",
                        apkFile
                );
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }

            startActivity(intent);

            AdLogger.info("IFLY_AD_SDK", "✅ 安装 Intent 已启动：" + task.appName);
            // ✅ 显示安装通知
            showNotification(task.appName + " 请完成安装", 100);

        } catch (Exception e) {
            AdLogger.error("IFLY_AD_SDK", "❌ 启动安装异常：" + e.getMessage());
            task.installing = false;
            pendingTasks.remove(task.md5);
            scheduleStopCheck();
        }
    }

    /**
     * ✅ 取消下载任务
     */
    public final void cancelTask(String md5) {
        AdLogger.info("IFLY_AD_SDK", "🚫 处理取消下载请求：md5=" + md5);

        // Only tasks whose onStart has already run are found here. When the manager no longer
        // knows the ID, the partial file is deleted directly instead.
        DownloadTask task = pendingTasks.get(md5);
        if (task != null && downloadManager != null) {
            DownloadRequest info = downloadManager.query(task.downloadId);
            if (info != null) {
                downloadManager.remove(info);
                AdLogger.info("IFLY_AD_SDK", "✅ 已取消下载：" + task.appName + " (id=" + task.downloadId + ")");
            } else {
                AdLogger.warn("IFLY_AD_SDK", "⚠️ 未找到 DownloadInfo：id=" + task.downloadId);

                // ✅ 尝试删除本地文件
                File apkFile = new File(task.apkPath);
                if (apkFile.exists()) {
                    apkFile.delete();
                    AdLogger.info("IFLY_AD_SDK", "🗑️ 手动删除下载文件：" + task.apkPath);
                }
            }

            pendingTasks.remove(md5);
            unmarkDownloading(md5);
            dismissDialog(md5);
            // Reuses the shared notification ID, so this message replaces any progress shown for
            // another task.
            showNotification(task.appName + " 下载已取消", 0);
            scheduleStopCheck();

        } else {
            AdLogger.warn("IFLY_AD_SDK", "⚠️ 未找到下载任务：md5=" + md5);
        }
    }

    public static void dismissDialogForMd5(String md5) {
        dismissDialog(md5);
    }

    public static void dismissDialog(String md5) {
        if (TextUtils.isEmpty(md5)) return;
        // The entry is removed before it is checked, so each registered dialog is handled at most
        // once, even if it was never shown or has already been collected.
        WeakReference<Dialog> ref = dialogs.remove(md5);
        if (ref == null) return;
        Dialog d = ref.get();
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
                AdLogger.info("IFLY_AD_SDK", "✅ 已关闭下载中弹窗：" + md5);
            } catch (Exception e) {
                AdLogger.error("IFLY_AD_SDK", "关闭下载中弹窗失败：" + e.getMessage());
            }
        }
    }

    /**
     * ✅ 上报 URL 列表
     */
    public final void reportUrls(JSONArray urls) {
        // Null and empty arrays are skipped, so callers can pass the optional lists without
        // checking them first.
        if (urls != null && urls.length() > 0) {
            AdUrlSender.send(urls, this, 1);
            AdLogger.info("IFLY_AD_SDK", "📡 上报监控：" + urls.length() + " 个 URL");
        }
    }

    /**
     * ✅ 解析 JSONArray 字符串
     */
    public final JSONArray parseJsonArray(String json) {
        // Empty input returns null without attempting a parse, which is the same result as a parse
        // failure.
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            AdLogger.error("IFLY_AD_SDK", "解析 JSONArray 失败：" + e.getMessage());
            return null;
        }
    }

    public final void scheduleStopCheck() {
        // This runs on the worker thread 2000 ms later, so a task that enters pendingTasks in the
        // meantime keeps the service alive. Several checks can be queued, and each one reads the
        // map only when it fires.
        workerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pendingTasks.isEmpty()) {
                    AdLogger.info("IFLY_AD_SDK", "🛑 所有任务完成，停止服务");
                    stopSelf();
                } else {
                    AdLogger.info("IFLY_AD_SDK", "⏳ 还有 " + pendingTasks.size() + " 个任务进行中");
                }
            }
        }, 2000);
    }

    /**
     * ✅ 静态方法：发送取消广播
     */
    public static void sendCancelRequest(Context context, String originalUrlOrMd5) {
        if (TextUtils.isEmpty(originalUrlOrMd5)) return;

        // The argument is run through VipRightItem.md5 before sending. It matches the key
        // parseTask stored only when the caller passes the same download URL string.
        String md5 = VipRightItem.md5(originalUrlOrMd5);

        Intent intent = new Intent(context, AdDownloadService.class);
        intent.setAction("ACTION_CANCEL_DOWNLOAD");
        intent.putExtra("url_md5", md5);
        // The request travels as a start command, so a service that is not running is created
        // first, and it then finds no pending task to cancel.
        context.startService(intent);

        AdLogger.info("IFLY_AD_SDK", "📤 发送取消下载请求：md5=" + md5);
    }

    /**
     * ✅ 任务实体类
     */
    public static class DownloadTask {
        public String url;
        public String md5;
        public String appName;
        public String packageName;
        public String apkPath;
        /**
         * Zero until onStart supplies the manager's ID; cancelTask and onDestroy query with
         * whatever value is here.
         */
        public int downloadId;
        /**
         * Set when the installer intent is about to launch, and cleared if launching throws.
         */
        public boolean installing;
        public JSONArray downloadStartUrls;
        public JSONArray downloadCompleteUrls;
        public JSONArray installStartUrls;
        public JSONArray installCompleteUrls;
    }

    /**
     * ✅ 注册安装监听器
     */
    public final void registerInstallReceiver() {
        installReceiver = new InstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // The package scheme is needed because PACKAGE_ADDED and PACKAGE_REPLACED carry package:
        // data URIs, and a filter without that scheme would not match them.
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
        AdLogger.info("IFLY_AD_SDK", "✅ 注册安装监听器");
    }

    /**
     * ✅ 注销安装监听器
     */
    public final void unregisterInstallReceiver() {
        if (installReceiver != null) {
            try {
                unregisterReceiver(installReceiver);
                installReceiver = null;
                AdLogger.info("IFLY_AD_SDK", "✅ 注销安装监听器");
            } catch (Exception e) {
                AdLogger.error("IFLY_AD_SDK", "注销安装监听器异常：" + e.getMessage());
            }
        }
    }

    /**
     * ✅ 安装监听接收器
     */
    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
                    Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

                Uri data = intent.getData();
                if (data != null) {
                    // For a package: URI, the scheme-specific part is the package name itself.
                    String packageName = data.getSchemeSpecificPart();
                    AdLogger.info("IFLY_AD_SDK", "📦 检测到应用安装：" + packageName);

                    // Only the first pending task with a matching packageName is closed. A task
                    // parsed without a package name never matches, so it leaves pendingTasks only
                    // through cancel, error or a failed installer launch.
                    for (DownloadTask task : pendingTasks.values()) {
                        if (packageName.equals(task.packageName)) {
                            AdLogger.info("IFLY_AD_SDK", "✅ 应用安装成功：" + task.appName);

                            // ✅ 上报安装完成 URL
                            reportUrls(task.installCompleteUrls);

                            pendingTasks.remove(task.md5);
                            unmarkDownloading(task.md5);

                            // ✅ 显示安装完成通知
                            showNotification(task.appName + " 安装完成", 100);

                            scheduleStopCheck();
                            break;
                        }
                    }
                }
            }
        }
    }
}
