package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 广告位的新用户配置：新用户的天数、是否按行为判断，以及投放渠道用户的同样两项
 */
public class NewUserConfig {

    /** 新用户天数 */
    @SerializedName("show_day")
    private int showDay;

    /** 1 为按用户行为判断 */
    @SerializedName("user_act")
    private int userAct;

    /** 投放渠道用户的新用户天数 */
    @SerializedName("tou_show_day")
    private int touShowDay;

    /** 投放渠道用户：1 为按用户行为判断 */
    @SerializedName("tou_user_act")
    private int touUserAct;

    /**
     * A key the JSON leaves out reads as 0; for the user_act fields, only 1 means judged by
     * behaviour.
     */
    public int getShowDay() {
        return showDay;
    }

    public int getUserAct() {
        return userAct;
    }

    public int getTouShowDay() {
        return touShowDay;
    }

    public int getTouUserAct() {
        return touUserAct;
    }

    @Override
    public String toString() {
        return "NewUserConfig{showDay=" + showDay + ", userAct=" + userAct + ", touShowDay=" + touShowDay
                + ", touUserAct=" + touUserAct + '}';
    }
}
