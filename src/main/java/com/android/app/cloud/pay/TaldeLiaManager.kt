/*
 * Shows a bottom-sheet picker of cloud phone subscription options and runs the payment for the
 * chosen one. show stores fields from the caller's JSON, fetches the price list asynchronously,
 * preselects the first product and then builds and shows the sheet on the main thread. The
 * selected flag on each CloudOrderInfo is the shared selection state: the adapter's click lambda
 * reaches updateSelection, the price views are redrawn from it, and the pay button reads it to
 * choose the order. goPay sends an analytics report and passes its JSON with the order arguments
 * to PayManager. The pay callback dismisses the sheet and hands the string result to
 * handlePayResult, which reports it, shows a toast and notifies the ResultCallback.
 */
package com.android.app.cloud.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.cloud.data.CloudDataManager
import com.android.app.cloud.data.CloudProduct
import com.android.app.cloud.event.EventManager
import com.android.app.cloud.json.ToastUtil
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.shortcut.AliWebViewActivity
import com.mibelor.dualaid.shortcut.ConfigCallback
import com.mibelor.dualaid.shortcut.LoadingHelper
import com.mibelor.dualaid.shortcut.PayManager
import com.mibelor.dualaid.shortcut.ToastHelper
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.pay.DiscountHelper
import com.galtenor.kxqp.pay.PayCallBackImpl
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ResourceUtil2
import com.galtenor.kxqp.util.ThreadUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.e.R as QqR
import org.json.JSONObject
import java.util.HashMap

/**
 * Each show call overwrites the stored fields and the callback, so a later call replaces the state
 * of an earlier one on the same instance.
 */
class TaldeLiaManager(private val context: Activity) {
    private var spaceId: Int = 0
    private var uid: Int = 0
    private var cRid: Int = 0
    private var endTime: Int = 0
    private var serverTime: Int = 0
    private var title: String? = null
    /**
     * Assigned only in show's success path; buildDialog, onPayClick, updateSelection and
     * refreshPriceView all read it, so they may run only after a price list has been parsed.
     */
    private lateinit var subscriptionOptions: List<CloudProduct.CloudOrderInfo>
    private lateinit var adapter: SubscriptionAdapter
    private val tag = "TaldeLiaManager"
    private lateinit var bottomSheetDialog: BottomSheetDialog
    private var priceText: TextView? = null
    private var oldPriceText: TextView? = null
    /**
     * Assigned in buildDialog before refreshPriceView writes its text, so that order inside
     * buildDialog must stay.
     */
    private lateinit var payButton: Button
    private var protocolText: TextView? = null

    /**
     * Captured when the pay button is pressed, together with orderId; goPay and reportPayResult
     * return early while it is null.
     */
    private var selectedOrder: CloudProduct.CloudOrderInfo? = null
    private var cloudPaid = false
    private var orderId: Int = 0
    private val popupName = "云手机付费弹窗"
    fun getPopupName() = popupName
    /**
     * show always replaces an empty title with a default, so once show has run the result never
     * ends in an empty suffix.
     */
    fun getDialogTitle(): String {
        return "云手机" + title
    }

    /**
     * optInt yields 0 for absent keys, so a missing endTime hides the end-time row and makes the
     * payment title an order rather than a renewal.
     */
    fun show(jsonObject: JSONObject, resultCallback: ResultCallback) {
        LogUtil.logInfo(tag, "show: $jsonObject")
        this.resultCallback = resultCallback
        spaceId = jsonObject.optInt("spaceId")
        uid = jsonObject.optInt("uid")
        cRid = jsonObject.optInt("c_rid")
        endTime = jsonObject.optInt("endTime")
        serverTime = jsonObject.optInt("serverTime")
        // optString returns an empty string rather than null for a missing key, so the emptiness
        // check below also covers an absent title.
        title = jsonObject.optString("taldeLiaTilte")
        if (TextUtils.isEmpty(title)) {
            title = "订购"
        }
        // Both callback paths post the dismissal through ThreadUtil.runOnMainThread, as they do
        // for the dialog itself.
        val helper = LoadingHelper.getInstance()
        helper.show(context)
        helper.message = R.string.dialog_loading
        try {
            val post: String = CommonData.CLOUD_PRICE_LIST
            // Sends an empty body; the response is read as JSON holding an integer code and a data
            // array of products.
            ConfigCallback.getInstance().postAsync(
                post,
                "",
                object : ConfigCallback.Callback {
                    override fun onSuccess(response: String) {
                        LogUtil.logInfo(tag, "onSuccess: $response")
                        ThreadUtil.runOnMainThread { helper.dismiss() }
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                val responseJson = JSONObject(response)
                                val code = responseJson.optInt("code")
                                // Only code 1 counts as success; any other code, a missing or
                                // empty array, or a parse error ends in onFailed, which shows the
                                // message as a toast.
                                if (code == 1) {
                                    val dataArray = responseJson.optJSONArray("data")
                                    if (dataArray!=null && dataArray.length() > 0) {
                                        val gson = Gson()
                                        val productList: List<CloudProduct.CloudOrderInfo>? =
                                            gson.fromJson(
                                                dataArray.toString(),
                                                object : TypeToken<List<CloudProduct.CloudOrderInfo>>() {}.type
                                            )
                                        LogUtil.logInfo(
                                            tag,
                                            "onSuccess: productList = ${productList?.size}"
                                        )
                                        if (productList != null && productList.size > 0) {
                                            subscriptionOptions = productList
                                            // Preselecting the first product means
                                            // refreshPriceView and onPayClick find a flagged item
                                            // as soon as the sheet opens.
                                            subscriptionOptions[0].selected = true
                                            ThreadUtil.runOnMainThread { showDialog() }
                                        }else{
                                            // Thrown inside the try, so the catch below turns it
                                            // into an onFailed call carrying this message.
                                            throw IllegalStateException("productList is empty")
                                        }
                                    }else{
                                        onFailed("data is empty")
                                    }
                                }else{
                                    onFailed("error coce => $code")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Log.e(tag, "onSuccess: has exception = ${e.message}")
                                onFailed("onsuccess => ${e.message}")
                            }
                        } else {
                            onFailed("response is empty")
                        }
                    }

                    override fun onFailed(info: String) {
                        Log.d(tag, "onFailed: $info")
                        ThreadUtil.runOnMainThread { helper.dismiss() }
                        showToast(info)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(tag, "onCreate: has exception = ${e.message}")
            // Covers exceptions raised while starting the request; failures reported later arrive
            // through onFailed instead.
            showToast("服务器异常，请稍后再试")
        }
    }

    private fun showToast(info: String) {
        ToastHelper.show(context, info)
    }

    /**
     * Inflates the sheet, binds its views, wires the adapter's click lambda to updateSelection and
     * the two buttons to close and pay, then fills the price views for the preselected item.
     */
    private fun buildDialog() {
        val layoutInflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams") val view: View =
            layoutInflater.inflate(R.layout.by, null)
        bottomSheetDialog = BottomSheetDialog(context, R.style.PayDialogStyle)
        bottomSheetDialog.setContentView(view)
        // uid is shown one-based: uid 0 appears as phone 1, and the same uid + 1 is used in the
        // pay title, button text and spaceId argument.
        view.findViewById<TextView>(R.id.tv_my_cloud_phone_order).text = "${title}云手机${uid+1}"
        protocolText = view.findViewById(R.id.user_protocol)
        setupProtocolText()
        protocolText?.movementMethod = LinkMovementMethod.getInstance()
        val recyclerView: RecyclerView = view.findViewById(R.id.rv_subscription_options)
        recyclerView.layoutManager =
            LinearLayoutManager(context)
        payButton = view.findViewById(R.id.btn_pay)
        oldPriceText = view.findViewById<TextView>(R.id.tv_old_price).apply {
            // Assigning flags replaces any existing paint flags with strike-through alone.
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }
        priceText = view.findViewById(R.id.tv_price)
        val tvEndTimeView = view.findViewById<TextView>(R.id.tv_end_time)
        val tvEndTimePreView = view.findViewById<TextView>(R.id.tv_end_time_pre)
        // An endTime of 0 or less hides both end-time views; a positive value is shown as a date
        // via CloudDataManager.formatTime.
        if (endTime > 0) {
            tvEndTimeView.visibility = View.VISIBLE
            tvEndTimePreView.visibility = View.VISIBLE
            tvEndTimeView.text = CloudDataManager.formatTime(endTime, "yyyy-MM-dd")
        } else {
            tvEndTimeView.visibility = View.GONE
            tvEndTimePreView.visibility = View.GONE
        }
        adapter =
            SubscriptionAdapter(
                subscriptionOptions
            ) { option: CloudProduct.CloudOrderInfo ->
                updateSelection(
                    option
                )
            }
        recyclerView.adapter = adapter
        val closeButton: View = view.findViewById(R.id.iv_close)
        closeButton.setOnClickListener { dismissDialog() }
        payButton.setOnClickListener { onPayClick() }
        refreshPriceView()
    }

    private fun dismissDialog() {
        bottomSheetDialog.dismiss()
    }

    /**
     * Reads the selection from the flags, so it matches what updateSelection last set; nothing
     * happens when no option is flagged.
     */
    private fun onPayClick() {
        val selectedOption: CloudProduct.CloudOrderInfo? =
            subscriptionOptions.firstOrNull { s -> s.selected }
        if (selectedOption != null) {
            selectedOrder = selectedOption
            orderId = selectedOption.orderId
            goPay()
        }
    }

    /**
     * Only the first occurrence of the user_protocol string inside the full protocol text becomes
     * clickable; if it is absent the text is shown without a link.
     */
    private fun setupProtocolText() {
        val fullText = context.getString(R.string.cloud_pay_user_protocol)
        val spannableString = SpannableString(fullText)
        val protocolTextStr = context.getString(R.string.user_protocol)

        val startIndex = fullText.indexOf(protocolTextStr)

        if (startIndex != -1) {
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(context, AliWebViewActivity::class.java)
                    intent.putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    // Applies the slide animation to the activity start issued just above.
                    context.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                    if (widget is TextView) {
                        // Clears the highlight color so the tapped link does not stay shaded.
                        widget.highlightColor = context.resources.getColor(android.R.color.transparent)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Sets only the color and does not call the superclass, so the link is drawn
                    // without the default underline.
                    ds.color = context.resources.getColor(R.color.color_222222)
                }
            }

            spannableString.setSpan(
                clickableSpan,
                startIndex,
                startIndex + protocolTextStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // buildDialog assigns protocolText before calling this and sets LinkMovementMethod
        // afterward, which is what makes the span respond to taps.
        protocolText?.text = spannableString
    }

    private fun goPay() {
        Log.d(tag, "goPay: $selectedOrder")
        // Stops with the network error string as a toast when the PhoneInfoUser check fails,
        // before any report or payment call.
        if (!PhoneInfoUser.isDualAidActive(context)) {
            var info = ResourceUtil2.getString(context, R.string.umcsdk_network_error)
            ToastHelper.show(context, info)
            return
        }
        val order = selectedOrder ?: return
        val discountStrategyGroup: String = DiscountHelper.getGroup(context)
        // Both price keys take orderCurrentPrice, and the ticket and discount keys carry fixed
        // values in this flow.
        val biReport = BiReport.getInstance()
            .putKey(
                "da_activity",
                getDialogTitle()
            )
            .putKey("da_order_name", order.orderName)
            .putKey("da_order_id", orderId)
            .putKey("da_vip_type", "云手机会员")
            .putKey(
                "da_order_price",
                order.orderCurrentPrice.toFloat()
            )
            .putKey(
                "da_order_pay_price",
                order.orderCurrentPrice.toFloat()
            )
            .putKey(
                "da_pay_type_id",
                1
            )
            .putKey("da_pay_type_name", "支付宝")
            .putKey("da_ticket_is_use", "否")
            .putKey("da_ticket_id", "")
            .putKey("da_use_discount_strategy", "否")
            .putKey("da_uid", uid)
            .putKey("da_discount_strategy_group", discountStrategyGroup)
            .putKey("da_uid", uid)
        // Captured before da_view is added below, so the JSON handed to the payment arguments does
        // not contain da_view.
        val payBIJson: String = biReport
            .jsonObject
            .toString()
        // The same report is sent as the click event after its JSON is captured for the payment
        biReport
            .putKey(
                "da_view",
                getDialogTitle() + "-立即购买"
            )
            .apply("da_click")
        // spaceId here is the one-based uid, not the spaceId field read in show; with uid 2 and
        // endTime > 0 the title becomes the phone 3 renewal text.
        val args = HashMap<String, Any>()
        args["orderType"] = order.orderType
        args["orderId"] = orderId
        args["spaceId"] = uid + 1
        args["cloud"] = 1
        args["flag"] = "cloud"
        args["money"] = order.orderCurrentPrice
        args["title"] = "云手机${uid + 1}" + if (endTime > 0) "续费" else "订购"
        args["payBiJson"] = payBIJson
        LogUtil.logInfo(tag, "goPay: $args")
        PayManager.getInstance().payWithCloud(
            context,
            args,
            object : PayCallBackImpl() {
                override fun onPayFinish(
                    type: Int,
                    result: String?,
                    any: Any?,
                    payId: String?
                ) {
                    LogUtil.logInfo(
                        tag,
                        "onPayFinish: $type, result = $result, object = $any, payId = $payId"
                    )
                    // The sheet closes on every string result, including an empty one, before the
                    // result is checked.
                    bottomSheetDialog.dismiss()
                    if(TextUtils.isEmpty(result)){
                        Log.e(tag, "onPayFinish: empty result")
                        return
                    }
                    // Posted to the main thread because handlePayResult shows toasts and may start
                    // the login activity.
                    ThreadUtil.runOnMainThread { handlePayResult(result) }
                }

                override fun onPayFinish(
                    type: Int,
                    result: Int,
                    payId: String
                ) {
                    // This integer-result variant only logs; it neither dismisses the sheet nor
                    // reports or notifies the callback.
                    Log.d(tag, "onPayFinish: $type, result = $result, payId = $payId")
                }
            })
    }

    /**
     * Keeps exactly one flag set: the tapped option becomes true and every other option false,
     * then the whole list is rebound and the price views redrawn.
     */
    private fun updateSelection(option: CloudProduct.CloudOrderInfo) {
        for (item in subscriptionOptions) {
            item.selected = item == option
        }
        adapter.notifyDataSetChanged()
        refreshPriceView()
    }

    /**
     * Leaves the previous text in place when no option is flagged.
     */
    private fun refreshPriceView() {
        val selectedOption: CloudProduct.CloudOrderInfo? =
            subscriptionOptions.firstOrNull { s -> s.selected }
        if (selectedOption != null) {
            oldPriceText?.let {
                it.text = context.getString(R.string.old_price)
                // Appends the old price after the label, so the struck-through view reads label
                // then amount.
                it.append(selectedOption.orderOldPrice)
            }
            var priceStr: String = context.getString(R.string.pay_sum)
            priceStr += context.getString(QqR.string.monetary_unit_yuan)
            priceStr += selectedOption.orderCurrentPrice
            val spannableString = SpannableString(priceStr)
            // The color span runs from offset 3 to the end of the built string, so only the
            // characters before offset 3 keep the default color.
            spannableString.setSpan(
                ForegroundColorSpan(
                    context.resources
                        .getColor(R.color.color_ff5f53)
                ),
                3,
                priceStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            priceText?.text = spannableString
            var payButtonText = context.getString(R.string.sure_for_pay)
            // A tab separates the pay label from the phone name; uid 0 gives the cloud_phone
            // string followed by 1.
            payButtonText += "\t" + context.getString(R.string.cloud_phone) + (uid + 1)
            payButton.text = payButtonText
        }
    }

    /**
     * Sends a da_pay_result event for the order captured at pay time, marking success only for
     * "9000" and always including the raw result; exceptions are swallowed so handlePayResult
     * continues.
     */
    private fun reportPayResult(payResult: String?) {
        Log.d(tag, "reportPayResultToBI: $payResult")
        val order = selectedOrder ?: return
        try {
            BiReport.getInstance()
                .putKey(
                    "da_activity",
                    getDialogTitle()
                )
                .putKey("da_order_name", order.orderName)
                .putKey(
                    "da_order_id",
                    orderId
                )
                .putKey("da_vip_type", "云手机会员")
                .putKey(
                    "da_order_price",
                    order.orderCurrentPrice.toFloat()
                )
                .putKey(
                    "da_order_pay_price",
                    order.orderCurrentPrice.toFloat()
                )
                .putKey(
                    "da_pay_type_id",
                    1
                )
                .putKey("da_pay_type_name", "支付宝")
                .putKey(
                    "da_is_success",
                    if (TextUtils.equals(payResult, "9000"))
                        "da_success"
                    else
                        "da_fail"
                )
                .putKey(
                    "da_result_status_value",
                    payResult
                )
                .putKey("da_ticket_is_use", "否")
                .putKey("da_ticket_id", "")
                .putKey("da_use_discount_strategy", "否")
                .putKey("da_uid", uid)
                .apply("da_pay_result")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handlePayResult(payResult: String?) {
        reportPayResult(payResult)
        // "9000" means paid, "6001" means the payment was not completed
        if (TextUtils.equals(payResult, "9000")) {
            // When the user is not logged in, a success flag and timestamp are stored in the
            // pay_pre_use_file preferences and the login screen opens with payPreToLogin; the
            // toast and onSuccess2 follow in both cases.
            if(!EventManager.getInstance().checkHasLogin(context)){
                SpM.put(
                    context,
                    "pay_pre_use_file",
                    "user_pay_success_cloud",
                    true
                )
                SpM.put(
                    context,
                    "pay_pre_use_file",
                    "user_pay_success_time",
                    System.currentTimeMillis()
                )
                val args = HashMap<String, Any>()
                args["payPreToLogin"] = true
                GameUtil.openLoginActivity(context, args)
                cloudPaid = true
            }
            ToastUtil.show(context, "支付成功")
            resultCallback?.onSuccess2()
        } else if (TextUtils.equals(payResult, "6001")) {
            ToastUtil.show(context, "支付未完成")
            resultCallback?.onFailed2("支付未完成")
        } else {
            // Every other result code lands here and is reported to the caller with the same text
            // as the toast.
            ToastUtil.show(context, "支付失败")
            resultCallback?.onFailed2("支付失败")
        }
    }

    /**
     * Runs from show's success path on the main thread: builds the sheet, sends the exposure
     * event, then shows it.
     */
    private fun showDialog() {
        buildDialog()
        BiReport.getInstance()
            .putKey("da_activity", getDialogTitle())
            .putKey("da_dialog", "${getDialogTitle()}-${getPopupName()}")
            .putKey("da_uid", uid)
            .putKey(
                "da_pkg",
                "com.tencent.mm"
            )
            .apply("da_dialog_exposure")
        bottomSheetDialog.show()
    }

    /**
     * Set by each show call and invoked only from handlePayResult, so a failed price list request
     * notifies no callback.
     */
    private var resultCallback: ResultCallback? = null

    /**
     * onSuccess2 fires only for result "9000"; onFailed2 receives the same text shown in the toast
     * for every other result.
     */
    interface ResultCallback {
        fun onSuccess2()
        fun onFailed2(info: String)
    }
}
