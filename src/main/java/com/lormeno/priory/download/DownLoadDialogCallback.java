package com.lormeno.priory.download;

/** The user's answer to a download dialog. */
public interface DownLoadDialogCallback {
    /**
     * These are the answers to the callback handed over by onShowDownloadDialog.
     */
    void onConfirmDownload();

    void onCancel();

    void onDismiss();

    /** Opens the details of the app: its permissions (0), privacy policy (1) or description (2). */
    void onOpenDetail(int x);
}
