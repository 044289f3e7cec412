package com.android.app.content.avds.view.interstitial.video;

import android.content.Context;
import android.util.AttributeSet;


/**
 * 插屏 横版视频 样式1
 */
public class LVInterstitialRenderViewStyle1 extends BaseVideoInterstitialRenderView {
    public static final String LAYOUT = "layout_own_render_interstitial_land_video_1";

    public LVInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public LVInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LVInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getLayoutName() {
        return LAYOUT;
    }
}
