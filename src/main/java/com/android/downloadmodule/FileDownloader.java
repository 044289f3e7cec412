package com.android.downloadmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into a file on a background thread and reports start, progress (percent),
 * success (the file's path) and failure on the main thread. A file that is being downloaded is not
 * started a second time.
 */
public class FileDownloader {

    public interface DownloadListener {
        void onStart();

        void onSuccess(String path);

        void onProgress(int progress);

        void onFailure(String errTips);
    }

    public interface Callback {
        void onStart();

        void onSuccess(String filePath);

        void onProgress(int progress);

        void onFailed(String filePath);
    }

    private static final Set<String> DOWNLOADING = Collections.synchronizedSet(new HashSet<>());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    private FileDownloader() {
    }

    /**
     * One client is created on first use and shared by every download, so all of them use the same
     * connection pool. The method is synchronized so that two first calls cannot each create their
     * own client.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Downloads are keyed by the target file's absolute path only. url does not take part, so any
     * URL going to the same file counts as running.
     */
    public static boolean isDownloading(String url, String dir, String fileName) {
        return DOWNLOADING.contains(new File(dir, fileName).getAbsolutePath());
    }

    /**
     * context is not used. Listener calls are forwarded one to one, and onFailure receives the
     * exception's message.
     */
    public static void download(Context context, String url, File file, DownloadListener listener) {
        start(url, file, new Callback() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(String filePath) {
                listener.onSuccess(filePath);
            }

            @Override
            public void onProgress(int progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onFailed(String error) {
                listener.onFailure(error);
            }
        });
    }

    /** notifyProgress: whether progress is reported at all. */
    public static void download(Context context, String url, File file, Callback callback, boolean notifyProgress) {
        // When notifyProgress is false, the wrapper passes everything on except onProgress, which
        // it drops.
        start(url, file, notifyProgress ? callback : new Callback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String filePath) {
                callback.onSuccess(filePath);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailed(String filePath) {
                callback.onFailed(filePath);
            }
        });
    }

    private static void start(String url, File file, Callback callback) {
        String key = file.getAbsolutePath();
        // If the same file is already downloading, the call returns at once and the callback never
        // hears anything, not even onStart.
        if (!DOWNLOADING.add(key)) {
            return;
        }
        MAIN.post(callback::onStart);
        new Thread(() -> {
            try {
                fetch(url, file, callback);
                // onSuccess gets the file's absolute path, not the URL.
                MAIN.post(() -> callback.onSuccess(key));
            } catch (IOException | RuntimeException e) {
                // String.valueOf turns an exception without a message into the text "null". A
                // RuntimeException thrown by OkHttp, for example for a malformed url, ends up here
                // too.
                MAIN.post(() -> callback.onFailed(String.valueOf(e.getMessage())));
            } finally {
                // The key is freed on the worker thread. This can happen before the posted
                // onSuccess or onFailed has run on the main thread.
                DOWNLOADING.remove(key);
            }
        }, "FileDownloader").start();
    }

    private static void fetch(String url, File file, Callback callback) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Request request = new Request.Builder().url(url).build();
        try (Response response = client().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body counts as failure, e.g. "HTTP 404". The
            // try-with-resources still closes the response.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            byte[] buf = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    // contentLength is -1 when the server does not send a length. In that case no
                    // progress is reported at all.
                    if (total > 0) {
                        // Multiply before dividing so integer division keeps precision. For
                        // example, 4096 of 8192 bytes gives 409600 / 8192 = 50.
                        int percent = (int) (done * 100 / total);
                        // Only a changed percent is posted, so at most 101 progress messages reach
                        // the main thread whatever the file size.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            MAIN.post(() -> callback.onProgress(percent));
                        }
                    }
                }
            }
        }
    }
}
