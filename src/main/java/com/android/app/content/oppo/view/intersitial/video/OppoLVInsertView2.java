/*
 * Video interstitial view that gives the mobad SDK a NativeAdvanceContainer and, when available, a
 * MediaView for playback. getContainer creates the container, centres it with 25 dp side margins,
 * adds it, stores it in rootContainer and logs its id. getOppoRootView returns that stored
 * container, or null before getContainer runs. getOppoVideoView passes on the inherited mVideoView
 * only if it is a MediaView. adjustView removes the render layout's side margins.
 */
package com.android.app.content.oppo.view.intersitial.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.interstitial.video.LVInterstitialRenderViewStyle1;
import com.android.app.content.util.AvdLogUtil;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import adview.AdContainerHolder;

public class OppoLVInsertView2 extends LVInterstitialRenderViewStyle1 implements AdContainerHolder {

    /**
     * Set only by getContainer; each call adds a new container and points this field at it, while
     * earlier ones stay attached.
     */
    public NativeAdvanceContainer rootContainer;

    @Override
    public void adjustView() {
        // Nothing to adjust until the render layout exists.
        if (mRenderLayout == null) {
            return;
        }
        // Assumes MarginLayoutParams; any other params type makes the cast throw.
        MarginLayoutParams params = (MarginLayoutParams) mRenderLayout.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        mRenderLayout.setLayoutParams(params);
    }

    @Override
    public ViewGroup getContainer() {
        NativeAdvanceContainer container = new NativeAdvanceContainer(getContext());
        // The id is kept in a local so it can also be written to the log below.
        int id = ObtainData.idOfId("container_root", getContext());
        container.setId(id);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Both margins are 25 dp converted to pixels for this context.
        params.leftMargin = params.rightMargin = ObtainData.dip2px(getContext(), 25.0F);
        addView(container, params);
        rootContainer = container;
        AvdLogUtil.logd("OppoLVInsertView2", "getContainer: "+id+", "+container);
        return container;
    }

    @Override
    public NativeAdvanceContainer getOppoRootView() {
        return rootContainer;
    }

    @Override
    public MediaView getOppoVideoView() {
        // Returns null when mVideoView is null or any other view type, so callers must check
        // before binding video.
        return mVideoView instanceof MediaView ? (MediaView) mVideoView : null;
    }

    public OppoLVInsertView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OppoLVInsertView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoLVInsertView2(Context context) {
        super(context);
    }
}
