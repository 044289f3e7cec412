// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.listener.IHotSplashListener): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.listener;

public interface IHotSplashListener {
    void onAdReady();

    void onAdShow(String extra);

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(int code, String msg);
}
