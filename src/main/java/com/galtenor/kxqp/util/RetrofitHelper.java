/*
 * Static wrappers that send a request through the service from RetrofitUtil.INSTANCE and return
 * the string produced by executeRetrofitCall. Every GET variant ends in getUrlWithTimeout and
 * every POST variant in postUrl2. Those two methods pass on only the URL and, for POST, the body.
 */
package com.galtenor.kxqp.util;

import java.util.Map;

public class RetrofitHelper {

    public static String postUrl2(String origin, String content) {
        RetrofitUtil instance = RetrofitUtil.INSTANCE;
        return instance.executeRetrofitCall(instance.create().postUrl(origin, content));
    }

    public static String getUrl2(String origin) {
        return getUrlWithTimeout(origin, 5000, 10000);
    }

    public static String getUrlWithTimeout(String origin, int connectTimeout, int readTimeout) {
        RetrofitUtil instance = RetrofitUtil.INSTANCE;
        return instance.executeRetrofitCall(instance.create().getUrl(origin));
    }

    public static String postUrlWithTimeout(String origin, String content, int writeTimeout, int readTimeout) {
        boolean forceHttps = true;
        // The POST chain runs postUrlWithTimeout, then postUrlWithHeaders with null headers, then
        // postUrl2.
        return postUrlWithHeaders(origin, content, writeTimeout, readTimeout, null, forceHttps);
    }

    public static String postUrlWithHeaders(String origin, String content, int writeTimeout, int readTimeout, Map<String, String> headerMap, boolean forceHttps) {
        return postUrl2(origin, content);
    }
}
