package com.android.app.cloud.cache;

import android.content.Context;

import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.file.ZipFileUtil;
import com.android.app.cloud.folder.DownloadListener;
import com.android.app.cloud.folder.FileDownloader;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;

/** Downloads the cache package that the engine names (EngineInfo.link) in the background. */
public final class CacheDownloader {

    /** resultCode 1 with the downloaded file, -1 with null on failure. */
    public interface DownloadCallback {
        /**
         * resultCode 1 comes with the file and -1 with null; progress is never reported.
         */
        void onDownloadResult(int resultCode, File result);
    }

    private CacheDownloader() {
    }

    public static void download(Context context, DownloadCallback callback, EngineInfo engineInfo) {
        String dir = ZipFileUtil.getDownloadDir(context);
        // overwrite true always fetches again and replaces a file of the same name. The callback
        // runs on that background thread, not the main one.
        ThreadUtil.runInBackground(() -> FileDownloader.getInstance().download(engineInfo.link, dir, true,
                new DownloadListener() {
                    @Override
                    public void onDownloadEvent(int code, Object data, int status, long curLen, long totalLen) {
                        // Code 0 (progress) is dropped, so the callback is called once per
                        // download.
                        if (code == 1) {
                            callback.onDownloadResult(1, (File) data);
                        } else if (code == -1) {
                            callback.onDownloadResult(-1, null);
                        }
                    }

                    @Override
                    public void onDownloadComplete() {
                    }
                }));
    }
}
