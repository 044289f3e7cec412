/*
 * Interstitial image view that gives the mobad SDK a NativeAdvanceContainer to bind ad content
 * into. getContainer builds the container, adds it centred at full width minus 25 dp on each side,
 * and saves it in rootContainer. getOppoRootView returns that field, which stays null until
 * getContainer is called. adjustView zeroes the horizontal margins of mRenderLayout.
 * getOppoVideoView returns null in every case because the ad is a still image.
 */
package com.android.app.content.oppo.view.intersitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.interstitial.bitmap.VBInterstitialRenderViewStyle1;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import adview.AdContainerHolder;

public class OppoVBInsertView1 extends VBInterstitialRenderViewStyle1 implements AdContainerHolder {

    /**
     * Replaced on every getContainer call; earlier containers are not removed from the view.
     */
    public NativeAdvanceContainer rootContainer;

    @Override
    public void adjustView() {
        // Skips the margin change when the render layout has not been created.
        if (mRenderLayout == null) {
            return;
        }
        // Throws ClassCastException if the layout params are not MarginLayoutParams.
        MarginLayoutParams params = (MarginLayoutParams) mRenderLayout.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        mRenderLayout.setLayoutParams(params);
    }

    @Override
    public ViewGroup getContainer() {
        NativeAdvanceContainer container = new NativeAdvanceContainer(getContext());
        // Resource id resolved by name through ObtainData, so anything looking up container_root
        // finds this view.
        container.setId(ObtainData.idOfId("container_root", getContext()));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // One dp-to-pixel conversion sets both side insets.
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

    public OppoVBInsertView1(Context context) {
        super(context);
    }

    public OppoVBInsertView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoVBInsertView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
