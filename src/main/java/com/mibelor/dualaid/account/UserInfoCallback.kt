/*
 * Receives the server's reply to the user-info request started by UserInfoActivity.loadUserInfo. A
 * failure or an empty reply dismisses the loading dialog, shows a toast and closes the activity. A
 * non-empty reply is decrypted with CommonData.AESKey and parsed as JSON. Fields under "data" are
 * copied both into the activity's views and into its userName, phoneName and regesterTime fields,
 * which is what enables the download tap. JSON errors are only logged, so the activity stays open
 * with whatever fields were filled.
 */
package com.mibelor.dualaid.account

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.UserInfoActivity.Companion.TAG
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.dualaid.util.enc.AES
import com.galtenor.kxqp.util.CommonData

import java.io.File

import org.json.JSONObject

/**
 * 用户信息服务器回调
 */
class UserInfoCallback internal constructor(private val loadingDialog: LoadingDialog, private val context: Context,
                                                     private val user: UserInfoActivity) : HttpClient.HttpCallback {

    override fun onFailed(info: String) {
        LogUtil.log(TAG, "failed = $info")
        loadingDialog.dismiss()
        ToastHelper.showToastText(context, info)
        user.finish()
    }

    override fun onSuccess(response: String) {
        LogUtil.log(TAG, "success $response")
        loadingDialog.dismiss()
        // An empty body is treated like a failure: toast, then finish.
        if (TextUtils.isEmpty(response)) {
            LogUtil.log(TAG, "server return empty")
            ToastHelper.showToastText(context, "server exception")
            user.finish()
            return
        }
        val decryptResponse = AES.decrypt(response, CommonData.AESKey)
        LogUtil.log(TAG, "onSuccess: decryptResponse = $decryptResponse")
        try {
            val obj = JSONObject(decryptResponse)
            // Without a "data" object nothing is filled, and the activity's lateinit fields stay
            // unset.
            val data = obj.optJSONObject("data")
            if (data != null) {
                // optString returns "" for a missing key, so a missing field becomes an empty
                // value. For example, a missing "phone_num" gives the file name ".txt".
                var value = data.optString("user_name")
                if (value != null) {
                    val userName = user.findViewById<TextView>(R.id.tv_user_name_value)
                    userName.text = value
                    user.userName = value
                }
                value = data.optString("phone_num")
                if (value != null) {
                    val phone = user.findViewById<TextView>(R.id.tv_user_phone_value)
                    phone.text = value
                    user.phoneName = value
                    // The file check comes after phoneName is assigned, because the path is built
                    // from it. A file kept from an earlier save is shown right away.
                    if (!user.reviewMode) {
                        val file = File(user.getUserInfoFilePath(context))
                        if (file.exists()) {
                            user.tv_download_info.setVisibility(View.VISIBLE)
                            user.tv_download_info.setText(file.absolutePath)
                        } else {
                            user.tv_download_info.setVisibility(View.GONE)
                        }
                    }
                }
                value = data.optString("reg_time")
                if (value != null) {
                    val registerTime = user.findViewById<TextView>(R.id.tv_user_register_time_value)
                    registerTime.text = value
                    user.regesterTime = value
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.log(TAG, "json exception")
        }

    }
}
