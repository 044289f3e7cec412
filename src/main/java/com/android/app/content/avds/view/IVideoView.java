package com.android.app.content.avds.view;

/**
 * 可以放入视频的渲染视图
 */
public interface IVideoView {
    /**
     * Set the provider before render(). A view with no provider adds no video.
     */
    void setVideoProvider(VideoViewProvider provider);
}
