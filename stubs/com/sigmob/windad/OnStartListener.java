// Stand-in for the Sigmob ad SDK (com.sigmob.windad.OnStartListener): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad;

public interface OnStartListener {
    void onStartSuccess();

    void onStartFail(String message);
}
