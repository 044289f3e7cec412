package model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.listener.IFLYRewardListener;

/**
 * Carries a template ad view's events to the app's reward listener on the main thread: 30001 a
 * failure (its AdError), 30013 a click (whether it was reported), 30014 the exposure, 30016 the
 * video's end, 30017 the reward (countdown done), 30011 the time over; stopping reports the close.
 */
public class AdModel extends Handler {
    public static final int MSG_ERROR = 30001;
    public static final int MSG_TIME_OVER = 30011;
    public static final int MSG_CLICK = 30013;
    public static final int MSG_EXPOSURE = 30014;
    public static final int MSG_VIDEO_COMPLETE = 30016;
    public static final int MSG_REWARD = 30017;

    private IFLYRewardListener listener;
    private boolean closeSent;

    public AdModel(IFLYRewardListener listener) {
        // Bound to the main looper, so every listener call runs on the main thread whatever thread
        // sends.
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    @Override
    public void handleMessage(Message msg) {
        // After destroy() the listener is null and every message is dropped.
        IFLYRewardListener l = listener;
        if (l == null) {
            return;
        }
        switch (msg.what) {
            case MSG_ERROR:
                // An error message without an AdError object is reported as 70204.
                l.onAdFailed(msg.obj instanceof AdError ? (AdError) msg.obj : new AdError(70204));
                break;
            case MSG_TIME_OVER:
                l.onAdTimeOver();
                break;
            case MSG_CLICK:
                // Only Boolean.TRUE counts as reported; null or any other object gives false.
                l.onAdClick(Boolean.TRUE.equals(msg.obj));
                break;
            case MSG_EXPOSURE:
                l.onAdExposure();
                break;
            case MSG_VIDEO_COMPLETE:
                l.onAdVideoComplete();
                break;
            case MSG_REWARD:
                l.onAdReward();
                break;
            default:
                break;
        }
    }

    /** Drops what is still pending and tells the listener, once, that the ad closed. */
    public void stopAll() {
        // Pending events are dropped first, so none reaches the listener after onADClose.
        removeCallbacksAndMessages(null);
        if (listener != null && !closeSent) {
            closeSent = true;
            listener.onADClose();
        }
    }

    public void destroy() {
        // Unlike stopAll, no close is reported here.
        removeCallbacksAndMessages(null);
        listener = null;
    }
}
