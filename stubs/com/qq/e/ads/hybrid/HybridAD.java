// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.hybrid.HybridAD): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.hybrid;

import android.content.Context;

import stub.ads.StubAds;

/** {@link #loadUrl(String)} reports the page shown and loaded. */
public class HybridAD {
    private final HybridADListener listener;

    public HybridAD(Context context, HybridADSetting setting, HybridADListener listener) {
        this.listener = listener;
    }

    /**
     * The url is ignored and no page opens, unlike the SDK, which loads it.
     */
    public void loadUrl(String url) {
        StubAds.post(() -> {
            listener.onPageShow();
            listener.onLoadFinished();
        });
    }
}
