package download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an APK to a file on a background thread. The callback is told on the main thread:
 * onStart, then onProgress in percent, then onSuccess with the file's path or onFailed.
 */
public class ApkDownloader {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void download(Context context, String url, File file, DownloadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // Posted before the thread starts, so onStart always comes before any other callback.
        main.post(callback::onStart);
        new Thread(() -> {
            try {
                Request request = new Request.Builder().url(url).build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx status or an empty body fails with, e.g., "http 404", and no file
                    // is written.
                    if (!response.isSuccessful() || body == null) {
                        String reason = "http " + response.code();
                        main.post(() -> callback.onFailed(reason));
                        return;
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    // -1 when the length is not known. Then no progress is reported, only success
                    // or failure.
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                // For example, 4096 of 8192 bytes gives 50. Only changes are
                                // posted, so there are at most 101 posts.
                                int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    main.post(() -> callback.onProgress(percent));
                                }
                            }
                        }
                    }
                    String path = file.getAbsolutePath();
                    main.post(() -> callback.onSuccess(path));
                }
            } catch (Exception e) {
                // Any exception, network or file, becomes onFailed. A missing message is sent as
                // "null".
                String reason = String.valueOf(e.getMessage());
                main.post(() -> callback.onFailed(reason));
            }
        }, "ApkDownloader").start();
    }

    public interface DownloadCallback {
        void onStart();

        void onProgress(int progress);

        void onSuccess(String filePath);

        void onFailed(String reason);
    }
}
