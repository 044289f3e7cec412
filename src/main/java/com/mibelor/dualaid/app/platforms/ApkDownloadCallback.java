/*
 * Drives the UI for one APK download. onStart opens a non-cancelable progress dialog running from
 * 0 to 100, and onProgress moves it. onFailed or onSuccess then dismisses it, shows a toast and
 * runs onDone. On success the downloaded file is moved by rename to the target file given at
 * construction.
 */
package com.mibelor.dualaid.app.platforms;

import android.content.Context;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.ProgressDialog2;
import com.mibelor.dualaid.account.ToastHelper;
import com.mibelor.dualaid.util.LogUtil;

import java.io.File;

import download.ApkDownloader;

public class ApkDownloadCallback implements ApkDownloader.DownloadCallback {
    /**
     * Null until onStart builds it, so progress or results reported before onStart skip the dialog
     * calls.
     */
    public ProgressDialog2 progressDialog;
    public final Context context;
    public final File file;
    /**
     * Continuation run after a failure, or after a successful download has been moved or failed to
     * move.
     */
    public final Runnable onDone;

    public ApkDownloadCallback(Context context, File file, Runnable onDone) {
        this.context = context;
        this.file = file;
        this.onDone = onDone;
    }


    @Override
    public void onProgress(int progress) {
        LogUtil.d("AppStartupManager", "onProgress: " + progress);
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onFailed(String error) {
        LogUtil.d("AppStartupManager", "onFailed: " + error);
        ToastHelper.showToastById(context, R.string.ds_error_dload_failed);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // onDone runs on failure as well as after the rename, whether or not it succeeds.
        onDone.run();
    }

    @Override
    public void onStart() {
        LogUtil.d("AppStartupManager", "onStart: ");
        progressDialog = new ProgressDialog2.ProgressDialogBuilder()
                .setMessage(context.getString(R.string.downloading_please_wait))
                .setMax(100)
                .setProgress(0)
                .setCancelable(false)
                .build(context);
        progressDialog.show();
    }

    @Override
    public void onSuccess(String path) {
        LogUtil.d("AppStartupManager", "onSuccess: " + path);
        File downloadFile = new File(path);
        // When the reported path does not exist, nothing happens: the dialog stays open and onDone
        // is not run.
        if (downloadFile.exists()) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // File.renameTo returns false instead of throwing, for example when the target is on
            // another filesystem. The failure only changes which toast is shown.
            boolean renameTo = downloadFile.renameTo(new File(file.getAbsolutePath()));
            LogUtil.d("AppStartupManager", "onSuccess: renameTo = " + renameTo);
            // A failed rename leaves the download at its temporary path.
            if (renameTo) {
                ToastHelper.showToastById(context, R.string.download_success);
            } else {
                ToastHelper.showToastById(context, R.string.ds_error_dload_failed);
            }
            onDone.run();
        }
    }
}
