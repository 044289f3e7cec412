// Stand-in for the JD ad SDK (com.jd.ad.sdk.nativead.JADNative): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.JADCoupon;
import com.jd.ad.sdk.dl.model.JADExtra;
import com.jd.ad.sdk.dl.model.JADSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.ads.StubAds;

/**
 * A self-rendered ad: {@link #loadAd} answers with one picture ad (no image URL, the app shows its
 * placeholder) or "no fill"; {@link #registerNativeView} exposes it and reports clicks and closes of
 * the views it is given; a splash one counts down 5 s and closes.
 */
public class JADNative {
    private final JADSlot slot;
    private final List<JADMaterialData> dataList = new ArrayList<>();
    private final JADVideoReporter videoReporter = new JADVideoReporter();

    public JADNative(JADSlot slot) {
        this.slot = slot;
    }

    public void loadAd(JADNativeLoadListener listener) {
        StubAds.post(() -> {
            if (!StubAds.fill()) {
                listener.onLoadFailure(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG);
                return;
            }
            dataList.clear();
            dataList.add(new Data("JD ad " + slot.getSlotID()));
            listener.onLoadSuccess();
        });
    }

    public List<JADMaterialData> getDataList() {
        return dataList;
    }

    public JADExtra getJADExtra() {
        return new JADExtra(dataList.isEmpty() ? 0 : StubAds.ECPM);
    }

    public JADVideoReporter getJADVideoReporter() {
        return videoReporter;
    }

    public void registerNativeView(Activity activity, ViewGroup container, List<View> clickViews, List<View> closeViews,
                                   JADNativeInteractionListener listener) {
        bind(clickViews, listener::onClick);
        bind(closeViews, listener::onClose);
        StubAds.post(listener::onExposure);
    }

    public void registerNativeView(Activity activity, ViewGroup container, List<View> clickViews, List<View> closeViews,
                                   JADNativeSplashInteractionListener listener) {
        bind(clickViews, listener::onClick);
        bind(closeViews, listener::onClose);
        StubAds.post(listener::onExposure);
        for (int i = 1; i <= 5; i++) {
            int left = 5 - i;
            StubAds.postDelayed(() -> listener.onCountdown(left), i * 1000L);
        }
        StubAds.postDelayed(() -> listener.onClose(container), 5000L);
    }

    private interface ViewAction {
        void on(View view);
    }

    private static void bind(List<View> views, ViewAction action) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(action::on);
            }
        }
    }

    public void destroy() {
        dataList.clear();
    }

    private static final class Data implements JADMaterialData {
        private final String title;

        Data(String title) {
            this.title = title;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return "stand-in native ad";
        }

        @Override
        public String getResource() {
            return "JD";
        }

        @Override
        public List<String> getImageUrls() {
            return Collections.emptyList();
        }

        @Override
        public String getVideoUrl() {
            return "";
        }

        @Override
        public int getVideoResolutionWidth() {
            return 0;
        }

        @Override
        public int getVideoResolutionHeight() {
            return 0;
        }

        @Override
        public int getMediaSpecSetType() {
            return 0;
        }

        @Override
        public int getEventInteractionType() {
            return 0;
        }

        @Override
        public JADCoupon getAdCoupon() {
            return null;
        }
    }
}
