// Stand-in for the JD ad SDK (com.jd.ad.sdk.nativead.JADNativeWidget): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.nativead;

import android.content.Context;
import android.view.View;

import stub.ads.StubAds;

public class JADNativeWidget {
    /** The "shake your phone" hint: a plain view. */
    public static View getShakeAnimationView(Context context) {
        return StubAds.adView(context, "shake");
    }
}
