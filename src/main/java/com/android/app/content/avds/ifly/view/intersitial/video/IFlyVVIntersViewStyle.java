/*
 * Customizes the video interstitial base view for the
 * layout_own_render_interstitial_vertical_video_1 resource. Its container and margin handling
 * match the landscape video styles: getContainer adds a centered, full-width IFLYNativeAdContainer
 * with equal side margins, and adjustView zeroes the side margins of the inherited mRenderLayout.
 */
package com.android.app.content.avds.ifly.view.intersitial.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.interstitial.video.BaseVideoInterstitialRenderView;
import com.android.app.util.resource.ResourceUtil;
import com.lormeno.priory.view.IFLYNativeAdContainer;

/**
 * 讯飞平台， 竖版视频插屏
 */
public class IFlyVVIntersViewStyle extends BaseVideoInterstitialRenderView {
    public IFlyVVIntersViewStyle(Context context) {
        super(context);
    }

    public IFlyVVIntersViewStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IFlyVVIntersViewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ViewGroup getContainer() {
        IFLYNativeAdContainer container = new IFLYNativeAdContainer(getContext());
        container.setId(ObtainData.idOfId("container_root", getContext()));
        // Width fills this view and height wraps content, so CENTER_IN_PARENT places the container
        // in the vertical middle.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // One dip2px result for 25 goes to both sides, so the inset stays symmetric.
        params.leftMargin = params.rightMargin = ResourceUtil.dip2px(getContext(), 25);
        addView(container, params);
        return container;
    }

    @Override
    public void adjustView() {
        if (mRenderLayout == null) {
            return;
        }
        // A non-null mRenderLayout must carry MarginLayoutParams, or this cast throws
        // ClassCastException.
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mRenderLayout.getLayoutParams();
        marginLayoutParams.leftMargin = 0;
        marginLayoutParams.rightMargin = 0;
        mRenderLayout.setLayoutParams(marginLayoutParams);
    }

    @Override
    public String getLayoutName() {
        return "layout_own_render_interstitial_vertical_video_1";
    }
}
