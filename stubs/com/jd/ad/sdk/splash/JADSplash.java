// Stand-in for the JD ad SDK (com.jd.ad.sdk.splash.JADSplash): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.splash;

import android.content.Context;
import android.view.View;

import com.jd.ad.sdk.dl.model.JADExtra;
import com.jd.ad.sdk.dl.model.JADSlot;

import stub.ads.StubAds;

/** {@link #loadAd} loads and renders a plain view (or answers "no fill"); once on screen it is exposed, and it closes after 5 s. */
public class JADSplash {
    private final Context context;
    private final JADSlot slot;
    private boolean loaded;

    public JADSplash(Context context, JADSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void loadAd(JADSplashListener listener) {
        StubAds.post(() -> {
            if (!StubAds.fill()) {
                listener.onLoadFailure(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG);
                return;
            }
            loaded = true;
            listener.onLoadSuccess();
            View view = StubAds.adView(context, "JD splash " + slot.getSlotID());
            view.setOnClickListener(v -> listener.onClick());
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    listener.onExposure();
                    StubAds.postDelayed(listener::onClose, 5000L);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            listener.onRenderSuccess(view);
        });
    }

    public JADExtra getJADExtra() {
        return new JADExtra(loaded ? StubAds.ECPM : 0);
    }

    public void destroy() {
    }
}
