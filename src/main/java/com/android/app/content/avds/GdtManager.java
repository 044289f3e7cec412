/*
 * Wraps the GDT ad SDK: one-time startup, the personalization switch, logging of an ad's extra
 * info, and delivery of bidding-loss notifications to IBiddingLoss objects. sendLossNotification
 * is synchronized and keeps a static list of weak references to objects it has already notified.
 * As a result, a given object is notified at most once while it is still reachable, and references
 * that have been cleared are pruned on each call. Reason codes and network ids are turned into
 * readable labels only for the log lines. isInit is a plain static flag, so once initSdk has run,
 * later calls return early.
 */
package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.app.content.util.AvdLogUtil;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.pi.IBiddingLoss;
import com.qq.e.comm.pi.LADI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GdtManager {

    private static final String TAG = "GdtManager";
    /**
     * Set by initSdk right after start is requested, whether or not start later succeeds, and
     * never reset.
     */
    private static boolean isInit;
    /**
     * Touched only inside the synchronized sendLossNotification. Weak references let notified ad
     * objects be collected while the list still remembers the live ones.
     */
    private static final List<WeakReference<IBiddingLoss>> biddingList = new ArrayList<>();

    public synchronized static void sendLossNotification(@Nullable IBiddingLoss biddingLoss, int winPrice, int reason, String adnId
            , String adId, int adPlatId, String adType) {
        if (biddingLoss == null) {
            return;
        }
        // A single pass both removes cleared references and looks for biddingLoss by identity
        // (==), not by equals.
        Iterator<WeakReference<IBiddingLoss>> iterator = biddingList.iterator();
        boolean hasSend = false;
        while (iterator.hasNext()) {
            WeakReference<IBiddingLoss> it = iterator.next();
            IBiddingLoss obj = it.get();
            if (obj != null) {
                if (obj == biddingLoss) {
                    hasSend = true;
                }
            } else {
                iterator.remove();
            }
        }
        // A repeat notification for the same object is logged as an error and nothing is sent or
        // reported.
        if (hasSend) {
            AvdLogUtil.loge(TAG, "gdtsendLossNotification:has sended ==> " + biddingLoss + ", has send size = " + biddingList.size());
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        // winPrice is included only when positive, so a price of 0 leaves the key out. lossReason
        // and adnId are always included.
        if (winPrice > 0) {
            extra.put("winPrice", winPrice);
        }
        extra.put("lossReason", reason);
        extra.put("adnId", adnId);
        biddingLoss.sendLossNotification(extra);
        // The object is recorded only after the SDK call returns. If that call throws, the
        // exception reaches the caller and the object stays unrecorded, so it can be tried again.
        biddingList.add(new WeakReference<>(biddingLoss));
        AvdLogUtil.logd(TAG, "gdtsendLossNotification:price = " + winPrice + ", reason = " + reason + ": " + getBiddingFailedReason(reason)
                + ", adnId = " + adnId + " : " + getBiddingFailedReason2(adnId) + ", adId = " + adId + ", adPlat = " + adPlatId + ", type = " + adType + ", ==> "
                + biddingLoss + ", has send size = " + biddingList.size());
        AvdLogUtil.reportBiddingLoss(winPrice, reason, adnId, adId, adPlatId, adType);
    }

    @NonNull
    public static String getBiddingFailedReason(int loss_reason) {
        String reason = "";
        switch (loss_reason) {
            case 1:
                reason = "价格偏低";
                break;
            case 2:
                reason = "无广告";
                break;
            case 3:
                reason = "超时";
                break;
        }
        return reason;
    }


    @NonNull
    public static String getBiddingFailedReason2(String adnId) {
        String reason = "";
        switch (adnId) {
            case "1":
                reason = "输给优量汇其它非bidding广告位";
                break;
            case "2":
                reason = "输给第三方ADN";
                break;
            case "3":
                reason = "输给自售广告主";
                break;
            case "4":
                reason = "输给优量汇其他bidding广告位";
                break;
        }
        return reason;
    }

    /**
     * Logs every extra-info entry under the caller-supplied tag, then copies a non-null request_id
     * into reportMap as a string under "ad_request_id". The method does nothing when reportMap or
     * ladi is null, and it neither logs nor copies when the extras map is null.
     */
    public static void checkAdInfoExtra(String value, Map<String, Object> reportMap, LADI ladi) {
        if (reportMap == null || ladi == null) {
            return;
        }
        Map<String, Object> extraInfo = ladi.getExtraInfo();
        if (extraInfo != null) {
            for (String key : extraInfo.keySet()) {
                AvdLogUtil.logd(value, "key: " + key + " ==> " + extraInfo.get(key));
            }
        } else {
            return;
        }
        if (extraInfo.containsKey("request_id")) {
            Object request_id = extraInfo.get("request_id");
            if (request_id != null) {
                reportMap.put("ad_request_id", String.valueOf(request_id));
            }
        }
    }

    /**
     * The SDK is initialized with the application context so that no Activity is held. Two timings
     * are reported: one measures until start returns here, and the other, in onStartSuccess,
     * measures until the SDK reports success.
     */
    public static void initSdk(Context context, String sdkAppId) {
        AvdLogUtil.logd(TAG, "initSdk: " + sdkAppId + ", " + isInit + ", " + SDKStatus.getIntegrationSDKVersion());
        if (isInit) {
            return;
        }
        final long startTime = SystemClock.elapsedRealtime();
        GDTAdSdk.initWithoutStart(context.getApplicationContext(), sdkAppId);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartFailed(Exception e) {
                AvdLogUtil.logd(TAG, "onStartFailed: " + e.toString());
            }

            @Override
            public void onStartSuccess() {
                long diffTime = SystemClock.elapsedRealtime() - startTime;
                AvdLogUtil.logd(TAG, "onStartSuccess: " + SDKStatus.getPluginVersion() + ", initSDK_diffTime = " + diffTime);
                AvdLogUtil.reportInitDiffTime(17, diffTime);
            }
        });
        isInit = true;
        long initSdk_diffTime = SystemClock.elapsedRealtime() - startTime;
        AvdLogUtil.reportInitTime(17, initSdk_diffTime);
    }

    /**
     * Returns true when the context is unusable, meaning it is null or is an Activity that is
     * finishing. Any non-Activity context counts as usable.
     */
    public static boolean checkContext(Context context) {
        return context == null || context instanceof Activity && ((Activity) context).isFinishing();
    }

    @AnyThread
    public static boolean setPersonalStatus(boolean isAdult) {
        AvdLogUtil.logd(TAG, "setPersonalStatus: " + isAdult);
        // Maps an adult user to personalized state 0 and any other user to 1.
        GlobalSetting.setPersonalizedState(isAdult ? 0 : 1);
        return true;
    }
}
