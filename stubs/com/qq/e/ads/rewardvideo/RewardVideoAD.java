// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.rewardvideo.RewardVideoAD): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.qq.e.comm.pi.IBiddingLoss;
import com.qq.e.comm.pi.LADI;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAds;

/** Loads with {@link #loadAD()}; {@link #showAD(Activity)} shows a plain view, the video "completes" and rewards at once, a tap closes it. */
public class RewardVideoAD implements IBiddingLoss, LADI {
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StubAds.post(() -> {
            if (StubAds.fill()) {
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            } else {
                listener.onError(new AdError(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG));
            }
        });
    }

    public void showAD(Activity activity) {
        if (!loaded) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(StubAds.adView(activity, "GDT reward " + posId));
        dialog.setOnDismissListener(d -> listener.onADClose());
        dialog.show();
        listener.onADShow();
        listener.onADExpose();
        listener.onVideoComplete();
        listener.onReward(new HashMap<>());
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
