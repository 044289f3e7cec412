// Stand-in for the TelroNo ad SDK (com.telrono.advlib.api.ADEventListener): the vendor's SDK is not to be had; only the members this app calls.
package com.telrono.advlib.api;

public interface ADEventListener {
    void onADExposed();

    void onAdClick();

    void onAdClose();
}
