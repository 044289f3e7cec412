// Stand-in for the Pangle (ByteDance/CSJ) ad SDK's mediation (com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager): the vendor's SDK is not to be had; only the members this app calls. The stand-in's ads hand out none (they fuse no platforms).
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationBaseManager {
    MediationAdEcpmInfo getBestEcpm();

    MediationAdEcpmInfo getShowEcpm();

    void destroy();
}
