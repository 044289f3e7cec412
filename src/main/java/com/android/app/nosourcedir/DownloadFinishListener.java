package com.android.app.nosourcedir;

/**
 * The end of a download of DownloadHelper: apkPath is the checked apk of packageName, or null when
 * the download failed.
 */
public interface DownloadFinishListener {
    void onDownloadFinish(String packageName, String apkPath);
}
