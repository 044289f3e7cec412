/*
 * Builds a black frame holding a VideoView with a loading spinner, a status line and a pause icon
 * layered over it, and drives playback through callbacks. setVideoUrl shows the loading overlay
 * and posts setVideoPath; the prepared callback sets prepared, keeps the MediaPlayer, applies any
 * saved mute, hides the overlay, reports the duration in whole seconds and, when autoPlay is set,
 * posts play. play and pause keep the playing flag and the pause icon in step with the VideoView
 * and notify the PlayerListener, and taps on the video toggle between them. Buffering info reshows
 * the overlay, errors show a failure message, and stop clears prepared so play refuses until the
 * next prepare.
 */
package com.lormeno.priory.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.common.AdLogger;

/**
 * 简易视频播放器
 */
public class SimpleVideoPlayer extends FrameLayout {

    /**
     * Added first, so the overlay views added after it draw on top of the video.
     */
    public VideoView videoView;
    /**
     * Shown while loading or buffering, and hidden once prepared, on error or on stop.
     */
    public ProgressBar loadingView;
    /**
     * Shows the loading text, the buffering text or a failure message; hidden after prepare and
     * when buffering ends.
     */
    public TextView statusText;
    public ImageView playIcon;

    /**
     * Mirrors playback as this class last set it; the tap handler reads it to choose between pause
     * and play.
     */
    public boolean playing = false;
    /**
     * Set by the prepared callback and cleared by stop; play returns early while it is false.
     */
    public boolean prepared = false;
    /**
     * Stored for reference only; playback uses the url handed to setVideoPath.
     */
    public String videoUrl;
    /**
     * Read only when the prepared callback fires, so changing it afterwards does not start or stop
     * the current video.
     */
    public boolean autoPlay = true;

    public PlayerListener listener;

    /**
     * Callbacks come from the VideoView listeners below; onPrepared3 receives whole seconds,
     * unlike getDuration, which returns milliseconds.
     */
    public interface PlayerListener {
        void onPrepared3(int duration);      // 准备完成
        void onStarted();       // 开始播放
        void onPaused();        // 暂停
        void onCompleted();     // 播放完成
        void onError3(String error); // 播放错误
    }

    /**
     * Every constructor builds the child views and wires the listeners before the view is used.
     */
    public SimpleVideoPlayer(Context context) {
        super(context);
        initViews(context);
    }

    public SimpleVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SimpleVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        // 设置黑色背景
        setBackgroundColor(Color.BLACK);

        // 创建 VideoView
        videoView = new VideoView(context);
        // VideoView keeps the video's aspect ratio, so with MATCH_PARENT and CENTER any leftover
        // space shows the black background.
        LayoutParams videoParams = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        );
        videoView.setLayoutParams(videoParams);
        videoView.setBackgroundColor(Color.BLACK);
        addView(videoView);

        // 创建加载动画
        loadingView = new ProgressBar(context);
        LayoutParams loadingParams = new LayoutParams(
            dpToPx(context, 48),
            dpToPx(context, 48),
            Gravity.CENTER
        );
        loadingView.setLayoutParams(loadingParams);
        loadingView.setVisibility(VISIBLE);  // 初始显示加载动画
        addView(loadingView);

        // 创建状态文本
        statusText = new TextView(context);
        LayoutParams textParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        );
        // With CENTER gravity the top margin pushes the text 80 dp below centre, clear of the 48
        // dp spinner.
        textParams.topMargin = dpToPx(context, 80);
        statusText.setLayoutParams(textParams);
        statusText.setTextColor(Color.WHITE);
        statusText.setText("正在加载视频...");
        statusText.setVisibility(VISIBLE);
        addView(statusText);

        // 创建播放图标（用于暂停状态）
        playIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(
            dpToPx(context, 64),
            dpToPx(context, 64),
            Gravity.CENTER
        );
        playIcon.setLayoutParams(iconParams);
        // Hidden until pause shows it; play hides it again.
        playIcon.setVisibility(GONE);
        addView(playIcon);

        // 设置监听器
        setupListeners2();

        AdLogger.debug("IFLY_AD_SDK", "✅ SimpleVideoPlayer 初始化完成");
    }

    public final int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest; e.g. 64 dp at density 1.33 gives 85.12
        // + 0.5 = 85.62, cast to 85.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Wires all VideoView callbacks once, during construction; they share the flags and overlay
     * views above.
     */
    public final void setupListeners2() {
        Log.d("SimpleVideoPlayer", "setupListeners() 被调用");

        // 准备完成监听器
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("SimpleVideoPlayer", "🎉🎉🎉 onPrepared 回调触发！");
                // Kept so setMute can change the volume later, since VideoView has no volume
                // control of its own.
                mMediaPlayer = mp;

                // 如果当前是静音状态，立即应用
                if (mMuted) {
                    mp.setVolume(0f, 0f);
                    Log.d("SimpleVideoPlayer", "应用静音状态");
                }

                // 标记已准备
                prepared = true;

                // 获取视频时长
                int durationMs = mp.getDuration();
                // Integer division truncates; e.g. 15999 ms is reported as 15 s.
                int durationSec = durationMs / 1000;

                Log.d("SimpleVideoPlayer", "视频时长: " + durationSec + "s");

                // 隐藏加载动画
                loadingView.setVisibility(GONE);
                statusText.setVisibility(GONE);

                Log.d("SimpleVideoPlayer", "✅ 加载UI已隐藏");

                AdLogger.debug("IFLY_AD_SDK", "✅ 视频准备完成（流式播放），时长: " + durationSec + "s");

                // The listener hears onPrepared3 before any auto-play starts.
                if (listener != null) {
                    Log.d("SimpleVideoPlayer", "通知 listener.onPrepared");
                    listener.onPrepared3(durationSec);
                }

                // 自动播放
                if (autoPlay) {
                    Log.d("SimpleVideoPlayer", "准备自动播放...");
                    // Posting runs play after this callback returns rather than inside it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            play();
                        }
                    });
                } else {
                    Log.d("SimpleVideoPlayer", "自动播放已禁用");
                }
            }
        });

        // 播放完成监听器
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The pause icon is not shown on completion; a later tap sees playing as false and
                // calls play again.
                playing = false;

                AdLogger.debug("IFLY_AD_SDK", "视频播放完成");

                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });

        // 错误监听器
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("SimpleVideoPlayer", "❌❌❌ onError 回调触发！");
                Log.e("SimpleVideoPlayer", "  what: " + what);
                Log.e("SimpleVideoPlayer", "  extra: " + extra);
                playing = false;

                // 隐藏加载动画
                loadingView.setVisibility(GONE);

                // 详细的错误信息
                String errorMsg = "视频播放错误 what=" + what + " extra=" + extra;
                AdLogger.error("IFLY_AD_SDK", "❌ " + errorMsg);

                statusText.setText("播放失败");
                statusText.setVisibility(VISIBLE);

                Log.e("SimpleVideoPlayer", "错误信息: " + errorMsg);

                if (listener != null) {
                    Log.e("SimpleVideoPlayer", "通知 listener.onError");
                    listener.onError3(errorMsg);
                }

                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener is not called for it.
                return true;
            }
        });

        // 信息监听器（处理缓冲状态）
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Spinner and status line return during a stall and hide again when buffering
                // ends; playing is left as it was.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    AdLogger.debug("IFLY_AD_SDK", "⏳ 开始缓冲...");
                    loadingView.setVisibility(VISIBLE);
                    statusText.setText("缓冲中...");
                    statusText.setVisibility(VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    AdLogger.debug("IFLY_AD_SDK", "✅ 缓冲结束");
                    loadingView.setVisibility(GONE);
                    statusText.setVisibility(GONE);
                }
                // Returns false in every case, so the info is not marked as handled.
                return false;
            }
        });

        // 点击切换播放/暂停
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the playing flag rather than VideoView.isPlaying; play does nothing
                // until prepared.
                if (playing) {
                    pause();
                } else {
                    play();
                }
            }
        });
    }

    /**
     * 设置视频源（支持流式播放）
     */
    public void setVideoUrl(final String url) {
        // Setting a url does not reset prepared or playing; those change only in the callbacks,
        // play, pause and stop.
        this.videoUrl = url;

        Log.d("SimpleVideoPlayer", "========================================");
        Log.d("SimpleVideoPlayer", "📺 setVideoUrl 被调用");
        Log.d("SimpleVideoPlayer", "  URL: " + url);
        Log.d("SimpleVideoPlayer", "  mVideoView: " + videoView);
        Log.d("SimpleVideoPlayer", "  mLoadingView: " + loadingView);
        Log.d("SimpleVideoPlayer", "  mStatusText: " + statusText);

        AdLogger.debug("IFLY_AD_SDK", "========================================");
        AdLogger.debug("IFLY_AD_SDK", "  URL: " + url);

        // 显示加载动画
        loadingView.setVisibility(VISIBLE);
        statusText.setVisibility(VISIBLE);

        Log.d("SimpleVideoPlayer", "✅ 加载UI已显示");

        // The outer catch only covers a failure of post itself; errors from setVideoPath are
        // caught inside the posted runnable.
        try {
            // 使用 post() 延迟执行
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on a later turn of the message loop; preparation is asynchronous
                        // and ends in the prepared or the error callback.
                        videoView.setVideoPath(url);

                        Log.d("SimpleVideoPlayer", "✅ VideoView.setVideoPath() 调用成功");
                        Log.d("SimpleVideoPlayer", "⏳ 等待 onPrepared 回调...");

                        AdLogger.debug("IFLY_AD_SDK", "✅ VideoView.setVideoPath() 调用成功");
                        AdLogger.debug("IFLY_AD_SDK", "⏳ 等待视频准备（边下边播）...");

                    } catch (Exception e) {
                        Log.e("SimpleVideoPlayer", "❌ 延迟调用 setVideoPath 失败: " + e.getMessage(), e);
                        // Hides the spinner but leaves the status line visible, now with the
                        // failure text.
                        loadingView.setVisibility(GONE);
                        statusText.setText("加载失败: " + e.getMessage());
                        if (listener != null) {
                            listener.onError3("设置视频URL失败: " + e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception e) {
            Log.e("SimpleVideoPlayer", "❌ setVideoPath 失败: " + e.getMessage(), e);

            AdLogger.error("IFLY_AD_SDK", "❌ 设置视频URL失败: " + e.getMessage());
            e.printStackTrace();

            // 隐藏加载动画
            loadingView.setVisibility(GONE);
            statusText.setText("加载失败: " + e.getMessage());

            if (listener != null) {
                listener.onError3("设置视频URL失败: " + e.getMessage());
            }
        }
    }


    /**
     * 开始播放
     */
    public void play() {
        // Calls made before the prepared callback, or after stop, are dropped with a warning
        // rather than queued.
        if (!prepared) {
            AdLogger.warn("IFLY_AD_SDK", "视频尚未准备好，无法播放");
            return;
        }

        try {
            // Skipping when already playing keeps onStarted from firing twice for one run.
            if (!videoView.isPlaying()) {
                videoView.start();
                playing = true;
                playIcon.setVisibility(GONE);

                AdLogger.debug("IFLY_AD_SDK", "✅ 开始播放视频");

                if (listener != null) {
                    listener.onStarted();
                }
            }
        } catch (Exception e) {
            // Start failures reach the listener as onError3, while pause failures below are only
            // logged.
            AdLogger.error("IFLY_AD_SDK", "播放视频失败: " + e.getMessage());

            if (listener != null) {
                listener.onError3("播放失败: " + e.getMessage());
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        try {
            // Only a real transition from playing shows the icon and sends onPaused.
            if (videoView.isPlaying()) {
                videoView.pause();
                playing = false;
                playIcon.setVisibility(VISIBLE);

                AdLogger.debug("IFLY_AD_SDK", "暂停播放");

                if (listener != null) {
                    listener.onPaused();
                }
            }
        } catch (Exception e) {
            AdLogger.error("IFLY_AD_SDK", "暂停失败: " + e.getMessage());
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        try {
            // stopPlayback releases the underlying player, so prepared is cleared and play refuses
            // until a new url is set and prepared again.
            videoView.stopPlayback();
            playing = false;
            prepared = false;

            AdLogger.debug("IFLY_AD_SDK", "停止播放");

            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
        } catch (Exception e) {
            AdLogger.error("IFLY_AD_SDK", "停止失败: " + e.getMessage());
        }
    }

    /**
     * 获取当前播放位置
     * @return 当前播放位置（毫秒），如果未播放返回0
     */
    public int getCurrentPosition() {
        try {
            // Milliseconds; any exception from the VideoView becomes 0.
            return videoView.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取视频总时长
     * @return 视频总时长（毫秒），出错时返回0
     */
    public int getDuration() {
        try {
            // Milliseconds, unlike the whole seconds passed to onPrepared3; any exception becomes
            // 0.
            return videoView.getDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 设置是否自动播放
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;

        AdLogger.debug("IFLY_AD_SDK", "设置自动播放: " + autoPlay);
    }

    /**
     * 设置播放监听器
     */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 是否静音
     */
    public boolean mMuted = false;

    /**
     * MediaPlayer 实例（用于控制音量）
     */
    public MediaPlayer mMediaPlayer;




    /**
     * 设置静音状态
     * @param mute true:静音 false:有声
     */
    public void setMute(boolean mute) {
        try {
            // The flag is saved first, so with no player held yet the prepared callback applies it
            // later; with a player, volume goes to 0 or full on both channels at once.
            mMuted = mute;

            if (mMediaPlayer != null) {
                if (mute) {
                    mMediaPlayer.setVolume(0f, 0f);
                    AdLogger.debug("IFLY_AD_SDK", "设置静音");
                } else {
                    mMediaPlayer.setVolume(1f, 1f);
                    AdLogger.debug("IFLY_AD_SDK", "开启声音");
                }
                AdLogger.debug("IFLY_AD_SDK", "Player 静音状态: " + mute);
            } else {
                AdLogger.debug("IFLY_AD_SDK", "Player 未准备，保存静音状态: " + mute);
            }
        } catch (Exception e) {
            AdLogger.error("IFLY_AD_SDK", "Player 设置静音失败: " + e.getMessage());
        }
    }


    /**
     * 释放资源
     */
    public void release() {
        stop();
        // suspend follows stop, and mMediaPlayer is dropped too, so a later setMute only saves the
        // flag.
        videoView.suspend();

        listener = null;
        mMediaPlayer = null;

        AdLogger.debug("IFLY_AD_SDK", "SimpleVideoPlayer 资源已释放");
    }
}
