/*
 * Obtains the engine information needed to start a cloud app, and handles the case where a local
 * cache package must be installed first. start() shows loading and runs queryEngineInfo on a
 * background thread, which saves the returned token and engine info and then calls next() on the
 * main thread. If the server demands a cache, the user is prompted, the zip is downloaded and
 * unzipped into the SDK cache directory, its version is recorded, and the query runs again. A
 * separate static preload path downloads and unzips a cache ahead of time. While that runs, the
 * static preloadUpdating flag makes start() poll through messageHandler before querying.
 */
package com.android.app.cloud.zmcaplayer.launch.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.app.cloud.cache.CacheDownloader;
import com.android.app.cloud.cache.InstallCachePrompt;
import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.file.ZipFileUtil;
import com.android.app.cloud.folder.DownloadListener;
import com.android.app.cloud.folder.FileDownloader;
import com.android.app.cloud.repository.EngineInfoRepository;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.zmcaplayer.launch.LaunchManager;
import com.android.app.cloud.zmcaplayer.sdk.SdkPaths;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;

public class QueryEngineHandler extends LaunchHandler{
    private static final String TAG = "LaunchHandlerQueryEngine";

    private static final int MSG_WAIT_PRELOAD_UPDATE_OVER = 100;

    /**
     * This flag is shared by all instances. It is set true just before a preload download starts,
     * and cleared when that download fails or when unzipSdk finishes, whether or not unzipping
     * succeeded.
     */
    private static boolean preloadUpdating = false;

    /**
     * Runs on the main looper and re-posts itself every 200 ms while a preload is active. Once the
     * flag clears, it hands the query to a background thread. Example: a preload ending 450 ms
     * after start() is noticed at 500 ms (100 + 200 + 200).
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_WAIT_PRELOAD_UPDATE_OVER) {
                if (!preloadUpdating) {
                    scheduleQueryEngine();
                } else {
                    Log.d(TAG, "handleMessage: MSG_WAIT_PRELOAD_UPDATE_OVER");
                    sendMessageDelayed(obtainMessage(MSG_WAIT_PRELOAD_UPDATE_OVER), 200);
                }
            }
        }
    };

    public QueryEngineHandler(Context activity, LaunchManager launchManager) {
        super(activity, launchManager);
    }

    @Override
    public void start() {
        // Free apps get no loading indicator at this step.
        if (!launchManager.getAppInfo().isFree()) {
            launchManager.showLoading("分配地址中...");
        }

        Log.d(TAG, "handle: preloadUpdating = " + preloadUpdating);
        if (!preloadUpdating) {
            scheduleQueryEngine();
        } else {
            Message message = messageHandler.obtainMessage(MSG_WAIT_PRELOAD_UPDATE_OVER);
            // The first check waits 100 ms; messageHandler spaces later checks 200 ms apart.
            messageHandler.sendMessageDelayed(message, 100);
        }
    }

    public static void preLoadUpdateSdk(Context context) {
        Log.d(TAG, "preLoadUpdateSdk: ");
        // Preload always targets this one package, whatever app is launched later.
        checkAndUpdateSdk(context, "com.tencent.mm");
    }

    private static void startDownload(Context context, EngineInfo engineInfo, CacheDownloader.DownloadCallback callback) {
        Log.d(TAG, "startDownLoad: ");
        ThreadUtil.runInBackground(() -> {
            downloadFileToLocal(engineInfo, context, callback);
        });
    }

    private static void downloadFileToLocal(EngineInfo engineInfo, Context context, CacheDownloader.DownloadCallback callback) {
        Log.d(TAG, "startDownLoad: downFileFromServiceToLocalDir => " + Thread.currentThread().getName());
        // Only code 1 (finished, with data being the downloaded File) and code -1 (failed) reach
        // the callback. Any other code is ignored.
        FileDownloader.getInstance().download(engineInfo.link, ZipFileUtil.getDownloadDir(context), true, new DownloadListener() {
            @Override
            public void onDownloadEvent(int code, Object data, int status, long curLen, long totalLen) {
                if (code == 1) {//下载结束，处理文件
                    if (callback != null) {
                        File zipFile = (File) data;
                        callback.onDownloadResult(1, zipFile);
                    }

                } else if (code == -1) {//下载失败
                    if (callback != null) {
                        callback.onDownloadResult(-1, null);
                    }

                }
            }

            @Override
            public void onDownloadComplete() {
                Log.d(TAG, "onDownloadComplete: ");
            }
        });
    }

    /**
     * queryEngineInfo gets its results directly from repository calls, so it always runs off the
     * main thread. Every UI step it triggers is posted back with runOnMainThread.
     */
    private void scheduleQueryEngine() {
        ThreadUtil.runInBackground(() -> {
            queryEngineInfo();
        });
    }

    private void queryEngineInfo() {
        long curTime = System.currentTimeMillis();
        String packageName = launchManager.getPackageName();
        int launchUid = launchManager.getAppUid();
        int launchMode = launchManager.getLaunchMode();

        { // 对于清理大师，查询使用时间
            if (MJBManager.isMjbMode()) {
                Log.d(TAG, "queryEngineInfo: toCLeanMaster = " + MjbStep.toCleanMaster + ", launchUid = " + MjbStep.launchUid);
                boolean toCleanMaster = false;
                // The MjbStep request is consumed at most once. Only when it targets this uid and
                // the package is com.tencent.mm is it cleared and passed on as true; otherwise the
                // usage query still runs, with false.
                if (MjbStep.toCleanMaster && MjbStep.launchUid == launchUid && TextUtils.equals(packageName, "com.tencent.mm")) {
                    MjbStep.toCleanMaster = false;
                    toCleanMaster = true;
                }
                EngineInfoRepository.getInstance().getDirUsedRealTime(launchUid, packageName, toCleanMaster);
            }
        }

        // The returned value selects one of three branches below: usable engine, cache install
        // needed, or failure.
        EngineInfo engineInfo = EngineInfoRepository.getInstance().queryEngineInfo(false, packageName, launchUid, launchManager.isVideoStream(), launchMode, launchManager.getAppInfo().getModelType());

        Log.v(TAG, "4,query engine info from server = " + (System.currentTimeMillis() - curTime) + ", engineInfo = " + engineInfo);
        //第四步，判断查询引擎信息完成
        if (EngineInfo.isAvailable(engineInfo)) {
            // The token, token id and the two video switches are saved only when a non-empty token
            // came back. The engine info itself is stored either way before next() is posted to
            // the main thread.
            if (engineInfo.tokenInfo != null && !TextUtils.isEmpty(engineInfo.tokenInfo.token)) {
                CloudUserInfoManager.getInstance().saveToken(engineInfo.tokenInfo.token, launchManager.getAppUid());
                CloudUserInfoManager.getInstance().saveTokenId(engineInfo.tokenId, launchManager.getAppUid());
                CloudUserInfoManager.getInstance().saveVideoUnbanSwitch(engineInfo.startParams.video_switch_account_unban);
                CloudUserInfoManager.getInstance().saveVideoDirectSwitch(engineInfo.startParams.video_switch_start_cloud_direct);
            }
            Log.v(TAG, "engineInfo = " + engineInfo);
            launchManager.setEngineInfo(engineInfo);
            ThreadUtil.runOnMainThread(this::next);

        } else if (EngineInfo.needInstallCache(engineInfo)) {
            ThreadUtil.runOnMainThread(() -> {
                onNeedInstallCache(packageName, launchUid, engineInfo);
            });
        } else {
            final String msg;
            // A server-supplied error message is preferred; otherwise the fixed busy-queue text is
            // shown.
            if (engineInfo != null && !TextUtils.isEmpty(engineInfo.errorMsg)) {
                msg = engineInfo.errorMsg;
            } else {
                msg = "云手机线路拥挤，正在排队中，请稍后再试!";
            }
            BiReport.builder()
                    .putKey("da_pkg", packageName)
                    .putKey("da_uid", launchUid)
                    .putKey("da_launch_status", "no_token[" + msg + "]")
                    .putKey("da_launch_position", "主界面ICON")
                    //启动类型(虚拟机、云手机),
                    .putKey("da_app_type", "云分身")
                    .apply("da_launch_app");
            // The failure is reported first, then the loading view is hidden and the message is
            // shown on the main thread. next() is not called, so the launch stops here.
            ThreadUtil.runOnMainThread(() -> {
                showMessage(msg);
            });
        }
    }

    private void onNeedInstallCache(String packageName, int launchUid, EngineInfo engineInfo) {
        // Loading is hidden before the prompt appears. The launch continues only through the
        // accept action passed to InstallCachePrompt.
        launchManager.hideLoading();

        BiReport.builder()
                .putKey("da_pkg", packageName)
                .putKey("da_uid", launchUid)
                .putKey("da_launch_status", "need_install_cache")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身")
                .apply("da_launch_app");
        InstallCachePrompt.show(activity, () -> {
            onClickDownloadCache(packageName, launchUid, engineInfo);
        }, engineInfo);
    }

    private void onClickDownloadCache(String packageName, int launchUid, EngineInfo engineInfo) {
        BiReport.builder()
                .putKey("da_pkg", packageName)
                .putKey("da_uid", launchUid)
                .putKey("da_launch_status", "click_download_cache")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身").apply("da_launch_app");
        // A resultCode of 1, with the zip file, means success. Any other code is treated as a
        // failed download.
        CacheDownloader.download(activity, (resultCode, result) -> {
            onCacheDownloadResult(packageName, launchUid, engineInfo, resultCode, result);
        }, engineInfo);
    }

    private void onCacheDownloadResult(String packageName, int launchUid, EngineInfo engineInfo, int resultCode, File result) {
        if (resultCode == 1) {
            BiReport.builder()
                    .putKey("da_pkg", packageName)
                    .putKey("da_uid", launchUid)
                    .putKey("da_launch_status", "cache_download_success")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "云分身").apply("da_launch_app");
            LogUtil.debug(TAG, "下载cache成功:" + result.getAbsolutePath());
            // The loading text is posted to the main thread while unzipping starts in parallel on
            // a background thread.
            ThreadUtil.runOnMainThread(this::showInstallingCache);
            ThreadUtil.runInBackground(() -> unzipAndUpdate(result, engineInfo, packageName, launchUid));
        } else {
            BiReport.builder()
                    .putKey("da_pkg", packageName)
                    .putKey("da_uid", launchUid)
                    .putKey("da_launch_status", "cache_download_failed")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "云分身").apply("da_launch_app");
            // Loading was already hidden in onNeedInstallCache, so only a toast appears and the
            // launch ends.
            ThreadUtil.runOnMainThread(this::showDownloadFailed);
        }
    }

    private void showInstallingCache() {
        launchManager.showLoading("安装Cache中...");
    }

    private void unzipAndUpdate(File result, EngineInfo engineInfo, String packageName, int launchUid) {
        String path = SdkPaths.getCacheDir(activity);
        Log.d(TAG, "checkAndUpdateSdk: path = " + path);
        Log.d(TAG, "checkAndUpdateSdk: 解压中..." + Thread.currentThread().getName());
        boolean unzipResult = ZipFileUtil.unzip(result.getPath(), path);
        // Success needs both a true unzip result and at least one entry in the cache directory
        // afterwards. Otherwise loading is hidden with an install-failed toast and the launch
        // ends.
        if (!unzipResult || new File(path).listFiles().length <= 0) {
            LogUtil.debug(TAG, "解压失败");
            BiReport.builder()
                    .putKey("da_pkg", packageName)
                    .putKey("da_uid", launchUid)
                    .putKey("da_launch_status", "cache_unzip_failed")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "云分身").apply("da_launch_app");
            ThreadUtil.runOnMainThread(this::showInstallFailed);
        } else {
            LogUtil.debug(TAG, "解压成功:" + path);
            // The server's version is recorded under the launching app's package name before the
            // query is retried.
            EngineInfoRepository.getInstance().setPackageVersion(launchManager.getPackageName(), engineInfo.version);
            ThreadUtil.runOnMainThread(this::onCacheReady);
        }
    }

    /**
     * After installing, the whole query runs again on a background thread. If the server still
     * answers that a cache is needed, the user is prompted again.
     */
    private void onCacheReady() {
        launchManager.hideLoading();
        scheduleQueryEngine();
    }

    private void showInstallFailed() {
        launchManager.hideLoading();
        Toast.makeText(activity,"安装cache失败", Toast.LENGTH_SHORT).show();
    }

    private void showDownloadFailed() {
        Toast.makeText(activity,"下载失败", Toast.LENGTH_SHORT).show();
    }

    private void showMessage(String msg) {
        launchManager.hideLoading();
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the update check on the caller's thread, while the download itself happens in the
     * background. A download starts only when the server says a cache is needed and its version
     * differs from the locally recorded one. For example, server "5" against local "4" downloads,
     * while equal versions, including both null, do nothing.
     */
    public static void checkAndUpdateSdk(Context context, String packageName) {
        Log.d(TAG, "checkAndUpdateSdk: " + context + ", " + Thread.currentThread().getName());
        EngineInfo engineInfo = EngineInfoRepository.getInstance().checkUpdate(packageName);
        Log.d(TAG, "checkAndUpdateSdk: engineInfo = " + engineInfo);
        // 第四步，查询接口完成
        if (engineInfo != null) {
            boolean needUpdate = EngineInfo.needInstallCache(engineInfo);
            if (needUpdate) {
                String version = EngineInfoRepository.getPackageVersion(context, packageName);
                Log.d(TAG, "checkAndUpdateSdk: update = " + needUpdate + ", serverVer = " + engineInfo.version + ", localVer =" + version);

                if (!TextUtils.equals(engineInfo.version, version)) {
                    // The flag is raised before the download is queued, so a launch started
                    // meanwhile waits in start().
                    preloadUpdating = true;
                    startDownload(context, engineInfo, (resultCode, result) -> {
                        onSdkDownloadResult(context, engineInfo, packageName, resultCode, result);
                    });
                }
            }
        }
    }

    private static void onSdkDownloadResult(Context context, EngineInfo engineInfo, String packageName, int resultCode, File result) {
        Log.d(TAG, "checkAndUpdateSdk: result = " + resultCode + ", " + Thread.currentThread().getName());
        // Unzipping is moved to a separate background task. A failed download only clears the
        // flag, leaving the recorded version unchanged.
        if (resultCode == 1) {
            ThreadUtil.runInBackground(() -> {
                unzipSdk(result, context, engineInfo, packageName);
            });
        } else {
            preloadUpdating = false;
            Log.d(TAG, "checkAndUpdateSdk: 下载失败");
        }
    }

    private static void unzipSdk(File result, Context context, EngineInfo engineInfo, String packageName) {
        Log.d(TAG, "checkAndUpdateSdk 下载cache成功:" + result.getAbsolutePath() + ", " + Thread.currentThread().getName());
        String path = SdkPaths.getCacheDir(context);
        Log.d(TAG, "checkAndUpdateSdk: path = " + path);
        Log.d(TAG, "checkAndUpdateSdk: 解压中..." + Thread.currentThread().getName());
        try {
            boolean unzipResult = ZipFileUtil.unzip(result.getPath(), path);
            Log.d(TAG, "checkAndUpdateSdk: unzipResult = " + unzipResult + ", " + Thread.currentThread().getName());
            // The version is recorded only when unzipping succeeded and the directory exists with
            // at least one entry. Otherwise the old version stays, so a later preload downloads
            // again.
            if (unzipResult && !TextUtils.isEmpty(path) && new File(path).exists() && new File(path).listFiles().length > 0) {
                Log.d(TAG, "checkAndUpdateSdk 解压成功:" + path + ", " + Thread.currentThread().getName() + ", " + engineInfo);
                EngineInfoRepository.getInstance().setPackageVersion(packageName, engineInfo.version);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkAndUpdateSdk: unzip failed");
        }
        // This line is reached after success, failure or a caught exception, so a waiting launch
        // is released once unzipping ends.
        preloadUpdating = false;
    }
}
