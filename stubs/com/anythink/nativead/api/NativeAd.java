// Stand-in for the TopOn ad SDK (com.anythink.nativead.api.NativeAd): the vendor's SDK is not to be had; only the members this app calls.
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

import com.anythink.core.api.ATAdInfo;

import stub.ads.StubAds;

/** A loaded native ad: its rendered view is a plain view, impressed once it is on screen. */
public class NativeAd {
    private final String placementId;
    private ATNativeEventListener listener;

    NativeAd(String placementId) {
        this.placementId = placementId;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    public ATAdInfo getAdInfo() {
        return new ATAdInfo();
    }

    public View renderAdView(Context context) {
        View view = StubAds.adView(context, "TopOn native " + placementId);
        ATAdInfo info = new ATAdInfo();
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(info);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdImpressed(info);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    public void destory() {
        listener = null;
    }
}
