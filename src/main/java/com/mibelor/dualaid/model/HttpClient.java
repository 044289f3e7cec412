package com.mibelor.dualaid.model;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET requests whose answer (the body text, or why it failed) comes back on the caller's
 * callback, on OkHttp's thread.
 */
public class HttpClient {

    public interface HttpCallback {
        void onFailed(String msg);

        void onSuccess(String msg);
    }

    private static volatile HttpClient instance;
    private final OkHttpClient client = new OkHttpClient();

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

    public void get(String url, HttpCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            callback.onFailed("bad url: " + url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    String body = r.body() != null ? r.body().string() : "";
                    if (r.isSuccessful()) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailed(r.code() + " " + body);
                    }
                } catch (IOException e) {
                    callback.onFailed(e.getMessage());
                }
            }
        });
    }
}
