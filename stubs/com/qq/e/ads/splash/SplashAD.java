// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.splash.SplashAD): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.pi.IBiddingLoss;
import com.qq.e.comm.pi.LADI;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAds;

/** Loads with {@link #fetchAdOnly()}, answers the listener with a load or "no fill"; {@link #showAd} puts a plain view in the container, counts down 3 s and dismisses it. */
public class SplashAD implements IBiddingLoss, LADI {
    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private boolean loaded;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        StubAds.post(() -> {
            if (StubAds.fill()) {
                loaded = true;
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
            } else {
                listener.onNoAD(new AdError(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG));
            }
        });
    }

    public void showAd(ViewGroup container) {
        if (!loaded) {
            return;
        }
        StubAds.showIn(container, "GDT splash " + posId).setOnClickListener(v -> listener.onADClicked());
        StubAds.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
        });
        // A 3 s countdown, ticking each second, then the ad is dismissed.
        for (int i = 1; i <= 3; i++) {
            long left = (3 - i) * 1000L;
            StubAds.postDelayed(() -> listener.onADTick(left), i * 1000L);
        }
        StubAds.postDelayed(listener::onADDismissed, 3000L);
    }

    public boolean isValid() {
        return loaded;
    }

    @Override
    public int getECPM() {
        return loaded ? StubAds.ECPM : -1;
    }

    @Override
    public String getECPMLevel() {
        return "";
    }

    @Override
    public Map<String, Object> getExtraInfo() {
        return new HashMap<>();
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
    }
}
