package com.mibelor.dualaid.platform;

/**
 * One way to pay in the pay dialog: its name, its type id, its icon and whether it is chosen.
 */
public class PayTypeBean {
    /**
     * Public and mutable. payImgRes stays 0 and isChecked stays false until set.
     */
    public String tips;
    public int payType;
    public int payImgRes;
    public boolean isChecked;

    public PayTypeBean(String tips, int payType) {
        this.tips = tips;
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayTypeName() {
        return tips;
    }
}
