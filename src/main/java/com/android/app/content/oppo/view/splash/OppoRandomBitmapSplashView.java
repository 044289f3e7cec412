/*
 * Splash view that wraps its ad content in a full-size NativeAdvanceContainer for the mobad SDK.
 * getContainer creates the container, fills the parent with no margins, adds it, and stores it in
 * rootContainer. getOppoRootView returns that container, or null before getContainer runs.
 * getOppoVideoView gives the inherited mVideoView only when it is a MediaView. initViewInner
 * zeroes the render layout's side margins.
 */
package com.android.app.content.oppo.view.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import adview.AdContainerHolder;

public class OppoRandomBitmapSplashView extends RandomBitmapSplashRenderView implements AdContainerHolder {

    /**
     * Points to the container from the latest getContainer call; a repeat call adds a second
     * container and the first remains attached.
     */
    public NativeAdvanceContainer rootContainer;

    @Override
    public ViewGroup getContainer() {
        NativeAdvanceContainer container = new NativeAdvanceContainer(getContext());
        container.setId(ObtainData.idOfId("container_root", getContext()));
        // MATCH_PARENT in both directions with no margins, unlike the interstitial views, which
        // use WRAP_CONTENT height and 25 dp insets.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(container, params);
        rootContainer = container;
        return container;
    }

    @Override
    public NativeAdvanceContainer getOppoRootView() {
        return rootContainer;
    }

    @Override
    public MediaView getOppoVideoView() {
        // Returns null when mVideoView is missing or is not a MediaView.
        return mVideoView instanceof MediaView ? (MediaView) mVideoView : null;
    }

    @Override
    public void initViewInner() {
        // Returns without changes if renderLayout has not been created.
        if (renderLayout == null) {
            return;
        }
        // Needs MarginLayoutParams; any other params type throws on the cast.
        MarginLayoutParams params = (MarginLayoutParams) renderLayout.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        renderLayout.setLayoutParams(params);
    }

    public OppoRandomBitmapSplashView(Context context) {
        super(context);
    }

    public OppoRandomBitmapSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OppoRandomBitmapSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
