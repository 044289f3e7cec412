// Stand-in for the TelroNo ad SDK (com.telrono.advlib.api.AiClkAdManager): the vendor's SDK is not to be had; only the members this app calls.
package com.telrono.advlib.api;

import com.telrono.advlib.core.QMConfig;

import stub.ads.StubAds;

/** Keeps the config; {@link #loadAd} answers one ad or "no fill" later on the main thread. */
public class AiClkAdManager {
    private static final AiClkAdManager INSTANCE = new AiClkAdManager();
    private QMConfig config;
    private boolean twistSwitch;
    private boolean personalRecommend = true;

    public static AiClkAdManager getInstance() {
        return INSTANCE;
    }

    public static String getSdkVersion() {
        return "stub-1.0";
    }

    public void init(QMConfig config) {
        this.config = config;
        if (config.getSdkInitListener() != null) {
            StubAds.post(() -> config.getSdkInitListener().onSdkInitCompleted());
        }
    }

    public void setTwistSwitch(boolean on) {
        twistSwitch = on;
    }

    public void setPersonalRecommend(boolean on) {
        personalRecommend = on;
    }

    public void loadAd(AdRequestParam param) {
        StubAds.post(() -> {
            if (StubAds.fill()) {
                param.getListener().onADLoaded(new IMultiAdObject(param.getAdslotId()));
            } else {
                param.getListener().onAdFailed(StubAds.NO_FILL_MSG);
            }
        });
    }
}
