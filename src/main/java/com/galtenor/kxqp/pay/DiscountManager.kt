/*
 * Fetches the discount offer from the marketing strategy endpoint, caches the raw response in
 * preferences and keeps the offer's countdown in memory. A fetch starts in checkDiscountHint or
 * queryDiscountThen and goes through queryDiscount to postDiscountQuery, which merges the common
 * parameters, AES-encrypts them and enqueues the POST. The callback parses the reply and saves it.
 * checkDiscountHint also updates the group, starts the countdown and refreshes the bottom hint.
 * isDiscountActive needs both the cached bean and a running countdown, so in a new process it is
 * false until a response is applied. doCheck shows the dialog at most once per group.
 */
package com.galtenor.kxqp.pay

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import com.android.ai.model.PangolinDiscountBean
import com.android.app.content.avds.AdConfigUtil
import com.example.bytedancebi.BiManager
import com.mibelor.dualaid.ServiceStarter
import com.mibelor.dualaid.VersionManager
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.config.BackgroundConfig
import com.mibelor.dualaid.shortcut.ConfigCallback
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.dualaid.util.enc.AES
import com.mibelor.glide.GlideHelper
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.model.AdToNoAdBean
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.RetrofitUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.galtenor.kxqp.util.retrofit.NetService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call

object DiscountManager {

    /**
     * Only one timer is referenced at a time, and applyDiscountBean cancels the previous one
     * before starting another.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set from expireTime and cleared to 0 by ExpiryTimer.onFinish or an empty response. It does
     * not count down; it only marks that the countdown is still running.
     */
    var countdownMillis: Long = 0

    /** When the countdown discount set by applyDiscountBean ends (epoch ms); 0 without one. */
    var discountEndAt: Long = 0

    /**
     * 检查优惠情况
     */
    @JvmStatic
    fun checkDiscountHint(context: Context, callback: ConfigCallback.Callback? = null) {
        requestDiscountHint(context, object : ConfigCallback.Callback {
            // The caller's callback is skipped when the response is empty, when data is null or
            // when parsing throws.
            override fun onSuccess(response: String) {
                LogUtil.log("PangolinIntelligent-N", "checkDiscountHint onSuccess: $response")
                if (!TextUtils.isEmpty(response)) {
                    try {
                        val responseData: ResponseData<PangolinDiscountBean>? =
                            Gson().fromJson(
                                response,
                                object : TypeToken<ResponseData<PangolinDiscountBean>>() {}.type
                            )
                        LogUtil.log("PangolinIntelligent-N", "onSuccess: responseData = $responseData")

                        if (responseData?.data != null) {
                            val bean = responseData.data!!
                            // Saved before applyDiscountBean and showBottomHint, so that
                            // isDiscountActive, which reads this cache, sees the new bean.
                            saveDiscountInfo(context, response)

                            // Only a changed group updates the stored group, the BI group and the
                            // sub group. The BI sub group version becomes empty when the new
                            // response has no sub group.
                            if (!TextUtils.equals(DiscountHelper.getGroup(context), bean.group)) {
                                DiscountHelper.discountFlag = true
                                SpM.setStringSpValue(
                                    context,
                                    "pangolin_intelligent",
                                    "pangolin_intelligent_group",
                                    bean.group
                                )
                                BiManager.setGroup(bean.group ?: "")
                                var version = ""
                                if (bean.subGroup != null) {
                                    val subGroupString = Gson().toJson(bean.subGroup)
                                    SpM.setStringSpValue(
                                        context, "pangolin_intelligent", "pangolin_sub_group", subGroupString
                                    )
                                    version = bean.subGroup!!.version ?: ""
                                }
                                BiManager.setSubGroupVersion(version)
                            }
                            applyDiscountBean(bean)

                            GlideHelper.with(context.applicationContext).newRequest()
                                .load(BackgroundConfig.getImageUrl())
                                .preload()
                            callback?.onSuccess(response)
                            val isLaunchSuccess =
                                DualaidApkInfoUser.isLaunchAppSuccess(context)
                            // The bottom hint is refreshed only after a successful app launch and
                            // when the shared helper is not already showing.
                            if (isLaunchSuccess && !DiscountHelper.manager.isShowing) {
                                DiscountHelper.manager
                                    .showBottomHint(context, isDiscountActive(context))
                            }
                        } else {
                            // 这里作个一致化兜底, 优惠信息为空时, 全部取消掉优惠
                            countDownTimer = null
                            countdownMillis = 0
                            saveDiscountInfo(context, null)
                            DiscountHelper.manager.showBottomHint(context, false)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailed(info: String) {
                Log.d("PangolinIntelligent-N", "onFailed: $info")
                // A failure is only passed on to the caller, and the cached info and countdown
                // stay as they were.
                callback?.onFailed(info)
            }
        })
    }

    /**
     * 检查优惠类型，用于优惠弹窗，是否满足条件弹出
     */
    @JvmStatic
    fun doCheck(context: Context) {
        // An empty group ends the check before any hint or dialog is shown.
        val group = DiscountHelper.getGroup(context)
        if (group.isEmpty()) {
            Log.d("PangolinIntelligent-N", "doCheck: group isEmpty")
            return
        }
        val launchSuccess = DualaidApkInfoUser.isLaunchAppSuccess(context)
        val groupLaunchAppSuccess = SpM.getBooleanSpValue(
            context, "user_phone_info", "launch_app_success_${group}", false
        )
        Log.d(
            "PangolinIntelligent-N",
            "doCheck: ${DiscountHelper.manager}, $groupLaunchAppSuccess, $launchSuccess"
        )
        // The bottom hint depends only on a successful launch, not on the dialog conditions below.
        if (launchSuccess) {
            DiscountHelper.manager.showBottomHint(context, isDiscountActive(context))
        }

        val showDiscountDialog = SpM.getBooleanSpValue(
            context, "pangolin_intelligent", "discount_dialog_show_${group}", false
        )
        // The dialog needs the per-group launch flag in "user_phone_info" and no earlier showing
        // for this group. isDiscountActive then also requires status 0, a running countdown and a
        // non-empty orderDiscount.
        if (groupLaunchAppSuccess && !showDiscountDialog) {
            val bean = getDiscountBean(context)
            if (bean != null && bean.status != -1) {
                val isActive = isDiscountActive(context)
                if (isActive) {
                    // Posted to the UI thread, and the shown flag is written only when this post
                    // runs.
                    ThreadUtil.runOnUiThread {
                        showDiscountDialog(context, bean, group)
                    }
                }
            }
        }
    }

    /**
     * The per-group shown flag written after the dialog is what stops doCheck from showing it
     * again for the same group.
     */
    private fun showDiscountDialog(
        context: Context, bean: PangolinDiscountBean, group: String
    ) {
        val manager = DiscountHelper.manager
        manager.showDiscountDialog(context, bean)
        SpM.setBooleanSpValue(
            context, "pangolin_intelligent", "discount_dialog_show_${group}", true
        )
    }

    /** Ends the countdown discount when its time is up. */
    private class ExpiryTimer(millis: Long) : CountDownTimer(millis, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            countdownMillis = 0
        }
    }

    /**
     * expireTime is in seconds. For example, 600 gives countdownMillis 600,000 and discountEndAt
     * now + 600,000. A zero or negative expireTime starts no timer, so isDiscountActive stays
     * false until a later bean has a positive one.
     */
    fun applyDiscountBean(discountBean: PangolinDiscountBean) {
        countDownTimer?.cancel()
        countdownMillis = discountBean.expireTime * 1000
        discountEndAt = if (countdownMillis > 0) System.currentTimeMillis() + countdownMillis else 0
        if (discountBean.expireTime > 0) {
            countDownTimer = ExpiryTimer(discountBean.expireTime * 1000)
            countDownTimer?.start()
        } else {
            countDownTimer = null
        }
    }


    @JvmStatic
    fun requestDiscountHint(context: Context?, callback: ConfigCallback.Callback) {
        queryDiscount(context, null, callback)
    }

    /**
     * "path" is added only for a non-null orderSource, and "abtestLayer" only when a group is
     * stored.
     */
    fun queryDiscount(
        context: Context?, orderSource: Int?, callback: ConfigCallback.Callback
    ) {
        val paramMap: MutableMap<String, Any> = LinkedHashMap()
        if (orderSource != null) {
            paramMap["path"] = orderSource
        }
        val group = DiscountHelper.getGroup(context)
        if (!TextUtils.isEmpty(group)) {
            paramMap["abtestLayer"] = group
        }
        postDiscountQuery(context, paramMap, callback)
    }

    // 用于查询下 优惠类型 的 小组, 并在结果返回后执行 runnable
    fun queryDiscountThen(
        context: Context?, orderType: Int?, runnable: Runnable
    ) {
        // The runnable runs after success and after failure. With a null context,
        // postDiscountQuery sends nothing and the runnable never runs.
        val callback: ConfigCallback.Callback = SubGroupCallback(context, runnable)
        queryDiscount(context, orderType, callback)
    }

    /**
     * Returns the sub group saved by checkDiscountHint or SubGroupCallback, or null when it is
     * absent or cannot be parsed.
     */
    fun getSubGroup(context: Context?): PangolinDiscountBean.SubGroup? {
        val subGroupString = SpM.getStringSpValue(context, "pangolin_intelligent", "pangolin_sub_group", null)
        LogUtil.log("PangolinIntelligent-N", "getSubGroup: $subGroupString")
        if (!TextUtils.isEmpty(subGroupString)) {
            try {
                return Gson().fromJson<PangolinDiscountBean.SubGroup>(
                    subGroupString, object : TypeToken<PangolinDiscountBean.SubGroup>() {}.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Saves the response and the sub group but leaves the group, the countdown and the hints
     * alone. The BI version is reset to empty when there is no sub group or parsing fails.
     */
    internal class SubGroupCallback(
        private val context: Context?, private val runnable: Runnable
    ) : ConfigCallback.Callback {
        override fun onSuccess(response: String) {
            Log.d("PangolinIntelligent-N", "queryPangolinSubGroup onSuccess: response = $response")
            var version = ""
            if (!TextUtils.isEmpty(response)) {
                try {
                    val responseData: ResponseData<PangolinDiscountBean>? =
                        Gson().fromJson(
                            response,
                            object : TypeToken<ResponseData<PangolinDiscountBean>>() {}.type
                        )
                    LogUtil.log("PangolinIntelligent-N", "onSuccess: responseData = $responseData")

                    if (responseData?.data != null) {
                        val bean = responseData.data!!
                        saveDiscountInfo(context, response)
                        if (bean.subGroup != null) {
                            val subGroupString = Gson().toJson(bean.subGroup)
                            SpM.setStringSpValue(
                                context, "pangolin_intelligent", "pangolin_sub_group", subGroupString
                            )
                            version = bean.subGroup!!.version ?: ""
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            BiManager.setSubGroupVersion(version)
            runnable.run()
        }

        override fun onFailed(info: String) {
            Log.d("PangolinIntelligent-N", "queryPangolinSubGroup onFailed: $info")
            runnable.run()
        }
    }

    @JvmStatic
    fun getDiscountBean(context: Context?): PangolinDiscountBean? {
        // Returns the data of the envelope written by saveDiscountInfo, or null when the value is
        // empty or cannot be parsed.
        val jsonArray = SpM.getStringSpValue(context, "pangolin_intelligent", "new_discount_info", null)
        LogUtil.log("PangolinIntelligent-N", "getDiscountBean: $jsonArray")
        if (!TextUtils.isEmpty(jsonArray)) {
            try {
                val responseData: ResponseData<PangolinDiscountBean>? =
                    Gson().fromJson(jsonArray,
                        object : TypeToken<ResponseData<PangolinDiscountBean>>() {}.type)
                return responseData?.data
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    @JvmStatic
    fun saveDiscountInfo(context: Context?, info: String?) {
        // Stores the raw response text, envelope included; the empty-data path passes null.
        SpM.setStringSpValue(context, "pangolin_intelligent", "new_discount_info", info)
    }

    @JvmStatic
    fun isDiscountActive(context: Context?): Boolean {
        // All three must hold. For example, status 0, countdownMillis 600,000 and orderDiscount
        // {"3": 8} give true, while the same with {} gives false.
        val bean = getDiscountBean(context)
        var result = false
        if (bean != null) {
            val hasCountdown = countdownMillis > 0
            val hasDiscountJson = !bean.orderDiscount?.keySet().isNullOrEmpty()
            LogUtil.log(
                "PangolinIntelligent-N", "checkDiscountState: $countdownMillis, $hasDiscountJson"
            )
            result = bean.status == 0 && hasCountdown && hasDiscountJson
        }
        return result
    }

    // 合并公共参数后加密, 提交到营销策略接口
    private fun postDiscountQuery(
        context: Context?, paramMap: MutableMap<String, Any>, callback: ConfigCallback.Callback
    ) {
        // Without a context nothing is sent and the callback is never invoked.
        if (context == null) {
            return
        }
        val requestParams: MutableMap<String, Any> = ServiceStarter.getCommonParams(context)
        paramMap["spcParam"] = 2
        val adToNoAdBean: AdToNoAdBean? = AdConfigUtil.getAdToNoAdBean(context)
        if (adToNoAdBean != null) {
            paramMap["adDelBtn"] = adToNoAdBean.tag
        }
        // Caller parameters are added after the common ones, so a key with the same name replaces
        // the common value.
        requestParams.putAll(paramMap)
        val dialogUrl = CommonData.MARKETING_STRATEGY_URL
        val requestJson: JSONObject = VersionManager.toJsonObject(requestParams)
        val encryptedBody = AES.encrypt(requestJson.toString())
        LogUtil.log("PangolinIntelligent-N", "queryZmSeverConfig: $requestJson")
        LogUtil.log("PangolinIntelligent-N", "queryZmSeverConfig: $encryptedBody, dialogUrl=$dialogUrl")
        val service: NetService = RetrofitUtil.create()
        val call: Call<ResponseBody> = service.postUrl(dialogUrl, encryptedBody)
        RetrofitUtil.enqueueRetrofitCall(call, callback)
    }

    @JvmStatic
    fun isOrderTypeDiscounted(context: Context, orderType: String): Boolean {
        val bean = getDiscountBean(context)
        val type = bean?.orderDiscount
        if (type != null) {
            return type.keySet().contains(orderType)
        }
        return false
    }
}
