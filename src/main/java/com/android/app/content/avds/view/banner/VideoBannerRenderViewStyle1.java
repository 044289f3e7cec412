package com.android.app.content.avds.view.banner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横幅 视频 样式1
 */
public class VideoBannerRenderViewStyle1 extends BaseVideoBannerRenderView {
    /**
     * This must equal the layout file name. It is a plain string, so a renamed file is not caught
     * at compile time.
     */
    public static final String LAYOUT = "layout_own_render_banner_video_1";

    public VideoBannerRenderViewStyle1(Context context) {
        super(context);
    }

    public VideoBannerRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBannerRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getLayout() {
        return LAYOUT;
    }
}
