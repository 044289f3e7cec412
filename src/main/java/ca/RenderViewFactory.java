package ca;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.ifly.view.intersitial.bitmap.IFlyLBIntersViewStyle2;
import com.android.app.content.avds.ifly.view.intersitial.bitmap.IFlyVBInsertView1;
import com.android.app.content.avds.ifly.view.intersitial.video.IFlyLVIntersViewStyle2;
import com.android.app.content.avds.ifly.view.intersitial.video.IFlyVVIntersViewStyle;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.util.AvdLogUtil;
import com.lormeno.priory.IFLYNativeAdUnifiedData;
import com.lormeno.priory.bean.AdImage;

import model.AdCardInfo;

/**
 * Turns an iFLY native ad into the self-drawn interstitial: its RenderBean (type 1 landscape
 * image, 2 portrait image, 3 landscape video, 4 portrait video, 0 none) and the view for it.
 */
public class RenderViewFactory {

    /** Types 1 and 2 are image views, 3 and 4 video views; any other type gives null. */
    public static BaseRenderView createRenderView(Context context, RenderBean renderBean) {
        // Callers must handle null for type 0 or any type outside 1 to 4.
        switch (renderBean.getType()) {
            case 1:
                return new IFlyLBIntersViewStyle2(context);
            case 2:
                return new IFlyVBInsertView1(context);
            case 3:
                return new IFlyLVIntersViewStyle2(context);
            case 4:
                return new IFlyVVIntersViewStyle(context);
        }
        return null;
    }

    /** Copies the ad into a RenderBean; the icon stands in for a missing main image. */
    public static RenderBean createRenderBean(IFLYNativeAdUnifiedData adData) {
        RenderBean renderBean = new RenderBean();
        // The type is taken from the ad itself, so the icon fallback below does not change it.
        renderBean.setType(getRenderType(adData));
        renderBean.setImageUrl(adData.getImgUrl());
        String iconUrl = adData.getIconUrl();
        renderBean.setAdIconUrl(iconUrl);
        // isEmpty covers both null and "", so either one falls back to the icon URL.
        if (TextUtils.isEmpty(renderBean.getImageUrl())) {
            renderBean.setImageUrl(iconUrl);
        }
        renderBean.setAdSource("讯飞广告");
        renderBean.setAdSourceTextSize(12);
        renderBean.setTitle(adData.getTitle());
        renderBean.setDescription(adData.getDesc());
        AdCardInfo info = adData.currentAdData();
        // True only for an ad with a download URL; an ad with no current data gives false.
        renderBean.setApp(info != null && !TextUtils.isEmpty(info.downloadUrl));
        renderBean.setOriginData(adData);
        AvdLogUtil.logd("IflyRenderUtils", "createRenderBean: " + renderBean);
        return renderBean;
    }

    /**
     * Image ads (one, two or three images) are landscape (1) when the main image is wider than
     * tall, else portrait (2); video ads the same by the video's size (3, 4); unknown ads give 0.
     */
    public static int getRenderType(IFLYNativeAdUnifiedData adData) {
        int pattern = adData.getAdPatternType();
        if (pattern == IFLYNativeAdUnifiedData.PATTERN_TYPE_NATIVE_VIDEO) {
            AdCardInfo info = adData.currentAdData();
            // A video without a size reads as 0 by 0 and counts as landscape (3).
            int width = info != null && info.videoJson != null ? info.videoJson.optInt("width") : 0;
            int height = info != null && info.videoJson != null ? info.videoJson.optInt("height") : 0;
            // Square counts as landscape. For example, 1280x720 and 720x720 give 3, while 720x1280
            // gives 4.
            return width >= height ? 3 : 4;
        }
        if (pattern == IFLYNativeAdUnifiedData.PATTERN_TYPE_UNKNOWN) {
            return 0;
        }
        AdImage image = adData.getAdImg();
        // No image, or one as wide as it is tall, gives landscape (1). A 600x900 image gives 2.
        if (image != null && image.getHeight() > image.getWidth()) {
            return 2;
        }
        return 1;
    }
}
