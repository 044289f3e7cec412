package com.android.app.content.avds.view;

import android.view.View;

/**
 * 给渲染视图提供平台的视频视图和尺寸
 */
public abstract class VideoViewProvider {
    /**
     * The defaults mean no video, and zero sizes leave the container height unchanged.
     */
    public View provideVideoView() {
        return null;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }
}
