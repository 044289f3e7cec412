// Stand-in for the TopOn ad SDK (com.anythink.core.api.ATAdInfo): the vendor's SDK is not to be had; only the members this app calls.
package com.anythink.core.api;

import stub.ads.StubAds;

/** The shown or loaded ad's info: its eCPM in yuan per thousand. */
public class ATAdInfo {
    public double getEcpm() {
        return StubAds.ECPM / 100.0;
    }
}
