package com.android.app.content.avds.view;

/**
 * 自渲染视图的回调
 */
public interface RenderViewCallback {
    void onRenderSuccess();

    /**
     * msg is a short reason, e.g. "no video view".
     */
    void onAdError(String msg);

    void onAdClick(boolean isHot);

    void onAdClose();
}
