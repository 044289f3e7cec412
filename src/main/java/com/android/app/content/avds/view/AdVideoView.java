/*
 * Video view that can size itself to a fixed width-to-height ratio inside the space its parent
 * offers, and that remembers its playback position across pause and resume. onPause saves the
 * position and sets a paused flag. onResume seeks back and restarts only when that flag is set.
 * onDestroy stops playback and hides the view when it is playing or paused.
 */
package com.android.app.content.avds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class AdVideoView extends VideoView {

    private boolean mCustomSize = true;
    private boolean mPaused = false;
    private int mDuration;
    /**
     * Zero or less means no ratio, and onMeasure then takes the parent's sizes as they are.
     */
    private float layoutRatio = 0f;//width/height

    public AdVideoView(Context context) {
        this(context, null);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void checkWidthHeight(int width, int height) {
        if (width > 0 && height > 0 && layoutRatio > 0) {
            // Fits the video inside the box: with ratio 16/9 and a 1080x1920 box, 1080/1.78 ≈ 607
            // is under 1920, so the result is 1080x607.
            if ((width / layoutRatio) < height) {
                setMeasuredDimension(width, (int) (width / layoutRatio));
            } else {
                setMeasuredDimension((int) (height * layoutRatio), height);
            }
        }
    }

    public void onDestroy() {
        if (mPaused || isPlaying()) {
            stopPlayback();
            setVisibility(GONE);
        }
    }

    @Override
    public void onMeasure(int width, int height) {
        if (!mCustomSize) {
            super.onMeasure(width, height);
            return;
        }

        // getDefaultSize with a zero fallback gives the spec's size for AT_MOST and EXACTLY, and 0
        // for UNSPECIFIED.
        int widthResult = View.getDefaultSize(0, width);
        int heightResult = View.getDefaultSize(0, height);

        if (!(layoutRatio > 0) || widthResult <= 0 || heightResult <= 0) {
            setMeasuredDimension(widthResult, heightResult);
        } else {
            checkWidthHeight(widthResult, heightResult);
        }
    }

    /**
     * 暂停播放
     */
    public void onPause() {
        if (isPlaying()) {
            pause();
            mPaused = true;
            // Saves the position in milliseconds so that onResume can seek back to it.
            mDuration = this.getCurrentPosition();
        }
    }

    /**
     * 恢复播放
     */
    public void onResume() {
        if (mPaused) {
            mPaused = false;
            if (!isPlaying()) {
                this.seekTo(mDuration);
                start();
            }
        }
    }

    /**
     * 设置是否是自定义视图大小，否则按照默认大小
     */
    public void setCustomSize(boolean custom) {
        mCustomSize = custom;
    }

    /**
     * 给视频设置宽高比例
     *
     * @param layoutRatio width/height
     */
    public void setLayoutRatio(float layoutRatio) {
        if (this.layoutRatio != layoutRatio) {
            this.layoutRatio = layoutRatio;
            requestLayout();
        }
    }
}
