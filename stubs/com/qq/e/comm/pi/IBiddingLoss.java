// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.pi.IBiddingLoss): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.comm.pi;

import java.util.Map;

public interface IBiddingLoss {
    void sendLossNotification(Map<String, Object> map);

    void sendWinNotification(Map<String, Object> map);
}
