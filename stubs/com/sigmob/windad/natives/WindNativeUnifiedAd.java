// Stand-in for the Sigmob ad SDK (com.sigmob.windad.natives.WindNativeUnifiedAd): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad.natives;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;

import stub.ads.StubAds;

/** {@link #loadAd} answers one ad or "no fill". */
public class WindNativeUnifiedAd {
    private final WindAdRequest request;

    public WindNativeUnifiedAd(WindAdRequest request) {
        this.request = request;
    }

    public void loadAd(WindNativeAdLoadListener listener) {
        String id = request.getPlacementId();
        StubAds.post(() -> {
            if (StubAds.fill()) {
                listener.onAdLoaded(new WindNativeAdData(id));
            } else {
                listener.onAdError(new WindAdError(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MSG), id);
            }
        });
    }
}
