// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeADEventListener): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError adError);

    void onADStatusChanged();
}
