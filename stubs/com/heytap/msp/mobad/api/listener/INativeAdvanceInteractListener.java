// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceInteractListener {
    void onShow();

    void onClick();

    void onError(int code, String msg);
}
