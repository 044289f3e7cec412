/*
 * A download callback like AssistantDownloadCallback, except that every UI step is posted to the
 * main thread through ThreadPoolHelper.postMain, so the downloader may call it from any thread. On
 * success it closes the dialog, shows a toast, moves the file onto the target path and installs
 * it. Unlike the assistant callback, it reports no statistic and stores no install time.
 */
package com.mibelor.dualaid.account;

import android.content.Context;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ThreadPoolHelper;

import java.io.File;

import download.ApkDownloader;

public class InstallerDownloadCallback implements ApkDownloader.DownloadCallback {
    // 进度对话框
    public ProgressDialog2 progressDialog;
    // 上下文
    private final Context context;
    // 目标文件
    private final File targetFile;

    public InstallerDownloadCallback(Context context, File target) {
        this.context = context;
        this.targetFile = target;
    }

    @Override
    public void onProgress(int progress) {
        LogUtil.log("AbiManager", "onProgress: " + progress);
        // If this update runs before showDownloadStart has created the dialog, progressDialog is
        // still null and the update is skipped.
        ThreadPoolHelper.postMain(() -> updateProgress(progress));
    }

    @Override
    public void onFailed(String errorMsg) {
        LogUtil.log("AbiManager", "onFailed: " + errorMsg);
        ThreadPoolHelper.postMain(() -> showDownloadFailed(context));
    }

    /**
     * Runs on the main thread; the context parameter is the same object held in the field.
     */
    private void showDownloadFailed(Context context) {
        ToastUtil.showToastText(context, "下载失败");
        // 关闭进度条
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void updateProgress(int progress) {
        // 更新进度条
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onStart() {
        // 展现进度条
        ThreadPoolHelper.postMain(() -> showDownloadStart(context));
    }

    private void showDownloadStart(Context context) {
        // The field is written here on the main thread and read only by the other posted methods,
        // so all access to the dialog stays on that one thread.
        progressDialog = new ProgressDialog2.ProgressDialogBuilder()
                .setMessage(context.getString(R.string.downloading_please_wait))
                .setMax(100)
                .setInitialProgress(0)
                .setCancelable(false)
                .create(context);
        progressDialog.show();
    }

    @Override
    public void onSuccess(String filePath) {
        LogUtil.log("AbiManager", "onSuccess: " + filePath);
        ThreadPoolHelper.postMain(() -> handleDownloadSuccess(filePath, context, targetFile));
    }

    /**
     * A missing file skips every step. A failed renameTo returns false without throwing, leaves
     * the file where it was and skips the install.
     */
    private void handleDownloadSuccess(String filePath, Context context, File targetFile) {
        File tempFile = new File(filePath);
        if (tempFile.exists()) {
            // 关闭进度条
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtil.showToastText(context, "下载成功");
            boolean renamed = tempFile.renameTo(targetFile);
            LogUtil.log("AbiManager", "onSuccess: renameTo = " + renamed);

            if (renamed) {
                ApkInstaller.install(context, targetFile);
            }
        }
    }
}
