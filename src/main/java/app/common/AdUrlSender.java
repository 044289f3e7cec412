package app.common;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls an ad's tracking URLs (impression, click, download and bidding notices) with a GET each,
 * off the caller's thread; a failed call is tried again up to the given number of times.
 */
public class AdUrlSender {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * A single thread, so the calls go out one at a time, in the order they were asked for.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void send(JSONArray urls) {
        send(urls, null, 0);
    }

    public static void send(JSONArray urls, Context context, int retries) {
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.length(); i++) {
            send(urls.optString(i), context, retries);
        }
    }

    public static void send(String url, Context context, int retries) {
        // Only http and https URLs are called; empty URLs and other schemes are skipped without a
        // log line.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        EXECUTOR.execute(() -> {
            // retries counts the extra tries, so retries 1 means at most 2 calls.
            for (int attempt = 0; attempt <= retries; attempt++) {
                // try-with-resources closes each response, including the ones that failed.
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful()) {
                        // A 2xx status ends the loop; any other status tries again while tries are
                        // left.
                        return;
                    }
                } catch (Exception e) {
                    AdLogger.e("AdUrlSender", "send failed: " + e.getMessage());
                }
            }
        });
    }
}
