// Stand-in for the JD ad SDK (com.jd.ad.sdk.bl.initsdk.JADPrivateController): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.bl.initsdk;

/** What the SDK may read from the device; the app overrides what it allows. */
public class JADPrivateController {
    public boolean isCanUseLocation() {
        return false;
    }

    public String getOaid() {
        return "";
    }
}
