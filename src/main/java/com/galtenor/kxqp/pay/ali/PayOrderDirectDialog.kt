package com.galtenor.kxqp.pay.ali

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.pay.DiscountHelper
import com.galtenor.kxqp.pay.DiscountManager
import com.galtenor.kxqp.pay.PayType
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ThreadUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.VersionManager
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.platform.PayTypeBean
import com.mibelor.dualaid.shortcut.PayManager
import com.mibelor.dualaid.shortcut.PayOrder

/**
 * The direct-order dialog of the countdown discount: instead of the member page, the discounted
 * order is paid here with the way to pay chosen in the list (PayTypeAdapter). A paid order runs the
 * caller's task (the launch that asked for it); a cancelled or failed one leaves it undone.
 */
class PayOrderDirectDialog : DialogFragment() {

    /** The way to pay that is chosen (PayType.ALI or PayType.WX). */
    var checkedPayType: Int = PayType.ALI
        private set

    private var onPaid: Runnable? = null
    private var order: PayOrder? = null
    private var payPrice: String? = null
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.pop_custom_dialog_theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_pay_order_direct, container, false)
        val context = requireContext()

        val payTypes = ArrayList<PayTypeBean>()
        for (type in intArrayOf(PayType.ALI, PayType.WX)) {
            // A way to pay that PayManager gives no item for is left out of the list.
            val bean = PayManager.getInstance().createPayItem(context, type) ?: continue
            bean.payImgRes = if (type == PayType.ALI) R.drawable.pay_type_alipay else R.drawable.icon_wechat
            payTypes.add(bean)
        }
        // The first way to pay starts out chosen.
        if (payTypes.isNotEmpty()) {
            payTypes[0].isChecked = true
            // Must match the checked item, or paying would use a way not shown as chosen; with an
            // empty list it stays PayType.ALI.
            checkedPayType = payTypes[0].payType
        }
        val list = root.findViewById<RecyclerView>(R.id.recycler_view)
        // Ways to pay are laid out side by side.
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = PayTypeAdapter(this, context, payTypes)

        // Closing only dismisses; onPaid does not run.
        root.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
        root.findViewById<View>(R.id.btn_pay).setOnClickListener { startPay() }
        showCountdown(root.findViewById(R.id.tv_countdown))
        loadOrder(root.findViewById(R.id.tv_price))
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer writes to this view, so it stops with the view; a new view starts a new timer.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /** The list's choice (PayTypeAdapter). */
    fun selectedCheckedPayType(bean: PayTypeBean) {
        checkedPayType = bean.payType
    }

    /** Reports the choice of a way to pay. */
    fun invokeReportPayTypeClick(payType: Int) {
        BiReport.builder()
            .putKey("da_pay_type_id", payType)
            .putKey("da_view", "直接下单弹窗-支付方式选择")
            .apply("da_click")
    }

    /** The time the discount has left, counted down to its end (DiscountManager.discountEndAt). */
    private fun showCountdown(view: TextView) {
        // Milliseconds left; an end time already passed hides the countdown and starts no timer.
        val left = DiscountManager.discountEndAt - System.currentTimeMillis()
        if (left <= 0) {
            view.visibility = View.GONE
            return
        }
        // Ticks once a second.
        countDownTimer = object : CountDownTimer(left, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                // Hours are not wrapped: 3725 s shows 01:02:05 and 90000 s shows 25:00:00.
                val text = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                view.text = getString(R.string.pay_order_direct_countdown, text)
            }

            override fun onFinish() {
                view.visibility = View.GONE
            }
        }.start()
    }

    /**
     * The member orders from the server; the first one that the discount covers (else the first)
     * is the order of this dialog, shown with its discounted price.
     */
    private fun loadOrder(priceView: TextView) {
        val context = requireContext().applicationContext
        // The price query runs off the main thread; its result is applied back on the UI thread.
        ThreadUtil.runInBackground {
            var chosen: PayOrder? = null
            try {
                val result = VersionManager.getInstance().queryVipPrice(1)
                // An empty answer, or "YWc=" in any case, means no orders, and nothing is
                // decrypted.
                if (!TextUtils.isEmpty(result) && !result.equals("YWc=", ignoreCase = true)) {
                    val orders = PU.parseOrders(PU.decrypt(result, CommonData.AESKey, "utf-8"), "activityOrder")
                    if (!orders.isNullOrEmpty()) {
                        // The first discounted order wins; when none is discounted, the first
                        // order is still used, at the price DiscountHelper gives it.
                        chosen = orders.firstOrNull { isDiscounted(context, it) } ?: orders[0]
                    }
                }
            } catch (e: Exception) {
                Log.d("PayOrderDirectDialog", "loadOrder: $e")
            }
            val price = chosen?.let { DiscountHelper.getDiscountPrice(context, it) }
            ThreadUtil.runOnUiThread {
                // Stored even when the view is gone; the text is set only while the fragment is
                // added, since getString needs it attached.
                order = chosen
                payPrice = price
                if (chosen != null && isAdded) {
                    priceView.text = getString(R.string.pay_order_direct_price, chosen.orderName, price)
                }
            }
        }
    }

    private fun isDiscounted(context: android.content.Context, order: PayOrder): Boolean {
        return try {
            // orderType must be a whole number; anything else, null included, counts as not
            // discounted.
            DiscountHelper.isTypeDiscounted(context, Integer.parseInt(order.orderType))
        } catch (e: NumberFormatException) {
            false
        }
    }

    /** Pays the order (at its discounted price) the chosen way; a paid order runs the task. */
    private fun startPay() {
        val activity = activity ?: return
        val order = order
        // Until loadOrder has delivered an order, or after it failed, paying only shows the
        // network error.
        if (order == null) {
            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show()
            return
        }
        // A copy is paid, so the loaded order keeps its own price.
        val payOrder = PayOrder()
        payOrder.orderId = order.orderId
        payOrder.orderName = order.orderName
        payOrder.orderContent = order.orderContent
        payOrder.orderType = order.orderType
        // The discounted price when one was computed, else the order's own.
        payOrder.currentPrice = payPrice ?: order.currentPrice
        val payManager = PayManager.getInstance()
        // Read now, so the listener runs the task that was set when paying started.
        val task = onPaid
        payManager.setStateListener(object : PayManager.PayStateListener {
            override fun onPayFinished(result: MutableMap<String, Any>?) {
                val paid = isPaid(result)
                Log.d("PayOrderDirectDialog", "onPayFinished: $result, paid=$paid")
                // Applied on the UI thread; an unpaid result leaves the dialog open and the task
                // not run.
                ThreadUtil.runOnUiThread {
                    if (paid) {
                        // State loss is allowed because the result can arrive after the activity
                        // has saved its state.
                        dismissAllowingStateLoss()
                        task?.run()
                    }
                }
            }

            override fun onPayStart() {
            }

            override fun onDialogDismiss(order: Int) {
            }
        })
        payManager.payWithType(activity, checkedPayType, payManager.createPayBean(payOrder))
    }

    companion object {
        /** The dialog that pays the discounted order and then runs onPaid. */
        @JvmStatic
        fun newInstance(onPaid: Runnable): PayOrderDirectDialog {
            val dialog = PayOrderDirectDialog()
            dialog.onPaid = onPaid
            return dialog
        }

        /** Makes the dialog for the grids that take a factory. */
        @JvmField
        val factory: Factory = object : Factory {
            override fun createDialog(onPaid: Runnable): PayOrderDirectDialog = newInstance(onPaid)
        }

        /**
         * Whether a pay result map (type, result) says the order was paid: Alipay's "9000", the
         * WeChat result "0".
         */
        @JvmStatic
        fun isPaid(result: Map<String, Any>?): Boolean {
            if (result == null) {
                return false
            }
            // A missing type, or one that isn't an Int, means not paid.
            val type = result["type"] as? Int ?: return false
            // toString lets a string and a number result compare alike; a missing result becomes
            // "null" and so is not paid.
            val content = result["result"].toString()
            return when {
                type == PayType.ALI -> content == "9000"
                // Every type that PayType.isWxPay accepts counts as WeChat; any other type is
                // never paid.
                PayType.isWxPay(type) -> content == "0"
                else -> false
            }
        }
    }

    /**
     * Lets callers make the dialog without calling newInstance themselves.
     */
    interface Factory {
        fun createDialog(onPaid: Runnable): PayOrderDirectDialog
    }
}
