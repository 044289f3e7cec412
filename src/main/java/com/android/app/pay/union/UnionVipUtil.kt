/*
 * Groups the union-member network calls and the binding dialog around one shared field,
 * orderConfig. queryUnionVipOrderConfig and sendGoodsForUnion both add fields to the common
 * request parameters, encrypt the JSON with PayHandleUtil and enqueue a Retrofit call. Their
 * replies go to QueryOrderConfigCallback and SendGoodsCallback respectively.
 * showGetUnionVipRightsDialog picks an order and fills the dialog text from the config. On confirm
 * it validates the phone number, calls sendGoodsForUnion and then shows a result dialog whose
 * dismissal reports back to the caller.
 */
package com.android.app.pay.union

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.PageNameProvider
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.shortcut.DialogHelper
import com.mibelor.dualaid.account.LoadingDialog
import com.mibelor.dualaid.shortcut.NetworkRequester
import com.mibelor.dualaid.shortcut.PayManager
import com.mibelor.dualaid.shortcut.ToastHelper
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.network.NetworkApi
import com.galtenor.kxqp.network.interceptor.CommonParamsInterceptor
import com.galtenor.kxqp.pay.PayHandleUtil
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.RetrofitUtil

/**
 * description 联合会员工具类
 */
object UnionVipUtil {
    /**
     * Set by QueryOrderConfigCallback after a code-1 response and read by the bind activity. It
     * keeps its last successful value, or null before any.
     */
    var orderConfig: UnionOrderConfigBean? = null

    fun setUnionPayStatus(context: Context, status: Boolean) {
        Log.d("UnionVipUtil", "setUnionPayStatus: status=$status")
        // Saved through SpM under "alipay" and "has_union_vip_pay". showGetUnionVipRightsDialog
        // resets it to false on every call.
        SpM.putBoolean(context, "alipay", "has_union_vip_pay", status)
    }

    fun queryUnionVipOrderConfig(
        context: Context,
        needDesc: Boolean,
        completeBlock: Runnable
    ) {
        val jsonInfoObj = PayManager.buildCommonParams(context)
        // When the common parameters cannot be built, no request is sent and completeBlock never
        // runs.
        if (jsonInfoObj != null) {
            try {
                if (needDesc) {
                    // need_desc is sent as 1 only when requested; otherwise the field is absent
                    // rather than 0.
                    jsonInfoObj.put("need_desc", 1)
                }
                val jsonInfo = jsonInfoObj.toString()
                val reqInfo = PayHandleUtil.encrypt(jsonInfo)
                val url = CommonData.API_SERVICE_DOMAIN_URL
                LogUtil.logInfo(
                    "UnionVipUtil",
                    "queryUniteVipOrderConfig: jsonInfo=$jsonInfoObj\n$reqInfo, $url"
                )
                val retrofitInstance = RetrofitUtil.getRetrofitInstance(
                    url,
                    CommonParamsInterceptor(context)
                )
                val api = retrofitInstance.create(NetworkApi::class.java)
                // Only the encrypted string is passed to getBeeGoods. QueryOrderConfigCallback
                // parses the reply, updates orderConfig and then runs completeBlock.
                val call = api.getBeeGoods(reqInfo)
                val callback = QueryOrderConfigCallback(completeBlock)
                RetrofitUtil.enqueueRetrofitCall(call, callback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun sendGoodsForUnion(
        context: Context,
        account: String, orderNo: String,
        callback: NetworkRequester.Callback
    ) {
        val jsonInfoObj = PayManager.buildCommonParams(context)
        // As with the config query, a null parameter object or an exception means callback is
        // never called.
        if (jsonInfoObj != null) {
            try {
                jsonInfoObj.put("account", account)
                jsonInfoObj.put("order_no", orderNo)
                val jsonInfo = jsonInfoObj.toString()
                val reqInfo = PayHandleUtil.encrypt(jsonInfo)
                val url = CommonData.API_SERVICE_DOMAIN_URL
                LogUtil.logInfo("UnionVipUtil", "sendGoodsForUnion: jsonInfo=$jsonInfoObj\n$reqInfo, $url")
                val retrofitInstance = RetrofitUtil.getRetrofitInstance(
                    url,
                    CommonParamsInterceptor(context)
                )
                val api = retrofitInstance.create(NetworkApi::class.java)
                // The phone number and order number travel inside the encrypted payload.
                // SendGoodsCallback forwards success only for code 1.
                val call = api.sendGoods(reqInfo)
                val callBack = SendGoodsCallback(callback)
                RetrofitUtil.enqueueRetrofitCall(call, callBack)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Requires a context that implements PageNameProvider, since it is cast for reporting.
     * callback may be null.
     */
    fun showGetUnionVipRightsDialog(
        context: Context,
        configBean: UnionOrderConfigBean,
        bean: UnionOrderBean?,
        callback: NetworkRequester.Callback?
    ) {
        setUnionPayStatus(context, false)
        val dialog = DialogHelper.createDialog(context, R.layout.dialog_union_vip_bind)
        var unionOrderBean = bean
        // With no bean given, the last order in the config list is used; for a list of three
        // orders that is index 2. An empty or null list leaves it null, and the method returns
        // without showing the dialog.
        if (unionOrderBean == null) {
            val orderList = configBean.orderList
            if (orderList != null && orderList.isNotEmpty()) {
                unionOrderBean = orderList[orderList.size - 1]
            }
        }
        Log.d("UnionVipUtil", "showGetUnionVipRightsDialog: unionOrderBean=$unionOrderBean")
        if (unionOrderBean == null) {
            return
        }
        val orderNo = unionOrderBean.orderNumber
        val orderName = unionOrderBean.name
        // Only status 0 orders can be bound; any other status returns before the dialog is shown.
        if (unionOrderBean.status != 0) {
            return
        }
        val mTvUnionContent: TextView = dialog.findViewById(R.id.tv_union_content)
        val mTvUnionInstruction: TextView = dialog.findViewById(R.id.tv_union_instruction)
        val mEtPhone: EditText = dialog.findViewById(R.id.et_phone_number)
        val title = configBean.content
        val content = configBean.instruction
        // Each # in the config text becomes a line break and __SKU_TYPE__ becomes the order name.
        // For example, "Get#__SKU_TYPE__" with name "A" shows "Get" and then "A" on the next line.
        if (null != title) {
            mTvUnionContent.text =
                title.replace("#", "\n")
                    .replace("__SKU_TYPE__", orderName)
        }
        if (null != content) {
            mTvUnionInstruction.text =
                content.replace("#", "\n")
                    .replace("__SKU_TYPE__", orderName)
        }
        val pageName = (context as PageNameProvider).pageName
        val mTvBindImmediately: TextView = dialog.findViewById(R.id.tv_bind_immediately)
        mTvBindImmediately.setOnClickListener {
            //联合会员权益绑定弹窗-立即绑定
            val phoneText = mEtPhone.getText().toString()
            BiReport.getInstance()
                .putKey("da_activity", pageName)
                .putKey("da_dialog", pageName + "-联合会员权益绑定弹窗")
                .putKey("da_view", "$pageName-联合会员权益绑定弹窗-${mTvBindImmediately.text}")
                .apply("da_click")
            // An invalid phone number shows a toast and leaves the dialog open without sending
            // anything.
            if (!GameUtil.isValidPhone(phoneText)) {
                ToastHelper.show(context, R.string.user_input_legal_account_phone_number)
                return@setOnClickListener
            }
            // The loading dialog stays up until notifyBound dismisses it on either outcome.
            LoadingDialog.getInstance().show(context)
            LoadingDialog.getInstance().setMessage(R.string.dialog_loading)
            sendGoodsForUnion(
                context,
                phoneText,
                orderNo,
                object : NetworkRequester.Callback {
                    override fun onSuccess(response: String) {
                        notifyBound(callback)
                    }

                    override fun onFailed(info: String) {
                        notifyBound(callback)
                    }

                    // Success and failure take the same path: both dialogs close and the same bind
                    // tip is shown.
                    private fun notifyBound(callback: NetworkRequester.Callback?) {
                        LoadingDialog.getInstance().dismiss()
                        DialogUtil.dismiss(dialog)
                        // Later checks overwrite earlier ones, so a name containing both the
                        // tencent_video and youku strings ends as the youku string. A name
                        // matching none of them keeps the full order name.
                        var splitOrderName = orderName
                        val tencentVideo = context.getString(R.string.tencent_video)
                        if (orderName.contains(tencentVideo)) {
                            splitOrderName = tencentVideo
                        }
                        val iqiyi = context.getString(R.string.aiqiyi)
                        if (orderName.contains(iqiyi)) {
                            splitOrderName = iqiyi
                        }
                        val youku = context.getString(R.string.youku)
                        if (orderName.contains(youku)) {
                            splitOrderName = youku
                        }
                        val d = DialogHelper.Builder().setMessage(
                            String.format(
                                context.getString(R.string.union_vip_bind_tip),
                                splitOrderName
                            )
                        )
                            .setButtonText(context.getString(R.string.has_known))
                            .setCancelable(true)
                            .setListener(object : DialogHelper.DialogClickListener {
                                override fun onClickLeft(dialog: Dialog) {
                                    dialog.dismiss()
                                }

                                override fun onClickRight(dialog: Dialog) {
                                    dialog.dismiss()
                                }
                            }).create(context)
                        // The caller's callback gets onSuccess with an empty string only when this
                        // tip closes, whatever the send result was. The bind activity uses it to
                        // reload its list.
                        d.setOnDismissListener { dialog: DialogInterface? ->
                            if (callback != null) callback.onSuccess("")
                        }
                        DialogUtil.show(d)
                    }
                })
        }
        DialogUtil.show(dialog)
        BiReport.getInstance()
            .putKey("da_activity", pageName)
            .putKey("da_dialog", pageName + "主界面-联合会员权益绑定弹窗")
            .apply("da_dialog_exposure")
    }
}
