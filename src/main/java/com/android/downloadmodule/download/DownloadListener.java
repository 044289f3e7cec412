package com.android.downloadmodule.download;

/**
 * Progress of one file download: started, percent done, finished with the file's path, or failed.
 */
public interface DownloadListener {

    void onStart();

    void onProgress(int percent);

    void onSuccess(String path);

    void onFailed(String error);
}
