/*
 * Requests, caches and shows one splash ad through the SplashAD SDK, and passes each SDK event on
 * to the caller's callback. applySplashAd resolves the ad id and stores the container. fetchAd
 * then starts a fetch-only request whose results arrive in adListener. onADLoaded records the eCPM
 * that showAd later sends in a win notification before it draws the ad into the given or stored
 * container. Coded events reach only AvdSplashCallBackImp callbacks through onAdHandle, while
 * onAdDismissed goes to any non-null callback.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.util.AvdLogUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class GdtNewSplashAvd extends SplashAvd {
    public ViewGroup splashContainer;
    public SplashAD splashAd;
    public int placeId;
    /**
     * Defaults to (4, 17); the constructor replaces it when the factory reports a positive
     * platform id, and applySplashAd copies the resolved ad id into it.
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(4, 17);
    public long splashTimeout = 500;
    public boolean splashViewGone = false;
    /**
     * Once set, this id is kept across later applySplashAd calls, so a call without "adId" in its
     * map reuses the previous id instead of looking it up again.
     */
    public String splashId = null;
    /**
     * Filled by onADLoaded from the SDK; it stays 0 until a load succeeds, which turns off both
     * the win notification and the "price" entry.
     */
    public int ecpm;
    public int useType = 1;

    public GdtNewSplashAvd(AvdsFactory factory) {
        super(factory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        // A null factory or a platform id of 0 or less keeps the default statistics object from
        // the field initializer.
        if (factory != null && factory.getAdPlatId() > 0) {
            AvdLogUtil.logd("GdtnewSplashAd", "GdtnewSplashAvd: rootFactory.getAdPlatId() = " + factory.getAdPlatId());
            tongjiData = new Avds_TongjiData(4, factory.getAdPlatId());
        }
    }


    @Override
    public void setUseType(int useType) {
        this.useType = useType;
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup adView) {
        applySplashAd(context, callBack, adView, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup adView, Map<String, Object> dataMap) {
        super.applySplashAd(context, callBack, adView, dataMap);
        String logTag = "GdtnewSplashAd";
        AvdLogUtil.logd(logTag, "apply GdtnewSplashAd " + placeId + ", " + (rootFactory != null ? rootFactory.getAdPlatId() : "") + ", map = " + dataMap);
        setContext(context);
        setCallBack(callBack);
        if (dataMap != null) {
            Object splashIdObj = dataMap.get("adId");
            if (splashIdObj != null) {
                splashId = String.valueOf(splashIdObj);
            }
            Object o = dataMap.get("win_ratio");
            if (o != null) {
                // The cast requires an Integer under "win_ratio"; showAd later scales the bid
                // price by this percentage.
                winRatio = (int) o;
            }
        }
        // TextUtils.isEmpty treats both null and "" as missing, so an empty "adId" from the map
        // also falls back to the id table.
        if (TextUtils.isEmpty(splashId)) {
            // placeId selects the id key: 6 gives "shortcut", 5 gives "app", and any other value,
            // including the unset 0, gives "main".
            switch (placeId) {
                case 6:
                    splashId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "shortcut", "");
                    break;
                case 5:
                    splashId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "app", "");
                    break;
                default:
                    splashId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "main", "");
                    break;
            }
        }
        tongjiData.splashId = splashId;
        AvdLogUtil.logd(logTag, "gdtSplashId = " + splashId);

        //必须要先赋值，adListener中会用到这个控件
        this.splashContainer = adView;
        fetchAd();
        // Event 1000 is reported right after the fetch is started, whether or not fetchAd actually
        // created a request.
        if (this.callBack != null && this.callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", splashId);
            map.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) this.callBack).onAdHandle(1000, map);
        }
    }

    @Override
    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    @Override
    public void setSplashViewGone() {
        String logTag = "GdtnewSplashAd";
        AvdLogUtil.logd(logTag, "setSplashViewGone");
        this.splashViewGone = true;
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        super.showAd(adContainer);
        String logTag = "GdtnewSplashAd";
        // A null argument falls back to the container stored by applySplashAd, so a caller may
        // show the ad without passing a view again.
        ViewGroup parent = adContainer != null ? adContainer : splashContainer;
        AvdLogUtil.logd(logTag, "showAd " + adContainer + ", " + parent + ", " + splashAd);
        if (splashAd != null && parent != null) {
            if (ecpm > 0) {
                Map<String, Object> map = new HashMap<>();
                int realEcpm = ecpm;
                // The winning price is ecpm scaled by winRatio percent and rounded: ecpm 333 with
                // winRatio 50 gives 16650 / 100f = 166.5, which rounds to 167. A winRatio of 0 or
                // less sends the raw ecpm.
                if (winRatio > 0) {
                    realEcpm = Math.round(ecpm * winRatio / (float) 100);
                }
                AvdLogUtil.logd(logTag, "biddingSuccess: sendWinNotification: real "
                        + ecpm + ", " + realEcpm + ", " + splashId);
                map.put("expectCostPrice", realEcpm);
                splashAd.sendWinNotification(map);
            }
            splashAd.showAd(parent);

            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                // The container actually used is stored so that the later exposure event (1006)
                // reports the same view.
                splashContainer = parent;
                Map<String, Object> map = new HashMap<>();
                GdtManager.checkAdInfoExtra(logTag, map, splashAd);
                map.put("adId", splashId);
                map.put("adPlat", rootFactory.getAdPlatId());
                map.put("adView", parent);
                ((AvdSplashCallBackImp) callBack).onAdHandle(1004, map);
            }
        }
    }

    public final void fetchAd() {
        String logTag = "GdtnewSplashAd";
        try {
            AvdLogUtil.logd(logTag, "toServer");
            // Without a callback or a context no SplashAD is built, so splashAd keeps its earlier
            // value and no listener event follows.
            if (callBack != null && context != null) {
                splashAd = new SplashAD(context, splashId, adListener);
                // Only loads the ad; display is deferred to showAd, which calls splashAd.showAd
                // with a container.
                splashAd.fetchAdOnly();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            AvdLogUtil.loge(logTag, "toServer: has exception = " + throwable.getMessage());
        }
    }

    @Override
    public boolean cacheCanUse() {
        String lofTag = "GdtnewSplashAd";
        long diffTime = cacheDiffTime();
        // cacheDiffTime is only logged; usability depends solely on the SDK's own validity check
        // of the loaded ad.
        boolean canUse = splashAd != null && splashAd.isValid();
        AvdLogUtil.logd(lofTag, "cacheCanUse: " + diffTime + ", " + splashAd + ", " + splashId + ", " + canUse);
        return canUse;
    }

    @Override
    public void sendLossNotification(int ecpm, int reason, String adnId) {
        AvdLogUtil.logd("GdtnewSplashAd", "sendLossNotification:  " + ecpm + ", " + reason + ", " + adnId + ", " + splashId + ", " + this.ecpm);
        // Delegates the loss report to GdtManager together with the losing price, reason,
        // competing network id and this ad's id and platform.
        GdtManager.sendLossNotification(splashAd, ecpm, reason, adnId, splashId, rootFactory.getAdPlatId(), "\u5f00\u5c4f");
    }

    /**
     * Built during field initialization and handed to every SplashAD that fetchAd creates, so all
     * SDK events for this object pass through these methods.
     */
    public SplashADListener adListener = new SplashADListener() {
        // Holds the latest countdown value from onADTick; it stays 0 if the SDK never ticked.
        private long tickMillis;

        @Override
        public void onADClicked() {
            String logTag = "GdtnewSplashAd";
            AvdLogUtil.logd(logTag, "onADClicked");
            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                Map<String, Object> map = new HashMap<>();
                GdtManager.checkAdInfoExtra(logTag, map, splashAd);
                map.put("adId", splashId);
                map.put("adPlat", rootFactory.getAdPlatId());
                ((AvdSplashCallBackImp) callBack).onAdHandle(1005, map);
            }
        }

        @Override
        public void onADDismissed() {
            resetRequestStartTime();
            String logTag = "GdtnewSplashAd";
            AvdLogUtil.logd(logTag, "onADDismissed:" + tickMillis);
            if (callBack != null) {
                // A remaining countdown above one second gives skip type 1 and anything else gives
                // 2: a last tick of 1500 ms gives 1, while 800 ms or no tick gives 2.
                int skipType = tickMillis > 1000 ? 1 : 2;
                callBack.onAdDismissed(skipType);
            }
        }

        @Override
        public void onADExposure() {
            String logTag = "GdtnewSplashAd";
            AvdLogUtil.logd(logTag, "onADExposure: ");
            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                Map<String, Object> map = new HashMap<>();
                GdtManager.checkAdInfoExtra(logTag, map, splashAd);
                map.put("adId", splashId);
                map.put("adPlat", rootFactory.getAdPlatId());
                map.put("adView", splashContainer);
                ((AvdSplashCallBackImp) callBack).onAdHandle(1006, map);
            }
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            String logTag = "GdtnewSplashAd";
            AvdLogUtil.logd(logTag, "onADLoaded: " + expireTimestamp);
            if (splashAd != null) {
                String ecpmLevel = splashAd.getECPMLevel();
                // The eCPM is read once at load time; showAd and the 1001 event both depend on it.
                ecpm = splashAd.getECPM();
                Map<String, Object> extraInfo = splashAd.getExtraInfo();
                AvdLogUtil.logd(logTag, "onADLoaded: ecpmLevel = " + ecpmLevel +
                        ", ecpm = " + ecpm + ", size = " + (extraInfo != null ? extraInfo.size() : null));
            }
            // Marks the load time in the base class; the cache checks in the base class rely on
            // this mark.
            setLoadSuccessTime();
            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                Map<String, Object> map = new HashMap<>();
                GdtManager.checkAdInfoExtra(logTag, map, splashAd);
                map.put("adId", splashId);
                map.put("adPlat", rootFactory.getAdPlatId());
                map.put("adView", splashContainer);
                if (ecpm > 0) {
                    map.put("price", ecpm);
                }
                ((AvdSplashCallBackImp) callBack).onAdHandle(1001, map);
            }
        }

        @Override
        public void onADPresent() {
            String logTag = "GdtnewSplashAd";
            AvdLogUtil.logd(logTag, "onADPresent: ");
        }

        @Override
        public void onADTick(long tickMillis) {
            String logTag = "GdtnewSplashAd";
            AvdLogUtil.logd(logTag, "onADTick: " + tickMillis);
            this.tickMillis = tickMillis;
        }

        @Override
        public void onNoAD(AdError adError) {
            resetRequestStartTime();
            String logTag = "GdtnewSplashAd";
            String errorMsg = splashId + ", onNoAD: ";
            if (adError != null) {
                errorMsg += adError.getErrorMsg() + "_" + adError.getErrorCode();
            }
            AvdLogUtil.loge(logTag, errorMsg);
            // Event 1002 carries the ad id and the SDK's message and code joined by "_", for
            // example "id, onNoAD: msg_5004_1001".
            onErrorWithFailed(errorMsg);
        }
    };

    public final void onErrorWithFailed(String error) {
        String logTag = "GdtnewSplashAd";
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", splashId);
            map.put("adPlat", rootFactory.getAdPlatId());
            // "_1001" is appended to the message, so the caller always receives a suffixed string.
            map.put("errorMsg", error + "_1001");
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, map);
            AvdLogUtil.logd(logTag, "onErrorWithFailed: set callback null " + callBack);
        }
    }

    @Override
    public void destory() {
        // Base-class cleanup runs first; this override only adds a log line with the current ad
        // reference.
        super.destory();
        String logTag = "GdtnewSplashAd";
        AvdLogUtil.logd(logTag, "destory: " + splashAd);
    }
}
