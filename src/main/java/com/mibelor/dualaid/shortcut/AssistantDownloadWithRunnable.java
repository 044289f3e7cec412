/*
 * Download listener that shows a progress dialog the user cannot cancel, moves the finished file
 * onto targetFile, and then continues with a caller-supplied Runnable. The Runnable is optional
 * and checked for null each time. It runs after a successful move and also after a failed
 * download, so callers can continue either way. It does not run when the reported path is missing
 * or the move fails. Toast texts come from string resources.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.util.LogUtil;

import java.io.File;

/**
 * @Dser AbiChecker - 下载回调,结束后执行 Runnable
 */
class AssistantDownloadWithRunnable implements com.android.downloadmodule.download.DownloadListener {
    final Context mContext;
    final File targetFile;
    /**
     * Built in onStart; null until the download starts.
     */
    private DownloadProgressDialog progressDialog;
    final Runnable mRunnable;

    AssistantDownloadWithRunnable(Context mContext, File targetFile, Runnable mRunnable) {
        this.mContext = mContext;
        this.targetFile = targetFile;
        this.mRunnable = mRunnable;
    }

    @Override
    public void onStart() {
        LogUtil.debug("AbiManager", "onStart: ");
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
        if (file.exists()) {
            if (progressDialog != null) {
                progressDialog.dismissDialog();
            }
            ToastUtil.show(mContext, R.string.download_success);
            // Moves the file to the absolute form of targetFile's path; renameTo reports failure
            // by returning false.
            boolean renameTo = file.renameTo(new File(targetFile.getAbsolutePath()));
            LogUtil.debug("AbiManager", "onSuccess: renameTo = " + renameTo);
            // Both conditions must hold: a failed move or a null runnable skips the continuation.
            if (renameTo && mRunnable != null) {
                mRunnable.run();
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
        // The progress dialog is dismissed and the runnable still runs after the failure toast.
        ToastUtil.show(mContext, R.string.ds_error_dload_failed);
        if (progressDialog != null) {
            progressDialog.dismissDialog();
        }
        if (mRunnable != null) {
            mRunnable.run();
        }
    }

}
