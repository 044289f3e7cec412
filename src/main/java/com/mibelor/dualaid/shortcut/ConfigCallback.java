package com.mibelor.dualaid.shortcut;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a (usually encrypted) body to one of the app's server URLs and hands the answer text back
 * on the main thread.
 */
public class ConfigCallback {

    /** The answer of a request: the body text, or why it failed. */
    public interface Callback {
        void onSuccess(String response);

        void onFailed(String info);
    }

    private static final ConfigCallback INSTANCE = new ConfigCallback();
    private static final MediaType TEXT = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ConfigCallback getInstance() {
        return INSTANCE;
    }

    public void postAsync(String url, String body, final Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(TEXT, body == null ? "" : body)).build();
        } catch (IllegalArgumentException e) {
            deliverFailure(callback, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text;
                try {
                    text = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    deliverFailure(callback, e.getMessage());
                    return;
                }
                if (!response.isSuccessful()) {
                    deliverFailure(callback, "HTTP " + response.code());
                    return;
                }
                if (callback != null) {
                    mainHandler.post(() -> callback.onSuccess(text));
                }
            }
        });
    }

    private void deliverFailure(final Callback callback, final String info) {
        if (callback != null) {
            mainHandler.post(() -> callback.onFailed(info));
        }
    }
}
