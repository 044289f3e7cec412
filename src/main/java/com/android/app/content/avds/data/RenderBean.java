package com.android.app.content.avds.data;

import android.graphics.Bitmap;

/**
 * 自渲染广告的素材：类型（1 横图，2 竖图，3 横视频，4 竖视频，0 无法渲染）、文字、图片和来源。
 */
public class RenderBean {
    /**
     * The default 0 means the ad counts as not renderable until a type is set.
     */
    private int type;
    private String title;
    private String description;
    /**
     * The main image that renderImg and loadBlurBg refer to.
     */
    private String imageUrl;
    private String logoUrl;
    private String adIconUrl;
    private String adSource;
    /**
     * 0 until set.
     */
    private int adSourceTextSize;
    /**
     * Bitmaps are held by reference and live as long as this bean does.
     */
    private Bitmap adLogoBitmap;
    private Bitmap adIconBitmap;
    private boolean app;
    /** 由渲染视图加载主图，并据此报告渲染结果 */
    private boolean renderImg = true;
    /** 按配置调整关闭按钮区域 */
    private boolean dealCloseView;
    /** 用主图的模糊图作背景 */
    private boolean loadBlurBg;
    /** 平台的原始素材 */
    private Object originData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public int getAdSourceTextSize() {
        return adSourceTextSize;
    }

    public void setAdSourceTextSize(int adSourceTextSize) {
        this.adSourceTextSize = adSourceTextSize;
    }

    public Bitmap getAdLogoBitmap() {
        return adLogoBitmap;
    }

    public void setAdLogoBitmap(Bitmap adLogoBitmap) {
        this.adLogoBitmap = adLogoBitmap;
    }

    public Bitmap getAdIconBitmap() {
        return adIconBitmap;
    }

    public void setAdIconBitmap(Bitmap adIconBitmap) {
        this.adIconBitmap = adIconBitmap;
    }

    public boolean isApp() {
        return app;
    }

    public void setApp(boolean app) {
        this.app = app;
    }

    public boolean isRenderImg() {
        return renderImg;
    }

    public void setRenderImg(boolean renderImg) {
        this.renderImg = renderImg;
    }

    public boolean isDealCloseView() {
        return dealCloseView;
    }

    public void setDealCloseView(boolean dealCloseView) {
        this.dealCloseView = dealCloseView;
    }

    public boolean isLoadBlurBg() {
        return loadBlurBg;
    }

    public void setLoadBlurBg(boolean loadBlurBg) {
        this.loadBlurBg = loadBlurBg;
    }

    public Object getOriginData() {
        return originData;
    }

    public void setOriginData(Object originData) {
        this.originData = originData;
    }

    @Override
    public String toString() {
        // Only type, title, imageUrl and app are printed, so logs leave out the description, the
        // other URLs and the bitmaps.
        return "RenderBean{type=" + type + ", title='" + title + "', imageUrl='" + imageUrl + "', app=" + app + '}';
    }
}
