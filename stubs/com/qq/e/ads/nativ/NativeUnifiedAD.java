// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeUnifiedAD): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.pi.IBiddingLoss;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.ads.StubAds;

/** {@link #loadData(int)} answers with picture ads (the picture is StubAds.PICTURE, a data address) or "no fill"; clicks on bound views report a click. */
public class NativeUnifiedAD implements IBiddingLoss {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Nothing is fetched, unlike the SDK's server request. StubAds.fill() alone decides, and a
     * count below one still gives one ad.
     */
    public void loadData(int count) {
        StubAds.post(() -> {
            if (StubAds.fill()) {
                List<NativeUnifiedADData> list = new ArrayList<>();
                for (int i = 0; i < Math.max(1, count); i++) {
                    list.add(new Data(posId, i));
                }
                listener.onADLoaded(list);
            } else {
                listener.onNoAD(new AdError(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG));
            }
        });
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
    }

    private static final class Data implements NativeUnifiedADData {
        private final String posId;
        private final int index;
        private NativeADEventListener eventListener;
        private boolean exposed;

        Data(String posId, int index) {
            this.posId = posId;
            this.index = index;
        }

        @Override
        public String getTitle() {
            return "GDT ad " + posId + "#" + index;
        }

        @Override
        public String getDesc() {
            return "stand-in native ad";
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public String getImgUrl() {
            return StubAds.PICTURE;
        }

        @Override
        public List<String> getImgList() {
            return Collections.emptyList();
        }

        @Override
        public int getAdPatternType() {
            return 1;
        }

        @Override
        public boolean isAppAd() {
            return false;
        }

        @Override
        public int getAppStatus() {
            return 0;
        }

        @Override
        public int getProgress() {
            return 0;
        }

        @Override
        public int getAppScore() {
            return 0;
        }

        @Override
        public double getAppPrice() {
            return 0;
        }

        @Override
        public long getDownloadCount() {
            return 0;
        }

        @Override
        public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
            return null;
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews) {
            if (clickViews != null) {
                for (View v : clickViews) {
                    v.setOnClickListener(view -> {
                        if (eventListener != null) {
                            eventListener.onADClicked();
                        }
                    });
                }
            }
            // Exposure fires once per ad after binding, whether or not the container is ever on
            // screen. The SDK reports it only when the ad is seen.
            StubAds.post(() -> {
                if (!exposed && eventListener != null) {
                    exposed = true;
                    eventListener.onADExposed();
                }
            });
        }

        @Override
        public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        }

        @Override
        public void setNativeAdEventListener(NativeADEventListener listener) {
            this.eventListener = listener;
        }

        @Override
        public void resume() {
        }

        @Override
        public void destroy() {
            eventListener = null;
        }

        @Override
        public int getECPM() {
            return StubAds.ECPM;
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
}
