package com.android.app.cloud.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the cloud module's Retrofit services over a base URL with the given timeouts (ms). The
 * interceptors that the host adds go into every client built afterwards. Answers of enqueued
 * calls arrive on the main thread, as Retrofit delivers them on Android.
 */
public class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();
    /**
     * Copy-on-write lets a client being built iterate the list while interceptors are added.
     * Services built earlier keep the interceptors they were built with.
     */
    private static final List<Interceptor> INTERCEPTORS = new CopyOnWriteArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Executor MAIN_EXECUTOR = MAIN::post;

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public static void addInterceptor(Interceptor interceptor) {
        // Null and an interceptor already added are ignored, so each one runs once per call.
        if (interceptor != null && !INTERCEPTORS.contains(interceptor)) {
            INTERCEPTORS.add(interceptor);
        }
    }

    private static Retrofit retrofit(long connectMs, long readMs, String baseUrl) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(connectMs, TimeUnit.MILLISECONDS)
                .readTimeout(readMs, TimeUnit.MILLISECONDS)
                .writeTimeout(readMs, TimeUnit.MILLISECONDS);
        // Interceptors are added in the order they were registered, and OkHttp runs them in that
        // order.
        for (Interceptor interceptor : INTERCEPTORS) {
            client.addInterceptor(interceptor);
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_EXECUTOR)
                .build();
    }

    public CloudService createCloudService(Context context, int connectMs, int readMs, String baseUrl) {
        return retrofit(connectMs, readMs, baseUrl).create(CloudService.class);
    }

    public CloudUserService createService(Context context, long connectMs, long readMs, String baseUrl) {
        return retrofit(connectMs, readMs, baseUrl).create(CloudUserService.class);
    }

    public CloudUserService createService(String baseUrl) {
        // Connect, read and write each get 30 seconds.
        return retrofit(30000L, 30000L, baseUrl).create(CloudUserService.class);
    }

    /**
     * This is the same as createService, and it builds a new Retrofit and client on every call.
     */
    public CloudUserService getService(Context context, long connectMs, long readMs, String baseUrl) {
        return createService(context, connectMs, readMs, baseUrl);
    }
}
