package com.android.app.content.avds.view.interstitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;


/**
 * 插屏 横版位图 样式2
 */
public class LBInterstitialRenderViewStyle2 extends BaseBitmapInterstitialRenderView {
    /**
     * This must match the layout file name exactly. Nothing checks the string at compile time, so
     * keep the two in step.
     */
    public static final String LAYOUT = "layout_own_render_interstitial_land_bitmap_2";

    public LBInterstitialRenderViewStyle2(Context context) {
        super(context);
    }

    public LBInterstitialRenderViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBInterstitialRenderViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getLayoutName() {
        return LAYOUT;
    }
}
