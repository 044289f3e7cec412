// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.params.INativeAdvanceComplianceInfo): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.params;

public interface INativeAdvanceComplianceInfo {
    String getAppName();

    String getAppVersion();

    String getDeveloperName();
}
