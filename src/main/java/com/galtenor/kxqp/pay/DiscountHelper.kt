/*
 * Answers discount questions for the payment screens from the discount response cached in the
 * "pangolin_intelligent" preferences, and hands fetching, countdown state and the dialog to
 * DiscountManager. Price and type checks read the bean through DiscountManager.getDiscountBean,
 * while the dialog validity check parses its own key. The PangolinDiscountHelper in manager is the
 * single instance that DiscountManager also uses for the bottom hint and the dialog.
 */
package com.galtenor.kxqp.pay

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.ai.model.PangolinDiscountBean
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.PageNameProvider
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.shortcut.ConfigCallback
import com.mibelor.dualaid.shortcut.EventTracker
import com.mibelor.dualaid.shortcut.PayOrder
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.util.ParamBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.Collections
import java.util.Locale

object DiscountHelper {

    /**
     * Set to true by DiscountManager.checkDiscountHint when the fetched group differs from the
     * stored one.
     */
    var discountFlag = false
    /**
     * Built on first access and shared with DiscountManager, so its isShowing state is the same
     * for both objects.
     */
    val manager: PangolinDiscountHelper by lazy { PangolinDiscountHelper() }

    @JvmStatic
    fun checkPangolinDiscount(context: Context) {
        DiscountManager.doCheck(context)
    }

    @JvmStatic
    fun requestDiscountHint(context: Context, callback: ConfigCallback.Callback?) {
        DiscountManager.checkDiscountHint(context, callback)
    }

    @JvmStatic
    fun getGroup(context: Context?): String {
        // An empty string means no group is stored, and DiscountManager.doCheck then stops early.
        return SpM.getStringSpValue(context, "pangolin_intelligent", "pangolin_intelligent_group", "")
    }

    @JvmStatic
    fun getDiscountBean(context: Context): PangolinDiscountBean? {
        return DiscountManager.getDiscountBean(context)
    }

    @JvmStatic
    fun isDiscountActive(context: Context): Boolean {
        return DiscountManager.isDiscountActive(context)
    }

    /** When the running countdown discount ends (epoch ms); 0 without one. */
    @JvmStatic
    fun getDiscountEndTime(context: Context): Long {
        // Ignores context because the value lives only in DiscountManager's memory, so it is 0 in
        // a new process until a response is applied again.
        return DiscountManager.discountEndAt
    }

    /**
     * Reads key "pangolin_discount_info" and returns the response's data, or null when nothing is
     * stored.
     */
    private fun loadDiscountBean(context: Context?): PangolinDiscountBean? {
        val jsonArray = SpM.getStringSpValue(context, "pangolin_intelligent", "pangolin_discount_info", null)
        LogUtil.log("PangolinIntelligent", "getDiscountBean: $jsonArray")
        if (!TextUtils.isEmpty(jsonArray)) {
            val responseData: ResponseData<PangolinDiscountBean>? =
                Gson().fromJson(jsonArray, object : TypeToken<ResponseData<PangolinDiscountBean>>() {}.type)
            return responseData?.data
        }
        return null
    }

    @JvmStatic
    fun canShowDiscount(context: Context?): Boolean {
        // Either condition alone is enough: the dialog offer is still in its window, or the
        // countdown discount is active.
        return isDiscountDialogValid(context) || DiscountManager.isDiscountActive(context)
    }

    private fun isDiscountDialogValid(context: Context?): Boolean {
        val bean = loadDiscountBean(context)
        var result = false

        if (bean != null) {
            val dialogShowTime = SpM.getLongSpValue(
                context, "pangolin_intelligent", "discount_dialog_show_time", 0L
            )
            Log.d("PangolinIntelligent", "checkDiscountState: $dialogShowTime")

            // A show time of 0 means no timestamp was stored, so the result stays false.
            if (dialogShowTime > 0) {
                val currentTimeMillis = System.currentTimeMillis()
                // The window is validDays whole days from the show time. For validDays 3 that is 3
                // × 86,400,000 = 259,200,000 ms; the Int day length becomes Long when multiplied
                // by the Long day count.
                val isValidTime = currentTimeMillis < dialogShowTime + 24 * 60 * 60 * 1000 * bean.validDays.toLong()
                Log.d("PangolinIntelligent", "checkDiscountState: isValidTime=${isValidTime}")
                // Only dialogType 1 with status 0 counts, even inside the window.
                result = bean.dialogType == 1 && bean.status == 0 && isValidTime
            }
        }
        return result
    }


    @JvmStatic
    fun getBottomHintShowTime(context: Context): Long {
        return SpM.getLongSpValue(
            context, "pangolin_intelligent", "bottom_discount_hint_show_time", 0L
        )
    }

    @JvmStatic
    fun getDiscountPrice(context: Context, checkedItem: PayOrder): String {
        // The undiscounted price string is returned when there is no bean, the status is not 0 or
        // the type is not discounted.
        var result = checkedItem.currentPrice

        val bean = getDiscountBean(context)
        if (bean != null && bean.status == 0) {
            val discountJson = bean.orderDiscount
            val isTypeDiscounted =
                isTypeDiscounted(context, Integer.parseInt(checkedItem.orderType))
            LogUtil.log(
                "PangolinIntelligent", "getDiscountPrice: " + discountJson + ", " + checkedItem.orderType
            )
            if (isTypeDiscounted) {
                val ticketVal =
                    discountJson?.get(checkedItem.orderType)?.asFloat ?: bean.ticketVal
                LogUtil.log("PangolinIntelligent", "getDiscountPrice: ticketVal=$ticketVal")

                var discountPrice = checkedItem.currentPrice.toFloat()
                // ticketType 1 subtracts an amount (30 − 5 = 25.00). ticketType 2 scales by a
                // tenth of the value (30 × 8 × 0.1 = 24.00). Any other type leaves the price
                // unchanged.
                if (bean.ticketType == 1) {
                    discountPrice -= ticketVal
                } else if (bean.ticketType == 2) {
                    discountPrice = discountPrice * ticketVal * 0.1f
                }
                // A zero or negative result is sent as a "da_order_exception_price" BI event with
                // the order and ticket details, and the value is still formatted and returned.
                if (discountPrice <= 0) {
                    val pageName: String
                    if (context is PageNameProvider) {
                        val pageNameProvider = context as PageNameProvider
                        pageName = pageNameProvider.getPageName()
                    } else {
                        pageName = context.javaClass.simpleName
                    }
                    BiReport.create().putKey("da_activity", pageName).putKey(
                        "da_order_price", checkedItem.currentPrice
                    ).putKey("da_order_name", checkedItem.orderName).putKey(
                        "da_order_id", checkedItem.orderId
                    ).putKey("da_order_ty", checkedItem.orderType).putKey(
                        "da_discount_strategy_group", getGroup(context)
                    ).putKey("da_ticket_type", bean.ticketType).putKey(
                        "da_ticket_id", bean.ticketId
                    ).putKey("da_ticket_value", ticketVal).apply("da_order_exception_price")
                }
                // Locale.ENGLISH keeps a dot as the decimal separator, as in "24.00".
                result = String.format(Locale.ENGLISH, "%.2f", discountPrice)
            }
        }
        return result
    }

    @JvmStatic
    fun isTypeDiscounted(context: Context, type: Int): Boolean {
        val discountBean = getDiscountBean(context)
        var discountedMap: JsonObject? = null
        var types: List<Int>? = null
        discountedMap = discountBean?.orderDiscount
        try {
            if (discountedMap != null) {
                val asFloat = discountedMap[type.toString()]?.asFloat ?: 0f
                return asFloat != 0f
            }
            types = discountBean?.orderType
            if (types != null) {
                return types.contains(type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }


    @JvmStatic
    fun getBestDiscount(discountBean: PangolinDiscountBean): Float {
        var result = 0f
        LogUtil.log("PangolinIntelligent", "getBestDiscountOrder: $discountBean")
        val discountedMap = discountBean.orderDiscount
        if (discountedMap != null) {
            try {
                val keys = discountedMap.keySet()
                val discountValues = mutableListOf<Float>()
                for (key in keys) {
                    discountValues.add(discountedMap[key].asFloat)
                }
                if (discountValues.isNotEmpty()) {
                    result = if (discountBean.ticketType == 2) {
                        Collections.min(discountValues)
                    } else {
                        Collections.max(discountValues)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result

    }

    @JvmStatic
    fun statisticDiscountDialog(context: Context, type: Int) {
        // The bean's group replaces the "default" fallback only when the stored value is still
        // "default" and the bean's group is not blank.
        var group = SpM.getStringSpValue(context, "pangolin_intelligent", "pangolin_intelligent_group", "default")
        if (TextUtils.equals(group, "default")) {
            val bean = getDiscountBean(context)
            if (bean != null) {
                val pangolinIntelligentGroup = bean.group
                if (!pangolinIntelligentGroup.isNullOrEmpty()) {
                    group = pangolinIntelligentGroup
                }
            }
        }
        val json = ParamBuilder.getInstance().begin().put("group", group).build()
        Log.d("PangolinIntelligent", "statisticDiscountDialog: $json")
        val tracker = EventTracker.getInstance().newBuilder().setEventId(127000).setType(type).setParams(json)
        // type 1 is sent through reportNow and every other type through report.
        if (type == 1) {
            tracker.reportNow(context)
        } else {
            tracker.report(context)
        }
    }

    /**
     * 重置优惠情况
     */
    @JvmStatic
    fun resetDiscountFlag() {
        // Reading manager here builds the helper if it was never used, then destroys it.
        manager.destroy()
    }

    @JvmStatic
    fun refreshDiscount(context: Context) {
        // Refetches with no caller callback, and checkDiscountHint still updates the cache, the
        // countdown and the bottom hint.
        DiscountManager.checkDiscountHint(context)
    }
}
