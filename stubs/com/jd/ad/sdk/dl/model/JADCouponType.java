// Stand-in for the JD ad SDK (com.jd.ad.sdk.dl.model.JADCouponType): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.dl.model;

public enum JADCouponType {
    COUPON_TYPE_UNKNOWN,
    THRESHOLD_AMOUNT_OFF,
    PERCENT_DISCOUNT,
    NO_THRESHOLD_AMOUNT_OFF
}
