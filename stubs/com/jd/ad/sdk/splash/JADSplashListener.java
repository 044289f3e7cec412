// Stand-in for the JD ad SDK (com.jd.ad.sdk.splash.JADSplashListener): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.splash;

import android.view.View;

public interface JADSplashListener {
    void onLoadSuccess();

    void onLoadFailure(int code, String error);

    void onRenderSuccess(View view);

    void onRenderFailure(int code, String error);

    void onExposure();

    void onClick();

    void onClose();
}
