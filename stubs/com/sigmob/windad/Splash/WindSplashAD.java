// Stand-in for the Sigmob ad SDK (com.sigmob.windad.Splash.WindSplashAD): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad.Splash;

import android.view.View;
import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;

import stub.ads.StubAds;

/** {@link #loadAd} answers loaded or "no fill"; {@link #show} puts a plain view in the container, closed after 3 s or on a tap. */
public class WindSplashAD {
    private final WindAdRequest request;
    private final WindSplashADListener listener;
    private boolean ready;

    public WindSplashAD(WindAdRequest request, WindSplashADListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void loadAd() {
        String id = request.getPlacementId();
        StubAds.post(() -> {
            if (StubAds.fill()) {
                ready = true;
                listener.onSplashAdLoadSuccess(id);
            } else {
                listener.onSplashAdLoadFail(new WindAdError(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG), id);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** The eCPM in cents, as a string; empty before a load. */
    public String getEcpm() {
        return ready ? String.valueOf(StubAds.ECPM) : "";
    }

    public void show(ViewGroup container) {
        if (!ready) {
            return;
        }
        ready = false;
        String id = request.getPlacementId();
        View view = StubAds.showIn(container, "Sigmob splash " + id);
        boolean[] closed = {false};
        Runnable close = () -> {
            if (!closed[0]) {
                closed[0] = true;
                container.removeView(view);
                listener.onSplashAdClose(id);
            }
        };
        view.setOnClickListener(v -> {
            listener.onSplashAdClick(id);
            close.run();
        });
        listener.onSplashAdShow(id);
        StubAds.postDelayed(close, 3000L);
    }

    public void destroy() {
        ready = false;
    }
}
