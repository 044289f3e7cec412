package com.android.app.content.avds.apps;

/**
 * 广告位本轮请求的标记与策略类型
 */
public class AdTagBean {

    /**
     * Both fields stay null until set; nothing here checks them.
     */
    private String adTag;

    private String strategyType;

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getStrategyType() {
        return strategyType;
    }

    public void setStrategyType(String strategyType) {
        this.strategyType = strategyType;
    }
}
