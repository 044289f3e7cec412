/*
 * Holds a discount and coupon offer that Gson reads from JSON, with each property mapped to its
 * snake_case key by @SerializedName. Every constructor parameter has a default, so Kotlin emits a
 * no-arg constructor that Gson can use, and keys missing from the JSON keep these defaults; for
 * example, isUse stays -1 rather than 0. Fields declared in the class body are also filled by
 * Gson, but they sit outside the data-class contract.
 */
package app.discount

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Only the constructor properties drive equals, hashCode, copy and componentN. discount_info stays
 * an unparsed JsonObject for callers to read.
 */
data class PangolinDiscountBean(
    @SerializedName("switch") val `switch`: Int = 0,
    @SerializedName("is_use") val isUse: Int = -1,
    @SerializedName("title") val title: String? = null,
    @SerializedName("first_dialog_btn") val firstDialogBtn: String? = null,
    @SerializedName("first_dialog_tag") val dialogTag: String? = null,
    @SerializedName("dialog_btn") val dialogBtn: String? = null,
    @SerializedName("user_msg") val userMsg: String? = null,
    @SerializedName("coupon_left") val couponLeft: String? = null,
    @SerializedName("coupon_right") val couponRight: String? = null,
    @SerializedName("order_type") val orderType: List<Int>? = null,
    @SerializedName("discount_info") val orderDiscount: JsonObject? = null,
    @SerializedName("out_time") val outTime: Int = 0,
    @SerializedName("ticket_val") val ticketVal: Float = 0f,
    @SerializedName("ticket_type") val ticketType: Int = 0,
    @SerializedName("ticket_id") val ticketId: Long = 0L,
    @SerializedName("group") val group: String? = null,
    @SerializedName("left_time") val usableTime: Long = 0L,
    @SerializedName("time") val serverTime: Long = 0L,
    @SerializedName("pay_dialog_title") val payDialogTitle: String? = null,
    @SerializedName("pay_dialog_txt") val payDialogTxt: String? = null,
    @SerializedName("pay_dialog_btn") val payDialogBtn: String? = null,
    @SerializedName("pay_type_txt") val payTypeTxt: String? = null,
    @SerializedName("pay_btn") val payBtn: String? = null,
    @SerializedName("range") val range: Int = 0,
    @SerializedName("day_times") val dayTimes: Int = 0,
    @SerializedName("period_times") val periodTimes: Int = 0,
    @SerializedName("vip_page_new") val vipPageNew: Int = 0,
    @SerializedName("app_add_page") val appAddPage: Int = 0,
    @SerializedName("sub_group") val subGroup: SubGroup? = null
) {
    // Filled by Gson only; kept out of the generated toString.
    @SerializedName("red_btn_float")
    val redBtnFloat: String? = null

    // Like the property above, these body fields are left out of equals, hashCode and copy. copy()
    // builds through the constructor, so a copied bean holds null and 0 here.
    @SerializedName("red_dialog_title")
    val redDialogTitle: String? = null

    @SerializedName("red_dialog_content")
    val redDialogContent: String? = null

    @SerializedName("red_dialog_btn")
    val redDialogBtn: String? = null

    @SerializedName("red_day_times")
    val redDayTimes: Int = 0

    @SerializedName("red_period_times")
    val redPeriodTimes: Int = 0

    data class SubGroup(
        @SerializedName("name") val name: String? = null,
        @SerializedName("banner_action") val bannerAction: Int = 0,
        @SerializedName("not_pay_action") val notPayAction: Int = 0,
        @SerializedName("multi_dialog_action") val multiDialogAction: Int = 0
    ) {
        /**
         * Declared as ArrayList<Any>, so Gson fills the elements with its generic types, such as
         * maps for objects and Double for numbers.
         */
        @SerializedName("new_ui")
        val newUi: ArrayList<Any>? = null
    }
}
