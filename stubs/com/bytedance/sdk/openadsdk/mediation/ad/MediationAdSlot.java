// Stand-in for the Pangle (ByteDance/CSJ) ad SDK's mediation (com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot): the vendor's SDK is not to be had; only the members this app calls. The options are accepted and dropped.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {

    private MediationAdSlot() {
    }

    public static class Builder {
        public Builder setExtraObject(String key, Object value) {
            return this;
        }

        public Builder setMuted(boolean muted) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
