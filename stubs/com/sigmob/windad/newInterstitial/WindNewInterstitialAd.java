// Stand-in for the Sigmob ad SDK (com.sigmob.windad.newInterstitial.WindNewInterstitialAd): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad.newInterstitial;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;

import stub.ads.StubAds;

/** {@link #loadAd} answers loaded or "no fill"; {@link #show} opens a dialog with a plain view, closed by a tap or back. */
public class WindNewInterstitialAd {
    private final WindAdRequest request;
    private WindNewInterstitialAdListener listener;
    private boolean ready;

    public WindNewInterstitialAd(WindAdRequest request) {
        this.request = request;
    }

    public void setWindNewInterstitialAdListener(WindNewInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String id = request.getPlacementId();
        StubAds.post(() -> {
            if (StubAds.fill()) {
                ready = true;
                listener.onInterstitialAdLoadSuccess(id);
            } else {
                listener.onInterstitialAdLoadError(new WindAdError(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG), id);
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

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        String id = request.getPlacementId();
        Dialog dialog = new Dialog(activity);
        View view = StubAds.adView(activity, "Sigmob interstitial " + id);
        view.setOnClickListener(v -> {
            listener.onInterstitialAdClicked(id);
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> listener.onInterstitialAdClosed(id));
        dialog.show();
        listener.onInterstitialAdShow(id);
    }

    public void destroy() {
        ready = false;
    }
}
