/*
 * Sends asynchronous HTTP GET and POST requests through RetrofitUtil's shared instance and reports
 * each outcome through the single-method Callback. A success passes on the response body, and a
 * failure passes on null, so callers must treat a null argument as the error signal. The class
 * also offers a lazily created shared instance and an accessor that builds an SSL socket factory
 * through SslHelper.
 */
package com.galtenor.kxqp.util;

import com.mibelor.dualaid.account.HttpClient;
import com.mibelor.dualaid.util.LogUtil;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocketFactory;

public class AsynNetUtils {
    /**
     * Holds the shared instance. It stays null until the first getInstance call creates it.
     */
    private static AsynNetUtils mAsynNetUtils;
    public static String TAG = "AsynNetUtils";

    public interface Callback {
        void onResponse(String json);
    }

    public AsynNetUtils() {
    }

    /**
     * 获取函数，用于获取AsynNetUtils实例
     */
    public static AsynNetUtils getInstance() {
        LogUtil.log(TAG, "getInstance start");
        // Double-checked creation: the outer check avoids locking once the instance exists, and
        // the inner check stops two threads that both saw null from each creating an instance.
        if (mAsynNetUtils == null) {
            synchronized (AsynNetUtils.class) {
                if (mAsynNetUtils == null) {
                    mAsynNetUtils = new AsynNetUtils();
                }
            }
        }
        return mAsynNetUtils;
    }

    /**
     * 获取ssl工厂
     *
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    public static SSLSocketFactory getSslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        return com.mibelor.dualaid.security.SslHelper.createSocketFactory();
    }

    /**
     * get方式的网络请求
     *
     * @param url
     * @param callback
     */
    public void get(final String url, final Callback callback) {
        // The call object comes from RetrofitUtil's service and is queued, so this method returns
        // at once and the callback runs later. A null callback means the result is simply dropped.
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(RetrofitUtil.INSTANCE.create().getUrl(url), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String content) {
                if (callback != null) {
                    callback.onResponse(content);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                if (callback != null) {
                    // The error message is discarded, so null is the only failure signal the
                    // caller receives.
                    callback.onResponse(null);
                }
            }
        });
    }

    /**
     * post方式的网络请求
     *
     * @param url       请求的url
     * @param content   请求的内容
     * @param callback  回调
     */
    public void post(String url, String content, final Callback callback) {
        // Works the same way as get, but the call object carries content as the request body for
        // url.
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(RetrofitUtil.INSTANCE.create().postUrl(url, content), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String content) {
                if (callback != null) {
                    callback.onResponse(content);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
        });
    }
}
