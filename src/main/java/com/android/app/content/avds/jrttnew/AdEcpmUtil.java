package com.android.app.content.avds.jrttnew;

import android.text.TextUtils;

import com.android.app.content.util.AvdLogUtil;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.Map;

/**
 * Prices of the jrttnew ads: the bid in the SDK's media extra info ("price") or, with mediation,
 * the eCPM of the best or shown fused platform, both in cents; and which of the app's platforms a
 * fused network is.
 */
public class AdEcpmUtil {

    public static TTAdManager getAdManager() {
        return JrttNewAdManagerHolder.getAdManager();
    }

    /** An eCPM text such as "1234" or "1234.56" in cents; anything else is 0. */
    public static int parseEcpm(String ecpm) {
        if (TextUtils.isEmpty(ecpm)) {
            return 0;
        }
        try {
            // Any decimal text is parsed, then the cast drops the fraction toward zero: "1234.56"
            // gives 1234. Values beyond the int range are clamped to Integer.MAX_VALUE or
            // MIN_VALUE, and "NaN" gives 0.
            return (int) Double.parseDouble(ecpm);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The "price" of the media extra info, 0 when it has none or it is no number. */
    public static int getPrice(Map<String, Object> mediaExtraInfo) {
        if (mediaExtraInfo == null) {
            return 0;
        }
        Object price = mediaExtraInfo.get("price");
        // The value may be of any type. An Integer 1200 reads as 1200, and a Double 12.5 reads as
        // 12.
        return price == null ? 0 : parseEcpm(String.valueOf(price));
    }

    public static int getBiddingPrice(Map<String, Object> mediaExtraInfo) {
        return getPrice(mediaExtraInfo);
    }

    /** The app's platform id of a fused network: pangle 31, gdt 17, ks 48, baidu 1, else 0. */
    public static int getFusionAdPlat(MediationAdEcpmInfo info) {
        String sdkName = info == null ? null : info.getSdkName();
        // Checked first, because a switch on a null String throws NullPointerException.
        if (sdkName == null) {
            return 0;
        }
        switch (sdkName) {
            case "pangle":
                return 31;
            case "gdt":
                return 17;
            case "ks":
                return 48;
            case "baidu":
                return 1;
            default:
                return 0;
        }
    }

    public static void logLoadInfo(String tag, MediationBaseManager manager) {
        // A null manager or a null best eCPM is logged as "null" instead of throwing.
        AvdLogUtil.logd(tag, "loadInfo: best = " + describe(manager == null ? null : manager.getBestEcpm()));
    }

    public static void logShowInfo(String tag, MediationBaseManager manager) {
        AvdLogUtil.logd(tag, "showInfo: show = " + describe(manager == null ? null : manager.getShowEcpm()));
    }

    public static void logMediationLoadInfo(String tag, MediationBaseManager manager) {
        logLoadInfo(tag, manager);
    }

    public static void logMediationShowInfo(String tag, MediationBaseManager manager) {
        logShowInfo(tag, manager);
    }

    /**
     * Joins sdk name, slot id, eCPM and request id for logging.
     */
    private static String describe(MediationAdEcpmInfo info) {
        if (info == null) {
            return "null";
        }
        return info.getSdkName() + ", " + info.getSlotId() + ", " + info.getEcpm() + ", " + info.getRequestId();
    }
}
