// Stand-in for the Sigmob ad SDK (com.sigmob.windad.natives.WindNativeAdData): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad.natives;

import android.content.Context;
import android.view.View;

import stub.ads.StubAds;

/** A loaded native ad: its rendered view is a plain view, exposed once it is on screen. */
public class WindNativeAdData {
    private final String placementId;
    private NativeADEventListener listener;

    WindNativeAdData(String placementId) {
        this.placementId = placementId;
    }

    /** The eCPM in cents, as a string. */
    public String getEcpm() {
        return String.valueOf(StubAds.ECPM);
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public View getExpressView(Context context) {
        View view = StubAds.adView(context, "Sigmob native " + placementId);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onADClicked();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onADExposed();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    public void destroy() {
        listener = null;
    }
}
