package com.android.app.cloud.cache;

import android.app.AlertDialog;
import android.content.Context;

import com.android.app.cloud.data.EngineInfo;

/** Asks the user to download the cache the cloud app needs before it can start. */
public final class InstallCachePrompt {

    private InstallCachePrompt() {
    }

    /**
     * Cancel only dismisses; onDownload runs only when Download is pressed, after the dialog is
     * closed.
     */
    public static void show(Context context, Runnable onDownload, EngineInfo engineInfo) {
        new AlertDialog.Builder(context)
                .setTitle("安装Cache")
                .setMessage("启动前需要下载并安装Cache，是否现在下载？")
                .setPositiveButton("下载", (dialog, which) -> {
                    dialog.dismiss();
                    onDownload.run();
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
