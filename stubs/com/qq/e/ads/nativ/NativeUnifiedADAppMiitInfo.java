// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADAppMiitInfo {
    String getAppName();

    String getAuthorName();

    String getVersionName();

    String getPermissionsUrl();

    String getPrivacyAgreement();

    String getDescriptionUrl();
}
