/*
 * Handles the server's answer to a random-coupon request. When the JSON answer has code 1, it sets
 * the coupon's id, discount and end time under "random_coupon" to zero. An end time of 0 is
 * earlier than any current time, so a check like getPayPrice's sees no running coupon. Failures,
 * empty answers, other codes and unparsable JSON all leave the saved coupon as it was.
 */
package com.mibelor.dualaid.pay;

import com.mibelor.dualaid.platform.PU;
import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.account.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomCouponCallback implements HttpClient.HttpCallback {
    public final Context context;

    public RandomCouponCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailed(String error) {
        PU.c("scrapRandomCoupon onFailed: " + error);
    }

    @Override
    public void onSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            JSONObject responseJson = new JSONObject(response);
            // optInt returns 0 when "code" is missing or not a number, so such answers count as
            // not 1.
            int code = responseJson.optInt("code");
            if (code == 1) {
                SpM.putInt(context, "random_coupon", "coupon_id", 0);
                SpM.putFloat(context, "random_coupon", "coupon_discount", 0.0f);
                SpM.putLong(context, "random_coupon", "coupon_end_time", 0L);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
