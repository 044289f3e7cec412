package com.android.app.cloud.folder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a file into a folder on the calling thread (callers run it in the background). */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    private static final FileDownloader INSTANCE = new FileDownloader();

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Saves each of urls, one after another, in the app's external files folder of dirType
     * (Environment.DIRECTORY_PICTURES ...), replacing a file of the same name; the listener hears
     * each one's events and onDownloadComplete once, after the last.
     */
    public void download(Context context, String dirType, DownloadListener listener, String... urls) {
        // This wrapper passes on each file's events but swallows each one's completion, so the
        // caller hears onDownloadComplete once.
        DownloadListener perFile = new DownloadListener() {
            @Override
            public void onDownloadEvent(int code, Object data, int status, long curLen, long totalLen) {
                listener.onDownloadEvent(code, data, status, curLen, totalLen);
            }

            @Override
            public void onDownloadComplete() {
                // told once, after all of them
            }
        };
        try {
            // Null when external storage is not available, in which case files go to the internal
            // files folder.
            File folder = context.getExternalFilesDir(dirType);
            for (String url : urls) {
                download(url, folder == null ? context.getFilesDir().getPath() : folder.getPath(), true, perFile);
            }
        } finally {
            listener.onDownloadComplete();
        }
    }

    /**
     * Saves url under dir with the name of the URL's last path segment. With overwrite an existing
     * file of that name is replaced, otherwise it is taken as already downloaded.
     */
    public void download(String url, String dir, boolean overwrite, DownloadListener listener) {
        File file = null;
        try {
            String name = Uri.lastSegment(url);
            File folder = new File(dir);
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IllegalStateException("cannot create " + dir);
            }
            file = new File(folder, name);
            // Without overwrite an existing file counts as finished, with its own length as
            // progress.
            if (file.exists() && !overwrite) {
                listener.onDownloadEvent(1, file, 200, file.length(), file.length());
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 30 s to connect and 30 s for each read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            // Only 200 is accepted; any other status, even another 2xx, is a failure.
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                listener.onDownloadEvent(-1, "http " + status, status, 0, 0);
                return;
            }
            // -1 when the server gives no length, so progress events then carry total -1.
            long total = connection.getContentLengthLong();
            // Data goes to a ".part" file first, so an interrupted download never has the final
            // name a later call would take as finished.
            File part = new File(folder, name + ".part");
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onDownloadEvent(0, null, status, done, total);
                }
            } finally {
                connection.disconnect();
            }
            // The old file is deleted first because File.renameTo may fail over an existing
            // target. Either failure throws and is reported as -1.
            if (file.exists() && !file.delete() || !part.renameTo(file)) {
                throw new IllegalStateException("cannot save " + file);
            }
            listener.onDownloadEvent(1, file, status, done, total);
        } catch (Exception e) {
            Log.e(TAG, "download: " + url + " failed", e);
            // Status is 0 here, since the failure may come before any response.
            listener.onDownloadEvent(-1, e.getMessage(), 0, 0, 0);
        } finally {
            // Runs once on every path: the early return, an HTTP error, success or an exception.
            listener.onDownloadComplete();
        }
    }

    /**
     * The file name that a download URL names; links of one script (videoPlay.php?...) differ
     * only in their query, so the query's number is added to theirs.
     */
    private static final class Uri {
        static String lastSegment(String url) {
            String path = url;
            int query = path.indexOf('?');
            String suffix = "";
            if (query >= 0) {
                // The hash of the query (with its '?') is added after the name, extension
                // included. For example, "videoPlay.php?a=1" becomes "videoPlay.php_" plus that
                // hash in hex.
                suffix = "_" + Integer.toHexString(path.substring(query).hashCode());
                path = path.substring(0, query);
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            // A URL ending in '/' has no name and becomes "download.tmp".
            return (TextUtils.isEmpty(name) ? "download.tmp" : name) + suffix;
        }
    }
}
