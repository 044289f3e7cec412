// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.interstitial2.UnifiedInterstitialAD): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.listeners.ADRewardListener;
import com.qq.e.comm.pi.IBiddingLoss;
import com.qq.e.comm.pi.LADI;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAds;

/** Loads with {@link #loadAD()}; {@link #show(Activity)} opens a dialog holding a plain view, closed by a tap. */
public class UnifiedInterstitialAD implements IBiddingLoss, LADI {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public void setRewardListener(ADRewardListener rewardListener) {
    }

    /**
     * No ad is fetched, unlike the SDK, which requests one from its server. StubAds.fill() alone
     * decides between receive-and-render and no fill.
     */
    public void loadAD() {
        StubAds.post(() -> {
            if (StubAds.fill()) {
                loaded = true;
                listener.onADReceive();
                listener.onRenderSuccess();
            } else {
                listener.onNoAD(new AdError(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG));
            }
        });
    }

    public void show(Activity host) {
        if (!loaded) {
            return;
        }
        dialog = new Dialog(host);
        dialog.setContentView(StubAds.adView(host, "GDT interstitial " + posId));
        dialog.setOnDismissListener(d -> listener.onADClosed());
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        dialog = null;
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
