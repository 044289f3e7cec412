package com.mibelor.dualaid.account;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's small HTTP helper: posts a text body (JSON or an encrypted string) to one of the
 * server URLs and hands the answer back on the main thread through a callback.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** The answer of one request: the body text, or the reason it failed. */
    public interface HttpCallback {
        void onSuccess(String response);

        void onFailed(String error);
    }

    /** The same contract under the name some callers use. */
    public interface Callback extends HttpCallback {
    }

    private static volatile HttpClient instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /** Posts content as the request body. */
    public void post(String url, String content, HttpCallback callback) {
        RequestBody body = RequestBody.create(content == null ? "" : content, JSON);
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    /** Same as {@link #post}; the login screens call it under this name. */
    public void postRequest(String url, String content, HttpCallback callback) {
        post(url, content, callback);
    }

    /** Posts content, or asks with a plain GET when there is none. */
    public void request(String url, String content, HttpCallback callback) {
        if (content == null || content.isEmpty()) {
            get(url, callback);
        } else {
            post(url, content, callback);
        }
    }

    public void get(String url, HttpCallback callback) {
        enqueue(new Request.Builder().url(url).get().build(), callback);
    }

    private void enqueue(Request request, HttpCallback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "request failed: " + request.url() + " " + e);
                deliver(callback, false, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    deliver(callback, false, String.valueOf(e.getMessage()));
                    return;
                }
                if (response.isSuccessful()) {
                    deliver(callback, true, text);
                } else {
                    deliver(callback, false, "HTTP " + response.code() + " " + text);
                }
            }
        });
    }

    private void deliver(HttpCallback callback, boolean ok, String text) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (ok) {
                callback.onSuccess(text);
            } else {
                callback.onFailed(text);
            }
        });
    }
}
