// Stand-in for the Pangle (ByteDance/CSJ) ad SDK (com.bytedance.sdk.openadsdk.TTAdConstant): the vendor's SDK is not to be had; only the members this app calls.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public enum RitScenes {
        CUSTOMIZE_SCENES,
        GAME_GIFT_BONUS
    }
}
