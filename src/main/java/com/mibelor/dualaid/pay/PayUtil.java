package com.mibelor.dualaid.pay;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibelor.dualaid.account.OrderItem;
import com.mibelor.dualaid.common.SpM;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Prices of the member page's orders. */
public class PayUtil {

    /**
     * The price of an auto-renew order's first period: its price less the discount of the user's
     * random coupon while that coupon runs ("random_coupon"), never below 0, with at most two
     * decimals; a price that is no number is shown as it is.
     */
    public static String getCyclePrice(Context context, OrderItem order) {
        float price;
        try {
            // A price that is not a number is returned as it is. A null price throws too and comes
            // back as null.
            price = Float.parseFloat(order.getPrice());
        } catch (RuntimeException e) {
            return order.getPrice();
        }
        SharedPreferences coupon = SpM.e(context, "random_coupon");
        // The end time is in epoch milliseconds. With the default 0 no coupon ever applies.
        if (coupon.getLong("coupon_end_time", 0L) > System.currentTimeMillis()) {
            price = Math.max(0f, price - coupon.getFloat("coupon_discount", 0f));
        }
        // Locale.US keeps a "." decimal point. 19.9 less a discount of 5 gives "14.9", 12.50 gives
        // "12.5", and a discount of 25 gives "0".
        return new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(price);
    }
}
