// Stand-in for the Sigmob ad SDK (com.sigmob.windad.OnInitializationListener): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad;

public interface OnInitializationListener {
    void onInitializationSuccess();

    void onInitializationFail(String message);
}
