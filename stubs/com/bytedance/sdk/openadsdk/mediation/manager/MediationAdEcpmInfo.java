// Stand-in for the Pangle (ByteDance/CSJ) ad SDK's mediation (com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo): the vendor's SDK is not to be had; only the members this app calls.
package com.bytedance.sdk.openadsdk.mediation.manager;

/** One fused platform's bid: its network name, slot, eCPM (in cents, as text) and request id. */
public class MediationAdEcpmInfo {
    private final String sdkName;
    private final String slotId;
    private final String ecpm;
    private final String requestId;

    public MediationAdEcpmInfo(String sdkName, String slotId, String ecpm, String requestId) {
        this.sdkName = sdkName;
        this.slotId = slotId;
        this.ecpm = ecpm;
        this.requestId = requestId;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getRequestId() {
        return requestId;
    }
}
