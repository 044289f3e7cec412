/*
 * Runs a VIP exchange off the main thread and returns its outcome on the main thread. exchange()
 * hands the work to ThreadPoolHelper's IO pool, which calls EVDM.G with an ExchangeListener. The
 * listener counts result 1 as success and treats any other result, or an error string, as failure.
 * It then posts the matching ExchangeCallback method to the main looper.
 */
package com.mibelor.dualaid

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.account.CycleStatusCache
import com.mibelor.dualaid.shortcut.VipChecker
import com.galtenor.kxqp.util.ThreadPoolHelper

/**
 * VIP兑换，调用 retentionGet 码=2 兑换
 */
object VipExchanger {

    interface ExchangeCallback {
        /** 回调在主线程。VipExchanger 内部负责切主线程，外部无需再 runOnUiThread。 */
        fun onSuccess()
        fun onFailure(message: String)
    }

    /**
     * 异步兑换（在 IO 线程发起）
     */
    private fun exchangeAsync(context: Context, callback: ExchangeCallback) {
        ThreadPoolHelper.executeIo { exchangeNow(context, callback) }
    }

    /**
     * 兑换入口，转到异步兑换
     */
    fun exchange(context: Context, callback: ExchangeCallback) {
        exchangeAsync(context, callback)
    }

    private fun exchangeNow(context: Context, callback: ExchangeCallback) {
        EVDM.G(context, 2, ExchangeListener(context, callback))
    }

    private class ExchangeListener(
        private val context: Context,
        private val callback: ExchangeCallback
    ) : EVDM.ErrorCallback {
        
        /**
         * The report and the cache refresh run on whatever thread calls this; the VIP flag and
         * onSuccess follow one second later on the main thread.
         */
        override fun onErrorCode(codeResult: Int) {
            if (codeResult == 1) {
                BiReport.create()
                    .putKey("da_ad_earn_days", EVDM.getElapsedDays(context))
                    .putKey("da_ad_earn_status", EVDM.m(context))
                    .apply("da_ad_earn_vip")
                
                CycleStatusCache.refresh(context)
                Handler(Looper.getMainLooper()).postDelayed({ grantVipAndNotify(context, callback) }, 1000L)

            } else {
                // Every other code, such as 0 or 2, yields the same fixed message; the code itself
                // is not passed on.
                Handler(Looper.getMainLooper()).post { deliverFailure(callback) }
            }
        }

        override fun onError(errorResult: String) {
            // The error text is passed to onFailure unchanged.
            Handler(Looper.getMainLooper()).post { deliverError(callback, errorResult) }
        }
        
        private fun deliverError(callback: ExchangeCallback, error: String) {
            callback.onFailure(error)
        }

        private fun grantVipAndNotify(context: Context, callback: ExchangeCallback) {
            // The flag is set before onSuccess, so the callback already sees it.
            VipChecker.setVip(context, 1)
            callback.onSuccess()
        }

        private fun deliverFailure(callback: ExchangeCallback) {
            callback.onFailure("VIP兑换未完成，请稍后重试")
        }
    }
}
