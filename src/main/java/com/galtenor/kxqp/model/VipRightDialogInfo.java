/*
 * Gson model for a dialog configuration: three text fields and three button configurations keyed
 * trial, ad_trial and common, each parsed into VipBtnConfig. The fields are package-private with
 * no getters, so only code in the same package, or reflection, can read them; toString prints them
 * all.
 */
package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

public class VipRightDialogInfo {

    @SerializedName("normalTop")
    String normalTop;
    @SerializedName("normalBottom")
    String normalBottom;
    @SerializedName("freeTop")
    String freeTop;
    @SerializedName("trial")
    VipBtnConfig trial;
    @SerializedName("ad_trial")
    VipBtnConfig adTrial;
    @SerializedName("common")
    VipBtnConfig common;

    @Override
    public String toString() {
        return "VipRightDialogInfo{" +
                "normalTop='" + normalTop + '\'' +
                ", normalBottom='" + normalBottom + '\'' +
                ", freeTop='" + freeTop + '\'' +
                ", trial=" + trial +
                ", adTrial=" + adTrial +
                ", common=" + common +
                '}';
    }

    public static class VipBtnConfig {
        @SerializedName("btn_trial")
        String btnTrial;
        @SerializedName("to_pay")
        String toPay;
        /**
         * superscript(角标字段)和fake_count_down(伪倒计时字段)
         */
        @SerializedName("superscript")
        String superscript;
        /**
         * An int, so it is 0 when the key is missing; toString still wraps its value in quotes.
         */
        @SerializedName("fake_count_down")
        int fakeCountDown;

        @Override
        public String toString() {
            return "BtnConfigBean{" +
                    "btnTrial='" + btnTrial + '\'' +
                    ", toPay='" + toPay + '\'' +
                    ", superscript='" + superscript + '\'' +
                    ", fakeCountDown='" + fakeCountDown + '\'' +
                    '}';
        }
    }

}
