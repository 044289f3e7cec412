// Stand-in for the JD ad SDK (com.jd.ad.sdk.feed.JADFeedListener): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.feed;

import android.view.View;

public interface JADFeedListener {
    void onLoadSuccess();

    void onLoadFailure(int code, String error);

    void onRenderSuccess(View view);

    void onRenderFailure(int code, String error);

    void onExposure();

    void onClick();

    void onClose();
}
