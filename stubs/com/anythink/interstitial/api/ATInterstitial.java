// Stand-in for the TopOn ad SDK (com.anythink.interstitial.api.ATInterstitial): the vendor's SDK is not to be had; only the members this app calls.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import stub.ads.StubAds;

/** {@link #load} answers loaded or "no fill"; {@link #show} opens a dialog with a plain view, closed by a tap or back. */
public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        StubAds.post(() -> {
            if (StubAds.fill()) {
                ready = true;
                listener.onInterstitialAdLoaded();
            } else {
                listener.onInterstitialAdLoadFail(new AdError(String.valueOf(StubAds.NO_FILL_CODE), StubAds.NO_FILL_MSG));
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public ATAdInfo getReadyAdInfo() {
        return ready ? new ATAdInfo() : null;
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo();
        Dialog dialog = new Dialog(activity);
        View view = StubAds.adView(activity, "TopOn interstitial " + placementId);
        view.setOnClickListener(v -> {
            listener.onInterstitialAdClicked(info);
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> listener.onInterstitialAdClose(info));
        dialog.show();
        listener.onInterstitialAdShow(info);
    }
}
