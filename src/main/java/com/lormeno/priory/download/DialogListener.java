package com.lormeno.priory.download;

import com.lormeno.priory.bean.DownloadDialogInfo;

/**
 * Asked whether the app shows its own dialog before an ad's app is downloaded (true: it does, and
 * answers through the callback), and told what the user chose.
 */
public interface DialogListener {
    /**
     * When this returns true, the app must answer through the callback.
     */
    boolean onShowDownloadDialog(DownloadDialogInfo info, DownLoadDialogCallback callback);

    void onCancel();

    void onConfirm();

    void onDownloading();
}
