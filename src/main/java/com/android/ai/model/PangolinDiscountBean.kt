/*
 * Holds one discount offer parsed by Gson from a JSON response, with each property bound to its
 * JSON key through @SerializedName and nested SubGroup and OrderTypeInfo objects filled from their
 * own keys. Properties are read-only vals, so an instance gets its values only from
 * deserialization, and a key missing from the JSON leaves the initializer's value. Private fields
 * can be read from outside only through toString, while getLabel exposes the dialog tag.
 */
package com.android.ai.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class PangolinDiscountBean {
    /**
     * Builds a debug string in declaration order up to subGroup; abtestLayer, status, validDays,
     * dialogType, expireTime and the red_* fields are not included.
     */
    override fun toString(): String {
        return "PangolinDiscountBean(switch=$switch, isUse=$isUse, title=$title, " +
                "firstDialogBtn=$firstDialogBtn, dialogTag=$dialogTag, dialogBtn=$dialogBtn, " +
                "userMsg=$userMsg, couponLeft=$couponLeft, couponRight=$couponRight, " +
                "orderType=$orderType, orderDiscount=$orderDiscount, outTime=$outTime, " +
                "ticketVal=$ticketVal, ticketType=$ticketType, ticketId=$ticketId, " +
                "group=$group, usableTime=$usableTime, serverTime=$serverTime, " +
                "payDialogTitle=$payDialogTitle, payDialogTxt=$payDialogTxt, " +
                "payDialogBtn=$payDialogBtn, payTypeTxt=$payTypeTxt, payBtn=$payBtn, " +
                "range=$range, dayTimes=$dayTimes, periodTimes=$periodTimes, vipPageNew=$vipPageNew, " +
                "appAddPage=$appAddPage, subGroup=$subGroup)"
    }

    /** The AB test layer of the discount, passed back with a payment. */
    @SerializedName("abtest_layer")
    val abtestLayer: String? = null

    @SerializedName("switch")
    val switch: Int = 0

    /**
     * Starts at -1, so a response without is_use can be told apart from one that sends 0.
     */
    @SerializedName("is_use")
    val isUse: Int = -1

    @SerializedName("title")
    val title: String? = null

    @SerializedName("first_dialog_btn")
    val firstDialogBtn: String? = null

    /**
     * The JSON key is first_dialog_tag, not dialog_tag; getLabel returns this value.
     */
    @SerializedName("first_dialog_tag")
    val dialogTag: String? = null

    /** The discount's short label (its dialog tag), as the user centre shows it. */
    fun getLabel(): String? = dialogTag

    @SerializedName("dialog_btn")
    val dialogBtn: String? = null

    @SerializedName("user_msg")
    val userMsg: String? = null

    @SerializedName("coupon_left")
    val couponLeft: String? = null

    @SerializedName("coupon_right")
    val couponRight: String? = null

    /**
     * Null when order_type is absent; it holds integer codes, unlike OrderTypeInfo.orderType,
     * which is a string.
     */
    @SerializedName("order_type")
    val orderType: MutableList<Int>? = null

    /**
     * Kept as a raw JsonObject under the key discount_info, so its members are not typed here and
     * readers must look them up by name.
     */
    @SerializedName("discount_info")
    val orderDiscount: JsonObject? = null

    @SerializedName("out_time")
    val outTime: Int = 0

    @SerializedName("ticket_val")
    val ticketVal: Float = 0f

    @SerializedName("ticket_type")
    val ticketType: Int = 0

    @SerializedName("ticket_id")
    val ticketId: Long = 0

    @SerializedName("group")
    val group: String? = null

    /**
     * Read from the left_time key; the property name does not match the JSON key.
     */
    @SerializedName("left_time")
    val usableTime: Long = 0

    /**
     * Read from the time key and private, so outside code sees it only through toString; the same
     * holds for the other private fields below.
     */
    @SerializedName("time")
    private val serverTime: Long = 0

    @SerializedName("pay_dialog_title")
    private val payDialogTitle: String? = null

    @SerializedName("pay_dialog_txt")
    private val payDialogTxt: String? = null

    @SerializedName("pay_dialog_btn")
    val payDialogBtn: String? = null

    @SerializedName("pay_type_txt")
    private val payTypeTxt: String? = null

    @SerializedName("pay_btn")
    private val payBtn: String? = null

    @SerializedName("range")
    private val range: Int = 0

    @SerializedName("day_times")
    private val dayTimes: Int = 0

    @SerializedName("period_times")
    private val periodTimes: Int = 0

    @SerializedName("vip_page_new")
    val vipPageNew: Int = 0

    @SerializedName("app_add_page")
    val appAddPage: Int = 0

    @SerializedName("sub_group")
    val subGroup: SubGroup? = null

    /** 0 while the discount stands, -1 when it is withdrawn. */
    @SerializedName("status")
    val status: Int = 0

    /** How many days the dialog-type discount stays valid after its dialog was shown. */
    @SerializedName("valid_days")
    val validDays: Int = 0

    /** 1 for the dialog-type discount. */
    @SerializedName("dialog_type")
    val dialogType: Int = 0

    /** Seconds until the countdown discount ends. */
    @SerializedName("expire_time")
    val expireTime: Long = 0

    @SerializedName("red_btn_float")
    val redBtnFloat : String?=null

    @SerializedName("red_dialog_btn")
    val redDialogBtn : String?=null

    @SerializedName("red_dialog_title")
    val redDialogTitle : String?=null

    @SerializedName("red_dialog_content")
    private val redDialogContent : String?=null

    @SerializedName("red_day_times")
    val redDayTimes : Int =0

    @SerializedName("red_period_times")
    val redPeriodTimes : Int =0




    /**
     * A nested class, not an inner one, so Gson can create it without an enclosing
     * PangolinDiscountBean; it is filled from the sub_group object.
     */
    class SubGroup {
        override fun toString(): String {
            return "SubGroup(name=$name, bannerAction=$bannerAction, notPayAction=$notPayAction, multiDialogAction=$multiDialogAction)"
        }

        @SerializedName("name")
        val name: String? = null

        @SerializedName("banner_action")
        private val bannerAction: Int = 0

        @SerializedName("not_pay_action")
        private val notPayAction: Int = 0

        @SerializedName("multi_dialog_action")
        val multiDialogAction: Int = 0

        /**
         * Null unless new_ui is present; each element is parsed as an OrderTypeInfo.
         */
        @SerializedName("new_ui")
        val newUi: ArrayList<OrderTypeInfo>? = null

        @SerializedName("version")
        val version: String? = null
    }

    /**
     * Element type for SubGroup.newUi, read from objects with the keys orderType and ty, both kept
     * as strings.
     */
    class OrderTypeInfo {
        override fun toString(): String {
            return "OrderTypeInfo(orderType=$orderType, ty=$ty)"
        }

        @SerializedName("orderType")
        val orderType: String? = null

        @SerializedName("ty")
        val ty: String? = null

    }
}
