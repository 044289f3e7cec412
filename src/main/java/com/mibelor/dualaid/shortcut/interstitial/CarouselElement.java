package com.mibelor.dualaid.shortcut.interstitial;

import android.util.SparseArray;
import android.view.View;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.NativeAvd;

/**
 * 横幅轮播中的一页：该位置（page）的广告、它的视图和展示用的文字（0 标题、1 按钮、2 描述、3 广告标识）
 */
public class CarouselElement {
    /** 轮播中的位置 */
    public int page;
    /** 广告还没加载好 */
    public boolean pending = true;
    /** 临时页（引导页等非广告内容） */
    public boolean isTemp;
    public String adContent;
    /**
     * Keys 0 to 3 hold the title, button, description and ad mark. A key not set reads as null.
     */
    public final SparseArray<String> texts = new SparseArray<>();
    public View view;
    public NativeAvd nativeAd;
    /** 该页广告的平台工厂 */
    public AvdsFactory rootFactory;
    public int adPlat;
    public int realAdPlat;
    public int requestOrder;
    public boolean isNow;
    public String adId;
    /**
     * Kept apart from adPlat and realAdPlat; only its getter and setter touch it.
     */
    private int ad_source;

    public CarouselElement(int page) {
        this.page = page;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public String getAd_bid() {
        // Null, and 0 in getAd_flag_upload, while the page has no platform factory.
        return rootFactory == null ? null : rootFactory.ad_bid;
    }

    public int getAd_flag_upload() {
        return rootFactory == null ? 0 : rootFactory.ad_flag_upload;
    }

    @Override
    public String toString() {
        return "CarouselElement{page=" + page + ", adPlat=" + adPlat + ", adId=" + adId + ", pending=" + pending + "}";
    }
}
