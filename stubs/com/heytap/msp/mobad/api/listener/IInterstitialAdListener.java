// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.listener.IInterstitialAdListener): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);
}
