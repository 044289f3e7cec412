package com.mibelor.dualaid

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.mibelor.dualaid.util.LogUtil

class EarnVipActivity : Activity() {
    companion object {
        private var mIsLaunching = false

        class ResultHandler(val context: Context) : (EVTM.SyncResult) -> Unit {
            override fun invoke(result: EVTM.SyncResult) {
                // Cleared before branching, so an error still allows another launch.
                mIsLaunching = false
                when (result) {
                    EVTM.SyncResult.SyncSuccess -> {
                        val intent = Intent(context, EarnVipActivity::class.java)
                        context.startActivity(intent)
                    }

                    is EVTM.SyncResult.SyncError -> {
                        showMessage(result.message)
                    }
                }
            }
        }

        class VipConfigListener(val activity: EarnVipActivity) : EVDM.ErrorCallback {
            override fun onError(message: String) {
                // These callbacks may arrive off the main thread, so the work is posted to the UI
                // thread.
                activity.runOnUiThread {
                    displayMessage(message)
                }
            }

            override fun onErrorCode(code: Int) {
                activity.runOnUiThread {
                    onConfigResult(code, activity)
                }
            }

            private fun onConfigResult(code: Int, activity: EarnVipActivity) {
                LogUtil.debug("EarnVipActivity", "postAdConfigForVip onSuccess: $code")
                // Only code 1 is acted on. Other codes are logged only.
                when (code) {
                    1 -> {
                        showMessage("您已参与过该活动成功领取VIP，不可再次参与")
                        // Skips finish when the activity is already finishing or destroyed.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            activity.finish()
                        }
                    }
                }
            }

            private fun displayMessage(message: String) {
                showMessage(message)
            }
        }

        @JvmStatic
        fun launch(context: Context) {
            // Blocks repeated launches until the sync result arrives. ResultHandler clears the
            // flag for both outcomes.
            if (mIsLaunching) return
            mIsLaunching = true
            EVTM.syncTime(context, ResultHandler(context))
        }

        private fun showMessage(message: String) {
            LogUtil.debug("EarnVipActivity", message)
        }
    }
}
