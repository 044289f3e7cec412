/*
 * Splash renderer that picks one of seven layout variants at random each time its layout is
 * requested. Variants 0–2 use the three layout names. Variants 3–6 reuse the first layout with a
 * fixed background color, which initViewInner applies after inflation. When the bitmap loads, the
 * image view is resized to the screen width minus a variant-dependent margin and keeps the
 * bitmap's aspect ratio.
 */
package com.android.app.content.avds.view.splalsh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.app.content.util.AvdLogUtil;
import com.android.app.util.resource.ResourceUtil;

import java.util.Random;

public class RandomBitmapSplashRenderView extends BaseBitmapSplashRenderView {
    public static final String SPLASH_LAYOUT = "layout_common_render_splash";
    public static final String SPLASH_LAYOUT_2 = "layout_common_render_splash_2";
    public static final String SPLASH_LAYOUT_3 = "layout_common_render_splash_3";

    /**
     * 使用XML默认布局
     */
    public static String LAYOUT = SPLASH_LAYOUT;
    /**
     * These names are static, so they are shared by every instance.
     */
    public static String LAYOUT_2 = SPLASH_LAYOUT_2;
    public static String LAYOUT_3 = SPLASH_LAYOUT_3;

    private static final String TAG = "RDBitmapSplashRV";

    private int mRandomLayout;

    public RandomBitmapSplashRenderView(Context context) {
        super(context);
    }

    public RandomBitmapSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomBitmapSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Writes the static names, which changes the layouts for every instance of this view.
     */
    public void setLayout(String layout1, String layout2, String layout3) {
        LAYOUT = layout1;
        LAYOUT_2 = layout2;
        LAYOUT_3 = layout3;
    }

    @Override
    public void adjustImageView(Context context, Bitmap bitmap) {
        int imageViewWidth = getImageViewWidth(context);


        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        AvdLogUtil.logd(TAG, "onLoadingComplete: " + bitmap.getWidth() + ", " + bitmap.getHeight());
        layoutParams.width = imageViewWidth;
        // Integer math keeps the aspect ratio: with a width of 900 and an 800x600 bitmap, the
        // height is 900 * 600 / 800 = 675.
        layoutParams.height = (imageViewWidth * bitmap.getHeight()) / bitmap.getWidth();
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    public int getImageViewWidth(Context context) {
        int imageViewWidth;
        int margin;
        // Variants 3–6 fall to the default 60dp, matching variant 0, because they use the same
        // layout.
        switch (mRandomLayout) {
            case 0:
                margin = 60;
                break;
            case 1:
                margin = 80;
                break;
            case 2:
                margin = 0;
                break;
            default:
                margin = 60;
                break;
        }
        imageViewWidth = ResourceUtil.getScreenWidth(context) - ResourceUtil.dip2px(context, margin);
        return imageViewWidth;
    }

    @Override
    public String getLayout() {
        final Random random = new Random();
        // Gives a value from 0 to 6. Each call picks again and overwrites the variant that
        // getImageViewWidth reads.
        mRandomLayout = random.nextInt(7);

        AvdLogUtil.logd(TAG, "renderAd: " + mRandomLayout);

        switch (mRandomLayout) {
            case 0:
                splashLayout = LAYOUT;
                break;
            case 1:
                splashLayout = LAYOUT_2;
                break;
            case 2:
                splashLayout = LAYOUT_3;
                break;
            // Cases 3–6 differ only in the root background color stored for initViewInner.
            case 3:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#b6ce9a");
                break;
            case 4:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#b2d8cb");
                break;
            case 5:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#d7c7e3");
                break;
            case 6:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#f3cf93");
                break;
            default:
                break;
        }

        return splashLayout;
    }

    /**
     * Stays 0 until a variant from 3 to 6 is drawn, and later draws on the same instance do not
     * reset it.
     */
    private int mRootLayoutBg;

    @Override
    public void initViewInner() {
        // Runs inside initView after getLayout() has set the variant. The color is applied only
        // when the first layout is in use.
        if (mRootLayoutBg != 0 && TextUtils.equals(splashLayout, LAYOUT)) {
            renderLayout.setBackgroundColor(mRootLayoutBg);
        }
    }
}
