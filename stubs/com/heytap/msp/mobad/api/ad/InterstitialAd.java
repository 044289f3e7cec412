// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.ad.InterstitialAd): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

import stub.ads.StubAds;

/** {@link #loadAd()} answers ready or "no fill"; {@link #showAd()} opens a dialog with a plain view, closed by a tap or back. */
public class InterstitialAd implements IBidding {
    private final Activity activity;
    private final String posId;
    private IInterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StubAds.post(() -> {
            if (StubAds.fill()) {
                ready = true;
                listener.onAdReady();
            } else {
                listener.onAdFailed(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG);
            }
        });
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        android.view.View view = StubAds.adView(activity, "OPPO interstitial " + posId);
        view.setOnClickListener(v -> {
            listener.onAdClick();
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> listener.onAdClose());
        dialog.show();
        listener.onAdShow();
    }

    public int getECPM() {
        return ready ? StubAds.ECPM : 0;
    }

    public void destroyAd() {
        ready = false;
    }

    @Override
    public void setBidECPM(int ecpm) {
    }

    @Override
    public void notifyRankWin(int price) {
    }

    @Override
    public void notifyRankLoss(int reason, String winner, int winPrice) {
    }
}
