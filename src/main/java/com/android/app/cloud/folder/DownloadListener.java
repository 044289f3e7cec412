package com.android.app.cloud.folder;

/** Progress and end of a FileDownloader download. */
public interface DownloadListener {

    /**
     * code 0: progress (curLen of totalLen bytes), 1: finished (data is the File), -1: failed
     * (data is the error text); status is the HTTP status.
     */
    void onDownloadEvent(int code, Object data, int status, long curLen, long totalLen);

    /** Called once at the end, whatever the outcome. */
    void onDownloadComplete();
}
