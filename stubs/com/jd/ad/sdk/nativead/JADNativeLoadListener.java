// Stand-in for the JD ad SDK (com.jd.ad.sdk.nativead.JADNativeLoadListener): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.nativead;

public interface JADNativeLoadListener {
    void onLoadSuccess();

    void onLoadFailure(int code, String error);
}
