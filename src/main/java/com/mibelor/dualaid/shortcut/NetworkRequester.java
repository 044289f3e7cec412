/*
 * Sends HTTP GET and POST requests through RetrofitUtil. postSync blocks the calling thread until
 * executeRetrofitCall returns its text. postAsync and getAsync enqueue the call and report through
 * Callback. The instance is a lazily created singleton; postSync is static and needs no instance.
 */
package com.mibelor.dualaid.shortcut;

import com.galtenor.kxqp.util.RetrofitUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class NetworkRequester {

    private static NetworkRequester sInstance;

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static NetworkRequester getInstance() {
        if (sInstance == null) {
            synchronized (NetworkRequester.class) {
                if (sInstance == null) {
                    sInstance = new NetworkRequester();
                }
            }
        }

        return sInstance;
    }

    private NetworkRequester() {
    }

    public static String postSync(String url, String data) {
        Call<ResponseBody> call = RetrofitUtil.INSTANCE
                .create()
                .postUrl(url, data);
        return RetrofitUtil.INSTANCE.executeRetrofitCall(call);
    }

    public void postAsync(String url, String data, Callback callback) {
        Call<ResponseBody> call = RetrofitUtil.INSTANCE
                .create()
                .postUrl(url, data);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, callback);
    }

    public void getAsync(String url, Callback callback) {
        Call<ResponseBody> call = RetrofitUtil.INSTANCE
                .create()
                .getUrl(url);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, callback);
    }

    public interface Callback {
        void onSuccess(String response);
        void onFailed(String error);
    }
}
