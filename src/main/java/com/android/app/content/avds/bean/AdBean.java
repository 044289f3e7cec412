package com.android.app.content.avds.bean;

/**
 * 一次展示的广告信息，用于去广告按钮、关闭、deeplink 等事件上报
 */
public class AdBean {

    /** 广告位 */
    private int position;

    /** 广告平台 */
    private int platform;

    private String adId;

    /** 价格，非数字时上报为 0 */
    private String price;

    private String tag;

    private String uniqueId;

    /** 去广告按钮样式，2 为横幅 */
    private int btnStyle;

    /**
     * uniqueId and btnStyle start as null and 0 and are set separately.
     */
    public AdBean(int position, int platform, String adId, String price, String tag) {
        this.position = position;
        this.platform = platform;
        this.adId = adId;
        this.price = price;
        this.tag = tag;
    }

    public int getPosition() {
        return position;
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * Returns the same field as getPlatform.
     */
    public int getAdPlat() {
        return platform;
    }

    public String getAdId() {
        return adId;
    }

    public String getPrice() {
        return price;
    }

    public String getTag() {
        return tag;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getBtnStyle() {
        return btnStyle;
    }

    public void setBtnStyle(int btnStyle) {
        this.btnStyle = btnStyle;
    }

    /** 展示的去广告样式：2 为横幅，其余为按钮 */
    public int getStyle() {
        // Returns btnStyle unchanged.
        return btnStyle;
    }

    public int getAdType() {
        // Also returns btnStyle; there is no separate type field.
        return btnStyle;
    }

    @Override
    public String toString() {
        return "AdBean{position=" + position + ", platform=" + platform + ", adId='" + adId
                + "', price='" + price + "', tag='" + tag + "', uniqueId='" + uniqueId
                + "', btnStyle=" + btnStyle + '}';
    }
}
