// Stand-in for the TopOn ad SDK (com.anythink.nativead.api.ATNative): the vendor's SDK is not to be had; only the members this app calls.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.AdError;

import stub.ads.StubAds;

/** {@link #makeAdRequest} answers loaded (then {@link #getNativeAd} hands the ad out once) or "no fill". */
public class ATNative {
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void makeAdRequest() {
        StubAds.post(() -> {
            if (StubAds.fill()) {
                nativeAd = new NativeAd(placementId);
                listener.onNativeAdLoaded();
            } else {
                listener.onNativeAdLoadFail(new AdError(String.valueOf(StubAds.NO_FILL_CODE), StubAds.NO_FILL_MSG));
            }
        });
    }

    public NativeAd getNativeAd() {
        NativeAd ad = nativeAd;
        nativeAd = null;
        return ad;
    }
}
