// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.listeners.ADRewardListener): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.comm.listeners;

import java.util.Map;

public interface ADRewardListener {
    void onReward(Map<String, Object> map);
}
