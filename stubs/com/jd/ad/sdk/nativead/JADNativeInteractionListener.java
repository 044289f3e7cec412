// Stand-in for the JD ad SDK (com.jd.ad.sdk.nativead.JADNativeInteractionListener): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.nativead;

import android.view.View;

public interface JADNativeInteractionListener {
    void onExposure();

    void onClick(View view);

    void onClose(View view);
}
