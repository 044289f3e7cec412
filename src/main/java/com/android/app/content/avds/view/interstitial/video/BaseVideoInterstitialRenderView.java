package com.android.app.content.avds.view.interstitial.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.avds.view.interstitial.bitmap.BaseBitmapInterstitialRenderView;
import com.android.app.content.util.AvdLogUtil;

/**
 * 视频插屏：在位图插屏的布局里，把平台提供的视频视图放进 "video_content_layout"，高度按视频比例。
 */
public abstract class BaseVideoInterstitialRenderView extends BaseBitmapInterstitialRenderView implements IVideoView {
    private static final String TAG = "BaseVideoInterRV";

    private VideoViewProvider mVideoProvider;
    protected View mVideoView;

    public BaseVideoInterstitialRenderView(Context context) {
        super(context);
    }

    public BaseVideoInterstitialRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoInterstitialRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 视频容器的宽度，容器还没有布局时为屏幕宽度
     */
    public int getContainerWidth() {
        // The container is looked up by name on each call and is null when the layout has no such
        // view.
        ViewGroup videoContainer = findViewById(ObtainData.idOfId("video_content_layout", getContext()));
        // The width is 0 until layout, so the screen width stands in. Example: before layout, a
        // 1080-pixel-wide screen gives 1080.
        if (videoContainer != null && videoContainer.getWidth() > 0) {
            return videoContainer.getWidth();
        }
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void setVideoProvider(VideoViewProvider provider) {
        mVideoProvider = provider;
    }

    @Override
    public void render(RenderBean renderBean) {
        // The picture is not loaded; the video takes its place.
        renderBean.setRenderImg(false);
        super.render(renderBean);
        addVideoView();
    }

    private void addVideoView() {
        // With no provider, nothing is added and neither callback fires here.
        if (mVideoProvider == null) {
            return;
        }
        ViewGroup videoContainer = findViewById(ObtainData.idOfId("video_content_layout", getContext()));
        View videoView = mVideoProvider.provideVideoView();
        // A missing container or video view ends with onAdError, never with onRenderSuccess.
        if (videoContainer == null || videoView == null) {
            if (mRenderCallback != null) {
                mRenderCallback.onAdError(videoContainer == null ? "no video view container" : "no video view");
            }
            return;
        }
        mVideoView = videoView;
        int width = mVideoProvider.getVideoWidth();
        int height = mVideoProvider.getVideoHeight();
        // Zero or negative sizes keep the container's current height. Example: a 1080-wide
        // container and a 1280x720 video give 1080 * 720 / 1280 = 607.
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            int containerWidth = getContainerWidth();
            // This is float math, truncated toward zero when cast back to int.
            params.height = (int) (containerWidth * 1f * height / width);
            videoContainer.setLayoutParams(params);
        }
        AvdLogUtil.logd(TAG, "addVideoView: " + width + "x" + height);
        // A view that already has a parent cannot be added to another one, since Android throws.
        // It stays where it is, and the container keeps its content.
        if (videoView.getParent() == null) {
            videoContainer.removeAllViews();
            videoContainer.addView(videoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Success is reported even when the video view stayed in its old parent.
        if (mRenderCallback != null) {
            mRenderCallback.onRenderSuccess();
        }
    }
}
