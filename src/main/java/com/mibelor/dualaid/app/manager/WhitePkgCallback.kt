/*
 * Handles the reply to the white-list call started by WPM. It first clears WPM's in-progress flag
 * on every outcome. For a successful response with data, it saves the data re-serialised as JSON
 * and passes that same string to the caller with true. Every other case reports false with a
 * message naming the reason.
 */
package com.mibelor.dualaid.app.manager

import android.content.Context
import android.text.TextUtils
import com.android.app.bean.WhitePkgData
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.model.ResponseData
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class WhitePkgCallback(
        private val context: Context,
        private val callback: ((success: Boolean, result: String) -> Unit)?
) : Callback<ResponseData<WhitePkgData>> {

    override fun onResponse(
        call: Call<ResponseData<WhitePkgData>>,
        response: Response<ResponseData<WhitePkgData>>
    ) {
        WPM.setRequestInProgress(false) // 请求完成，重置标志位
        // A non-2xx HTTP status ends in the else branch with the status code in the message; the
        // body is not read.
        if (response.isSuccessful) {
            val data = response.body()?.data
            LogUtil.logInfo(WPM.TAG, "requestWhitePkgList: onResponse: body = $data")
            if (data != null) {
                // Gson turns the data object back into JSON text, and this one string is both
                // saved through DualaidApkInfoUser and handed to the callback.
                val strData = Gson().toJson(data)
                if (!TextUtils.isEmpty(strData)) {
                    DualaidApkInfoUser.setWhiteAppList(context, strData)
                    callback?.invoke(true, strData)
                } else {
                    callback?.invoke(false, "Empty response data")
                }
            } else {
                callback?.invoke(false, "Null response data")
            }
        } else {
            callback?.invoke(false, "Unsuccessful response: ${response.code()}")
        }
    }

    /**
     * Retrofit calls this instead of onResponse when the call fails in transport or when building
     * the request or processing the response throws.
     */
    override fun onFailure(call: Call<ResponseData<WhitePkgData>>, t: Throwable) {
        LogUtil.logError(WPM.TAG, "onFailure: ${t.message}")
        WPM.setRequestInProgress(false) // 失败也需要重置标志位
        callback?.invoke(false, "Network request failed: ${t.message}")
    }
}
