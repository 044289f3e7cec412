/*
 * HTTP callback holding a fragment and a refresh flag chosen at construction. Both outcome
 * handlers are native and read these two fields.
 */
package com.mibelor.dualaid.ui;

import com.mibelor.dualaid.account.HttpClient;

public class ResultCallback implements HttpClient.HttpCallback {

    public final MainFragment fragment;
    public final boolean refresh;

    public ResultCallback(MainFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public native void onSuccess(String data);

    @Override
    public native void onFailed(String error);
}
