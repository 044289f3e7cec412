package videoad;

import android.content.Context;
import android.view.View;

import app.common.AdLogger;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.listener.IFLYVideoListener;
import com.lormeno.priory.view.SimpleVideoPlayer;

import org.json.JSONObject;

/**
 * The video of a loaded ad: a player view for its URL that tells the video listener when the
 * video is ready (cached), started, complete or failed, and that the ad view plays, pauses,
 * mutes and releases.
 */
public class AdTracker {
    private final Context context;
    private final int type;
    private final IFLYVideoListener listener;
    private VideoAdInfo videoInfo;
    private SimpleVideoPlayer player;
    private boolean playing;
    private boolean completed;
    private int orientation;

    public AdTracker(Context context, int type, IFLYVideoListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    public void setVideoInfo(VideoAdInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoAdInfo getVideoInfo() {
        return videoInfo;
    }

    /** Prepares the player for the video (the "url" of the video JSON). */
    public void cacheVideo(JSONObject videoJson) {
        // optString gives "" for a missing key, so the empty check covers both a missing "url" and
        // a missing video JSON.
        String url = videoJson != null ? videoJson.optString("url") : null;
        if (url == null || url.isEmpty()) {
            if (listener != null) {
                // No player is created on this path, so getVideoView stays null.
                listener.onAdFailed(new AdError(71011));
            }
            return;
        }
        player = new SimpleVideoPlayer(context);
        player.setListener(new SimpleVideoPlayer.PlayerListener() {
            @Override
            public void onPrepared3(int duration) {
                // Only fills a length the ad data left at zero or below. The player gives
                // milliseconds, truncated to seconds: 15500 gives 15.
                if (videoInfo != null && videoInfo.duration <= 0) {
                    videoInfo.duration = duration / 1000;
                }
                if (listener != null) {
                    listener.onVideoCached();
                }
            }

            @Override
            public void onStarted() {
                playing = true;
                if (listener != null) {
                    listener.onVideoStart();
                }
            }

            @Override
            public void onPaused() {
                playing = false;
            }

            @Override
            public void onCompleted() {
                playing = false;
                // Marked complete before the listener hears of it, so a resume called from inside
                // onVideoComplete does not restart the video.
                onComplete();
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onError3(String error) {
                playing = false;
                AdLogger.error("IFLY_AD_SDK", "video error: " + error);
                if (listener != null) {
                    listener.onAdPlayError();
                }
            }
        });
        player.setVideoUrl(url);
    }

    public View getVideoView() {
        return player;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (player != null) {
            player.play();
        }
    }

    /**
     * Unlike resume, this ignores completed and can play a finished video again.
     */
    public void start() {
        play();
    }

    public void resume() {
        // completed is never cleared in this class, so after the end resume does nothing for this
        // tracker.
        if (player != null && !completed) {
            player.play();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
        // Cleared at once, without waiting for onPaused, and also when there is no player.
        playing = false;
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
        playing = false;
    }

    public void setMuted(boolean muted) {
        if (player != null) {
            player.setMute(muted);
        }
    }

    /** Marks the video as played to its end, so resume no longer restarts it. */
    public void onComplete() {
        completed = true;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void release() {
        if (player != null) {
            player.release();
            // After this, play, pause and mute do nothing and getVideoView returns null until
            // cacheVideo builds a new player.
            player = null;
        }
        playing = false;
    }

    public void destroy() {
        release();
    }
}
