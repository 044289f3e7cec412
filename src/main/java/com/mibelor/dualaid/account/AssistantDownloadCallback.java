/*
 * Drives the UI for one apk download. onStart shows a progress dialog on a 0–100 scale that the
 * user cannot cancel, and onProgress moves it. onFailed shows a toast and closes the dialog.
 * onSuccess closes it, reports the success, moves the downloaded file onto the target path and,
 * once the move works, stores the install start time and starts the install. Dialog and toast
 * calls run directly inside the callbacks, so the downloader must deliver them on the main thread.
 */
package com.mibelor.dualaid.account;

import android.content.Context;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.util.LogUtil;

import java.io.File;

import download.ApkDownloader;

public class AssistantDownloadCallback implements ApkDownloader.DownloadCallback {
    // 进度对话框
    public ProgressDialog2 progressDialog;
    // 上下文
    private final Context context;
    // 目标文件
    private final File targetFile;

    public AssistantDownloadCallback(Context context, File targetFile) {
        this.context = context;
        this.targetFile = targetFile;
    }

    @Override
    public void onProgress(int progress) {
        LogUtil.log("AbiManager", "onProgress: " + progress);
        // progressDialog stays null until onStart runs, so progress reported before that is only
        // logged.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        LogUtil.log("AbiManager", "onFailed: " + errorMsg);
        ToastUtil.showToastText(context, "下载失败");
        // 关闭进度条
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        // A max of 100 treats progress as a percentage, so 45 fills 45 of 100.
        // setCancelable(false) keeps the back key from closing the dialog, so in this class only
        // onFailed and onSuccess dismiss it.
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
        File tempFile = new File(filePath);
        // If no file exists at the reported path, nothing in the block runs: no toast, no
        // statistic, no install.
        if (tempFile.exists()) {
            // 关闭进度条
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            StatisticUtil.reportDownloadSuccess(context);
            ToastUtil.showToastText(context, "下载成功");
            // renameTo returns false instead of throwing, for example when the source and target
            // lie on different file systems; then no time is stored and no install starts.
            boolean renamed = tempFile.renameTo(targetFile);
            LogUtil.log("AbiManager", "onSuccess: renameTo = " + renamed);

            if (renamed) {
                // Saved just before the install is handed off, as wall-clock milliseconds.
                SpM.putLong(context, "abi_config", "assistant_start_install_time",
                        System.currentTimeMillis(), true);
                ApkInstaller.install(context, targetFile);
            }
        }
    }
}
