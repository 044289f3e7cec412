// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.ad.HotSplashAd): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.heytap.msp.mobad.api.listener.IHotSplashListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

import stub.ads.StubAds;

/** Loads when made (ready, or "no fill"); {@link #showAd} shows a plain full-screen view for 3 s, then dismisses it. */
public class HotSplashAd implements IBidding {
    private final String posId;
    private final IHotSplashListener listener;
    private boolean ready;

    public HotSplashAd(Context context, String posId, IHotSplashListener listener, SplashAdParams params) {
        this.posId = posId;
        this.listener = listener;
        StubAds.post(() -> {
            if (StubAds.fill()) {
                ready = true;
                listener.onAdReady();
            } else {
                listener.onAdFailed(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG);
            }
        });
    }

    public void showAd(Activity activity) {
        if (!ready) {
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(StubAds.adView(activity, "OPPO splash " + posId));
        dialog.show();
        listener.onAdShow("");
        StubAds.postDelayed(() -> {
            dialog.dismiss();
            listener.onAdDismissed();
        }, 3000L);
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
