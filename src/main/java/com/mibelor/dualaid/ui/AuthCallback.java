/*
 * HTTP callback bound to a fragment and a Context. Both outcome handlers are native, so how they
 * use the response or error text is not expressed in Java.
 */
package com.mibelor.dualaid.ui;

import android.content.Context;

import com.mibelor.dualaid.account.HttpClient;

public class AuthCallback implements HttpClient.HttpCallback {

    public final MainFragment fragment;
    public final Context context;

    public AuthCallback(MainFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public native void onSuccess(String data);

    @Override
    public native void onFailed(String error);
}
