/*
 * Adapts a third-party splash-ad SDK to the host's SplashAvd contract. applySplashAd stores the
 * context, callback, container and the "adId" from adMap, and reports code 1000. It then either
 * reports an error (empty id) or calls loadAd, which builds the SDK ad with a listener and
 * parameters. The listener turns SDK events into onAdHandle codes on an AvdSplashCallBackImp: 1001
 * on load with a price, 1002 on error, 1005 on click and 1006 on exposure. Skip and time-over
 * become onAdDismissed. showAd must follow a successful load, because it uses dataRef and ad,
 * which are assigned there.
 */
package ad.iflyinterstitial;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.util.AvdLogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.lormeno.priory.IFLYSplashAd;
import com.lormeno.priory.bean.DownloadDialogInfo;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.SplashDataRef;
import com.lormeno.priory.download.DownLoadDialogCallback;
import com.lormeno.priory.listener.IFLYSplashListener;

import java.util.HashMap;
import java.util.Map;

public class IflySplashAvd extends SplashAvd {
    private static final String TAG = "IflySplashAvd";

    /**
     * Starts empty, so a request whose adMap carries no "adId" is rejected in applySplashAd. It is
     * put under "adId" in every event map.
     */
    private String mSplashId = "";
    /**
     * Assigned only in onAdLoaded and null until a load succeeds, which is why
     * sendLossNotification checks it before use.
     */
    private SplashDataRef dataRef;
    private IFLYSplashAd ad;
    /**
     * SDK price times 100, truncated to an int.
     */
    private int ecpm;

    /**
     * Container from the last applySplashAd, used as showAd's fallback and reported as "adView" in
     * the exposure and show events.
     */
    private ViewGroup container;

    public IflySplashAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        isSupportNewCallBack = true;
        supportPreRender=true;

        // The superclass may already have set context; the factory's application context is used
        // only when it has not.
        if (context == null) {
            context = rootFactory.getApplictionContext();
        }

    }

    /**
     * 申请开屏广告
     * 子类实现，不同的sdk有不同的申请，提供统一的回调到外部
     *
     * @param callback
     */
    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callback,ViewGroup adContainer) {
        // Passes a null adMap, so mSplashId keeps its current value. On a fresh instance that
        // value is empty and the request fails with -1.
        applySplashAd(context,callback,adContainer,null);
    }

    @Override
    public void destory() {
        AvdLogUtil.logd(TAG,"destory: ");
        // ad stays null when no load was ever started, for example after an empty id, so there is
        // nothing to destroy.
        if (ad!=null){
            ad.destroy();
        }
    }

    private void notifyError(int errcode,String errMsg) {
        AvdLogUtil.logd(TAG, "error: " + errMsg);
        // Only an AvdSplashCallBackImp receives failures; a plain AvdSplashCallBack gets no error
        // notice from this class.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", mSplashId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", errMsg);
            map.put("errorCode", errcode);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, map);
            AvdLogUtil.logd(TAG, "onErrorWithFailed: set callback null ");
        }
    }

    private void loadAd() {
        // Each listener method reads callBack when the event fires, so events go to whichever
        // callback was set most recently.
        ad = new IFLYSplashAd(context, mSplashId, new IFLYSplashListener() {
            @Override
            public void onAdLoaded(SplashDataRef splashDataRef) {
                dataRef = splashDataRef;
                setLoadSuccessTime();
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", mSplashId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // The cast truncates toward zero: a price of 0.5 gives 50, and 0.004 gives 0.
                    // A zero result is left out of the map because of the check below.
                    ecpm = (int) (splashDataRef.getPrice() * 100.0);
                    AvdLogUtil.logd(TAG, "onAdLoadSuccess: ecpm = " + ecpm);
                    if (ecpm > 0) {
                        map.put("price", ecpm);
                    }
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1001, map);
                }
            }

            @Override
            public void onAdFailed(AdError adError) {
                // The SDK's error code and message are forwarded unchanged as "errorCode" and
                // "errorMsg".
                notifyError(adError.getErrorCode(),adError.getMessage());
            }

            @Override
            public void onAdExposure() {
                AvdLogUtil.logd(TAG, "onAdExposure: ");
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", mSplashId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("adView", container);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1006, map);
                }
            }

            @Override
            public void onAdClick(boolean b) {
                AvdLogUtil.logd(TAG,"onAdClick: b = " + b);
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", mSplashId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, map);
                }
            }

            @Override
            public void onCancel() {
                AvdLogUtil.logd(TAG,"onCancel: ");
            }

            @Override
            public void onConfirm() {
                AvdLogUtil.logd(TAG,"onConfirm: ");
            }

            @Override
            public boolean onShowDownloadDialog(DownloadDialogInfo info, DownLoadDialogCallback downLoadDialogCallback) {
                return false;
            }

            @Override
            public void onDownloading() {
                AvdLogUtil.logd(TAG,"onDownloading: ");
            }

            @Override
            public void onAdSkip() {
                // A skip reports reason 1 and a finished countdown reports reason 2, so the
                // callback can tell the two apart.
                AvdLogUtil.logd(TAG,"onAdSkip: ");
                if (callBack != null) {
                    callBack.onAdDismissed(1);
                }
            }

            @Override
            public void onAdTimeOver() {
                AvdLogUtil.logd(TAG,"onAdTimeOver: ");
                if (callBack != null) {
                    callBack.onAdDismissed(2);
                }
            }
        });
        // 设置参数
        ad.setParameter("oaid", CommonData.getOaid());
        // All parameters are set on the ad before loadAd is called on the last line.
        ad.setParameter("count_down", 5);
        ad.setParameter("download_alert", true); //是否在下载前展示
        ad.setParameter("settle_type", 1);
        ad.setParameter("bid_floor",0.01);
        ad.loadAd();
    }

    @Override
    public void setPlaceId(int id) {

    }

    @Override
    public void showAd(ViewGroup container) {
        super.showAd(container);
        // A null argument falls back to the stored container. The event map below still reports
        // this.container, not the argument.
        if (container == null) {
            container = this.container;
        }
        AvdLogUtil.logd(TAG,"showAd: " + container + ", " + context);
        // Requires a completed load, since dataRef and ad are assigned only by loadAd and
        // onAdLoaded. The bidding win is reported before the ad is shown.
        dataRef.onBiddingSuccess();
        ad.showAd(container);
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", mSplashId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("adView", this.container);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1004, map);
        }
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callback, ViewGroup adContainer, Map<String, Object> adMap) {
        AvdLogUtil.logd(TAG, "applySplashAd: adMap=" + adMap);
        // Context and callback are stored first so that the 1000 event and any error below reach
        // the new callback.
        setContext(context);
        setCallBack(callback);
        if (adMap != null) {
            // Any object is accepted as the id and converted with String.valueOf, so Integer 123
            // becomes "123". A missing key keeps the previous id.
            Object adId = adMap.get("adId");
            if (adId != null) {
                mSplashId = String.valueOf(adId);
            }
        }
        container = adContainer;
        AvdLogUtil.logd(TAG, "applySplashAd: mSplashId = " + mSplashId);
        // Code 1000 is reported even for an empty id, so the caller then sees 1002 with code -1
        // right after.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", mSplashId);
            map.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1000, map);
        }
        if (TextUtils.isEmpty(mSplashId)) {
            notifyError(-1, "applySplashAd: mSplashId is empty");
            return;
        }
        loadAd();
    }


    @Override
    public void sendLossNotification(int lossPrice, int adnId, String now) {
        AvdLogUtil.logd(TAG, "sendLossNotification: price = " + lossPrice + ", reason = " + adnId
                + ", adnId = " + now + ", mSplashId = " + mSplashId);
        // The arguments are only logged. The SDK is told of the loss with a fixed code and
        // message, and only after a load has succeeded.
        if (dataRef != null) {
            dataRef.onBiddingFailure(101,"fail reason");
        }

    }
}
