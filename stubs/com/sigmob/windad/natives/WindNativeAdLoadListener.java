// Stand-in for the Sigmob ad SDK (com.sigmob.windad.natives.WindNativeAdLoadListener): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad.natives;

import com.sigmob.windad.WindAdError;

public interface WindNativeAdLoadListener {
    void onAdLoaded(WindNativeAdData adData);

    void onAdError(WindAdError error, String placementId);
}
