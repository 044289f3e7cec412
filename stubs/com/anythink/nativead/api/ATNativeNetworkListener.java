// Stand-in for the TopOn ad SDK (com.anythink.nativead.api.ATNativeNetworkListener): the vendor's SDK is not to be had; only the members this app calls.
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
