package com.galtenor.kxqp.splash.bean;

/**
 * 服务器下发的广告价格配置（AdNewConfigUtil.sAdPriceBean 保存最近一次的值）
 */
public class AdPriceBean {
}
