package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One candidate of a non-standard slot: an ad platform's ad (ad_plat above 0) or an own entry
 * (plat); refresh is how long (ms) a pass-through page stays before the next, 0 for the default.
 */
public class NonStandardBean {
    /**
     * Gson leaves a missing field at its Java default, so an absent refresh reads as 0 and an
     * absent plat as null.
     */
    @SerializedName("ad_plat")
    private int adPlat;
    private NonStandardConfigBean.AdPlatBean plat;
    private long refresh;

    public int getAdPlat() {
        return adPlat;
    }

    public NonStandardConfigBean.AdPlatBean getPlat() {
        return plat;
    }

    public long getRefresh() {
        return refresh;
    }

    @Override
    public String toString() {
        return "NonStandardBean{adPlat=" + adPlat + ", plat=" + plat + ", refresh=" + refresh + '}';
    }
}
