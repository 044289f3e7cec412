// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.pi.LADI): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.comm.pi;

import java.util.Map;

public interface LADI {
    int getECPM();

    String getECPMLevel();

    Map<String, Object> getExtraInfo();
}
