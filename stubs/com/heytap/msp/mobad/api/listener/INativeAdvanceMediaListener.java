// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceMediaListener {
    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(int code, String msg);
}
