package reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.common.AdCache;
import app.common.AdLogger;
import app.model.AdTemplate;
import app.reward2.RewardAdManager;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.RewardDataRef;
import com.lormeno.priory.listener.IFLYRewardListener;
import com.lormeno.priory.param.AdParam;
import com.lormeno.priory.templatead.ad.RewardLandscapeADActivity;
import com.lormeno.priory.templatead.ad.RewardPortraitADActivity;

import common.ManifestChecker;
import common.S2sTokenManager;

import model.AdResponse;

import request.AdRequester;
import request.RequestCallback;

import videoad.AdTracker;
import videoad.VideoAdInfo;

/**
 * A reward ad of the own ad library: the load asks the ad server for an ad of the unit, keeps it
 * in AdCache (and starts caching its video, through RewardAdManager's video listener), and tells
 * the listener on the main thread; show opens the ad screen for the unit with the listener
 * registered in RewardAdManager.
 */
public class RewardAdImpl {
    private final Context context;
    private final AdParam adParam;
    private final IFLYRewardListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The screen that shows the ad; interstitial ads use their own. */
    public Class<? extends Activity> activityClass;
    private String token;
    private boolean loaded;

    public RewardAdImpl(Context context, String adUnitId, IFLYRewardListener listener) {
        this(context, adUnitId, listener, false);
    }

    public RewardAdImpl(Context context, String adUnitId, IFLYRewardListener listener, boolean isLandscape) {
        this.context = context;
        this.adParam = new AdParam(adUnitId);
        this.listener = listener;
        this.activityClass = isLandscape ? RewardLandscapeADActivity.class : RewardPortraitADActivity.class;
    }

    public void setParameter(String key, Object val) {
        adParam.setParameter(key, val);
    }

    /** True while the loaded ad is still kept and may be shown. */
    public boolean isValid() {
        return loaded && context != null && AdCache.getInstance(context).get(adParam.getAdUnitId()) != null;
    }

    public void load() {
        token = null;
        send();
    }

    public void load(String token) {
        if (!S2sTokenManager.isTokenValid(token)) {
            fail(new AdError(70404));
            return;
        }
        this.token = token;
        send();
    }

    private void send() {
        loaded = false;
        if (context == null || TextUtils.isEmpty(adParam.getAdUnitId())) {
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
                adResponse.parse(response, token != null);
                if (adResponse.code != AdResponse.CODE_OK || adResponse.adInfo == null) {
                    S2sTokenManager.resetToken(token);
                    fail(new AdError(adResponse.code, TextUtils.isEmpty(adResponse.msg) ? "no ad" : adResponse.msg));
                    return;
                }
                S2sTokenManager.markTokenUsed(token);
                handler.post(() -> onLoaded(adResponse));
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
        String adUnitId = adParam.getAdUnitId();
        AdCache.getInstance(context).put(adUnitId, adResponse.getContent());
        loaded = true;
        if (adResponse.adInfo.videoJson != null) {
            RewardAdManager manager = RewardAdManager.getInstance();
            AdTracker tracker = new AdTracker(context, 0, manager.getVideoListener());
            tracker.setVideoInfo(new VideoAdInfo(adResponse.adInfo));
            manager.setCurrentHelper(adUnitId, tracker);
            tracker.cacheVideo(adResponse.adInfo.videoJson);
        }
        AdLogger.info("IFLY_AD_SDK", "reward ad loaded: " + adUnitId);
        listener.onAdLoaded(new RewardDataRef(context, adResponse.adInfo));
    }

    private void fail(AdError error) {
        handler.post(() -> listener.onAdFailed(error));
    }

    /** Opens the ad screen for the loaded ad; the listener hears of it from there. */
    public void show(Activity activity) {
        String adUnitId = adParam.getAdUnitId();
        RewardAdManager manager = RewardAdManager.getInstance();
        manager.addCallback(adUnitId, listener);
        manager.putAdParam(adUnitId, adParam);
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("adunit_id", adUnitId);
        activity.startActivity(intent);
    }

    public void destroy() {
        loaded = false;
        handler.removeCallbacksAndMessages(null);
    }
}
