// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.hybrid.HybridADSetting): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.hybrid;

public class HybridADSetting {
}
