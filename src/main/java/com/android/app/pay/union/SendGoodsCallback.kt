/*
 * Wraps a caller's callback for the send-goods request. It forwards success only when the response
 * envelope parses with code 1 and turns every other outcome into a failure.
 */
package com.android.app.pay.union

import android.util.Log
import com.mibelor.dualaid.shortcut.NetworkRequester
import com.galtenor.kxqp.model.ResponseData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SendGoodsCallback(private val callback: NetworkRequester.Callback) :
    NetworkRequester.Callback {
    override fun onSuccess(response: String) {
        Log.d("UnionVipUtil", "sendGoodsForUnion onSuccess: response=$response")
        try {
            val responseData = Gson().fromJson(
                response,
                object : TypeToken<ResponseData<String?>?>() {}.type
            ) as ResponseData<String?>?
            if (responseData != null) {
                val code = responseData.code
                if (code == 1) {
                    callback.onSuccess(response)
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on a code other than 1, a null envelope or a parse exception. The raw response
        // text, not an error message, is passed as the failure info.
        callback.onFailed(response)
    }

    override fun onFailed(info: String) {
        Log.d("UnionVipUtil", "onFailed: $info")
        callback.onFailed(info)
    }
}
