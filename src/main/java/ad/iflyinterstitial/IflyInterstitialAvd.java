/*
 * Loads and shows an interstitial ad through the IFLYInterstitialAd SDK and reports each stage to
 * the AvdParallelCallBack as a numbered event carrying the ad id and platform id.
 * applyInterstitialAvd reads the ad id, emits event 1000 and calls loadAd. loadAd builds the SDK
 * ad with an anonymous listener and starts loading. The listener stores the loaded RewardDataRef
 * and price, which showAd2 needs later, so showAd2 only acts after a successful load. closeAd and
 * destroy release the SDK object that loadAd created.
 */
package ad.iflyinterstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.util.AvdLogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.lormeno.priory.IFLYInterstitialAd;
import com.lormeno.priory.Interstitial.IFLYInterstitialListener;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.RewardDataRef;

import java.util.HashMap;
import java.util.Map;

public class IflyInterstitialAvd extends InterstitialAvd {

    /**
     * Created anew by each loadAd call and null until the first load; closeAd and destroy treat
     * null as nothing to release.
     */
    public IFLYInterstitialAd interstitialAd;
    /**
     * Kept across calls: an input map without an adId key leaves the earlier value in place.
     */
    public String adId;
    /**
     * Set in onAdLoaded and used by showAd2 to report a winning bid.
     */
    public RewardDataRef rewardData;
    public int price;

    public IflyInterstitialAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        this.supportPreRender = true;
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup parentView, Map<String, Object> data) {
        super.applyInterstitialAvd(context, callBack, parentView, data);
        AvdLogUtil.logd("IflyInterstitialAvd", "applyInterstitialAvd " + data);
        setContext(context);
        setCallBack(callBack);

        // A non-String adId such as the number 123 becomes "123" through String.valueOf.
        if (data != null) {
            Object codeIdObj = data.get("adId");
            if (codeIdObj != null) {
                adId = String.valueOf(codeIdObj);
            }
        }
        // Stops here without loading when no id is known, after reporting event 1002 through
        // onError.
        if (TextUtils.isEmpty(adId)) {
            onError(-1, "ksInteractionId is empty");
            return;
        }
        AvdLogUtil.logd("IflyInterstitialAvd", "applyInterstitialAvd: mInterstitialAd = " + adId + ", " + context);
        if (this.callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            this.callBack.onAdHandle(1000, map); //通知获取广告位成功
        }
        // Loading starts only after event 1000 has been sent, so the caller learns of the slot
        // before any load result arrives.
        loadAd();
    }

    @Override
    public boolean closeAd() {
        AvdLogUtil.logd("IflyInterstitialAvd", "closeAd: ");
        // When an SDK ad has been created, dismissal is reported here directly and true is
        // returned; otherwise the base class decides.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            if (callBack != null) {
                callBack.onAdDismissed();
            }
            return true;
        }
        return super.closeAd();
    }

    @Override
    public void destroy() {
        AvdLogUtil.logd("IflyInterstitialAvd", "destroy: ");
        super.destroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void sendLossNotification(int winnerPrice, int lossReason, String adnId) {
        AvdLogUtil.logd("IflyInterstitialAvd", "sendLossNotification: price = " + winnerPrice + ", reason = " + lossReason + ", adnId = " + adnId + ", mInterstitialAd = " + interstitialAd);

    }

    @Override
    public void setPlaceId(int placeId) {

    }


    /**
     * Shared by the empty-id check and the SDK failure callback; with no callback set it only
     * logs.
     */
    public final void onError(int errCode, String msg) {
        AvdLogUtil.logd("IflyInterstitialAvd", "onError: " + msg + ", " + errCode);
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", msg);
            map.put("errorCode", errCode);
            callBack.onAdHandle(1002, map); //通知广告出错
        }
    }

    public final void loadAd() {
        interstitialAd = new IFLYInterstitialAd(context, adId, new IFLYInterstitialListener() {
            @Override
            public void onADClose() {
                AvdLogUtil.logd("IflyInterstitialAvd", "onADClose: ");
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
            }

            @Override
            public void onAdVideoCached() {
            }

            @Override
            public void onAdExposure() {
                AvdLogUtil.logd("IflyInterstitialAvd", "onAdExposure: ");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1006, map); //通知广告曝光
                }
            }

            @Override
            public void onAdFailed(AdError adError) {
                onError(adError.getErrorCode(), adError.getMessage());
            }

            @Override
            public void onAdLoaded(RewardDataRef rewardDataRef) {
                // Stored before the callback check, so showAd2 can use it even when no callback is
                // set.
                rewardData = rewardDataRef;
                AvdLogUtil.logd("IflyInterstitialAvd", "onAdLoaded: " + rewardData);
                setLoadSuccessTime();
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // The price is scaled by 100 and truncated, e.g. 1.239 gives 123 and 0.004
                    // gives 0. A result of 0 or less is left out of the map.
                    price = (int) (rewardData.getPrice() * 100);
                    AvdLogUtil.logd("IflyInterstitialAvd", "onNativeAdLoad: ecpm = " + price + ", " + rewardDataRef.getPrice());
                    if (price > 0) {
                        map.put("price", price);
                    }
                    callBack.onAdHandle(1001, map); //通知广告加载成功
                }
            }


            @Override
            public void onAdVideoComplete() {
                AvdLogUtil.logd("IflyInterstitialAvd", "onAdVideoComplete: ");
            }

            @Override
            public void onAdClick() {
                AvdLogUtil.logd("IflyInterstitialAvd", "onAdClick: ");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1005, map); //通知广告点击
                }
            }

        });
        // These parameters are set after construction and before loadAd, so they apply to this
        // load; the bid floor passed is 0.01.
        interstitialAd.setParameter("oaid", CommonData.getOaid());
        interstitialAd.setParameter("settle_type", 1);
        interstitialAd.setParameter("bid_floor", 0.01);
        interstitialAd.loadAd();
    }

    @Override
    public void showAd2(Activity context) {
        AvdLogUtil.logd("IflyInterstitialAvd", "showAd: mAdController=" + interstitialAd);
        // Does nothing, and sends no event, unless a loaded ad exists and the SDK still reports it
        // as valid.
        if (interstitialAd != null && interstitialAd.isValid()) {
            // The bid is marked as won before the ad is shown and before event 1004 is sent.
            rewardData.onBiddingSuccess();
            interstitialAd.showAd(context);
            if (callBack != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("adId", adId);
                map.put("adPlat", rootFactory.getAdPlatId());
                callBack.onAdHandle(1004, map); //通知广告展示
            }
        }
    }
}
