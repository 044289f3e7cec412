// Stand-in for the JD ad SDK (com.jd.ad.sdk.dl.model.JADCoupon): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.dl.model;

/** The ads of this stand-in carry no coupon: type unknown. */
public class JADCoupon {
    public JADCouponType getCouponType() {
        return JADCouponType.COUPON_TYPE_UNKNOWN;
    }

    public int getThreshold() {
        return 0;
    }

    public int getValue() {
        return 0;
    }

    public long getExpireAbsoluteSec() {
        return 0;
    }

    public String getExtInfo() {
        return "";
    }
}
