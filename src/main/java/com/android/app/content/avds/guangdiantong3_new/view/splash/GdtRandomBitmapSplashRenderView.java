/*
 * Hosts a native ad container inside the random-bitmap splash view so the view can act as a
 * GdtSplashHost. getContainer builds a full-size NativeAdContainer, adds it centered to this view
 * and stores it. getGdtRootView returns that stored instance, so it stays null until getContainer
 * has run. No MediaView is offered, and initViewInner strips the horizontal margins from the
 * inherited renderLayout.
 */
package com.android.app.content.avds.guangdiantong3_new.view.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import gdtview.GdtSplashHost;

public class GdtRandomBitmapSplashRenderView extends RandomBitmapSplashRenderView implements GdtSplashHost {


    public GdtRandomBitmapSplashRenderView(Context context) {
        super(context);
    }

    public GdtRandomBitmapSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtRandomBitmapSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public NativeAdContainer rootContainer;

    @Override
    public void release() {

    }

    /**
     * Each call creates and attaches a fresh container and replaces the stored reference, while
     * any earlier container stays attached.
     */
    @Override
    public ViewGroup getContainer() {
        NativeAdContainer rootContainer = new NativeAdContainer(getContext());
        rootContainer.setId(ObtainData.idOfId("container_root", getContext()));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        GdtRandomBitmapSplashRenderView.this.addView(rootContainer, params);
        this.rootContainer = rootContainer;
        return rootContainer;
    }

    @Override
    public NativeAdContainer getGdtRootView() {
        return rootContainer;
    }

    @Override
    public MediaView getGdtVideoView() {
        return null;
    }

    @Override
    public void initViewInner() {
        if(null==renderLayout){
            return;
        }
        // The cast requires renderLayout's params to be MarginLayoutParams; otherwise a
        // ClassCastException is thrown.
        RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams) renderLayout.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        renderLayout.setLayoutParams(params);


    }
}
