package com.android.app.content.util;

import android.content.Context;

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
 * Plain HTTP calls of the ad code: tracking and loss-notice URLs that the ad configuration hands
 * out. The answer (or the failure) comes back through the callback on OkHttp's thread.
 */
public class AdNetClient {

    private static volatile AdNetClient instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public interface AdNetCallback {
        void onSuccess(String response);

        void onFailed(String msg);
    }

    public static AdNetClient getInstance() {
        if (instance == null) {
            synchronized (AdNetClient.class) {
                if (instance == null) {
                    instance = new AdNetClient();
                }
            }
        }
        return instance;
    }

    public void requestGet(Context context, String url, AdNetCallback callback) {
        enqueue(new Request.Builder().url(url).get(), callback);
    }

    public void requestPost(String url, String body, AdNetCallback callback) {
        RequestBody requestBody = RequestBody.create(body, MediaType.parse("application/json; charset=utf-8"));
        enqueue(new Request.Builder().url(url).post(requestBody), callback);
    }

    /**
     * Reports a tracking URL (a GET).
     */
    public void report(Context context, String url, AdNetCallback callback) {
        requestGet(context, url, callback);
    }

    private void enqueue(Request.Builder builder, AdNetCallback callback) {
        Request request;
        try {
            request = builder.build();
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailed(e.getMessage());
            }
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailed(e.getMessage());
                    }
                    return;
                }
                if (callback != null) {
                    if (response.isSuccessful()) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailed(response.code() + " " + body);
                    }
                }
                response.close();
            }
        });
    }
}
