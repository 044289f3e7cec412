/*
 * Splash view that puts its ad content inside a NativeAdvanceContainer filling the whole view, for
 * the mobad SDK. getContainer builds the container, adds it at full width and height, stores it in
 * rootContainer, and logs it. getOppoRootView returns the stored container, or null until
 * getContainer has been called. getOppoVideoView returns mVideoView only when it is a MediaView.
 * initViewInner removes renderLayout's horizontal margins.
 */
package com.android.app.content.oppo.view.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.splalsh.VBSplashRenderView;
import com.android.app.content.util.AvdLogUtil;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import adview.AdContainerHolder;

public class OppoVBSplashRenderView extends VBSplashRenderView implements AdContainerHolder {

    /**
     * Each getContainer call overwrites this with a new container; earlier containers stay added
     * to the view.
     */
    public NativeAdvanceContainer rootContainer;

    @Override
    public ViewGroup getContainer() {
        NativeAdvanceContainer container = new NativeAdvanceContainer(getContext());
        container.setId(ObtainData.idOfId("container_root", getContext()));
        // Fills the parent in both directions with no margins, so the container covers the whole
        // splash area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(container, params);
        rootContainer = container;
        AvdLogUtil.logd("OppoVBSplashRenderView", "getContainer: "+rootContainer);
        return container;
    }

    @Override
    public NativeAdvanceContainer getOppoRootView() {
        return rootContainer;
    }

    @Override
    public MediaView getOppoVideoView() {
        // Null for an absent or non-MediaView mVideoView, so callers must check before using it.
        return mVideoView instanceof MediaView ? (MediaView) mVideoView : null;
    }

    @Override
    public void initViewInner() {
        // Skips the adjustment until renderLayout exists.
        if (renderLayout == null) {
            return;
        }
        // The cast throws ClassCastException unless renderLayout's params are MarginLayoutParams.
        MarginLayoutParams params = (MarginLayoutParams) renderLayout.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        renderLayout.setLayoutParams(params);
    }

    public OppoVBSplashRenderView(Context context) {
        super(context);
    }

    public OppoVBSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OppoVBSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
