// Stand-in for the Sigmob ad SDK (com.sigmob.windad.natives.NativeADEventListener): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad.natives;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();
}
