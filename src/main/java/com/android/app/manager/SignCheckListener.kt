/*
 * Routes a signature check result: a pass runs runnable, while a fail either reports through
 * listener or is handed on to AITD.
 */
package com.android.app.manager

import android.content.Context
import com.android.app.manager.AITD.ResultCallback
import com.android.app.sign.SVS
import com.android.app.sign.SignVerifyHelper
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.ToastUtil
import com.mibelor.dualaid.util.LogUtil

class SignCheckListener(
    private val context: Context,
    private val pkg: String,
    private val listener: ResultCallback,
    private val runnable: Runnable
) : SignVerifyHelper.SignResultCallback {
    override fun onResult(verifySignature: SVS.SignVerifyResult) {
        LogUtil.log("InstallTypeChoseDialog", "showDialogForChose: $verifySignature")
        if (!verifySignature.passed) {
            // Value 0 only adds a toast and then takes the same path as any other value except -1.
            if (verifySignature.serverValue == 0) {
                ToastUtil.show(context, R.string.sign_error)
            }
            if (verifySignature.serverValue == -1) {
                AITD.a(context, pkg, listener, runnable)
            } else {
                if (pkg == "com.tencent.mm") {
                    return
                }
                // 1 is the failed-check result for every package except the fixed one.
                listener.onResult(1)
            }
        } else {
            runnable.run()
        }
    }
}
