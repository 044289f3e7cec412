/*
 * HTTP callback that holds a VMFU; both onSuccess and onFailed are declared native, so their
 * handling of the response has no Java body.
 */
package com.mibelor.dualaid.util;

import com.mibelor.dualaid.account.HttpClient;

public class VMFU$VipRequestCallback implements HttpClient.HttpCallback {
    public final VMFU vipManager;

    public VMFU$VipRequestCallback(VMFU vipManager) {
        this.vipManager = vipManager;
    }

    @Override
    public native void onFailed(String err);

    @Override
    public native void onSuccess(String response);
}
