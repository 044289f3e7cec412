// Stand-in for the JD ad SDK (com.jd.ad.sdk.dl.model.JADCouponType): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.dl.model;

public class JADCouponType {
    public static final int COUPON_TYPE_UNKNOWN = 0;
}
