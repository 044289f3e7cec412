/*
 * Downloads a server-supplied APK for a package and user id, checks it and imports it, then
 * reports the outcome through success and failure runnables. downloadingPackages allows one active
 * install per package name. A second request for the same package while one runs only shows a
 * loading toast and runs its failure task. ServerApkInstaller moves through prepare,
 * startDownload, handleDownloaded and importApk. Work passes between
 * ThreadPoolHelper.executeChainedComputation and the main thread by postMain. Every path ends in
 * finish, which runs once, deletes the temporary download, frees the package name and posts the
 * callbacks.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.ApkVersionInfo;
import com.mibelor.dualaid.account.ProgressDialog2;
import com.mibelor.dualaid.account.ToastHelper;
import com.mibelor.dualaid.shortcut.interstitial.Md5Util;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.AbiConfig;
import download.ApkDownloader;
import storage.AppDirUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 安装服务器APK
 */
public final class ServerApkUtil {
    /**
     * A package name is added when its install is enqueued and removed only in finish.
     */
    public static final Set<String> downloadingPackages = Collections.synchronizedSet(new HashSet<>());

    /**
     * @return 服务端APK下载处理队列
     */
    public static Set getDownloadingPackages() {
        return downloadingPackages;
    }

    /**
     * createTempFile picks a unique name and creates the file; deleting it at once keeps the name
     * but leaves no file. For example, version 42 gives a path like shared-42-<random>.apk in the
     * given directory. If the delete fails, the method throws.
     */
    public static File createReservationFile(File downloadDirectory, long version) throws IOException {
        File reservationFile = File.createTempFile("shared-" + version + "-", ".apk", downloadDirectory);
        if (!reservationFile.delete()) {
            throw new IOException("Cannot remove download target reservation: " + reservationFile);
        }
        return reservationFile;
    }

    /**
     * 初始化开始安装服务端APK
     *
     * @param context 当前上下文环境
     * @param uid 用户id
     * @param apkVersionInfo 引用的服务端APK版本信息
     * @param onSuccessTask 安装成功的回调
     * @param onFailureTask 安装失败的回调
     */
    public static void startServerApkInstall(Context context, int uid,
                                             ApkVersionInfo apkVersionInfo, Runnable onSuccessTask,
                                             Runnable onFailureTask) {
        // Copies the version info into an AbiPkgInfo, turning the numeric version code into a
        // string that prepare later parses back into a long.
        AbiConfig.AbiData.AbiPkgInfo pkgInfo = new AbiConfig.AbiData.AbiPkgInfo();
        pkgInfo.setPkg(apkVersionInfo.getPackageName());
        pkgInfo.setVer(String.valueOf(apkVersionInfo.getVersionCode()));
        pkgInfo.setMd5(apkVersionInfo.getMd5());
        pkgInfo.setDownUrl(apkVersionInfo.getDownloadUrl());
        enqueueServerApkInstall(context, uid, pkgInfo, onSuccessTask, onFailureTask);
    }

    /**
     * 将服务端APK 进行安装 加入队列
     *
     * @param context 当前上下文环境
     * @param uid 用户id
     * @param pkgInfo 应用包信息
     * @param onSuccessTask 安装成功的回调
     * @param onFailureTask 安装失败的回调
     */
    public static void enqueueServerApkInstall(Context context, int uid, AbiConfig.AbiData.AbiPkgInfo pkgInfo,
                                               Runnable onSuccessTask, Runnable onFailureTask) {
        String pkgName = pkgInfo.getPkg();
        // add returns false when the name is already present, and that is what turns away a second
        // install of the same package.
        if (!downloadingPackages.add(pkgName)) {
            // No installer is created here: only the loading toast and the failure task run, on
            // the main thread.
            ThreadPoolHelper.postMain(() -> showLoadingAndRun(context, onFailureTask));
            return;
        }
        ServerApkInstaller installer = new ServerApkInstaller(context, uid, pkgName, pkgInfo.getVer(),
                pkgInfo.getMd5(), pkgInfo.getDownUrl(), onSuccessTask, onFailureTask);
        ThreadPoolHelper.executeChainedComputation(installer::prepare);
    }

    public static void showLoadingAndRun(Context context, Runnable task) {
        ToastHelper.showToastById(context, R.string.dialog_loading);
        if (task != null) {
            task.run();
        }
    }

    /**
     * Every check must pass. The MD5 comparison is skipped when expectedMd5 is null or empty;
     * otherwise it ignores case, so upper- and lower-case hex digits compare equal.
     */
    public static boolean isApkValid(File apkFile, String packageName, long versionCode,
                                     String expectedPackageName, long expectedVersion, String expectedMd5)
            throws IOException {
        return apkFile.isFile() && apkFile.canRead() && apkFile.length() > 0L &&
                expectedPackageName.equals(packageName) && versionCode == expectedVersion &&
                (expectedMd5 == null || expectedMd5.isEmpty() ||
                        expectedMd5.equalsIgnoreCase(Md5Util.getFileMd5(apkFile)));
    }

    public static final class ServerApkInstaller {
        /**
         * Parsed from versionName in prepare, and 0 until then.
         */
        public long version;
        /**
         * Set only when a download is needed. It stays null when an existing base.apk is reused,
         * so finish never deletes that file.
         */
        public File downloadFile;
        /**
         * Created in the download's onStart and dismissed in onFinished. It stays null when no
         * download started.
         */
        public ProgressDialog2 progressDialog;
        /**
         * Makes sure only the first finish call has any effect, even when more than one path
         * reports an outcome.
         */
        public final AtomicBoolean finished = new AtomicBoolean();
        public final Context context;
        public final int uid;
        public final String packageName;
        public final String versionName;
        public final String expectedMd5;
        public final String downloadUrl;
        public final Runnable onSuccessCallback;
        public final Runnable onFailureCallback;

        public ServerApkInstaller(Context context, int uid, String packageName, String versionName,
                                  String expectedMd5, String downloadUrl, Runnable onSuccessCallback,
                                  Runnable onFailureCallback) {
            this.context = context;
            this.uid = uid;
            this.packageName = packageName;
            this.versionName = versionName;
            this.expectedMd5 = expectedMd5;
            this.downloadUrl = downloadUrl;
            this.onSuccessCallback = onSuccessCallback;
            this.onFailureCallback = onFailureCallback;
        }

        /**
         * Checks the inputs, then either imports a valid base.apk already in the package
         * directory, or reserves a download target and posts startDownload to the main thread. A
         * non-numeric, zero or negative version, a negative uid, an empty URL or a directory that
         * cannot be created all end as a download failure. Having no network ends with its own
         * message.
         */
        public void prepare() {
            try {
                version = Long.parseLong(versionName);
                if (version <= 0L || uid < 0) {
                    throw new IOException("Invalid server APK target");
                }

                File packageDir = new File(AppDirUtil.getPackageDir(context, packageName));
                File downloadedApk = new File(packageDir, "base.apk");
                // The reuse check comes before the network check, so an APK that is already valid
                // installs offline.
                if (isDownloadedApkValid(downloadedApk)) {
                    importApk(downloadedApk);
                    return;
                }
                if (!PhoneInfoUser.isNetworkAvailable(context)) {
                    finish(false, R.string.arm_app_not_connect_network);
                    return;
                }
                if (TextUtils.isEmpty(downloadUrl)) {
                    throw new IOException("Missing server APK URL");
                }

                if (!packageDir.isDirectory() && !packageDir.mkdirs()) {
                    throw new IOException("Cannot create download directory");
                }
                downloadFile = createReservationFile(packageDir, version);
                ThreadPoolHelper.postMain(this::startDownload);
            } catch (Exception e) {
                LogUtil.error("ServerApkInstaller", "Prepare server APK: " + packageName, e);
                finish(false, R.string.ds_error_dload_failed);
            }
        }

        /**
         * Checks that the file can be used, then parses it as an archive and compares its package,
         * version code and MD5 with the expected values. Any exception counts as invalid.
         */
        public boolean isDownloadedApkValid(File downloadedApk) {
            try {
                if (!downloadedApk.isFile() || !downloadedApk.canRead() || downloadedApk.length() == 0L) {
                    LogUtil.info("ServerApkInstaller", "Unusable server APK: pkg=" + packageName +
                            ", file=" + downloadedApk + ", exists=" + downloadedApk.exists() +
                            ", readable=" + downloadedApk.canRead() + ", bytes=" + downloadedApk.length());
                    return false;
                }
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageArchiveInfo(downloadedApk.getAbsolutePath(), 0);
                if (packageInfo == null) {
                    LogUtil.debug("ServerApkInstaller", "Cannot parse server APK: pkg=" + packageName +
                            ", file=" + downloadedApk + ", bytes=" + downloadedApk.length());
                    return false;
                }
                long actualVersion = MarketApkManager.getVersionCode(packageInfo);
                boolean isValid = isApkValid(downloadedApk, packageInfo.packageName,
                        actualVersion, packageName, version, expectedMd5);
                if (!isValid) {
                    LogUtil.debug("ServerApkInstaller", "Server APK validation mismatch: file=" +
                            downloadedApk + ", bytes=" + downloadedApk.length() +
                            ", actualPackage=" + packageInfo.packageName +
                            ", expectedPackage=" + packageName + ", actualVersion=" + actualVersion +
                            ", expectedVersion=" + version + ", expectedMd5=" + expectedMd5);
                }
                return isValid;
            } catch (Exception e) {
                LogUtil.error("ServerApkInstaller", "Validate server APK: " + packageName, e);
                return false;
            }
        }

        public void startDownload() {
            try {
                LogUtil.info("ServerApkInstaller",
                        "Start server APK download: pkg=" + packageName + ", version=" + version +
                                ", target=" + downloadFile + ", exists=" + downloadFile.exists());
                ApkDownloader.download(context.getApplicationContext(), downloadUrl, downloadFile,
                        new ApkDownloader.DownloadCallback() {
                            @Override
                            public void onStart() {
                                progressDialog = new ProgressDialog2.ProgressDialogBuilder()
                                        .setMessage(context.getString(R.string.downloading_please_wait))
                                        .setMax(100)
                                        .setInitialProgress(0)
                                        .setCancelable(false)
                                        .build(context);
                                progressDialog.show();
                            }

                            @Override
                            public void onProgress(int progress) {
                                ProgressDialog2 dialog = progressDialog;
                                if (dialog != null) {
                                    dialog.setProgress(progress);
                                }
                            }

                            @Override
                            public void onSuccess(String filePath) {
                                // Validation and import are handed to executeChainedComputation
                                // instead of running inside the download callback.
                                ThreadPoolHelper.executeChainedComputation(() -> handleDownloaded(filePath));
                            }

                            @Override
                            public void onFailed(String reason) {
                                LogUtil.debug("ServerApkInstaller",
                                        "Download server APK: " + packageName + ", " + reason);
                                finish(false, R.string.ds_error_dload_failed);
                            }

                            private void handleDownloaded(String filePath) {
                                LogUtil.info("ServerApkInstaller",
                                        "Server APK download completed: pkg=" + packageName +
                                                ", file=" + filePath + ", bytes=" + downloadFile.length());
                                // Validates the reserved downloadFile, not the filePath the
                                // downloader reports.
                                if (isDownloadedApkValid(downloadFile)) {
                                    importApk(downloadFile);
                                } else {
                                    finish(false, R.string.ds_error_dload_failed);
                                }
                            }
                        });
            } catch (Exception e) {
                LogUtil.error("ServerApkInstaller", "Start server APK download: " + packageName, e);
                finish(false, R.string.ds_error_dload_failed);
            }
        }

        public void importApk(File apkFile) {
            try {
                MarketApkManager.ImportResult result = MarketApkManager
                        .importApk(context, uid, apkFile, packageName, "server");
                // Success needs all three: a successful import result, ensureInstalled, and an
                // installed path that resolves. Short-circuiting skips the later checks once one
                // fails.
                boolean ready = result.isSuccess() && MarketApkManager.ensureInstalled(context, packageName, uid)
                        && MarketApkManager.resolveInstalledPath(context, packageName, uid) != null;
                LogUtil.info("ServerApkInstaller",
                        "Import server APK: pkg=" + packageName + ", uid=" + uid + ", version=" +
                                versionName + ", code=" + result.code + ", ready=" + ready);
                // The error id is used only when ready is false, because onFinished shows no toast
                // on success.
                finish(ready, R.string.toast_contact_customer);
            } catch (Exception e) {
                LogUtil.error("ServerApkInstaller", "Import server APK: " + packageName, e);
                finish(false, R.string.toast_contact_customer);
            }
        }

        /**
         * Works once per installer through compareAndSet. It deletes downloadFile even after a
         * successful import, removes the package from the queue so it can be requested again, and
         * moves the UI work to the main thread.
         */
        public void finish(boolean success, int errorMessageId) {
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            if (downloadFile != null && downloadFile.exists() && !downloadFile.delete()) {
                LogUtil.debug("ServerApkInstaller",
                        "Cannot remove download temporary file: " + downloadFile);
            }
            getDownloadingPackages().remove(packageName);
            ThreadPoolHelper.postMain(() -> onFinished(success, errorMessageId));
        }

        /**
         * Dismisses any progress dialog. On success it runs only the success callback; on failure
         * it shows the error toast and then runs the failure callback.
         */
        private void onFinished(boolean success, int errorMessageId) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (success) {
                if (onSuccessCallback != null) {
                    onSuccessCallback.run();
                }
                return;
            }
            ToastHelper.showToastById(context, errorMessageId);
            if (onFailureCallback != null) {
                onFailureCallback.run();
            }
        }
    }
}
