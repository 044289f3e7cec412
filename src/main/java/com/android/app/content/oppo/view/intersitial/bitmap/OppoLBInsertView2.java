/*
 * Interstitial image view that puts its ad content inside a NativeAdvanceContainer for the mobad
 * SDK. getContainer creates that container, centres it with 25 dp side margins, adds it, and keeps
 * it in rootContainer. getOppoRootView hands rootContainer out, so it returns null until
 * getContainer has run. adjustView removes the inner render layout's side margins, leaving the
 * container's margins as the only inset. getOppoVideoView always returns null, since an image ad
 * has no media view.
 */
package com.android.app.content.oppo.view.intersitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.interstitial.bitmap.LBInterstitialRenderViewStyle2;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import adview.AdContainerHolder;

public class OppoLBInsertView2 extends LBInterstitialRenderViewStyle2 implements AdContainerHolder {

    /**
     * Holds the most recent container from getContainer; a second call adds another container and
     * replaces this reference, while the first stays attached.
     */
    public NativeAdvanceContainer rootContainer;

    @Override
    public void adjustView() {
        // Returns early when no render layout exists, avoiding a null dereference.
        if (mRenderLayout == null) {
            return;
        }
        // The cast requires the render layout's params to be MarginLayoutParams, otherwise it
        // throws ClassCastException.
        MarginLayoutParams params = (MarginLayoutParams) mRenderLayout.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        mRenderLayout.setLayoutParams(params);
    }

    @Override
    public ViewGroup getContainer() {
        NativeAdvanceContainer container = new NativeAdvanceContainer(getContext());
        // The id is looked up at runtime by the name container_root instead of a compile-time
        // constant.
        container.setId(ObtainData.idOfId("container_root", getContext()));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Left and right margins get the same pixel value, converted from 25 dp.
        params.leftMargin = params.rightMargin = ObtainData.dip2px(getContext(), 25.0F);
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
        //bitmap不需要控件类型的view
        return null;
    }

    public OppoLBInsertView2(Context context) {
        super(context);
    }

    public OppoLBInsertView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoLBInsertView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
