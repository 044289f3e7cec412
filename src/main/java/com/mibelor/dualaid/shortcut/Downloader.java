package com.mibelor.dualaid.shortcut;

import android.text.TextUtils;

import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.dualaid.DownloadService;
import com.mibelor.dualaid.shortcut.interstitial.Md5Util;

import java.io.File;

/**
 * Downloads one file (the app's update apk) to a path on a worker thread and checks it against
 * its MD5; the listener hears how it ended.
 */
public class Downloader {

    /** Hears the end of the download: the file is there and matches, or why not. */
    public interface DownloadListener {
        void onSuccess();

        void onFailure(String info);
    }

    private final String url;
    private final String path;
    private final String md5;
    private final DownloadListener listener;

    public Downloader(String url, String path, String md5, DownloadListener listener) {
        this.url = url;
        this.path = path;
        this.md5 = md5;
        this.listener = listener;
    }

    /**
     * Returns at once. One of the listener's methods is later called on the background thread, not
     * the main thread, so UI work there has to be posted.
     */
    public void start() {
        ThreadUtil.runInBackground(() -> {
            File file = new File(path);
            if (!DownloadService.download(url, file)) {
                listener.onFailure("download failed: " + url);
                return;
            }
            String fileMd5 = Md5Util.getFileMd5(file);
            // A null or empty expected MD5 skips the check. The comparison ignores hex letter
            // case. When an MD5 is expected, a null file MD5 counts as a mismatch.
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(fileMd5)) {
                listener.onFailure("md5 mismatch: " + fileMd5);
                return;
            }
            listener.onSuccess();
        });
    }
}
