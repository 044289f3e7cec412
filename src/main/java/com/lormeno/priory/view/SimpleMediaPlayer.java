/*
 * A FrameLayout that plays one video URL through an Android MediaPlayer, drawn on a full-size
 * SurfaceView with a centered spinner and status text stacked on top. setVideoUrl only stores the
 * URL and shows the overlays. Loading starts when the surface is created and calls prepareVideo,
 * which builds a new player, wires its callbacks and prepares it asynchronously. onPrepared hides
 * the overlays, seeks to any saved position and starts if autoPlay or wasPlaying is set. The
 * fields savedPosition, wasPlaying, mHasStarted and mRetryCount carry playback state across
 * surface destroy/recreate cycles and error retries, so the surface callbacks, player callbacks
 * and the public controls all read and write the same flags.
 */
package com.lormeno.priory.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.AdLogger;

/**
 * 视频播放器
 */
public class SimpleMediaPlayer extends FrameLayout {

    //播放器状态监听回调
    public interface PlayerListener {
        /**
         * Fired by the first successful start since construction or since stop() cleared
         * mHasStarted.
         */
        void onStart();

        /**
         * Fired only by pause(), and only when the player was actually playing; the pause done in
         * surfaceDestroyed does not fire it.
         */
        void onPause();

        /**
         * Fired by any later start, from start() or from the surface rebind, once mHasStarted is
         * true.
         */
        void onResume();

        void onCompletion();


        /**
         * Receives either a load failure from prepareVideo or a final playback error after retries
         * are used up.
         */
        void onError(String errorMsg);

        /**
         * Duration is whole seconds by integer division, e.g. 90500 ms reports 90.
         */
        void onPrepared(int durationSeconds);
    }

    /**
     * Fields are public, but the callbacks below rely on them staying consistent, so outside
     * writes bypass the state rules kept here.
     */
    public SurfaceView surfaceView;
    public MediaPlayer mediaPlayer;
    public ProgressBar progressBar;
    public TextView textView;

    public PlayerListener listener;
    public String videoUrl;
    /**
     * Set true by each successful start and false by pause, stop, release, completion, errors and
     * surface destruction.
     */
    public boolean playing = false;
    /**
     * True from onPrepared until stop, release or a failed surface rebind; start() refuses to run
     * while it is false.
     */
    public boolean prepared = false;

    /**
     * Read in onPrepared, so a change only affects preparations that finish later.
     */
    public boolean autoPlay = true;
    // 保存播放状态：播放位置
    public int savedPosition = 0;
    // 保存播放状态：是否需要恢复播放
    public boolean wasPlaying = false;
    // 标记视频是否开始过播放（用于区分 start 和 resume）
    public boolean mHasStarted = false;
    // 重试次数（最多重新加载2次）
    public int mRetryCount = 0;

    /**
     * All three constructors funnel into init, so views created in code or inflated from XML get
     * the same children.
     */
    public SimpleMediaPlayer(Context context) {
        super(context);
        init(context);
    }

    public SimpleMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public SimpleMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 48dp at density 1.33 gives
     * 63.84 + 0.5 = 64.34, so 64.
     */
    public final int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Child order sets drawing order: the surface is added first so the spinner and text draw
     * above it, and the text sits 80dp below center so it clears the 48dp spinner.
     */
    public final void init(Context context) {
        surfaceView = new SurfaceView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        surfaceView.setLayoutParams(params);
        // Both z-order flags are false so the surface stays behind the window and the spinner and
        // text remain visible over the video.
        surfaceView.setZOrderMediaOverlay(false);
        surfaceView.setZOrderOnTop(false);
        addView(surfaceView);
        progressBar = new ProgressBar(context);
        LayoutParams params2 = new LayoutParams(dpToPx(context, 48), dpToPx(context, 48), Gravity.CENTER);
        progressBar.setLayoutParams(params2);
        progressBar.setVisibility(View.VISIBLE);
        addView(progressBar);
        textView = new TextView(context);
        LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params3.topMargin = dpToPx(context, 80);
        textView.setLayoutParams(params3);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setVisibility(View.VISIBLE);
        addView(textView);
        setupSurfaceCallback();

        AdLogger.info("MEDIA_PLAYER_LOG", "✅ SimpleMediaPlayer 初始化完成");
    }

    /**
     * The callback ties the player's life to the surface: creation rebinds or loads, destruction
     * saves position and pauses.
     */
    public final void setupSurfaceCallback() {
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Nothing loads until a URL has been set; releaseAll clears the URL so later
                // surface creations stay idle.
                if (videoUrl != null && !videoUrl.isEmpty()) {
                    // 如果已经有 MediaPlayer，就重新设置 surface
                    if (mediaPlayer != null && prepared) {
                        // A prepared player is reattached to the new holder instead of being
                        // reloaded, keeping its buffered data and position.
                        try {
                            mediaPlayer.setDisplay(holder);

                            // 恢复播放进度
                            if (savedPosition > 0) {
                                mediaPlayer.seekTo(savedPosition);
                                AdLogger.info("MEDIA_PLAYER_LOG", "🔄 恢复播放位置: " + savedPosition + "ms");
                            }

                            // wasPlaying was derived from mHasStarted in surfaceDestroyed, so
                            // playback resumes whenever it had ever started, even if it was paused
                            // when the surface went away.
                            if (wasPlaying) {
                                // 之前正在播放，恢复播放
                                AdLogger.info("MEDIA_PLAYER_LOG", "🔄 准备恢复播放，调用 start()");
                                mediaPlayer.start();
                                playing = true;
                                AdLogger.info("MEDIA_PLAYER_LOG", "✅ 播放已恢复，isPlaying=" + mediaPlayer.isPlaying());

                                // 如果开始过播放，通知 onResume；否则通知 onStart
                                if (listener != null) {
                                    if (mHasStarted) {
                                        AdLogger.info("MEDIA_PLAYER_LOG", "📢 通知 onResume()");
                                        listener.onResume();
                                    } else {
                                        AdLogger.info("MEDIA_PLAYER_LOG", "📢 通知 onStart()");
                                        listener.onStart();
                                        mHasStarted = true;
                                    }
                                }

                                // 清除恢复标志，避免重复使用
                                wasPlaying = false;
                                savedPosition = 0;
                            } else {
                                AdLogger.info("MEDIA_PLAYER_LOG", "⏸️ 之前未在播放，保持暂停状态");
                            }
                            // Returning here skips the reload below; the saved position and flags
                            // stay set when wasPlaying was false.
                            return;
                        } catch (Exception e) {
                            // On a failed rebind the broken player is dropped and prepared
                            // cleared, so control falls through to a full reload.
                            AdLogger.error("MEDIA_PLAYER_LOG", "重新绑定 Surface 失败: " + e.getMessage());
                            // 清理失败的 MediaPlayer，准备重新加载
                            try {
                                if (mediaPlayer != null) {
                                    mediaPlayer.reset();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            } catch (Exception ex) {
                                AdLogger.error("MEDIA_PLAYER_LOG", "清理失败的 MediaPlayer: " + ex.getMessage());
                            }
                            prepared = false;
                        }
                    }
                    // 如果 MediaPlayer 不可用，重新加载视频
                    if (videoUrl != null && !videoUrl.isEmpty()) {
                        AdLogger.info("MEDIA_PLAYER_LOG", "✅ Surface创建后重新加载视频");
                        // Reached when there is no player, it is not yet prepared, or the rebind
                        // failed; onPrepared will apply savedPosition and wasPlaying.
                        prepareVideo(videoUrl);
                    } else {
                        AdLogger.info("MEDIA_PLAYER_LOG", "跳过加载：mVideoUrl=" + (videoUrl != null));
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Only logs; the surface buffer size is set in onLayout instead.
                AdLogger.info("MEDIA_PLAYER_LOG", "Surface 尺寸变化: " + width + "x" + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                AdLogger.info("MEDIA_PLAYER_LOG", "❌ Surface 已销毁");

                // 保存当前播放状态
                if (mediaPlayer != null && prepared) {
                    try {
                        // 保存播放位置
                        savedPosition = mediaPlayer.getCurrentPosition();

                        // Resume intent follows mHasStarted, not isPlaying, so a video that had
                        // started is marked for resume.
                        if (mHasStarted) {
                            wasPlaying = true;
                            AdLogger.info("MEDIA_PLAYER_LOG", "💾 视频已开始过，标记为需要恢复播放");
                        } else {
                            wasPlaying = false;
                            AdLogger.info("MEDIA_PLAYER_LOG", "💾 视频未开始过，不需要恢复播放");
                        }

                        AdLogger.info("MEDIA_PLAYER_LOG", "💾 保存播放状态:");
                        AdLogger.info("MEDIA_PLAYER_LOG", "  position=" + savedPosition + "ms");
                        AdLogger.info("MEDIA_PLAYER_LOG", "  mHasStarted=" + mHasStarted);
                        AdLogger.info("MEDIA_PLAYER_LOG", "  mWasPlaying=" + wasPlaying);

                        // 暂停播放（但不释放 MediaPlayer！）
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            AdLogger.info("MEDIA_PLAYER_LOG", "⏸️ 暂停播放");
                        }

                        // The player and prepared flag are kept so surfaceCreated can rebind
                        // without reloading.
                        playing = false;
                        // 注意：不释放 MediaPlayer，不设置 mPrepared = false
                        // 保留这些资源，等 surfaceCreated 时恢复
                    } catch (Exception e) {
                        AdLogger.error("MEDIA_PLAYER_LOG", "保存播放状态失败: " + e.getMessage());
                    }
                } else if (mediaPlayer != null) {
                    // 尚未准备完成：释放播放器，等 surfaceCreated 时重新加载
                    release();
                }
            }
        });
    }

    /**
     * A no-op when there is no player or it is not playing, so onPause is never sent twice for one
     * pause.
     */
    public void pause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playing = false;
                AdLogger.info("MEDIA_PLAYER_LOG", "暂停播放");
                if (listener != null) {
                    listener.onPause();
                }
            }
        } catch (Exception e) {
            AdLogger.error("MEDIA_PLAYER_LOG", "暂停失败: " + e);
        }

    }

    /**
     * A no-op while unprepared or already playing; otherwise the first start sends onStart and
     * sets mHasStarted, and later starts send onResume.
     */
    public void start() {
        if (!prepared) {
            AdLogger.info("MEDIA_PLAYER_LOG", "start prepare 视频未准备好");
            return;
        }
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                playing = true;

                if (listener != null) {
                    if (mHasStarted) {
                        // 已经开始过，这是恢复播放
                        AdLogger.info("MEDIA_PLAYER_LOG", "视频恢复播放");
                        listener.onResume();
                    } else {
                        // 第一次开始播放
                        AdLogger.info("MEDIA_PLAYER_LOG", "视频开始播放");
                        listener.onStart();
                        mHasStarted = true;
                    }
                }
            }
        } catch (Exception e) {
            AdLogger.error("MEDIA_PLAYER_LOG", "播放失败:" + e.getMessage());
        }
    }

    /**
     * Keeps the MediaPlayer object but clears prepared, so start() stays refused until
     * prepareVideo runs again; clearing mHasStarted makes the next start report onStart.
     */
    public void stop() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // 停止后重置播放状态和错误重试计数
                playing = false;
                prepared = false;
                mHasStarted = false;
                mRetryCount = 0;
                AdLogger.info("MEDIA_PLAYER_LOG", "停止播放");
            }
            if (progressBar != null) {
                // The spinner is hidden even when there is no player.
                progressBar.setVisibility(GONE);
            }
        } catch (Exception e) {
            AdLogger.error("MEDIA_PLAYER_LOG", "停止失败" + e);
        }

    }

    /**
     * Clears the flags even with no player but leaves videoUrl, savedPosition and wasPlaying, so a
     * later surface creation can still reload and resume.
     */
    public final void release() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                AdLogger.info("MEDIA_PLAYER_LOG", "player 已释放");
            }
            prepared = false;
            playing = false;
        } catch (Exception e) {
            AdLogger.error("MEDIA_PLAYER_LOG", "释放失败" + e);
        }

    }

    /**
     * 完全释放资源
     */
    public void releaseAll() {
        // stop runs first so the retry count and mHasStarted are reset, then release frees the
        // player; clearing the URL stops surfaceCreated from loading again.
        stop();
        release();
        listener = null;
        videoUrl = null; // 清空 URL，避免恢复时重新加载
        wasPlaying = false; // 重置恢复标志
        savedPosition = 0;
        AdLogger.info("MEDIA_PLAYER_LOG", "Player 资源已完全释放（已清空 URL 和恢复标志）");
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int containerWidth = right - left;
        int containerHeight = bottom - top;

        // Runs only when the bounds changed and are non-empty, so zero-size layouts don't set a
        // zero buffer.
        if (changed && containerWidth > 0 && containerHeight > 0) {
            AdLogger.info("MEDIA_PLAYER_LOG", "player 容器大小: " + containerWidth + "x" + containerHeight);
            // Sizes the surface buffer to cover the container at 16:9: 1080x1920 gives 607 < 1920,
            // so 3413x1920; 1080x500 keeps 1080x607.
            int videoWidth = containerWidth;
            int videoHeight = (int) (containerWidth * 9.0f / 16.0f);
            if (videoHeight < containerHeight) {
                videoHeight = containerHeight;
                videoWidth = (int) (containerHeight * 16.0f / 9.0f);
            }
            AdLogger.info("MEDIA_PLAYER_LOG", "🎬 设置Surface大小: " + videoWidth + "x" + videoHeight);
            surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The listener may be null; every callback site checks for it.
     */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 设置静音
     */
    public void setMute(boolean isMute) {
        // Volume applies only to the current player; prepareVideo creates a new MediaPlayer, so
        // mute must be set again after a reload or retry.
        try {
            if (mediaPlayer != null) {
                if (isMute) {
                    // 静音：设置音量为0
                    mediaPlayer.setVolume(0f, 0f);
                    AdLogger.info("MEDIA_PLAYER_LOG", "设置静音");
                } else {
                    // 取消静音：恢复默认音量
                    mediaPlayer.setVolume(1f, 1f);
                    AdLogger.info("MEDIA_PLAYER_LOG", "开启声音");
                }
                AdLogger.info("MEDIA_PLAYER_LOG", "Player 静音状态: " + isMute);
            } else {
                AdLogger.warn("MEDIA_PLAYER_LOG", "Player 为 null，无法设置静音");
            }
        } catch (Exception e) {
            AdLogger.error("MEDIA_PLAYER_LOG", "SimpleMediaPlayer 设置静音失败: " + e.getMessage());
        }
    }

    /**
     * Does not load anything itself; loading waits for surfaceCreated, which checks this URL.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        AdLogger.info("MEDIA_PLAYER_LOG", "SimpleMediaPlayer 设置视频URL: " + videoUrl);
        progressBar.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
    }

    /**
     * Any existing player is reset and released first, so at most one player exists and stale
     * callbacks from the old one stop.
     */
    public final void prepareVideo(String videoUrl) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            // Must follow the assignment above because the listeners are registered on the
            // mediaPlayer field.
            setupPlayerListeners();
            // The display is attached before prepareAsync so decoded frames have a target once
            // preparation ends.
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.prepareAsync();
            AdLogger.info("MEDIA_PLAYER_LOG", "MediaPlayer prepareAsync 已调用");
        } catch (Exception e) {
            // On a synchronous failure no retry is made: the spinner hides, the message shows and
            // the listener gets the same text.
            AdLogger.error("MEDIA_PLAYER_LOG", "prepareVideo 失败: " + e.getMessage());
            progressBar.setVisibility(GONE);
            textView.setText("加载失败: " + e.getMessage());
            if (listener != null) {
                listener.onError("加载失败: " + e.getMessage());
            }
        }
    }

    public final void setupPlayerListeners() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before start() is called below, because start() returns early while prepared
                // is false.
                prepared = true;
                // 重置重试计数
                mRetryCount = 0;
                final int duration = mp.getDuration() / 1000;
                // Overlay visibility changes are posted to the view's message queue.
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                        textView.setVisibility(GONE);
                        surfaceView.setVisibility(VISIBLE);
                    }
                });

                AdLogger.info("MEDIA_PLAYER_LOG", "✅ 视频准备完成，时长: " + duration + "s");

                // 恢复播放位置
                if (savedPosition > 0) {
                    AdLogger.info("MEDIA_PLAYER_LOG", "🔄 恢复播放位置: " + savedPosition + "ms");
                    try {
                        mp.seekTo(savedPosition);
                        savedPosition = 0; // 清空记录
                    } catch (Exception e) {
                        AdLogger.error("MEDIA_PLAYER_LOG", "恢复播放位置失败: " + e.getMessage());
                    }
                }

                if (listener != null) {
                    listener.onPrepared(duration);
                }

                // 播放逻辑：自动播放 或 从后台恢复
                if (autoPlay || wasPlaying) {
                    if (wasPlaying) {
                        AdLogger.info("MEDIA_PLAYER_LOG", "🔄 恢复播放（从后台返回或错误恢复）");
                        wasPlaying = false; // 清除标记
                    }
                    start();
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion clears playing but not mHasStarted, so a later start reports
                // onResume.
                playing = false;
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AdLogger.error("MEDIA_PLAYER_LOG", "player error:  what: " + what + "  extra: " + extra);
                playing = false;

                final int MAX_RETRY = 2;
                String errorMsg = "播放错误 what=" + what + " extra=" + extra;

                boolean shouldRetry = false;
                // Only the unknown/IO error pair is retried; any other code is reported at once.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO) {
                    shouldRetry = true;
                }

                // 满足重试条件且未超过最大重试次数
                if (shouldRetry && mRetryCount < MAX_RETRY && videoUrl != null) {
                    mRetryCount++;
                    AdLogger.error("MEDIA_PLAYER_LOG", "检测到可恢复错误，尝试重新加载视频 (重试 " + mRetryCount + "/" + MAX_RETRY + ")");

                    // 保存当前位置
                    try {
                        // 只在 MediaPlayer 已准备好时才获取位置
                        if (mp != null && prepared) {
                            int position = mp.getCurrentPosition();
                            if (position > 0) {
                                savedPosition = position;
                                AdLogger.info("MEDIA_PLAYER_LOG", "保存播放位置: " + savedPosition + "ms");
                            }
                        }
                    } catch (Exception e) {
                        AdLogger.error("MEDIA_PLAYER_LOG", "获取播放位置失败: " + e.getMessage());
                    }

                    // 延迟 500ms 后重新加载视频
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdLogger.info("MEDIA_PLAYER_LOG", "开始重新加载视频...");
                            // 标记重新加载完成后恢复播放
                            wasPlaying = true;
                            prepareVideo(videoUrl);
                        }
                    }, 500);

                    // Returning true marks the error handled, so the player does not go on to call
                    // the completion listener.
                    return true; // 已处理
                }

                // 致命错误或重试失败，报告错误
                AdLogger.error("MEDIA_PLAYER_LOG", errorMsg + " (重试次数: " + mRetryCount + ")");
                progressBar.setVisibility(GONE);
                textView.setText("播放失败");
                textView.setVisibility(VISIBLE);

                if (listener != null) {
                    listener.onError(errorMsg);
                }
                // Also returns true so a final failure never sends onCompletion after onError.
                return true;
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                // Buffering start shows the spinner and text; buffering end hides both. Other info
                // codes are ignored.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    progressBar.setVisibility(VISIBLE);
                    textView.setText("缓冲中...");
                    textView.setVisibility(VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    progressBar.setVisibility(GONE);
                    textView.setVisibility(GONE);
                }
                return false;
            }
        });
    }
}
