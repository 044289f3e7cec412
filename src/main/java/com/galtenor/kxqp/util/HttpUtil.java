package com.galtenor.kxqp.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP post of a text body; call it off the main thread.
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    /** Posts the body to the URL and returns the answer's text, or null when the request failed. */
    public static String post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            // A malformed or non-HTTP URL throws here and, like any exception below, ends in null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each wait is capped at 15 s, for connecting and for each read, so a dead server
            // fails instead of blocking the thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // A null body is sent as an empty one.
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any code other than 200 counts as a failure and gives null.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "post: " + url + " answered " + code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "post: " + url + " failed: " + e);
            return null;
        } finally {
            // The connection is released on every path, whether the request succeeded or not.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
