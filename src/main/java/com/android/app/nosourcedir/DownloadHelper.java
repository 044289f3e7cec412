/*
 * Drives a download-then-install flow through one shared instance. showDownloadStartDialog stores
 * the context, package, app name and finish listener in fields, then shows a guide dialog. Its
 * right button either reuses an already downloaded APK or starts a download, depending on Wi-Fi,
 * mobile data and a saved preference. The download runs in the background: DownloadModel fetches a
 * list of sources, FileDownloader fetches the first, and it falls back to the second if nothing
 * has progressed. onDownloadComplete checks the MD5, moves the file to its save directory, records
 * it and calls the stored listener. Because the fields hold only the latest request, progress and
 * completion always refer to the most recently started package.
 */
package com.android.app.nosourcedir;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.nosourcedir.bean.DownloadBean;
import com.android.app.nosourcedir.dialog.ChoiceDialog;
import com.android.app.nosourcedir.dialog.DownloadConfirmDialog;
import com.android.app.nosourcedir.dialog.DownloadProgressDialog;
import com.android.app.nosourcedir.dialog.PermissionGuideDialog;
import com.android.downloadmodule.FileDownloader;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.shortcut.interstitial.Md5Util;
import com.mibelor.dualaid.storage.ApkPathUtil;
import com.mibelor.dualaid.launch.util.IHU;
import com.mibelor.dualaid.shortcut.InstallTask;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.PackageInfoUtil;

import java.io.File;
import java.util.List;

/**
 * @Description: 下载辅助类
 */
public class DownloadHelper {

    /**
     * Created lazily by getInstance. The fields below carry the current request's state between
     * the dialog callbacks and the background download.
     */
    private static DownloadHelper instance;
    /**
     * Set by showDownloadStartDialog and later used for network checks, toasts and the APK save
     * directory.
     */
    private Context context;
    private String packageName;
    /**
     * Kept so the confirm dialog shown after a failed list request can name the app.
     */
    private String appName;
    private DownloadProgressDialog progressDialog;
    private PermissionGuideDialog startDialog;
    /**
     * Receives the package name and the final APK path, or a null path when the list request,
     * download, MD5 check or rename failed.
     */
    private DownloadFinishListener downloadCallback;
    /**
     * Created on the first start dialog from the application context and then reused, so
     * reportInstall does nothing before any start dialog has been shown.
     */
    private DownloadModel downloadStore;

    /**
     * Double-checked: the outer test skips locking once the instance exists, and the inner test
     * stops two threads that both saw null from each creating one.
     */
    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a finish listener that installs the downloaded APK for the task's uid, then opens the
     * normal start dialog with that listener.
     */
    public void showDownloadInstallDialog(Context context, InstallTask installTask) {
        if (context == null || installTask == null) {
            Log.d("DownloadHelper", "showDownloadInstallDialog params invalidate.");
            return;
        }
        DownloadFinishListener listener = (packageName,apkPath) -> {
            // An empty path means the download or verification failed, so nothing is installed or
            // reported.
            if (TextUtils.isEmpty(apkPath)) {
                Log.d("DownloadHelper", "showDownloadInstallDialog apkPath is null.");
                return;
            }
            installTask.setPath(apkPath);
            // build uses the context stored by showDownloadStartDialog, which is set from the
            // context passed below.
            boolean isSuccess = new PlatformSdk.Builder().setApkPath(apkPath)
                    .setStandby(true).setUid(installTask.getUid())
                    .setInstall(true).setPreStart(true).setVMFlag(true)
                    .build(this.context);
            IHU.handleInstallResult(context, installTask.getUid(), installTask.getAppPackageName(), apkPath, isSuccess,false);
            // Only a successful install sends the saved third-party info. reportInstall removes
            // that info, so it is sent once per download.
            if (isSuccess) {
                reportInstall(installTask.getAppPackageName());
            }
        };
        showDownloadStartDialog(context, installTask.getAppPackageName(), installTask.getAppName(), listener);
    }

    public void showDownloadStartDialog(Context context, String packageName, String appName, DownloadFinishListener downloadFinishListener) {
        // When isMultiApp is true, nothing is shown and the listener is never called.
        if (DualaidApkInfoUser.isMultiApp()) {
            return;
        }
        // The download callbacks read these fields, so they must be set before any download can
        // start.
        this.context = context;
        this.appName = appName;
        this.packageName = packageName;
        this.downloadCallback = downloadFinishListener;
        LogUtil.logDebug("DownloadHelper", "showDownloadStartDialog packageName : " + packageName);
        if (downloadStore == null) {
            downloadStore = new DownloadModel(context.getApplicationContext());
        }
        // An open dialog is reused. Its dismiss listener clears the field so that the next call
        // creates a fresh one.
        if (startDialog == null) {
            startDialog = new PermissionGuideDialog(context);
            startDialog.setOnDismissListener(dialog -> {
                startDialog = null;
            });
        }
        // The listener is replaced on every call so it always acts on the latest request's fields.
        startDialog.setRightButtonListener(v -> {
            reportDialogViewExposure(startDialog.getGuideTitle(), packageName, startDialog.getRightButtonText(), 0);
            // A previously saved APK that still exists on disk skips the network entirely and goes
            // straight to the listener.
            String apkPath = PackageInfoUtil.getDownloadedApkPath(this.packageName);
            LogUtil.logInfo("DownloadHelper", "showDownloadStartDialog apkPath : " + apkPath);
            if (!TextUtils.isEmpty(apkPath)) {
                File apkFile = new File(apkPath);
                if (apkFile.exists()) {
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadFinish(this.packageName, apkPath);
                    }
                    return;
                }
            }
            // Wi-Fi downloads at once. Mobile data downloads at once only if always-download was
            // saved, and otherwise asks first. With neither, only a toast is shown and the
            // listener is not called.
            if (PhoneInfoUser.isWifiConnected(this.context)) {
                startDownload(context, packageName);
            } else if (PhoneInfoUser.isMobileConnected(this.context)) {
                if (downloadStore.isMobileNetworkAlwaysDownload()) {
                    startDownload(context, packageName);
                } else {
                    showMobileNetworkDialog(context, packageName);
                }
            } else {
                ToastUtil.showToast(this.context, "网络未连接", 0);
            }
        });
        startDialog.setContentText(appName);
        startDialog.show();
        reportDialogExposure(startDialog.getGuideTitle(), packageName, 0);
    }

    /**
     * Either button starts the download. The positive button also saves the always-download
     * choice, so later requests on mobile data skip this dialog.
     */
    public void showMobileNetworkDialog(Context context, String packageName) {
        ChoiceDialog choiceDialog = new ChoiceDialog(context);
        choiceDialog.setButtonListeners(v -> {
            downloadStore.setMobileNetworkAlwaysDownload();
            startDownload(context, packageName);
            reportDialogViewExposure(choiceDialog.getNetworkLabel(), packageName, "positive", 0);
        }, v -> {
            startDownload(context, packageName);
            reportDialogViewExposure(choiceDialog.getNetworkLabel(), packageName, "negative", 0);
        });
        choiceDialog.show();
        reportDialogExposure(choiceDialog.getNetworkLabel(), packageName, 0);
    }

    /**
     * Keeps a single progress dialog. The dismiss listener nulls the field, after which onProgress
     * does nothing and getDownloadProgress returns 0.
     */
    public void showProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog(context);
            progressDialog.setOnDismissListener(dialog -> {
                progressDialog = null;
            });
        }
        progressDialog.show();
        reportDialogExposure(progressDialog.getProgressLabel(), packageName, 0);
    }

    /**
     * popThirdInfo removes the stored value, so a second install of the same package reports
     * nothing.
     */
    public void reportInstall(String apkPacketName) {
        if (downloadStore == null) {
            return;
        }
        String thirdInfo = downloadStore.popThirdInfo(apkPacketName);
        if (TextUtils.isEmpty(thirdInfo)) {
            return;
        }
        downloadStore.reportDownloadToThird(thirdInfo, "install");
    }

    /**
     * Completion runs on a background thread, so the dismissal is posted to the UI thread.
     */
    private void dismissProgressDialogLater() {
        ThreadUtil.runOnUiThread(this::dismissProgressDialog);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showDownloadDialogLater(Context context, String appName) {
        ThreadUtil.runOnUiThread(() -> {
            showDownloadDialog(context, appName);
        });
    }

    /**
     * Shown only after the download list request fails. Its button just sends a report.
     */
    private void showDownloadDialog(Context context, String appName) {
        DownloadConfirmDialog dialog = new DownloadConfirmDialog(context, appName);
        dialog.setButtonListener(view -> {
            reportDialogViewExposure(dialog.getDialogName(), packageName, dialog.getButtonText(), 0);
        });
        dialog.show();
        reportDialogExposure(dialog.getDialogName(), packageName, 0);
    }

    /**
     * Runs on a background thread. apkPath stays null unless the MD5 matches and the rename
     * succeeds, and the listener treats that null as failure.
     */
    public void onDownloadComplete(String filePath, String md5) {
        String apkPath = null;
        boolean checkMd5Result = checkFileMd5(filePath, md5);
        Log.d("DownloadHelper", "onDownloadComplete filePath : " + filePath + " checkMd5 : " + checkMd5Result);
        if (checkMd5Result) {
            String savePath = ApkPathUtil.getApkSaveDir(context, packageName);
            File saveDir = new File(savePath);
            // The result of mkdirs is not checked, so a failure to create the directory surfaces
            // as a failed rename below.
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            apkPath = savePath + "base.apk";
            File srcFile = new File(filePath);
            File destFile = new File(apkPath);
            // renameTo moves the file without copying it. Only on success is the path recorded in
            // preferences, so a later start can reuse the file.
            boolean result = srcFile.renameTo(destFile);
            Log.d("DownloadHelper", "onDownloadComplete renameTo : " + result + " " + apkPath);
            if (result) {
                downloadStore.saveDownloadInfo(packageName, apkPath);
            }
        }
        // The download file's parent directory is deleted whether or not verification passed,
        // clearing whatever is left after the move.
        if (!TextUtils.isEmpty(filePath)) {
            File parentFile = new File(filePath).getParentFile();
            FileUtil.deleteFile(parentFile);
        }
        // The listener runs on the background thread, before the progress dialog is dismissed.
        if (downloadCallback != null) {
            downloadCallback.onDownloadFinish(packageName, apkPath);
        }
        dismissProgressDialogLater();
    }

    /**
     * The progress dialog is shown on the calling thread before the blocking list request and
     * download move to a background thread.
     */
    private void startDownload(Context context, String packageName) {
        showProgressDialog(context);
        ThreadUtil.runInBackground(() -> {
            startDownloadImpl(context, packageName);
        });
    }

    private void startDownloadImpl(Context context, String packageName) {
        fetchAndDownload(context, packageName);
    }

    /**
     * Uses the first valid source as primary and the second, if present, as backup; further
     * entries are ignored. For example, a list of three gives primary index 0 and backup index 1.
     * A null or empty list reports failure at once and then shows the confirm dialog.
     */
    private boolean fetchAndDownload(Context context, String packageName) {
        List<DownloadBean> downloadInfos = downloadStore.requestDownloadList(packageName);
        if (downloadInfos != null && downloadInfos.size() > 0) {
            DownloadBean downloadInfo = downloadInfos.get(0);
            DownloadBean bakDownload = downloadInfos.size() >= 2 ? downloadInfos.get(1) : null;
            // The file goes to the download directory. onDownloadComplete later moves it into the
            // save directory.
            String apkPath = ApkPathUtil.getApkDownloadDir(context, downloadInfo.packageName) + "base.apk";
            downloadFile(context, downloadInfo, apkPath, bakDownload);
            return true;
        } else {
            Log.d("DownloadHelper", "failed in startDownloadImpl : " + downloadInfos);
            // Passing nulls fails the MD5 check, skips the directory cleanup, hands the listener a
            // null path and closes the progress dialog.
            onDownloadComplete(null, null);
            showDownloadDialogLater(context, appName);
        }
        return false;
    }

    private void downloadFile(Context context, DownloadBean downloadInfo, String apkPath, DownloadBean bakDownload) {
        File apkFile = new File(apkPath);
        FileDownloader.download(context, downloadInfo.url, apkFile, new FileDownloader.DownloadListener() {
            @Override
            public void onStart() {
                if (downloadStore != null) {
                    // Reports the start of the download using this source's own third-party info.
                    downloadStore.reportDownloadToThird(downloadInfo.thirdInfo, "download");
                }
            }

            @Override
            public void onSuccess(String path) {
                Log.d("DownloadHelper", "startDownLoadFile onSuccess url : " + downloadInfo.url);
                // Hashing and moving the file happen off the callback thread. The third-party info
                // is saved first so that a later successful install can report it.
                ThreadUtil.runInBackground(() -> {
                    if (downloadStore != null && !TextUtils.isEmpty(packageName)) {
                        downloadStore.saveThirdInfo(packageName, downloadInfo.thirdInfo);
                    }
                    onDownloadComplete(path, downloadInfo.md5);
                });
            }

            @Override
            public void onProgress(int progress) {
                if (progressDialog != null) {
                    // The maximum is fixed at 100, so onProgress values are treated as
                    // percentages.
                    progressDialog.setProgress(progress, 100);
                }
            }

            @Override
            public void onFailure(String errTips) {
                // The partial file is removed so the backup source starts writing to the same path
                // from scratch.
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                // Falls back at most once, since the retry passes a null backup, and only if no
                // progress was shown. For example, progress 0 with a backup retries, but progress
                // 35 fails. With no network, the retry is skipped and failure is reported.
                if (bakDownload != null && getDownloadProgress() <= 0) {
                    boolean networkAvailable = PhoneInfoUser.isNetworkAvailable(context);
                    if (!networkAvailable) {
                        onDownloadComplete(null, null);
                        return;
                    }
                    downloadFile(context, bakDownload, apkPath, null);
                } else {
                    onDownloadComplete(null, null);
                }
            }
        });
    }

    /**
     * Returns 0 when no progress dialog exists, which lets the fallback in onFailure proceed.
     */
    private int getDownloadProgress() {
        return progressDialog != null ? progressDialog.getProgress() : 0;
    }

    /**
     * Returns false for a missing path or checksum. An exception while hashing leaves the computed
     * value null, and equalsIgnoreCase(null) is false, so any error counts as a mismatch. Hex
     * digits match in either case.
     */
    private boolean checkFileMd5(String filePath, String md5) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5)) {
            return false;
        }
        String filePathMd5 = null;
        try {
            filePathMd5 = Md5Util.getFileMd5(new File(filePath));
        } catch (Exception e) {
            //ignore
        }
        return md5.equalsIgnoreCase(filePathMd5);
    }

    /**
     * Both report methods send the same event name. The view variant adds a da_view key made of
     * the dialog tag plus the button name.
     */
    private void reportDialogExposure(String dialogName, String packageName, int uid) {
        BiReport.builder().putKey("da_activity", "主界面")
                .putKey("da_dialog", "主界面-" + dialogName)
                .putKey("da_pkg", packageName)
                .putKey("da_uid",uid)
                .apply("da_dialog_exposure");
    }

    private void reportDialogViewExposure(String dialogName, String packageName, String viewName, int uid) {
        String dialogTags = "主界面-" + dialogName;
        BiReport.builder().putKey("da_activity", "主界面")
                .putKey("da_dialog", dialogTags)
                .putKey("da_pkg", packageName)
                .putKey("da_uid",uid)
                .putKey("da_view", dialogTags + "-" + viewName)
                .apply("da_dialog_exposure");
    }
}
