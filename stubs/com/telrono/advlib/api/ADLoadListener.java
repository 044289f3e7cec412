// Stand-in for the TelroNo ad SDK (com.telrono.advlib.api.ADLoadListener): the vendor's SDK is not to be had; only the members this app calls.
package com.telrono.advlib.api;

public interface ADLoadListener {
    void onADLoaded(IMultiAdObject adObject);

    void onAdFailed(String msg);
}
