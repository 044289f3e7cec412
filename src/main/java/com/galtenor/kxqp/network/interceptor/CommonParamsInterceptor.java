package com.galtenor.kxqp.network.interceptor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the parameters that every request to the app's servers carries: the app's package and its
 * version code.
 */
public class CommonParamsInterceptor implements Interceptor {

    private final String packageName;
    private final long versionCode;

    public CommonParamsInterceptor(Context context) {
        this.packageName = context.getPackageName();
        // Stays 0 if the package lookup fails.
        long code = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // The int versionCode is deprecated from API 28 but still readable; it widens to long
            // here.
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always there.
        }
        this.versionCode = code;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // These are appended, not replaced: a URL that already has pkg or vc gets a second copy.
        HttpUrl url = request.url().newBuilder()
                .addQueryParameter("pkg", packageName)
                .addQueryParameter("vc", String.valueOf(versionCode))
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
