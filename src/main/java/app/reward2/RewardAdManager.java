/*
 * Singleton that keeps rewarded video state per ad id: SDK reward listeners, AdTracker helpers and
 * ad params, plus one current ad id with its UI callback. The SDK is given the inner videoListener
 * through getVideoListener. That listener sends playback events to the current RewardAdCallback,
 * and cache and failure events to the reward listener registered for the ad id. A cache event can
 * arrive before any UI callback is set. The videoCached flag keeps it, and setCallback replays it
 * later. A failure clears all state for that id through clearAd.
 */
package app.reward2;

import app.common.AdLogger;

import com.lormeno.priory.bean.DownloadDialogInfo;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.VideoDataRef;
import com.lormeno.priory.download.DownLoadDialogCallback;
import com.lormeno.priory.listener.IFLYRewardListener;
import com.lormeno.priory.listener.IFLYVideoListener;
import com.lormeno.priory.param.AdParam;

import videoad.AdTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 激励视频广告的参数、回调与AdTracker管理
 */
public class RewardAdManager extends AdManagerBase<IFLYRewardListener> {
    public static RewardAdManager instance;
    public RewardAdCallback callback;
    /**
     * Set only when a cache event arrives while no UI callback is set; cleared when the current ad
     * changes or is cleared.
     */
    public boolean videoCached = false;
    public String currentKey;//当前广告id
    /**
     * AdTracker per ad id; currentHelper may be a tracker that was never stored here if
     * setCurrentHelper got a null key.
     */
    public final HashMap<String, AdTracker> helpers = new HashMap<>();
    public AdTracker currentHelper;
    public HashMap<String, IFLYRewardListener> callbacks = new HashMap<>();

    /**
     * Synchronized so that two threads cannot create separate instances; the other methods use no
     * locking.
     */
    public static synchronized RewardAdManager getInstance() {
        if (instance == null) {
            instance = new RewardAdManager();
        }
        return instance;
    }

    public void cleanInvalidListeners() {
        // 清理值为空的条目
        Iterator<Map.Entry<String, IFLYRewardListener>> iterator = callbacks.entrySet().iterator();
        int cleaned = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, IFLYRewardListener> entry = iterator.next();
            if (entry.getValue() == null) {
                // Removing through the iterator avoids a ConcurrentModificationException, which
                // map.remove would cause during iteration.
                iterator.remove();
                cleaned++;
            }
        }

        if (cleaned > 0) {
            AdLogger.debug("DEMO_LOG", "AdManager cleaned " + cleaned + " invalid references");
        }
    }

    /**
     * 清除指定广告ID的所有相关数据
     */
    public void clearAd(String adId) {
        if (adId == null) {
            return;
        }
        // The reward listener is removed before the tracker is destroyed, so later SDK events for
        // this id find no listener.
        removeCallback(adId);
        // 清除广告参数
        if (adParams != null) {
            adParams.remove(adId);
        }

        // 清除AdTracker
        AdTracker helper = helpers.remove(adId);
        if (helper != null) {
            // 确保AdTracker已销毁
            try {
                // Throwable is caught so that a failing destroy still lets the current-ad reset
                // below run.
                helper.destroy();
            } catch (Throwable e) {
                AdLogger.e("DEMO_LOG", "AdManager clear helper error: " + e.getMessage());
            }
        }

        // 清除当前广告的状态和回调
        if (adId.equals(currentKey)) {
            currentKey = null;
            videoCached = false;
            currentHelper = null;
            callback = null;
        }

        AdLogger.debug("DEMO_LOG", "AdManager cleared ad: " + adId);
    }

    public void addCallback(String adId, IFLYRewardListener callback) {
        // A null listener is ignored, and a second registration for the same id replaces the
        // first.
        if (callback != null) {
            callbacks.put(adId, callback);
            AdLogger.debug("DEMO_LOG", "AdManager addCallback: " + adId);
        }
    }

    public void putAdParam(String adId, AdParam adParam) {
        adParams.put(adId, adParam);
    }

    public void setCurrentHelper(String key, AdTracker helper) {
        if (key != null && helper != null) {
            helpers.put(key, helper);
        }
        // Null arguments still become current, so setCurrentHelper(null, null) resets the current
        // ad without touching the maps.
        currentKey = key;
        currentHelper = helper;
        // The new helper's video is not cached yet, so a flag left by the previous ad is dropped.
        videoCached = false;
    }

    public void setCurrentCallback(String key, RewardAdCallback callback) {
        // Null-safe key comparison: with currentKey "A", passing "A" keeps a pending cache flag so
        // setCallback replays it, and passing "B" or null drops it.
        if (key == null ? currentKey != null : !key.equals(currentKey)) {
            videoCached = false;
        }
        currentKey = key;
        this.setCallback(callback);
    }

    public void setCallback(RewardAdCallback callback) {
        this.callback = callback;
        // The flag is not reset after replay, so each later setCallback call for the same ad
        // replays onVideoCached again.
        if (videoCached) {
            callback.onVideoCached();
        }
    }

    public IFLYRewardListener getListener(String key) {
        IFLYRewardListener listener = callbacks.get(key);
        if (listener != null) {
            return listener;
        }
        return null;
    }

    public IFLYVideoListener videoListener = new IFLYVideoListener() {
        @Override
        public void onAdLoaded(VideoDataRef videoDataRef) {

        }

        @Override
        public void onAdFailed(AdError adError) {
            // Events without an ad id are treated as belonging to the current ad; a null
            // currentKey makes clearAd return at once.
            onAdFailed(currentKey, adError);
        }

        @Override
        public void onAdFailed(String adSpaceId, AdError adError) {
            if (RewardAdManager.this.getListener(adSpaceId) != null) {
                RewardAdManager.this.getListener(adSpaceId).onAdFailed(adError);
            }
            // Cleanup runs after the listener is notified, so the listener gets the error before
            // its entry is removed.
            RewardAdManager.this.clearAd(adSpaceId);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onDownloading() {
        }

        @Override
        public void onVideoStart() {
            if (callback != null) {
                callback.onVideoStart();
            }
        }

        @Override
        public void onAdPlayError() {

        }

        @Override
        public void onVideoCached(String adId) {
            // A cache event for any id other than currentKey is only logged, so a stale ad's video
            // cannot set the flag. adId must be non-null.
            if (adId.equals(currentKey)) {
                if (callback != null) {
                    callback.onVideoCached();
                } else {
                    videoCached = true;
                }
                if (RewardAdManager.this.getListener(currentKey) != null) {
                    RewardAdManager.this.getListener(currentKey).onAdVideoCached();
                }
            } else {
                AdLogger.debug("DEMO_LOG", "video cached ignored, id=" + adId + ", currentKey=" + currentKey);
            }
        }

        @Override
        public void onVideoComplete() {
            if (callback != null) {
                callback.onVideoComplete();
            }
        }

        @Override
        public void onVideoReplay() {

        }

        @Override
        public void onVideoCached() {
            // Same handling as the keyed variant, but without an id check it always credits
            // currentKey.
            if (callback != null) {
                callback.onVideoCached();
            } else {
                videoCached = true;
            }
            if (RewardAdManager.this.getListener(currentKey) != null) {
                RewardAdManager.this.getListener(currentKey).onAdVideoCached();
            }
        }

        @Override
        public void onAdClick() {
            if (callback != null) {
                callback.onAdClick();
            }
        }

        @Override
        public boolean onShowDownloadDialog(DownloadDialogInfo downloadDialogInfo, DownLoadDialogCallback downLoadDialogCallback) {
            // Returns false when no UI callback is set.
            return callback == null ? false : callback.onShowDownloadDialog(downloadDialogInfo, downLoadDialogCallback);
        }
    };

    public IFLYVideoListener getVideoListener() {
        return videoListener;
    }

    public AdParam getAdParam(String key) {
        return adParams.get(key);
    }

    public AdTracker getHelper(String adSpaceId) {
        AdTracker helper = helpers.get(adSpaceId);
        // An id with no stored tracker falls back to currentHelper, so an unknown id returns the
        // current ad's tracker, which may be null.
        return helper == null ? currentHelper : helper;
    }

    public void removeCallback(String adSpaceId) {
        if (callbacks.remove(adSpaceId) != null) {
            AdLogger.debug("DEMO_LOG", "AdManager callback removed: " + adSpaceId);
        }
    }
}
