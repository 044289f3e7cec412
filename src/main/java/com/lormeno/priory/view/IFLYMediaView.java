/*
 * Shows a native ad's media in one frame that stacks an image view, a video container and a cover
 * image, in that order. setImageData switches to image mode. setVideoData switches to video mode,
 * fades the cover in, reads the duration and URL from the ad's video JSON, and hands playback to
 * SimpleMediaPlayer, SimpleVideoPlayer or AdTracker, chosen by two public flags that must be set
 * before that call. Each backend's callbacks are passed on to one IFLYNativeAdMediaListener, and
 * the cover fades out shortly after playback starts. Start, pause, stop and mute go only to the
 * first non-null backend in a fixed order and do nothing outside video mode.
 */
package com.lormeno.priory.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.common.AdLogger;

import com.lormeno.priory.IFLYVideoAd;
import com.lormeno.priory.bean.DownloadDialogInfo;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.NativeDataRef;
import com.lormeno.priory.conn.VideoDataRef;
import com.lormeno.priory.download.DownLoadDialogCallback;
import com.lormeno.priory.listener.IFLYNativeAdMediaListener;
import com.lormeno.priory.listener.IFLYVideoListener;

import model.AdCardInfo;

import videoad.AdTracker;
import videoad.VideoAdInfo;

/**
 * 原生广告媒体View（图片/视频统一容器）
 *
 * 功能：
 * - 图片广告：显示图片
 * - 视频广告：显示视频播放
 */
public class IFLYMediaView extends FrameLayout {
    /** 普通图片View */
    public ImageView imageView;

    /** 视频容器 */
    public FrameLayout videoContainer;

    /** 视频封面图片View */
    public ImageView coverImageView;

    /** 媒体播放器 */
    public SimpleMediaPlayer mediaPlayer;

    /** 视频广告Helper */
    public AdTracker videoAdHelper;

    /** 视频广告对象 */
    public IFLYVideoAd videoAd;

    /** 视频数据引用 */
    public VideoDataRef videoDataRef;

    /** 广告数据 */
    public AdCardInfo adData;

    /** 上下文 */
    public Context context;

    /** 视频广告监听 */
    public IFLYNativeAdMediaListener listener;

    /** 当前是否为视频类型 */
    public boolean videoMode = false;

    /**
     * 构造方法
     */
    public IFLYMediaView(Context context) {
        // Every constructor calls initViews, so the three children exist whether the view is built
        // in code or inflated from XML.
        super(context);
        initViews(context);
    }

    /**
     * 构造方法
     */

    public IFLYMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    /**
     * Same as the other constructors: builds the three children through initViews.
     */
    public IFLYMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 初始化视图
     */
    public final void initViews(Context context) {
        // Keeps the construction context in the public field; the playback methods below use the
        // context passed to them instead.
        this.context = context;

        // 创建普通图片View
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imageParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        imageView.setLayoutParams(imageParams);
        // Children are added bottom to top, so the image is drawn lowest and each later child
        // draws above it.
        addView(imageView);

        // 创建视频容器（初始隐藏）
        videoContainer = new FrameLayout(context);
        LayoutParams videoParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        videoContainer.setLayoutParams(videoParams);
        // Stays hidden until setVideoData makes it visible.
        videoContainer.setVisibility(GONE);
        addView(videoContainer);

        // 创建封面图片View（覆盖在视频容器上方，初始隐藏）
        coverImageView = new ImageView(context);
        coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams coverParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        coverImageView.setLayoutParams(coverParams);
        coverImageView.setVisibility(GONE);
        // Added last so the cover draws above the video container; fading it out reveals the
        // player underneath.
        addView(coverImageView);
    }

    public ImageView getCoverImageView() {
        return coverImageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * 显示图片数据
     */
    public void setImageData(final Context context, final NativeDataRef nativeDataRef) {
        // Only toggles mode and visibility; nothing here loads a picture, so the caller fills the
        // view returned by getImageView. The cover's visibility is left as it was.
        videoMode = false;

        // 显示图片，隐藏视频
        imageView.setVisibility(VISIBLE);
        videoContainer.setVisibility(GONE);
    }

    /**
     * 显示视频数据
     */
    public void setVideoData(final Context context, final NativeDataRef nativeDataRef,
                             final IFLYNativeAdMediaListener listener) {
        // videoMode gates startVideo, pauseVideo, stopVideo, setVideoMute and the custom branch of
        // onMeasure.
        videoMode = true;
        this.listener = listener;

        // 隐藏图片，显示视频容器
        imageView.setVisibility(GONE);
        videoContainer.setVisibility(VISIBLE);
        videoContainer.setBackgroundColor(Color.TRANSPARENT);

        // 显示封面图片（带淡入效果），等待视频准备
        showCover();
        AdLogger.debug("IFLY_AD_SDK", "显示视频封面图片（带淡入动画）");

        try {
            // 获取广告数据
            AdCardInfo adData = nativeDataRef.getAdData();

            // Video data counts only when the JSON exists and is non-empty; otherwise the listener
            // gets error 71011 and no player is created.
            if (adData != null && adData.videoJson != null && adData.videoJson.length() != 0) {
                // 保存数据
                this.adData = adData;

                AdLogger.debug("IFLY_AD_SDK", "📹 设置视频数据");
                AdLogger.debug("IFLY_AD_SDK", "  - video JSON: " + (adData.videoJson != null ? adData.videoJson.toString() : "null"));

                // Defaults used when keys are missing: optInt gives 0 and optString gives an empty
                // string, which useSimpleVideoPlayer later reports as error 71011.
                int duration = 0;
                String videoUrl = "";
                if (adData.videoJson != null) {
                    duration = adData.videoJson.optInt("duration", 0);
                    videoUrl = adData.videoJson.optString("url");// 视频URL
                } else {
                    AdLogger.error("IFLY_AD_SDK", "  ❌ video JSON 为 null");
                }

                // The flag is read here, so setUseSimplePlayer must be called before setVideoData
                // for it to take effect.
                if (useSimplePlayer) {
                    useSimpleVideoPlayer( context, videoUrl, duration, listener);
                } else {
                    useOriginalVideoPlayer(context, adData, listener);
                }

            } else {
                AdLogger.debug("IFLY_AD_SDK", "No video data");
                if (this.listener != null) {
                    this.listener.onVideoError(new AdError(71011));
                }
            }
        } catch (Exception e) {
            // Any exception thrown while choosing or setting up a player, including one thrown by
            // the listener itself, is reported as error 71012.
            AdLogger.error("IFLY_AD_SDK", "setVideoData error: " + e.getMessage());
            if (this.listener != null) {
                this.listener.onVideoError(new AdError(71012));
            }
        }
    }

    /** 是否使用简易播放器（否则使用 AdTracker） */
    public boolean useSimplePlayer = true;

    /** 是否使用 SimpleMediaPlayer（否则使用 SimpleVideoPlayer） */
    public boolean useMediaPlayer=true;

    /**
     * Affects only the next setVideoData call; a player that is already running is left in place.
     */
    public void setUseSimplePlayer(boolean useSimplePlayer) {
        this.useSimplePlayer = useSimplePlayer;
        AdLogger.debug("IFLY_AD_SDK", "设置播放器模式: " + (useSimplePlayer ? "SimpleVideoPlayer" : "原有播放器"));
    }

    /**
     * 使用简易播放器播放视频
     */
    public final void useSimpleVideoPlayer(Context context,String videoUrl, int duration,
                                      final IFLYNativeAdMediaListener mediaListener) {
        try {

            // useMediaPlayer has no setter here and is read on every call, so changing the field
            // switches the backend for the next setVideoData.
            if(useMediaPlayer){
                // 创建 SimpleMediaPlayer
                if (mediaPlayer != null) {
                    // An earlier SimpleMediaPlayer is released before it is replaced, so repeated
                    // setVideoData calls do not leave an old player holding resources.
                    mediaPlayer.releaseAll();
                }
                mediaPlayer = new SimpleMediaPlayer(context);
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                mediaPlayer.setLayoutParams(params);

                // 添加到容器
                videoContainer.removeAllViews();
                // The container was emptied just before, so it holds exactly one player view.
                videoContainer.addView(mediaPlayer);

                mediaPlayer.setListener(new SimpleMediaPlayer.PlayerListener() {
                    @Override
                    public void onStart() {
                        AdLogger.debug("IFLY_AD_SDK", "SimpleMediaPlayer onStart");
                        // The cover is hidden 100ms after playback starts, giving the video
                        // surface a moment to show first. hideCover then fades over 300ms, so the
                        // cover is fully gone about 400ms after onStart.
                        if (coverImageView != null && coverImageView.getVisibility() == VISIBLE) {
                            coverImageView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideCover();
                                }
                            }, 100);
                            AdLogger.debug("IFLY_AD_SDK", "开始淡出视频封面图片");
                        }

                        if (mediaListener != null) {
                            mediaListener.onVideoStart();
                        }
                    }

                    @Override
                    public void onPause() {
                        AdLogger.debug("IFLY_AD_SDK", "SimpleMediaPlayer onPause");

                        if (mediaListener != null) {
                            mediaListener.onVideoPause();
                        }
                    }

                    @Override
                    public void onResume() {
                        AdLogger.debug("IFLY_AD_SDK", "SimpleMediaPlayer onResume");

                        if (mediaListener != null) {
                            mediaListener.onVideoResume();
                        }
                    }

                    @Override
                    public void onCompletion() {
                        if (mediaListener != null) {
                            mediaListener.onVideoCompleted();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        AdLogger.error("IFLY_AD_SDK", "SimpleMediaPlayer onError: " + error);

                        if (mediaListener != null) {
                            mediaListener.onVideoError(new AdError(
                                    71012,
                                    error
                            ));
                        }
                    }

                    @Override
                    public void onPrepared(int durationSeconds) {
                        AdLogger.debug("IFLY_AD_SDK", "SimpleMediaPlayer onPrepared: " + durationSeconds + "s");

                        if (mediaListener != null) {
                            // The listener receives init, ready and loaded, in that order, and
                            // only when it is non-null.
                            mediaListener.onVideoInit();

                            mediaListener.onVideoReady();

                            // 时长无效时使用广告数据中的时长
                            int videoDuration = durationSeconds > 0 ? durationSeconds : duration;
                            // A non-positive player duration falls back to the JSON value. For
                            // example, 0 from the player with 15 in the JSON gives
                            // onVideoLoaded(15); 12 from the player gives 12.
                            mediaListener.onVideoLoaded(videoDuration);
                        }
                    }
                });

                AdLogger.debug("IFLY_AD_SDK", "设置视频URL: " + videoUrl);

                // The URL is checked after the player is in the container and its listener is set;
                // when the URL is empty, error 71011 is sent and no source is given to the player.
                if (videoUrl == null || videoUrl.isEmpty()) {
                    AdLogger.debug("IFLY_AD_SDK", "❌❌❌ videoUrl 为空！");
                    if (mediaListener != null) {
                        mediaListener.onVideoError(new AdError(71011, "视频URL为空"));
                    }
                    return;
                }

                // The URL is set last, so the listener is already attached when preparation
                // callbacks arrive.
                mediaPlayer.setVideoUrl(videoUrl);
            }else{
                // 创建 SimpleVideoPlayer 实例
                videoPlayer = new SimpleVideoPlayer(context);
            // Same full-size layout as the SimpleMediaPlayer branch.
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
                videoPlayer.setLayoutParams(params);

            // 添加到容器
            videoContainer.removeAllViews();
            videoContainer.addView(videoPlayer);

                // 设置监听器
                videoPlayer.setListener(new SimpleVideoPlayer.PlayerListener() {
                // The callbacks below mirror the SimpleMediaPlayer branch, with the same 100ms
                // cover delay and the same duration fallback.
                @Override
                public void onStarted() {
                    AdLogger.debug("IFLY_AD_SDK", "SimpleVideoPlayer onStart");
                    // 视频开始播放，延迟100ms后淡出封面图片
                    if (coverImageView != null && coverImageView.getVisibility() == VISIBLE) {
                        // 延迟淡出，让视频先显示
                        coverImageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideCover();
                            }
                        }, 100);
                        AdLogger.debug("IFLY_AD_SDK", "开始淡出视频封面图片");
                    }
                    if (mediaListener != null) {
                        mediaListener.onVideoStart();
                    }
                }

                @Override
                public void onPaused() {
                    AdLogger.debug("IFLY_AD_SDK", "SimpleVideoPlayer onPause");
                    if (mediaListener != null) {
                        mediaListener.onVideoPause();
                    }
                }

                @Override
                public void onCompleted() {
                    AdLogger.debug("IFLY_AD_SDK", "SimpleVideoPlayer onComplete");
                    if (mediaListener != null) {
                        mediaListener.onVideoCompleted();
                    }
                }

                @Override
                public void onError3(String error) {
                    AdLogger.error("IFLY_AD_SDK", "SimpleVideoPlayer onError: " + error);
                    if (mediaListener != null) {
                            mediaListener.onVideoError(new AdError(
                                    71012,
                                error
                        ));
                    }
                }

                @Override
                public void onPrepared3(int durationSeconds) {
                        AdLogger.debug("IFLY_AD_SDK", "SimpleVideoPlayer onPrepared: " + durationSeconds + "s");
                        // Same event order as the other branch: init, ready, then loaded with the
                        // fallback duration.
                        if (mediaListener != null) {
                            mediaListener.onVideoInit();
                            mediaListener.onVideoReady();
                        // 时长无效时使用广告数据中的时长
                        int videoDuration = durationSeconds > 0 ? durationSeconds : duration;
                            mediaListener.onVideoLoaded(videoDuration);
                        }
                    }
                });

                if (videoUrl == null || videoUrl.isEmpty()) {
                    Log.e("IFLYMediaView", "❌❌❌ videoUrl 为空！");
                    if (mediaListener != null) {
                        mediaListener.onVideoError(new AdError(71011, "视频URL为空"));
                    }
                    return;
                }


                // As in the other branch, the URL goes in only after the listener is attached.
                videoPlayer.setVideoUrl(videoUrl);
            }

        } catch (Exception e) {
            // Exceptions from either branch become error 71012 for the listener.
            AdLogger.error("IFLY_AD_SDK", "useSimpleVideoPlayer error: " + e.getMessage());
            if (mediaListener != null) {
                mediaListener.onVideoError(new AdError(71012));
            }
        }
    }


    /**
     * Assigned only in the SimpleVideoPlayer branch; the control methods try it second, after
     * mediaPlayer.
     */
    public SimpleVideoPlayer videoPlayer;
    /**
     * 使用原有播放器播放视频
     */
    public final void useOriginalVideoPlayer(Context context, AdCardInfo adData,
                                        final IFLYNativeAdMediaListener mediaListener) {
        try {
            // The tracker reports to a MediaVideoListener that wraps the caller's listener, so its
            // events are turned into IFLYNativeAdMediaListener calls.
            videoAdHelper = new AdTracker(context, 0, new MediaVideoListener(mediaListener));
            VideoAdInfo videoAdInfo = new VideoAdInfo(adData);
            videoAdHelper.setVideoInfo(videoAdInfo);

            // Caching is posted to the view's message queue and runs later, so a failure there is
            // caught by the inner try; the outer try has already returned by then.
            this.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdLogger.debug("IFLY_AD_SDK", "开始缓存视频");
                        // adData here is this method's parameter, captured by the runnable, not
                        // the field.
                        videoAdHelper.cacheVideo(adData.videoJson);
                    } catch (Exception e) {
                        AdLogger.error("IFLY_AD_SDK", "缓存视频异常: " + e.getMessage());
                        if (mediaListener != null) {
                            mediaListener.onVideoError(new AdError(71012));
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Failures while building the tracker or its video info are only logged; the listener
            // is not called here.
            AdLogger.error("IFLY_AD_SDK", "useOriginalVideoPlayer error: " + e.getMessage());
        }
    }

    /**
     * 视频广告媒体监听
     */
    public class MediaVideoListener implements IFLYVideoListener {
        /**
         * A non-static inner class, so its callbacks read and write the outer view's fields:
         * videoDataRef, videoAdHelper and videoContainer.
         */
        public IFLYNativeAdMediaListener listener;

        public MediaVideoListener(IFLYNativeAdMediaListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(VideoDataRef videoDataRef) {
            // The stored reference becomes the first source that getVideoDuration checks.
            IFLYMediaView.this.videoDataRef = videoDataRef;
            AdLogger.debug("IFLY_AD_SDK", "视频广告数据加载完成");
            if (listener != null) {
                listener.onVideoInit();

            }

        }

        @Override
        public void onAdFailed(AdError error) {
            AdLogger.error("IFLY_AD_SDK", "视频广告失败: " + error.getErrorDescription());
            if (listener != null) {
                listener.onVideoError(error);
            }

        }

        @Override
        public void onVideoCached() {
            AdLogger.debug("IFLY_AD_SDK", "视频缓存完成，准备添加视频View");

            // If the tracker was cleared by release or onDetachedFromWindow before caching
            // finished, the video view is not added.
            if (videoAdHelper == null) {
                return;
            }

            try {
                if(listener !=null ){
                    // onVideoLoading is sent before the container is swapped and before ready and
                    // loaded.
                    listener.onVideoLoading();
                }
                // 清空容器
                videoContainer.removeAllViews();

                // The tracker's view is attached at full size before play, so playback draws into
                // this container.
                View videoView = videoAdHelper.getVideoView();

                if (videoView != null) {
                    LayoutParams params = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT
                    );
                    videoView.setLayoutParams(params);

                    videoContainer.addView(videoView);

                    videoAdHelper.play();
                    AdLogger.debug("IFLY_AD_SDK", "视频View添加成功");

                    if (listener != null) {
                        listener.onVideoReady();
                        // The duration comes from the tracker's VideoAdInfo, not from the JSON
                        // fallback used by the simple players.
                        int duration = videoAdHelper.getVideoInfo().duration;

                        listener.onVideoLoaded(duration);

                    }
                } else {
                    AdLogger.error("IFLY_AD_SDK", "获取视频View失败");
                    if (listener != null) {
                        listener.onVideoError(new AdError(71012));
                    }

                }
            } catch (Exception e) {
                AdLogger.error("IFLY_AD_SDK", "添加视频View异常: " + e.getMessage());
                if (listener != null) {
                    listener.onVideoError(new AdError(71012));
                }

            }
        }

        @Override
        public void onAdClick() {
            AdLogger.debug("IFLY_AD_SDK", "视频广告被点击");
            if (listener != null) {
                listener.onVideoClicked();
            }

        }

        @Override
        public void onVideoComplete() {
            AdLogger.debug("IFLY_AD_SDK", "视频播放完成");
            if (listener != null) {
                listener.onVideoCompleted();
            }

        }

        @Override
        public void onVideoReplay() {
            // A replay is only logged and is not passed on to the listener.
            AdLogger.debug("IFLY_AD_SDK", "视频重播");
        }

        @Override
        public void onVideoStart() {
            AdLogger.debug("IFLY_AD_SDK", "视频开始播放");
            if (listener != null) {
                listener.onVideoStart();


            }
        }

        @Override
        public void onAdPlayError() {
            AdLogger.error("IFLY_AD_SDK", "视频播放错误");
            if (listener != null) {
                listener.onVideoError(new AdError(71012));
            }

        }

        @Override
        public boolean onShowDownloadDialog(DownloadDialogInfo downloadDialogInfo, DownLoadDialogCallback downLoadDialogCallback) {
            // Returns false for every download dialog request; the download callbacks that follow
            // have empty bodies.
            return false;
        }

        @Override
        public void onDownloading() {

        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 视频控制方法
     */
    public void startVideo() {
        AdLogger.debug("IFLY_AD_SDK", "IFLYMediaView.startVideo() 被调用");

        // Outside video mode the call returns at once, so image ads never touch a player.
        if (!videoMode) {
            AdLogger.debug("IFLY_AD_SDK", "不是视频类型，跳过播放");
            return;
        }

        // Fixed order: mediaPlayer, then videoPlayer, then videoAdHelper, then videoAd; only the
        // first non-null one is started. With the default flags, mediaPlayer wins even if a
        // videoPlayer from an earlier call still exists.
        if (mediaPlayer != null) {
            // SimpleMediaPlayer
            AdLogger.debug("IFLY_AD_SDK", "✨ 使用 SimpleMediaPlayer 开始播放");
            mediaPlayer.start();
        } else if (videoPlayer != null) {
            // SimpleVideoPlayer
            AdLogger.debug("IFLY_AD_SDK", "✨ 使用 SimpleVideoPlayer 开始播放");
            videoPlayer.play();
        } else if (videoAdHelper != null) {
            AdLogger.debug("IFLY_AD_SDK", "使用 VideoAdHelper 开始播放");
            videoAdHelper.start();
        } else if (videoAd != null) {
            // This class never assigns videoAd except to null, so this branch depends on the
            // public field being set from outside.
            AdLogger.debug("IFLY_AD_SDK", "使用 IFLYVideoAd 开始播放");
            videoAd.startPlay();
        } else {
            AdLogger.error("IFLY_AD_SDK", "❌ 所有播放器都为null，无法播放！");
        }
    }

    public void pauseVideo() {
        // Uses the same order as startVideo: only the first non-null backend is paused.
        if (!videoMode) return;

        if (mediaPlayer != null) {
            // SimpleMediaPlayer
            mediaPlayer.pause();
        } else if (videoPlayer != null) {
            // SimpleVideoPlayer
            videoPlayer.pause();
        } else if (videoAdHelper != null) {
            videoAdHelper.pause();
        } else if (videoAd != null) {
            videoAd.onPause();
        }
    }

    public void stopVideo() {
        // The cover fades back in before the player stops, so the stopped video is hidden behind
        // it.
        if (!videoMode) return;

        // 停止视频时，淡入显示封面图片
        if (coverImageView != null) {
            showCover();
            AdLogger.debug("IFLY_AD_SDK", "停止视频，显示封面图片（带淡入动画）");
        }

        if (mediaPlayer != null) {
            // SimpleMediaPlayer
            mediaPlayer.stop();
        } else if (videoPlayer != null) {
            // SimpleVideoPlayer
            videoPlayer.stop();
        } else if (videoAdHelper != null) {
            videoAdHelper.stop();
        } else if (videoAd != null) {
            // For IFLYVideoAd, stopping means calling release on it.
            videoAd.release();
        }
    }

    /**
     * 重置 IFLYMediaView 状态（用于 ViewHolder 复用时）
     */
    public void reset() {
        // 停止视频播放
        stopVideo();

        // 清除图片
        if (imageView != null) {
            // The image view is hidden too, so a reused view shows nothing until setImageData or
            // setVideoData runs again.
            imageView.setImageDrawable(null);
            imageView.setVisibility(GONE);
        }

        // 清除封面图片
        if (coverImageView != null) {
            coverImageView.setImageDrawable(null);
            coverImageView.setVisibility(GONE);
            // stopVideo has just started a fade-in from alpha 0, so alpha is forced back to 1 and
            // later fades start from a known value.
            coverImageView.setAlpha(1f); // 确保 alpha 重置为 1
        }

        // 隐藏视频容器
        if (videoContainer != null) {
            videoContainer.setVisibility(GONE);
        }

        // 重置状态标志
        videoMode = false;

        // Players are stopped but not released; release() or detaching from the window frees them.
        AdLogger.debug("IFLY_AD_SDK", "✅ IFLYMediaView 状态已重置（for ViewHolder reuse）");
    }

    /**
     * 设置视频静音
     */
    public void setVideoMute(boolean isMute) {
        if (!videoMode) {
            // Ignored in image mode, matching the other control methods.
            return;
        }

        // Only the first non-null backend in the usual order is muted.
        if (mediaPlayer != null) {
            // SimpleMediaPlayer
            AdLogger.debug("IFLY_AD_SDK", "设置 SimpleMediaPlayer 静音: " + isMute);
            mediaPlayer.setMute(isMute);
        } else if (videoPlayer != null) {
            // SimpleVideoPlayer
            AdLogger.debug("IFLY_AD_SDK", "设置 SimpleVideoPlayer 静音: " + isMute);
            videoPlayer.setMute(isMute);
        } else if (videoAdHelper != null) {
            AdLogger.debug("IFLY_AD_SDK", "设置 VideoAdHelper 静音: " + isMute);
            videoAdHelper.setMuted(isMute);
        } else if (videoAd != null) {
            AdLogger.debug("IFLY_AD_SDK", "设置 IFLYVideoAd 静音: " + isMute);
            // IFLYVideoAd takes the same boolean through setVolume.
            videoAd.setVolume(isMute);
        } else {
            AdLogger.error("IFLY_AD_SDK", "❌ 所有播放器都为null，无法设置静音！");
        }
    }

    /**
     * 销毁视频资源
     */
    public void release() {
        // 释放 SimpleMediaPlayer
        if (mediaPlayer != null) {
            // Each player is released and its field set to null, so the control methods skip it
            // afterwards.
            mediaPlayer.releaseAll();
            mediaPlayer = null;
        }
        // 释放 SimpleVideoPlayer
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (videoAdHelper != null) {
            // The tracker is stopped and dropped; videoMode and child visibility are left
            // unchanged.
            videoAdHelper.stop();
            videoAdHelper = null;
        }
        if (videoAd != null) {
            videoAd.release();
            videoAd = null;
        }
    }

    /**
     * 隐藏视频封面图片（带淡出动画）
     */
    public final void hideCover() {
        // Returns early when the cover is already hidden, so a second onStart does not restart the
        // fade.
        if (coverImageView == null || coverImageView.getVisibility() != VISIBLE) {
            return;
        }

        // 取消之前的动画
        coverImageView.animate().cancel();

        // 淡出动画（300ms）
        coverImageView.animate()
                .alpha(0f)
                .setDuration(300)
                .setStartDelay(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The end action hides the cover and puts alpha back to 1, so it is ready
                        // for the next showCover; the fade runs over 300ms from the current alpha
                        // down to 0.
                        if (coverImageView != null) {
                            coverImageView.setVisibility(GONE);
                            coverImageView.setAlpha(1f); // 重置alpha
                            AdLogger.debug("IFLY_AD_SDK", "封面图片淡出动画完成");
                        }
                    }
                })
                .start();

        AdLogger.debug("IFLY_AD_SDK", "开始执行封面图片淡出动画（300ms）");
    }

    /**
     * 显示视频封面图片（带淡入动画）
     */
    public final void showCover() {
        // Does nothing if the cover view does not exist.
        if (coverImageView == null) {
            return;
        }

        // 取消之前的动画
        coverImageView.animate().cancel();

        // 设置为透明，然后淡入
        coverImageView.setAlpha(0f);
        // Alpha is set to 0 before the view becomes visible, so the cover never shows a fully
        // opaque frame before the fade-in.
        coverImageView.setVisibility(VISIBLE);

        // 淡入动画（300ms）
        coverImageView.animate()
                .alpha(1f)
                .setDuration(300)
                .setStartDelay(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (coverImageView != null) {
                            AdLogger.debug("IFLY_AD_SDK", "封面图片淡入动画完成");
                        }
                    }
                })
                .start();

        AdLogger.debug("IFLY_AD_SDK", "开始执行封面图片淡入动画（300ms）");
    }

    /**
     * 当 View 从窗口分离时调用
     * 确保在 View 销毁时释放资源
     */
    @Override
    public void onDetachedFromWindow() {
        // Runs each time the view leaves a window, for example when a list item scrolls away and
        // is detached.
        AdLogger.debug("IFLY_AD_SDK", "media view onDetachedFromWindow");
        // stopVideo runs while the players and videoMode are still set, so it stops the first
        // backend and fades in the cover.
        super.onDetachedFromWindow();

        // 停止视频播放
        stopVideo();

        // 释放 SimpleMediaPlayer
        if (mediaPlayer != null) {
            // Both simple players are released here, even if stopVideo stopped only one of them.
            mediaPlayer.releaseAll();
            mediaPlayer = null;
        }

        // 释放 SimpleVideoPlayer
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        // 清理封面图片
        if (coverImageView != null) {
            coverImageView.animate().cancel();
            // The cover drawable is dropped, but its visibility is left as stopVideo set it.
            coverImageView.setImageDrawable(null);
        }

        // 清理引用
        videoAdHelper = null;
        videoAd = null;
        videoDataRef = null;
        adData = null;
        // Only the outer listener field is cleared; the anonymous player listeners and
        // MediaVideoListener keep the references they were given.
        listener = null;

    }

    /**
     * 获取视频时长（秒）
     */
    public int getVideoDuration() {
        // 优先从 videoDataRef 获取
        if (videoDataRef != null) {
            // The int cast narrows whatever getDuration returns.
            return (int) videoDataRef.getDuration();
        }

        // 其次从 adData 获取
        if (adData != null && adData.videoJson != null) {
            // Fallback to the JSON duration; a missing key yields 0.
            return adData.videoJson.optInt("duration", 0);
        }

        return 0;
    }

    /**
     * 测量 IFLYMediaView 的尺寸
     *
     * 当为视频广告且视频容器可见时，根据视频容器的尺寸测量整个容器；
     * 其他情况使用默认测量。
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In video mode with a visible container, this view's size is the container's measured
        // size. For example, an exact 1080x608 spec gives a 1080x608 container, so the view also
        // measures 1080x608.
        if (videoMode && videoContainer != null && videoContainer.getVisibility() == VISIBLE) {
            // 视频广告：测量视频容器，根据视频容器的尺寸测量整个MediaView
            measureChild(videoContainer, widthMeasureSpec, heightMeasureSpec);
            int w = videoContainer.getMeasuredWidth();
            int h = videoContainer.getMeasuredHeight();

            // 测量孩子view
            if (imageView != null && imageView.getVisibility() != GONE) {
                // Other visible children are measured with the same specs so they have sizes for
                // layout; GONE children are skipped.
                measureChild(imageView, widthMeasureSpec, heightMeasureSpec);
            }
            if (coverImageView != null && coverImageView.getVisibility() != GONE) {
                measureChild(coverImageView, widthMeasureSpec, heightMeasureSpec);
            }

            // Sets the size taken from the container rather than the largest child that
            // FrameLayout would use.
            setMeasuredDimension(w, h);
            AdLogger.debug("IFLY_AD_SDK", "视频广告测量：" + w + "x" + h);
        } else {
            // 其他情况：使用默认测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
