package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON text to one of the app's servers off the main thread and hands the JSON answer
 * (null when there is none) back on the main thread.
 */
public class RequestHelper {
    private static final String TAG = "RequestHelper";
    private static Context appContext;

    /** What the caller does with the answer, on the main thread. */
    public interface Callback<T> {
        void runOnMainThread(T response);
    }

    /** Takes a request's answer text when it succeeded. */
    public interface SuccessCallback {
        void onSuccess(String response);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void post(String url, String body, Callback<JSONObject> callback) {
        // The request runs off the main thread; only the callback is handed to the main thread.
        ThreadUtil.runOnBackground(() -> {
            JSONObject response = postSync(url, body);
            // With a null callback the request is still sent, and its answer is dropped.
            if (callback != null) {
                // response is null after any failure, so callbacks must check it.
                ThreadUtil.runOnUiThread(() -> callback.runOnMainThread(response));
            }
        });
    }

    private static JSONObject postSync(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Allows up to 10 s to connect and up to 10 s for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                // A null body throws here and, like every exception below, ends as a null answer.
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any code other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    text.write(buf, 0, n);
                }
            }
            // An answer that is not a JSON object throws, and also gives null.
            return new JSONObject(text.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "post " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                // The connection is released on every path.
                conn.disconnect();
            }
        }
    }
}
