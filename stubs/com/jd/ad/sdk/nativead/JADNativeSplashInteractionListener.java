// Stand-in for the JD ad SDK (com.jd.ad.sdk.nativead.JADNativeSplashInteractionListener): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.nativead;

import android.view.View;

public interface JADNativeSplashInteractionListener {
    void onExposure();

    void onClick(View view);

    void onCountdown(int seconds);

    void onClose(View view);
}
