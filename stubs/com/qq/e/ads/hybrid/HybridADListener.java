// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.hybrid.HybridADListener): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.hybrid;

import com.qq.e.comm.util.AdError;

public interface HybridADListener {
    void onError(AdError adError);

    void onPageShow();

    void onLoadFinished();

    void onClose();
}
