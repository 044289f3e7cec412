package controller;

import callback.AdViewCallback;

import org.json.JSONObject;

/**
 * The base of the own ad library's template ad views (reward, splash, interstitial): what a host
 * (AdActivity, InterstitialDialog) calls on them, and the hooks that each view fills in.
 */
public abstract class AdController {
    public AdViewCallback callback;
    public String adUnitId;
    public final ShakeInfo shakeInfo = new ShakeInfo();

    /** The accelerations of the shake that clicked the ad, as sent with the click. */
    public static class ShakeInfo {
        private int[] acc = new int[3];

        public void setAcc(int[] acc) {
            this.acc = acc;
        }

        public int[] getAcc() {
            return acc;
        }
    }

    public abstract void setListener(AdEventListener listener);

    /** Shows the ad loaded for the unit. */
    public abstract void loadAd(String adKey);

    public void setCallback(AdViewCallback callback) {
        this.callback = callback;
    }

    public void load(String adUnitId) {
        this.adUnitId = adUnitId;
        loadAd(adUnitId);
    }

    /** Sets the unit of a hosted ad view and shows its ad. */
    public void setAdUnitId(String adUnitId) {
        load(adUnitId);
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onShow();
    }

    /** Shows or hides the "keep watching?" dialog over the ad. */
    public void showInterval(boolean show) {
        setHidden(show);
    }

    public void close() {
        onClose();
    }

    public void stop() {
        onClose();
    }

    public void destroy() {
        onDestroy();
    }

    public void release() {
        onDestroy();
    }

    public ShakeInfo getShakeInfo() {
        return shakeInfo;
    }

    /** The shake settings of the ad; none unless a view's ad has some. */
    public JSONObject getExtraInfo() {
        return null;
    }

    public void setHidden(boolean hidden) {
    }

    public void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    public void onPause() {
    }

    public void onShow() {
    }

    public void onClose() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void onDestroy() {
    }
}
