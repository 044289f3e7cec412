package com.android.app.content.avds.view.splalsh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 开屏 竖版位图：图片铺满宽度，高度按比例
 */
public class VBSplashRenderView extends BaseBitmapSplashRenderView {
    public static final String LAYOUT = "layout_own_render_splash_vertical_bitmap_1";

    public VBSplashRenderView(Context context) {
        super(context);
    }

    public VBSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VBSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void adjustImageView(Context context, Bitmap bitmap) {
        // The screen width is used rather than the view's, so the image spans the full width even
        // before layout.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        // This is integer math with the multiply done first. Example: width 1080 and a 720x1280
        // bitmap give 1080 * 1280 / 720 = 1920. bitmap.getWidth() must not be 0.
        layoutParams.height = width * bitmap.getHeight() / bitmap.getWidth();
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    @Override
    public String getLayout() {
        return LAYOUT;
    }
}
