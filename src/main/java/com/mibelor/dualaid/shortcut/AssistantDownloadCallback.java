/*
 * Download listener that shows a progress dialog the user cannot cancel, passes each progress
 * percentage to it, and on success moves the downloaded file onto targetFile and starts installing
 * it. The dialog is only created in onStart, so onProgress, onSuccess and onFailed each check it
 * for null before using it. A successful download also reports a statistic and records when
 * installation began. A failed one only dismisses the dialog and shows a toast.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.util.LogUtil;

import java.io.File;

/**
 * @Dser AbiChecker - 助手下载回调
 */
class AssistantDownloadCallback implements com.android.downloadmodule.download.DownloadListener {
    final Context mContext;
    final File targetFile;
    /**
     * Assigned in onStart and null until then.
     */
    private DownloadProgressDialog progressDialog;

    AssistantDownloadCallback(Context mContext, File targetFile) {
        this.mContext = mContext;
        this.targetFile = targetFile;
    }

    @Override
    public void onStart() {
        progressDialog = new DownloadProgressDialog.DownloadDialogConfig()
                .setHint(mContext.getString(R.string.downloading_please_wait))
                .setProgress(100)
                .setMaxProgress(0)
                .setCancelable(false)
                .create(mContext);
        progressDialog.show();
    }

    @Override
    public void onSuccess(String path) {
        LogUtil.debug("AbiManager", "onSuccess: " + path);
        File file = new File(path);
        // Everything below depends on the reported path existing; if it does not, onSuccess
        // returns without dismissing, reporting or installing.
        if (file.exists()) {
            if (progressDialog != null) {
                progressDialog.dismissDialog();
            }
            StatisticUtil.reportAssistantDownloaded(mContext);
            ToastUtil.show(mContext, "下载成功");
            // File.renameTo returns false instead of throwing when the move fails. In that case
            // only the log records it and no install is started.
            boolean renameTo = file.renameTo(targetFile);
            LogUtil.debug("AbiManager", "onSuccess: renameTo = " + renameTo);
            if (renameTo) {
                // The current time in milliseconds is saved under assistant_start_install_time in
                // the abi_config store before the installer is launched, and only when the rename
                // worked.
                SpM.putLong(mContext, "abi_config", "assistant_start_install_time", System.currentTimeMillis(), true);
                ApkInstaller.install(mContext, targetFile);
            }
        }
    }

    @Override
    public void onProgress(int percent) {
        LogUtil.debug("AbiManager", "onProgress: " + percent);
        if (progressDialog != null) {
            progressDialog.updateProgress(percent);
        }
    }

    @Override
    public void onFailed(String error) {
        LogUtil.debug("AbiManager", "onFailed: " + error);
        ToastUtil.show(mContext, "下载失败");
        if (progressDialog != null) {
            progressDialog.dismissDialog();
        }
    }
}
