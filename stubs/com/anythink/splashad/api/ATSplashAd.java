// Stand-in for the TopOn ad SDK (com.anythink.splashad.api.ATSplashAd): the vendor's SDK is not to be had; only the members this app calls.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import stub.ads.StubAds;

/** {@link #loadAd} answers loaded or "no fill"; {@link #show} puts a plain view in the container, dismissed after 3 s or on a tap. */
public class ATSplashAd {
    private final String placementId;
    private final ATSplashAdListener listener;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        StubAds.post(() -> {
            if (StubAds.fill()) {
                ready = true;
                // isTimeout is always false in this stub; TopOn passes true when the ad loaded
                // only after the load timeout.
                listener.onAdLoaded(false);
            } else {
                listener.onNoAdError(new AdError(String.valueOf(StubAds.NO_FILL_CODE), StubAds.NO_FILL_MSG));
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public ATAdInfo getReadyAdInfo() {
        return ready ? new ATAdInfo() : null;
    }

    public void show(Activity activity, ViewGroup container) {
        if (!ready) {
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo();
        View view = StubAds.showIn(container, "TopOn splash " + placementId);
        boolean[] closed = {false};
        Runnable dismiss = () -> {
            if (!closed[0]) {
                closed[0] = true;
                container.removeView(view);
                listener.onAdDismiss(info);
            }
        };
        view.setOnClickListener(v -> {
            listener.onAdClick(info);
            dismiss.run();
        });
        listener.onAdShow(info);
        StubAds.postDelayed(dismiss, 3000L);
    }

    public void onDestory() {
        ready = false;
    }
}
