// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.ad.NativeAdvanceAd): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceComplianceInfo;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.INativeComplianceListener;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.ads.StubAds;

/** {@link #loadAd()} answers with one picture ad (no image files, the app shows its placeholder) or "no fill"; binding exposes it and reports clicks. */
public class NativeAdvanceAd {
    private final String posId;
    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        StubAds.post(() -> {
            if (StubAds.fill()) {
                listener.onAdSuccess(Collections.singletonList(new Data("OPPO ad " + posId)));
            } else {
                listener.onAdFailed(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG);
            }
        });
    }

    public void destroyAd() {
    }

    private static final class Data implements INativeAdvanceData {
        private final String title;
        private INativeAdvanceInteractListener interactListener;
        private boolean valid = true;

        Data(String title) {
            this.title = title;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesc() {
            return "stand-in native ad";
        }

        @Override
        public String getClickBnText() {
            return "";
        }

        @Override
        public int getCreativeType() {
            return 0;
        }

        @Override
        public String getExtra() {
            return "";
        }

        @Override
        public int getECPM() {
            return StubAds.ECPM;
        }

        @Override
        public boolean isAdValid() {
            return valid;
        }

        @Override
        public boolean canIUse(String feature) {
            return false;
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return Collections.emptyList();
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return Collections.emptyList();
        }

        @Override
        public INativeAdFile getLogoFile() {
            return null;
        }

        @Override
        public INativeAdvanceComplianceInfo getComplianceInfo() {
            return null;
        }

        @Override
        public void setInteractListener(INativeAdvanceInteractListener listener) {
            this.interactListener = listener;
        }

        @Override
        public void bindToView(Context context, NativeAdvanceContainer container, Map<String, Object> params, List<View> clickViews, List<View> downloadViews) {
            // Only the click views get a listener here and the download views are ignored, whereas
            // the SDK also handles taps on download views.
            if (clickViews != null) {
                for (View view : clickViews) {
                    view.setOnClickListener(v -> {
                        if (interactListener != null) {
                            interactListener.onClick();
                        }
                    });
                }
            }
            StubAds.post(() -> {
                if (interactListener != null) {
                    interactListener.onShow();
                }
            });
        }

        @Override
        public void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener) {
        }

        @Override
        public void bindToComplianceView(Context context, List<View> privacyViews, INativeComplianceListener privacyListener,
                                         List<View> permissionViews, INativeComplianceListener permissionListener,
                                         List<View> functionViews, INativeComplianceListener functionListener) {
        }

        @Override
        public void release() {
            valid = false;
            interactListener = null;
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
}
