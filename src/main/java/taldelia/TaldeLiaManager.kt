/*
 * Runs a cloud-phone purchase flow in one activity. startPay reads account fields from a JSON
 * object, posts to the price-list endpoint behind a loading dialog, parses the returned products
 * with Gson and then, on the main thread, builds and shows a bottom-sheet dialog that lists them.
 * Picking an option moves the selected flag across the shared productList and redraws the prices.
 * Tapping pay copies the selected product into selectedOrder and orderId, and goPay sends a BI
 * click report and the payment parameters to OrderHandler. The pay callback closes the sheet,
 * reports the result code to BI and maps it to a toast and to PayResultCallback. createDialog must
 * run before refreshPriceDisplay, onCloseClick or the pay path, because those use lateinit views
 * that it assigns.
 */
package taldelia

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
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
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.cloud.data.CloudDataManager
import com.android.app.cloud.data.CloudProduct
import com.android.app.cloud.pay.SubscriptionAdapter
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.HttpClient
import com.mibelor.dualaid.account.LazySignActivity
import com.mibelor.dualaid.account.LoadingDialog
import com.mibelor.dualaid.account.OrderHandler
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.pay.AbTestUtil
import com.galtenor.kxqp.pay.PayCallBackImpl
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ResourceHelper
import com.galtenor.kxqp.util.ThreadPoolHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mibelor.dualaid.account.ToastHelper
import com.android.app.cloud.event.EventManager
import org.json.JSONObject
import buildinfo.AppBuildInfo

/**
 * One instance keeps its state from startPay until the pay callback, and every startPay call
 * overwrites the fields below.
 */
class TaldeLiaManager(private val activity: Activity) {

    /**
     * onPaySuccess fires only for result "9000". onPayFailed receives "支付未完成" for "6001" and
     * "支付失败" for any other non-empty code. An empty result calls neither method.
     */
    interface PayResultCallback {
        fun onPaySuccess()
        fun onPayFailed(message: String)
    }

    /**
     * Assigned in createDialog, then rewritten on each selection with the chosen product's
     * orderDsc.
     */
    private lateinit var payDescText: TextView

    private lateinit var bottomSheetDialog: BottomSheetDialog

    /**
     * Read from "uid" in startPay. It is shown and sent as uid + 1, so uid 0 appears as 云手机1 and
     * is sent as spaceId 1 in the pay parameters.
     */
    private var uid: Int = 0
    private var spaceId: Int = 0

    private lateinit var btnPay: Button
    private var cRid: Int = 0
    /**
     * A positive value shows the formatted expiry date and makes the pay title end in 续费. A value
     * of 0, which optInt also returns when the key is missing, hides the date and uses 订购.
     */
    private var endTime: Int = 0
    private var serverTime: Int = 0

    /**
     * Copied from the tapped product in onPayClick just before goPay. Both BI reports and the pay
     * parameters read it from here.
     */
    private var orderId: Int = 0;

    /**
     * After startPay this is never empty, because it falls back to "订购". It feeds the BI activity
     * name and the dialog heading.
     */
    private var taldeLiaTitle: String? = null
    private val tag = "TaldeLiaManager"

    private var resultCallBack: PayResultCallback? = null

    /**
     * Set to true only when payment returns "9000" and the user is not logged in, just before the
     * login screen opens.
     */
    private var paySuccess = false
    private var priceText: TextView? = null
    private var oldPriceText: TextView? = null
    private var protocolText: TextView? = null

    /**
     * Built in createDialog over productList. Both share the same CloudProduct objects, so
     * changing a selected flag is what the adapter redraws.
     */
    private lateinit var optionAdapter: SubscriptionAdapter
    /**
     * Set only when pay is tapped. Until then it can lag behind the option highlighted in the
     * list.
     */
    private var selectedOrder: CloudProduct? = null
    private var productList: List<CloudProduct> = ArrayList()

    /**
     * Finds the user_protocol text inside cloud_pay_user_protocol and makes only that substring
     * clickable, opening LazySignActivity on the membership URL. If the substring is absent, the
     * full text is shown without a link. protocolText must already be assigned, and taps reach the
     * span only once createDialog sets LinkMovementMethod.
     */
    private fun setupProtocolText() {
        // 获取完整的文本字符串
        val fullText = activity.getString(R.string.cloud_pay_user_protocol)
        val spannableString = SpannableString(fullText)

        // 获取"用户协议"的纯文本
        val userProtocolText = activity.getString(R.string.user_protocol)

        // 获取用户协议的开始位置
        val start = fullText.indexOf(userProtocolText)

        if (start != -1) { // 确保找到了用户协议的文本
            // 设置 ClickableSpan
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(activity, LazySignActivity::class.java)
                    intent.putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                    if (widget is TextView) {
                        // Clears the highlight that LinkMovementMethod draws behind a tapped link,
                        // so the span does not stay tinted after the click.
                        widget.highlightColor = activity.resources.getColor(android.R.color.transparent)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    // super is not called, so the default link color and underline are not
                    // applied. The text only turns to color_222222.
                    ds.color = activity.resources.getColor(R.color.color_222222)
                }
            }, start, start + userProtocolText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        protocolText?.text = spannableString
    }


    /**
     * For example, a title of "订购" gives "云手机订购".
     */
    private fun getCloudPhoneTitle(): String {
        return "云手机${taldeLiaTitle}"
    }

    /**
     * Returns early after a network-error toast when offline, and returns silently when no product
     * has been picked. Otherwise it sends a click report and hands the order to OrderHandler,
     * whose callback drives the rest of the flow.
     */
    private fun goPay() {
        LogUtil.info(tag, "goPay: ${selectedOrder}")
        if (!PhoneInfoUser.isNetworkAvailable(activity)) {
            ToastHelper.showToastText(
                activity,
                ResourceHelper.getString(activity, R.string.umcsdk_network_error)
            )
            return
        }
        if (selectedOrder == null) return
        val orderName = selectedOrder?.orderName
        val orderPrice = selectedOrder?.orderCurrentPrice
        val discountStrategyGroup =
            AbTestUtil.getDiscountStrategyGroup(activity)
        // Both price keys carry the current price, and the report marks no ticket and no discount
        // strategy.
        val payReport = BiReport.create()
            .putKey("da_activity", getCloudPhoneTitle())
            .putKey("da_order_name", orderName)
            .putKey("da_order_id", orderId)
            .putKey("da_vip_type", "云手机会员")
            .putKey("da_order_price", orderPrice!!.toFloat())
            .putKey("da_order_pay_price", orderPrice!!.toFloat())
            .putKey("da_pay_type_id", 1)
            .putKey("da_pay_type_name", "支付宝")
            .putKey("da_ticket_is_use", "否")
            .putKey("da_ticket_id", "")
            .putKey("da_use_discount_strategy", "否")
            .putKey("da_uid", uid)
            .putKey("da_discount_strategy_group", discountStrategyGroup)
            .putKey("da_uid", uid)
        // Serialized before da_view is added, so the JSON passed to the payment step carries the
        // order keys but not the click view.
        val payBiJson: String = payReport.toJsonString()
        payReport
            .putKey("da_view", getCloudPhoneTitle() + "-立即购买")
            .apply("da_click")

        val orderType = selectedOrder!!.orderType
        val payParams = HashMap<String, Any>()
        payParams["orderType"] = orderType
        payParams["orderId"] = orderId
        // Derived from uid, not from the spaceId field read in startPay.
        payParams["spaceId"] = uid + 1
        payParams["cloud"] = 1
        payParams["flag"] = "cloud"
        payParams["money"] = selectedOrder!!.orderCurrentPrice
        // For example, uid 2 with a positive endTime gives "云手机3续费", and with endTime 0 gives
        // "云手机3订购".
        payParams["title"] = "云手机${uid + 1}" + if (endTime > 0) "续费" else "订购"
        payParams["payBiJson"] = payBiJson

        LogUtil.info(tag, "goPay: $payParams")
        // PayCallBackImpl has two onPayFinish overloads. Only the string-result one acts on the
        // outcome.
        OrderHandler.getInstance().pay(activity, payParams, object : PayCallBackImpl() {
            override fun onPayFinish(type: Int, result: String?, any: Any?, payId: String?) {
                LogUtil.info(
                    tag,
                    "onPayFinish: $type, result = $result, object = $any, payId = $payId"
                )
                // The sheet closes before the result is checked, so an empty result closes it and
                // then stops without calling either callback method.
                bottomSheetDialog.dismiss()
                if (TextUtils.isEmpty(result)) {
                    Log.e(tag, "onPayFinish: empty result")
                    return
                }
                // Posted to the main thread because handlePayResult shows toasts, may start the
                // login activity and calls the caller's callback.
                ThreadPoolHelper.postMain {
                    handlePayResult(result!!)
                }
            }

            // The integer-result overload only logs.
            override fun onPayFinish(type: Int, result: Int, payId: String) {
                Log.d(tag, "onPayFinish: $type, result = $result, payId = $payId")
            }

            // Sends the result report first, so BI gets the outcome even if the branches below
            // fail.
            private fun handlePayResult(payRet: String) {
                reportPayResultToBi(payRet)

                when {
                    // Success. If the user is not logged in, two prefs in pay_pre_use_file record
                    // the paid state and time, and login opens with payPreToLogin. The toast and
                    // onPaySuccess run whether or not the user is logged in.
                    TextUtils.equals(payRet, "9000") -> {
                        //未登录
                        if (!EventManager.getInstance().checkHasLogin(activity)) {
                            SpM.putBoolean(activity, "pay_pre_use_file", "user_pay_success_cloud", true)
                            SpM.putLong(activity, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis())
                            val loginParams = HashMap<String, Any>()
                            loginParams["payPreToLogin"] = true
                            GameUtil.startLoginActivity(activity, loginParams)
                            paySuccess = true
                        }
                        ToastHelper.show(activity, "支付成功")
                        resultCallBack?.onPaySuccess()
                    }

                    // "6001" is reported as a payment that was not completed.
                    TextUtils.equals(payRet, "6001") -> {
                        ToastHelper.show(activity, "支付未完成")
                        resultCallBack?.onPayFailed("支付未完成")
                    }

                    else -> {
                        // Any other code, including unknown ones, counts as failure.
                        ToastHelper.show(activity, "支付失败")
                        resultCallBack?.onPayFailed("支付失败")
                    }
                }
            }
        })
    }

    private fun showToast(message: String) {
        ToastHelper.showToastText(activity, message)
    }

    //支付结果上报BI
    private fun reportPayResultToBi(payRet: String) {

        LogUtil.info(tag, "reportPayResultToBI: $payRet")

        // Nothing is reported without a selected order. The try keeps a failure while building the
        // report, such as a null price hitting !!, from stopping the toast and callback in
        // handlePayResult.
        if (selectedOrder == null) return

        try {
            val order = selectedOrder

            BiReport.create()
                .putKey("da_activity", getCloudPhoneTitle())
                .putKey("da_order_name", order?.orderName)//订购类型:月卡\三月卡\半年卡\年卡 等等
                .putKey("da_order_id", orderId)
                .putKey("da_vip_type", "云手机会员")
                .putKey("da_order_price", order?.orderCurrentPrice!!.toFloat())//订单原价
                .putKey("da_order_pay_price", order?.orderCurrentPrice!!.toFloat())
                .putKey("da_pay_type_id", 1)
                .putKey("da_pay_type_name", "支付宝")
                .putKey("da_is_success", if (TextUtils.equals(payRet, "9000")) "da_success" else "da_fail")//成功/失败
                .putKey("da_result_status_value", payRet)//具体支付码
                .putKey("da_ticket_is_use", "否")
                .putKey("da_ticket_id", "")
                .putKey("da_use_discount_strategy", "否")
                .putKey("da_uid", uid)
                .apply("da_pay_result")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on every showPayDialog call, so each call replaces bottomSheetDialog, the view fields
     * and optionAdapter with new ones built over the current productList.
     */
    private fun createDialog() {

        val dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_pay_cloud_wx, null)
        bottomSheetDialog = BottomSheetDialog(activity, R.style.PayDialogStyle)
        bottomSheetDialog.setContentView(dialogView)
        val cloudName = dialogView.findViewById<TextView>(R.id.tv_my_cloud_phone_order)
        // For example, title "订购" with uid 0 gives "订购云手机1".
        cloudName.text = taldeLiaTitle + "云手机" + (uid + 1)

        protocolText = dialogView.findViewById(R.id.user_protocol)

        setupProtocolText()
        // Without this movement method, the ClickableSpan set in setupProtocolText never receives
        // taps.
        protocolText?.movementMethod = LinkMovementMethod.getInstance()
        // 设置RecyclerView
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.rv_subscription_options)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        val btnPay = dialogView.findViewById<Button>(R.id.btn_pay)

        this.btnPay = btnPay

        val originPriceText = dialogView.findViewById<TextView>(R.id.tv_old_price)

        // 给原价添加横线
        originPriceText.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        oldPriceText = originPriceText

        var desc = dialogView.findViewById<TextView>(R.id.tv_cloud_phone_pay_desc)

        payDescText = desc;

        priceText = dialogView.findViewById<TextView>(R.id.tv_price)

        val endTimeView = dialogView.findViewById<TextView>(R.id.tv_end_time)

        val endTimePre = dialogView.findViewById<TextView>(R.id.tv_end_time_pre)

        if (endTime > 0) {
            endTimeView.visibility = View.VISIBLE
            endTimePre.visibility = View.VISIBLE
            endTimeView.text = CloudDataManager.formatTime(endTime, "yyyy-MM-dd")
        } else {
            endTimeView.visibility = View.GONE
            endTimePre.visibility = View.GONE
        }


        val closeBtn = dialogView.findViewById<View>(R.id.iv_close)

        // A tap passes the product to updateSelection, which redraws prices, and then shows that
        // product's description.
        optionAdapter = SubscriptionAdapter(productList) { selectedOption ->
            updateSelection(selectedOption)
            payDescText.text = selectedOption.orderDsc
        }

        recyclerView.adapter = optionAdapter

        // 计算并设置 RecyclerView 的高度
        if (productList.size > 2) {
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    val firstView = recyclerView.layoutManager?.findViewByPosition(0)
                    firstView?.let {
                        // Waits until the first row has been laid out with a non-zero height, then
                        // removes the listener so the resize happens once.
                        if (it.height > 0) {
                            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // 按第一个ItemView高度的2.5倍设置RecyclerView高度
                            val height = it.height
                            val newHeight = (height * 2.5f).toInt()

                            val layoutParams = recyclerView.layoutParams
                            layoutParams.height = newHeight
                            recyclerView.layoutParams = layoutParams
                        }
                    }
                }
            })
        }

        closeBtn.setOnClickListener(this::onCloseClick)

        btnPay.setOnClickListener(this::onPayClick)

        // Fills the price views from the product already flagged as selected, which after a
        // successful load is the first one.
        refreshPriceDisplay()

    }

    /**
     * Every field is read with optInt or optString, so missing keys become 0 or empty. The loading
     * dialog is attached before the request and dismissed on the main thread in both HTTP
     * callbacks.
     */
    fun startPay(data: JSONObject, resultCallBack: PayResultCallback) {
        LogUtil.info(tag, "startPay: $data")
        this.resultCallBack = resultCallBack
        spaceId = data.optInt("spaceId")
        uid = data.optInt("uid")
        cRid = data.optInt("c_rid")
        endTime = data.optInt("endTime")
        serverTime = data.optInt("serverTime")
        // The key is read with the spelling "taldeLiaTilte". A missing or empty value falls back
        // to "订购" below.
        taldeLiaTitle = data.optString("taldeLiaTilte")

        if (TextUtils.isEmpty(taldeLiaTitle)) {
            taldeLiaTitle = "订购"
        }

        val loadingDialog = LoadingDialog.create()
        loadingDialog.attach(activity)
        loadingDialog.setMessage(R.string.dialog_loading)

        try {
            val url = CommonData.CLOUD_PRICE_LIST
            val params = JSONObject()
            params.put("version", 1)
            // The request sends a fixed version of 1 and the first installed version code from
            // DualaidApkInfoUser.
            params.put("first_vc", DualaidApkInfoUser.getFirstApkVersion(activity))

            HttpClient.getInstance().post(url, params.toString(), object : HttpClient.HttpCallback {
                // A failure still opens the pay sheet, with whatever productList already holds (an
                // empty list on first use), and shows a server-error toast.
                override fun onFailed(info: String) {
                    LogUtil.info(tag, "onFailed: $info")
                    ThreadPoolHelper.postMain { loadingDialog.dismiss(); showPayDialog() }
                    showToast("服务器异常，请稍后再试")
                }

                // Only code 1 with a non-empty data array yields products. Every other case,
                // including a parse exception, goes to onFailed, which opens the sheet anyway.
                override fun onSuccess(response: String) {
                    LogUtil.info(tag, "onSuccess: $response")
                    ThreadPoolHelper.postMain { loadingDialog.dismiss() }
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            val resultObj = JSONObject(response)
                            val code = resultObj.optInt("code")
                            if (code == 1) {
                                val array = resultObj.optJSONArray("data")
                                if (array != null && array.length() > 0) {
                                    val list: List<CloudProduct>? =
                                        Gson().fromJson(
                                            array.toString(),
                                            object : TypeToken<List<CloudProduct>>() {}.type
                                        )
                                    LogUtil.info(
                                        tag,
                                        "onSuccess: productList = ${list?.size}"
                                    )
                                    // An empty or null parse result throws into the catch below,
                                    // which routes to onFailed.
                                    if (list == null || list.isEmpty()) {
                                        throw java.lang.IllegalStateException("productList is empty")
                                    } else {
                                        productList = list
                                        // Preselects the first product so that refreshPriceDisplay
                                        // and onPayClick find a selection before the user taps
                                        // anything.
                                        productList[0].selected = true;
                                    }
                                    ThreadPoolHelper.postMain { showPayDialog() }
                                } else {
                                    onFailed("data is empty")
                                }
                            } else {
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
            })
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d(tag, "onCreate: has exception = ${e.message}")
            showToast("服务器异常，请稍后再试")
        }
    }

    /**
     * A fresh dialog is built, an exposure report is sent under the heading formed from
     * getCloudPhoneTitle and dialogTitle, and then the sheet is shown.
     */
    private fun showPayDialog() {
        createDialog()
        BiReport.create()
            .putKey("da_activity", getCloudPhoneTitle())
            .putKey("da_dialog", getCloudPhoneTitle() + "-" + dialogTitle)
            .putKey("da_uid", uid)
            .putKey("da_pkg", AppBuildInfo.packageName)
            .apply("da_dialog_exposure")
        bottomSheetDialog.show()
    }

    /**
     * This property is initialized at construction, so it is ready before any network callback can
     * call showPayDialog.
     */
    private val dialogTitle = "云手机付费弹窗"
    /**
     * Does nothing when no product is flagged as selected. Otherwise it sets the description, the
     * old-price label plus orderOldPrice, the colored pay sum and the button text.
     */
    private fun refreshPriceDisplay() {
        val selectedOrder = productList.firstOrNull() { order -> order.selected == true }
        if (selectedOrder != null) {
            payDescText.text = selectedOrder.orderDsc
            oldPriceText?.let {
                it.text = activity.getString(R.string.old_price)
                it.append(selectedOrder.orderOldPrice)
            }
            val string = activity.getString(R.string.pay_sum) + activity.getString(com.kwad.sdk.R.string.monetary_unit_yuan) + selectedOrder.orderCurrentPrice
            val spanString = SpannableString(string)
            // The color covers index 3 through the end, so the first three characters of the
            // pay_sum label stay uncolored. A label of a different length shifts where the color
            // starts.
            spanString.setSpan(
                ForegroundColorSpan(activity.resources.getColor(R.color.color_ff5f53)),
                3,
                string.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            priceText?.text = spanString

            // The button reads sure_for_pay, a tab, cloud_phone and uid + 1. For example, uid 0
            // ends in "1".
            var btnString = activity.getString(R.string.sure_for_pay) + "\t" +
                    activity.getString(R.string.cloud_phone) +
                    (uid + 1)
            btnPay.text = btnString
        }

    }

    /**
     * Sets selected to true on each entry equal to selectedOption and to false on the rest. It
     * then redraws every row and the price area.
     */
    private fun updateSelection(selectedOption: CloudProduct) {
        productList.forEach { option ->
            option.selected = (option == selectedOption)
        }
        optionAdapter.notifyDataSetChanged()
        refreshPriceDisplay()
    }

    /**
     * Closing only dismisses the sheet, so neither callback method is called.
     */
    private fun onCloseClick(view: View) {
        bottomSheetDialog.dismiss()
    }

    /**
     * Reads the selected flag at tap time and does nothing when no product is selected.
     */
    private fun onPayClick(view: View) {
        val order = productList.firstOrNull { order -> order.selected == true };
        if (order != null) {
            selectedOrder = order
            orderId = order.orderId;
            goPay()
        }
    }
}
