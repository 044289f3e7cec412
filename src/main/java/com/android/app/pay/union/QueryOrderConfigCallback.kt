/*
 * Handles the reply to the order-config request. It parses the outer envelope with Gson, decrypts
 * the order list carried inside it, parses that into order beans, stores the result in
 * UnionVipUtil.orderConfig and then runs the supplied Runnable. The Runnable runs only after the
 * shared config is replaced, so it can read the new value.
 */
package com.android.app.pay.union

import android.text.TextUtils
import android.util.Log
import com.mibelor.dualaid.shortcut.NetworkRequester
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.pay.PayHandleUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class QueryOrderConfigCallback(private val callBack: Runnable) :
    NetworkRequester.Callback {
    override fun onSuccess(response: String) {
        Log.d("UnionVipUtil", "queryUniteVipOrderConfig onSuccess: response=$response")
        try {
            val responseData = Gson().fromJson<ResponseData<UnionOrderConfigBean>>(
                response,
                object : TypeToken<ResponseData<UnionOrderConfigBean>>() {}.type
            )
            Log.d("UnionVipUtil", "queryUniteVipOrderConfig onSuccess: $responseData")
            if (responseData != null) {
                val orderConfigBean = responseData.data
                val code = responseData.code
                // Only code 1 with a non-null data body counts as success. Any other code, a null
                // envelope or a parse exception leaves orderConfig unchanged and never runs
                // callBack.
                if (code == 1 && orderConfigBean != null) {
                    val orderList = orderConfigBean.orderListInfo
                    val decryptResponse = PayHandleUtil.decrypt(orderList, "utf-8")
                    LogUtil.logInfo(
                        "UnionVipUtil",
                        "onSuccess: queryUniteVipOrderConfig=$decryptResponse, \n$response"
                    )
                    // An empty decrypted string keeps whatever orderList value Gson already gave
                    // the bean.
                    if (!TextUtils.isEmpty(decryptResponse)) {
                        val configBean = Gson().fromJson<List<UnionOrderBean>>(
                            decryptResponse,
                            object : TypeToken<List<UnionOrderBean>>() {}.type
                        )
                        orderConfigBean.orderList = configBean
                    }
                    UnionVipUtil.orderConfig = orderConfigBean
                    callBack.run()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Failure is only logged, and callBack is not run.
     */
    override fun onFailed(info: String) {
        Log.d("UnionVipUtil", "onFailed: $info")
    }
}
