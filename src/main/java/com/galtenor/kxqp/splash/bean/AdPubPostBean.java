package com.galtenor.kxqp.splash.bean;

import com.google.gson.JsonElement;

/**
 * The request of the ad frequency settings: the API version, the app's first start, the cloned
 * packages and the branch of the ad-free offer.
 */
public class AdPubPostBean {

    public int apiVer;
    public long firstTime;
    /**
     * Any JSON shape; it is sent as it stands.
     */
    public JsonElement multiPkgList;
    /**
     * The field name is the JSON key, underscore included.
     */
    public String del_branch;

    @Override
    public String toString() {
        return "AdPubPostBean{apiVer=" + apiVer + ", firstTime=" + firstTime + ", multiPkgList=" + multiPkgList
                + ", del_branch=" + del_branch + "}";
    }
}
