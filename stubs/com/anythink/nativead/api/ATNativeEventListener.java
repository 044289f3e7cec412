// Stand-in for the TopOn ad SDK (com.anythink.nativead.api.ATNativeEventListener): the vendor's SDK is not to be had; only the members this app calls.
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeEventListener {
    void onAdImpressed(ATAdInfo adInfo);

    void onAdClicked(ATAdInfo adInfo);
}
