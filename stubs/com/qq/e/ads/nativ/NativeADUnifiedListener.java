// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeADUnifiedListener): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> list);

    void onNoAD(AdError adError);
}
