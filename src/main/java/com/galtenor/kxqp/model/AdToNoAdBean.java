package com.galtenor.kxqp.model;

/**
 * 广告转去广告（会员）的配置；tag 为本组配置的标识，随广告配置与营销请求上报
 */
public class AdToNoAdBean {

    /**
     * Null until it is set.
     */
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
