package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.model.ResponseData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.discount.PangolinDiscountBean;

/**
 * The discount offer that the server gave last, as the discount check keeps it (the whole answer
 * in the "pangolin_intelligent" preferences under "new_discount_info").
 */
public class PayHelper {

    private static final String TAG = "PayHelper";
    static final String PREFS = "pangolin_intelligent";
    static final String KEY_DISCOUNT = "new_discount_info";

    /** The offer, null when there is none. */
    public static PangolinDiscountBean getDiscount(Context context) {
        if (context == null) {
            return null;
        }
        // A missing key gives null, which is handled below like an empty value.
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DISCOUNT, null);
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        // Unreadable JSON is logged and treated as no offer rather than thrown to the caller.
        try {
            ResponseData<PangolinDiscountBean> answer = new Gson().fromJson(saved,
                    new TypeToken<ResponseData<PangolinDiscountBean>>() {
                    }.getType());
            // The offer is the answer's data field; an answer without data gives null.
            return answer == null ? null : answer.data;
        } catch (RuntimeException e) {
            Log.e(TAG, "getDiscount: " + e);
            return null;
        }
    }

    /**
     * Same result as getDiscount.
     */
    public static PangolinDiscountBean getPangolinDiscount(Context context) {
        return getDiscount(context);
    }
}
