package com.android.app.content.avds.view.interstitial.video;

import android.content.Context;
import android.util.AttributeSet;


/**
 * 插屏 竖版视频 样式1
 */
public class VVInterstitialRenderViewStyle1 extends BaseVideoInterstitialRenderView {
    public static final String LAYOUT = "layout_own_render_interstitial_vertical_video_1";

    public VVInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public VVInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VVInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getLayoutName() {
        return LAYOUT;
    }
}
