/*
 * Adapts the random bitmap splash base view: getContainer fills this view with a new
 * IFLYNativeAdContainer, and initViewInner clears the left and right margins of the inherited
 * renderLayout. Unlike the interstitial views, it sets no container margins and uses MATCH_PARENT
 * height, so the container covers the whole view.
 */
package com.android.app.content.avds.ifly.view.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.lormeno.priory.view.IFLYNativeAdContainer;

/**
 *  讯飞位图广告View
 */
public class IFlyRandomBitmapSplashView extends RandomBitmapSplashRenderView {
    public IFlyRandomBitmapSplashView(Context context) {
        super(context);
    }

    public IFlyRandomBitmapSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IFlyRandomBitmapSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ViewGroup getContainer() {
        // Each call adds a fresh container to this view and returns that same instance.
        IFLYNativeAdContainer container = new IFLYNativeAdContainer(getContext());
        container.setId(ObtainData.idOfId("container_root", getContext()));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(container, params);
        return container;
    }

    @Override
    public void initViewInner() {
        // This returns early when there is no renderLayout. Otherwise its params must be
        // MarginLayoutParams, and setLayoutParams makes the zeroed margins take effect.
        if (renderLayout == null) {
            return;
        }
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) renderLayout.getLayoutParams();
        marginLayoutParams.leftMargin = 0;
        marginLayoutParams.rightMargin = 0;
        renderLayout.setLayoutParams(marginLayoutParams);
    }
}
