/*
 * Shows the user the progress of one package download and finishes it. onStart opens a progress
 * dialog, onProgress moves it forward, and onSuccess or onFailed closes it, shows a toast and runs
 * the completion callback. On success the downloaded file is renamed to the target path. The
 * dialog exists only after onStart, so every later callback checks it for null.
 */
package com.mibelor.dualaid.account;

import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.model.AbiConfig;

import java.io.File;

import download.ApkDownloader;

public class AbiDownloadCallback implements ApkDownloader.DownloadCallback {
    // 进度对话框
    public ProgressDialog2 progressDialog;
    // 上下文
    private final Context context;
    // 安装包信息
    private final AbiConfig.AbiData.AbiPkgInfo pkgInfo;
    // 目标文件
    private final File targetFile;
    /**
     * May be null. It runs after any failure, and after a success only when the downloaded file
     * exists.
     */
    private final Runnable onComplete;

    public AbiDownloadCallback(Context context, AbiConfig.AbiData.AbiPkgInfo pkgInfo, File targetFile, Runnable onComplete) {
        this.context = context;
        this.pkgInfo = pkgInfo;
        this.targetFile = targetFile;
        this.onComplete = onComplete;
    }

    @Override
    public void onProgress(int progress) {
        LogUtil.log("AbiManager", "onProgress: " + progress);
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        LogUtil.log("AbiManager", "onFailed: " + errorMsg);
        ToastUtil.showToastById(context, R.string.ds_error_dload_failed);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    public void onStart() {
        LogUtil.log("AbiManager", "onStart: ");
        // The dialog cannot be cancelled, so only onSuccess or onFailed closes it.
        progressDialog = new ProgressDialog2.ProgressDialogBuilder()
                .setMessage(context.getString(R.string.downloading_please_wait))
                .setMax(100)
                .setInitialProgress(0)
                .setCancelable(false)
                .create(context);
        progressDialog.show();
    }

    @Override
    public void onSuccess(String localFile) {
        LogUtil.log("AbiManager", "onSuccess: " + localFile);
        File cacheFile = new File(localFile);
        // If the reported file is missing, nothing happens: the dialog stays open and onComplete
        // never runs.
        if (cacheFile.exists()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The report is sent before the rename, so it goes out even when the rename then
            // fails.
            BiReport.builder()
                    .putKey("da_toast", "内置安装包下载成功")
                    .putKey("da_pkg", pkgInfo.getPkg())
                    .apply("da_toast_exposure");
            boolean renamed = cacheFile.renameTo(new File(targetFile.getAbsolutePath()));
            LogUtil.log("AbiManager", "onSuccess: renameTo = " + renamed);
            // A failed rename shows the download-failed toast, but onComplete still runs
            // afterwards.
            ToastUtil.showToastById(context, renamed ? R.string.download_success : R.string.ds_error_dload_failed);

            if (onComplete != null) {
                onComplete.run();
            }
        }
    }
}
