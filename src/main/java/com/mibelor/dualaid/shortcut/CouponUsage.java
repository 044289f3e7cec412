package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.free.FreeTrialUtil;

/**
 * The coupon step after a coupon's free trial: the trial server's "coupon" trial (one of the
 * trials that its answers list beside "free" and "ad") is opened for this user.
 */
public class CouponUsage {

    /** Opens the "coupon" trial; the listener hears the answer as the other trial requests tell it. */
    public void applyCoupon(Context context, FreeStateCallbacks.StateAdapter listener) {
        // The coupon trial is requested through FreeTrialUtil; this step only passes the listener
        // on.
        FreeTrialUtil.getInstance(context).startCouponTrial(listener);
    }
}
