// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.listener.IInitListener): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.listener;

public interface IInitListener {
    void onSuccess();

    void onFailed(String msg);
}
