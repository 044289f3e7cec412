package base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.common.AdCache;
import app.common.AdLogger;
import app.reward2.RewardAdManager;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.RewardDataRef;
import com.lormeno.priory.listener.IFLYRewardListener;
import com.lormeno.priory.param.AdParam;

import common.ManifestChecker;
import common.S2sTokenManager;

import model.AdCardInfo;
import model.AdResponse;

import request.AdRequester;
import request.RequestCallback;

import videoad.AdTracker;
import videoad.VideoAdInfo;

/**
 * The base of the own ad library's full-screen ads (reward, interstitial): the load asks the ad
 * server for an ad of the unit, keeps it in AdCache (and starts caching its video, through
 * RewardAdManager's video listener), and tells the reward listener on the main thread; each kind
 * shows the loaded ad its own way.
 */
public abstract class BaseAd {

    /** The unit of the ad and the ad that was loaded for it. */
    public static class AdConfig {
        public final String adUnitId;
        public AdCardInfo adInfo;

        public AdConfig(String adUnitId) {
            this.adUnitId = adUnitId;
        }
    }

    public final Context context;
    public final AdParam adParam;
    public final AdConfig adConfig;
    public Activity activity;
    public boolean shown;
    private final IFLYRewardListener rewardListener;
    /**
     * Bound to the main looper, so onLoaded and every failure reach the listener on the main
     * thread, whichever thread the request answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String token;
    private boolean loaded;

    public BaseAd(Context context, String adUnitId, IFLYRewardListener listener) {
        this.context = context;
        this.adParam = new AdParam(adUnitId);
        this.adConfig = new AdConfig(adUnitId);
        this.rewardListener = listener;
    }

    public abstract void showAd(Activity activity);

    public IFLYRewardListener getRewardListener() {
        return rewardListener;
    }

    public void setParameter(String key, Object val) {
        adParam.setParameter(key, val);
    }

    /** True while the loaded ad is still kept and may be shown. */
    public boolean isAdValid() {
        // Needs the cache entry as well as the flag. Once AdCache drops the unit's ad, the ad no
        // longer counts as valid.
        return loaded && context != null && AdCache.getInstance(context).get(adConfig.adUnitId) != null;
    }

    public void load() {
        // Clears a token left by an earlier load(token), so this request goes without one.
        token = null;
        send();
    }

    public void load(String token) {
        // A token that fails the check is reported as error 70404, and no request is sent.
        if (!S2sTokenManager.isTokenValid(token)) {
            fail(new AdError(70404));
            return;
        }
        this.token = token;
        send();
    }

    private void send() {
        // Reset first, so a reload that fails leaves isAdValid false.
        loaded = false;
        shown = false;
        if (context == null || TextUtils.isEmpty(adConfig.adUnitId)) {
            fail(new AdError(71010));
            return;
        }
        if (!ManifestChecker.hasRequiredPermissions(context)) {
            fail(new AdError(71004));
            return;
        }
        try {
            AdRequester.requestWithToken(context, adParam, token, callback);
        } catch (AdError e) {
            fail(e);
        }
    }

    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(byte[] response) {
            try {
                AdResponse adResponse = new AdResponse(context);
                // The answer is read as a token answer only when load(token) set a token.
                adResponse.parse(response, token != null);
                if (adResponse.code != AdResponse.CODE_OK || adResponse.adInfo == null) {
                    // Every failure path resets the token; only a usable ad marks it used.
                    S2sTokenManager.resetToken(token);
                    fail(new AdError(adResponse.code, TextUtils.isEmpty(adResponse.msg) ? "no ad" : adResponse.msg));
                    return;
                }
                S2sTokenManager.markTokenUsed(token);
                mainHandler.post(() -> onLoaded(adResponse));
            } catch (AdError e) {
                S2sTokenManager.resetToken(token);
                fail(e);
            }
        }

        @Override
        public void onError(int errCode) {
            S2sTokenManager.resetToken(token);
            fail(new AdError(errCode));
        }
    };

    private void onLoaded(AdResponse adResponse) {
        // Cached before loaded is set, so isAdValid is true from here on.
        AdCache.getInstance(context).put(adConfig.adUnitId, adResponse.getContent());
        adConfig.adInfo = adResponse.adInfo;
        loaded = true;
        if (adResponse.adInfo.videoJson != null) {
            RewardAdManager manager = RewardAdManager.getInstance();
            AdTracker tracker = new AdTracker(context, 0, manager.getVideoListener());
            tracker.setVideoInfo(new VideoAdInfo(adResponse.adInfo));
            // The tracker is registered for the unit before caching starts, so the video listener
            // can find it.
            manager.setCurrentHelper(adConfig.adUnitId, tracker);
            tracker.cacheVideo(adResponse.adInfo.videoJson);
        }
        AdLogger.info("IFLY_AD_SDK", "ad loaded: " + adConfig.adUnitId);
        rewardListener.onAdLoaded(new RewardDataRef(context, adResponse.adInfo));
    }

    private void fail(AdError error) {
        // Always posted, so onAdFailed never runs inside the load call itself, even when the
        // failure is found there.
        mainHandler.post(() -> rewardListener.onAdFailed(error));
    }

    public void destroy() {
        loaded = false;
        // Drops posted results that have not yet run, so the listener hears nothing more from
        // answers that came before destroy.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
