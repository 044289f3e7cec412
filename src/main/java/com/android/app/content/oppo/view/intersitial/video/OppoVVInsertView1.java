/*
 * Video interstitial view that supplies the mobad SDK with a NativeAdvanceContainer root and an
 * optional MediaView. getContainer builds the root container, centres it with 25 dp side margins,
 * adds it, and records it in rootContainer. getOppoRootView returns that record, so it is null
 * until getContainer runs. getOppoVideoView exposes mVideoView only when it is a MediaView.
 * adjustView clears the render layout's left and right margins.
 */
package com.android.app.content.oppo.view.intersitial.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.interstitial.video.VVInterstitialRenderViewStyle1;
import com.android.app.util.resource.ResourceUtil;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import adview.AdContainerHolder;

public class OppoVVInsertView1 extends VVInterstitialRenderViewStyle1 implements AdContainerHolder {

    /**
     * Always the container from the latest getContainer call; repeated calls add more containers
     * without removing old ones.
     */
    public NativeAdvanceContainer rootContainer;

    @Override
    public void adjustView() {
        // Returns early when no render layout exists.
        if (mRenderLayout == null) {
            return;
        }
        // Cast fails with ClassCastException if the params are not MarginLayoutParams.
        MarginLayoutParams params = (MarginLayoutParams) mRenderLayout.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        mRenderLayout.setLayoutParams(params);
    }

    @Override
    public ViewGroup getContainer() {
        NativeAdvanceContainer container = new NativeAdvanceContainer(getContext());
        container.setId(ObtainData.idOfId("container_root", getContext()));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Unlike the sibling views, this converts dp with ResourceUtil.dip2px instead of
        // ObtainData.dip2px.
        params.leftMargin = params.rightMargin = ResourceUtil.dip2px(getContext(), 25.0F);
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
        // Any non-MediaView value, including null, yields null.
        return mVideoView instanceof MediaView ? (MediaView) mVideoView : null;
    }

    public OppoVVInsertView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OppoVVInsertView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoVVInsertView1(Context context) {
        super(context);
    }
}
