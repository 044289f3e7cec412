/*
 * Supplies VIP rights dialog data with a one-hour cache in the user_phone_info preferences.
 * fetchVipDailyPrice answers from the cached JSON when it is less than an hour old and parses.
 * Otherwise it posts an AES-encrypted JSON request built from app and device parameters. A
 * successful response is passed to the callback and then cached together with a fresh timestamp. A
 * failure string goes through the same parser, so the callback may receive null. Every callback
 * invocation skips a null callback.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.config.BackgroundConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VipDailyPriceUtils {
    public static void fetchVipDailyPrice(Context context, FetchCallback vipDailyPriceCallBack) {
        Log.d("VipDailyPriceUtils", "fetchVipDailyPrice: vipDailyPriceCallBack = "+ vipDailyPriceCallBack);
        long lastUpdate = SpM.getLong(context, "user_phone_info", "vip_daily_price_pull_from_server_timestamp", 0L);
        // A missing timestamp reads as 0 and forces a fetch. A timestamp 30 minutes old uses the
        // cache, while one 61 minutes old fetches again.
        if (lastUpdate <= 0 || System.currentTimeMillis() - lastUpdate > TimeUnit.HOURS.toMillis(1)) {
            fetchVipDailyPriceFromServer(context, vipDailyPriceCallBack);
            return;
        }
        String vipDailyPriceJsonStr = SpM.getString(context, "user_phone_info", "vip_daily_price", "");
        VipRightDialogInfo vipDaily = parseVipDailyPrice(vipDailyPriceJsonStr);
        // A cache that is recent but empty or unparseable also triggers a server fetch.
        if (vipDaily == null) {
            fetchVipDailyPriceFromServer(context, vipDailyPriceCallBack);
        } else if(vipDailyPriceCallBack != null){
            vipDailyPriceCallBack.onFetchVipDailyPrice(vipDaily);
        }
    }

    private static void fetchVipDailyPriceFromServer(final Context context, final FetchCallback vipDailyPriceCallBack) {
        final String TAG = "VipDailyPriceUtils";
        Log.d(TAG, "fetchVipDailyPriceFromServer: ");
        String url = BackgroundConfig.buildUrl(CommonData.VIP_RIGHTS_DIALOG_URL);
        int ridValue = RidManager.getInstance().getRid(context);
        // rid is added to the request only when it is positive.
        String rid = ridValue > 0 ? String.valueOf(ridValue) : null;
        // LinkedHashMap keeps the keys in insertion order, with the common parameters inserted
        // between vn and aid.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("sdkver", DualaidApkInfoUser.getOTAVersion(context));
        map.put("vc", DualaidApkInfoUser.getApkVersion(context));
        map.put("vn", DualaidApkInfoUser.getApkVersionName(context));
        ServiceStarter.addCommonParams(context, map);
        map.put("aid", PhoneInfoUser.getPhoneAid(context));
        if (rid != null) {
            map.put("rid", rid);
        }
        map.put("pkg", context.getPackageName());

        JSONObject json = ServiceStarter.toJson(map);
        LogUtil.log(TAG, "fetchVipDailyPriceFromServer: " + json.toString());
        String requestStr = AES.encryptString(json.toString());
        LogUtil.log(TAG, "fetchVipDailyPriceFromServer: " + requestStr);
        Log.d(TAG, "fetchVipDailyPriceFromServer: " + url);
        NetworkRequester.getInstance().postAsync(url, requestStr, new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String response) {
                // Any successful response is cached and timestamped, even one whose code is not 1.
                // Such a response then parses to null on the next call within the hour, which
                // refetches through the null branch above.
                notifyVipDailyPrice(response, vipDailyPriceCallBack);
                LogUtil.log(TAG, "fetchVipDailyPriceFromServer: onSuccess: response=" + response);
                SpM.putString(context, "user_phone_info", "vip_daily_price", response);
                SpM.putLong(context, "user_phone_info", "vip_daily_price_pull_from_server_timestamp", System.currentTimeMillis());
            }

            @Override
            public void onFailed(String response) {
                Log.d(TAG, "fetchVipDailyPriceFromServer: onFailed: ");
                // The callback gets null unless the failure string itself parses as a code-1
                // response.
                notifyVipDailyPrice(response, vipDailyPriceCallBack);
            }
        });
    }

    private static void notifyVipDailyPrice(String response, VipDailyPriceUtils.FetchCallback vipDailyPriceCallBack) {
        VipRightDialogInfo configInfo = parseVipDailyPrice(response);
        if (vipDailyPriceCallBack != null) {
            vipDailyPriceCallBack.onFetchVipDailyPrice(configInfo);
        }
    }

    /**
     * Returns null for empty input, a parse exception, a code other than 1, or missing data, so
     * callers treat every failure alike.
     */
    private static VipRightDialogInfo parseVipDailyPrice(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            ResponseData<VipRightDialogInfo> responseData = gson.fromJson(jsonStr, new TypeToken<ResponseData<VipRightDialogInfo>>() {
            }.getType());
            if (responseData != null && responseData.code == 1 && responseData.data != null) {
                VipRightDialogInfo tempInfo = responseData.data;
                return tempInfo;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Receives null whenever the fetch or parse did not yield data.
     */
    public interface FetchCallback {
        void onFetchVipDailyPrice(VipRightDialogInfo vipRightDialogInfo);
    }
}
