// Stand-in for the TelroNo ad SDK (com.telrono.advlib.api.AdRequestParam): the vendor's SDK is not to be had; only the members this app calls.
package com.telrono.advlib.api;

/** One ad request: the slot, the kind of ad and who hears the answer. */
public class AdRequestParam {
    public static final int ADTYPE_FEED = 1;
    public static final int ADTYPE_INTERACTION = 2;
    public static final int ADTYPE_SPLASH = 4;

    private final String adslotId;
    private final int adType;
    private final ADLoadListener listener;

    public AdRequestParam(String adslotId, int adType, ADLoadListener listener) {
        this.adslotId = adslotId;
        this.adType = adType;
        this.listener = listener;
    }

    public String getAdslotId() {
        return adslotId;
    }

    public int getAdType() {
        return adType;
    }

    public ADLoadListener getListener() {
        return listener;
    }
}
