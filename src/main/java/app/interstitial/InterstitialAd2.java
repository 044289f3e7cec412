package app.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.common.AdLogger;

import com.lormeno.priory.Interstitial.IFLYInterstitialListener;
import com.lormeno.priory.Interstitial.ad.InterstitialLandscapeADActivity;
import com.lormeno.priory.Interstitial.ad.InterstitialPortraitADActivity;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.RewardDataRef;
import com.lormeno.priory.listener.IFLYRewardListener;

import base.BaseAd;

import app.reward2.RewardAdManager;

/**
 * Interstitial ad that can be shown either as an in-window dialog (showAd) or as a separate
 * activity (showFullscreen); both paths share the same shown flag, so only the first successful
 * call of either kind displays anything.
 */
public class InterstitialAd2 extends BaseAd {
    public IFLYInterstitialListener listener;
    public InterstitialDialog dialog;
    public boolean adFlag = false;

    public InterstitialAd2(Context context, String adUnitId, IFLYInterstitialListener listener) {
        // The base class receives reward-style events; the adapter turns them into interstitial
        // callbacks posted to the main thread, so listener code never runs on the calling thread.
        super(context, adUnitId, new RewardListenerAdapter(listener));
        this.listener = listener;
    }

    @Override
    public void showAd(final Activity activity) {
        // The activity is stored before the shown check, so a repeated call still replaces the
        // stored activity even though nothing is displayed.
        this.activity = activity;
        try {
            if (shown) {
                return;
            }
            if (!isAdValid()) {
                try {
                    // An invalid ad is reported through the listener and leaves shown false, so a
                    // later call may retry once the ad becomes valid.
                    listener.onAdFailed(new AdError(71002));
                } catch (Throwable e) {
                    AdLogger.e("IFLY_AD_SDK", "interstitial invalid callback error: " + e.getMessage());
                }
                return;
            }
            // Parameters and callback are registered under the ad unit id before the dialog is
            // built, since the dialog and its view look the ad up by that id.
            RewardAdManager.getInstance().putAdParam(adConfig.adUnitId, adParam);
            RewardAdManager.getInstance().addCallback(adConfig.adUnitId, getRewardListener());
            dialog = new InterstitialDialog(activity, getRewardListener());
            dialog.setAdUnitId(adConfig.adUnitId);
            // Back press and outside touches are blocked, so the dialog closes only through its
            // skip button or the view's finish callback.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Set only after show returns without throwing; if anything above throws, shown stays
            // false and the error is only logged.
            shown = true;
        } catch (Throwable e) {
            AdLogger.log("IFLY_AD_SDK", "show ad error" + e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // The dialog is only dismissed if this instance showed it; its dismiss also stops the view
        // and clears the registered ad for this unit.
        if (shown) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialog = null;
        }
        // After destroy the listener is null, so the handler and a later invalid-ad path cannot
        // reach it; showAd or showFullscreen on an invalid ad would then throw inside the inner
        // try and only be logged.
        if (listener != null) {
            listener = null;
        }
    }

    public void showFullscreen(Activity activity) {
        this.activity = activity;
        try {
            if (shown) {
                return;
            }
            if (!isAdValid()) {
                try {
                    listener.onAdFailed(new AdError(71002));
                } catch (Throwable e) {
                    AdLogger.e("IFLY_AD_SDK", "interstitial fullscreen invalid callback error: " + e.getMessage());
                }
                return;
            }
            Intent intent;
            // Orientation value 1 selects the landscape activity; every other value, including
            // unset, falls back to portrait.
            if (adConfig.adInfo.orientation == 1) {
                intent = new Intent(activity, InterstitialLandscapeADActivity.class);
            } else {
                intent = new Intent(activity, InterstitialPortraitADActivity.class);
            }
            // The activity receives only the ad unit id and fetches the parameters and callback
            // registered below from the manager, so those must be stored before it starts.
            intent.putExtra("adunit_id", adConfig.adUnitId);
            RewardAdManager.getInstance().putAdParam(adConfig.adUnitId, adParam);
            RewardAdManager.getInstance().addCallback(adConfig.adUnitId, getRewardListener());
            activity.startActivity(intent);
            shown = true;
        } catch (Throwable e) {
            AdLogger.log("IFLY_AD_SDK", "show ad error" + e);
        }

    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Messages are dispatched on the main looper by what code: 0 exposure, 1 video cached, 2 video
     * complete, 3 close, 4 click, 5 ignored, 6 loaded with RewardDataRef in obj, 7 failed with
     * AdError in obj; other codes are dropped.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The listener is cleared by destroy, so messages still queued after that are
            // discarded.
            if (listener == null) {
                return;
            }
            try {
                if (msg.what == 0) {
                    listener.onAdExposure();
                } else if (msg.what == 1) {
                    listener.onAdVideoCached();
                } else if (msg.what == 2) {
                    listener.onAdVideoComplete();
                } else if (msg.what == 3) {
                    listener.onADClose();
                } else if (msg.what == 4) {
                    listener.onAdClick();
                } else if (msg.what == 5) {
                    // no callback for this message
                } else if (msg.what == 6) {
                    listener.onAdLoaded((RewardDataRef) msg.obj);
                } else if (msg.what == 7) {
                    listener.onAdFailed((AdError) msg.obj);
                }
            } catch (Throwable e) {
                AdLogger.e("IFLY_AD_SDK", "interstitial callback error: " + e.getMessage());
            }
        }
    };

    // Forwards reward listener events to the interstitial listener on the main thread.
    public static class RewardListenerAdapter implements IFLYRewardListener {
        public final IFLYInterstitialListener listener;
        public final Handler handler;

        public RewardListenerAdapter(IFLYInterstitialListener listener) {
            this.listener = listener;
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onAdTimeOver() {
            // Not used for interstitial
        }

        @Override
        public void onADClose() {
            handler.post(new CloseCallback(this));
        }

        @Override
        public void onAdExposure() {
            handler.post(new ExposureCallback(this));
        }

        @Override
        public void onAdClick(boolean is) {
            handler.post(new ClickCallback(this));
        }

        @Override
        public void onAdVideoCached() {
            handler.post(new VideoCachedCallback(this));
        }

        @Override
        public void onAdVideoComplete() {
            handler.post(new VideoCompleteCallback(this));
        }

        @Override
        public void onAdReward() {
            // Not used for interstitial
        }

        @Override
        public void onAdLoaded(RewardDataRef rewardDataRef) {
            handler.post(new LoadedCallback(this, rewardDataRef));
        }

        @Override
        public void onAdFailed(AdError error) {
            handler.post(new FailedCallback(this, error));
        }

        public static class ExposureCallback implements Runnable {
            public final RewardListenerAdapter adapter;

            public ExposureCallback(RewardListenerAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void run() {
                // The adapter's listener is final and set once in the constructor, so it is null
                // here only if null was passed in; destroy on the outer ad does not clear it.
                if (adapter.listener != null) {
                    try {
                        adapter.listener.onAdExposure();
                    } catch (Throwable e) {
                        AdLogger.e("IFLY_AD_SDK", "interstitial exposure callback error: " + e.getMessage());
                    }
                }
            }
        }

        public static class ClickCallback implements Runnable {
            public final RewardListenerAdapter adapter;

            public ClickCallback(RewardListenerAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void run() {
                if (adapter.listener != null) {
                    try {
                        adapter.listener.onAdClick();
                    } catch (Throwable e) {
                        AdLogger.e("IFLY_AD_SDK", "interstitial click callback error: " + e.getMessage());
                    }
                }
            }
        }

        public static class VideoCachedCallback implements Runnable {
            public final RewardListenerAdapter adapter;

            public VideoCachedCallback(RewardListenerAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void run() {
                if (adapter.listener != null) {
                    try {
                        adapter.listener.onAdVideoCached();
                    } catch (Throwable e) {
                        AdLogger.e("IFLY_AD_SDK", "interstitial video cached callback error: " + e.getMessage());
                    }
                }
            }
        }

        public static class VideoCompleteCallback implements Runnable {
            public final RewardListenerAdapter adapter;

            public VideoCompleteCallback(RewardListenerAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void run() {
                if (adapter.listener != null) {
                    try {
                        adapter.listener.onAdVideoComplete();
                    } catch (Throwable e) {
                        AdLogger.e("IFLY_AD_SDK", "interstitial video complete callback error: " + e.getMessage());
                    }
                }
            }
        }

        public static class CloseCallback implements Runnable {
            public final RewardListenerAdapter adapter;

            public CloseCallback(RewardListenerAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void run() {
                if (adapter.listener != null) {
                    try {
                        adapter.listener.onADClose();
                    } catch (Throwable e) {
                        AdLogger.e("IFLY_AD_SDK", "interstitial close callback error: " + e.getMessage());
                    }
                }
            }
        }

        public static class LoadedCallback implements Runnable {
            public final RewardListenerAdapter adapter;
            public final RewardDataRef ref;

            public LoadedCallback(RewardListenerAdapter adapter, RewardDataRef ref) {
                this.adapter = adapter;
                this.ref = ref;
            }

            @Override
            public void run() {
                if (adapter.listener != null) {
                    try {
                        adapter.listener.onAdLoaded(ref);
                    } catch (Throwable e) {
                        AdLogger.e("IFLY_AD_SDK", "interstitial loaded callback error: " + e.getMessage());
                    }
                }
            }
        }

        public static class FailedCallback implements Runnable {
            public final RewardListenerAdapter adapter;
            public final AdError error;

            public FailedCallback(RewardListenerAdapter adapter, AdError error) {
                this.adapter = adapter;
                this.error = error;
            }

            @Override
            public void run() {
                if (adapter.listener != null) {
                    try {
                        adapter.listener.onAdFailed(error);
                    } catch (Throwable e) {
                        AdLogger.e("IFLY_AD_SDK", "interstitial failed callback error: " + e.getMessage());
                    }
                }
            }
        }
    }
}
