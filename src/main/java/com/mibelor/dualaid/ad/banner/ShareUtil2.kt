/*
 * Groups static helpers for payment, sharing and ad decisions. They decide whether a user counts
 * as new or old for an ad position, check the device IMEI and show a prompt, build AppInfoBean
 * request data, read share and free-trial flags from the "alipay" preferences, and ask the server
 * whether a payment was made. Several methods share the lazily opened "hello" preferences held in
 * preferences. checkOldMan writes the "show_private_time" stamp on its first run for a new user,
 * and getShowPrivateNextDayTime reads it. queryAlreadyPay blocks on a network post and lets parse
 * exceptions reach its caller.
 */
package com.mibelor.dualaid.ad.banner

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.android.app.content.avds.AdConfigUtil
import com.example.bytedancebi.BiManager
import com.mibelor.dualaid.VersionManager
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.ad.DialogUtil
import com.mibelor.dualaid.ad.SpAesStore
import com.mibelor.dualaid.app.info.DAI
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.free.FSU
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.dualaid.util.enc.AES
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.splash.bean.NewUserConfig
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.JsonParams
import com.galtenor.kxqp.util.ResourceHelper
import com.galtenor.kxqp.util.RetrofitHelper
import com.galtenor.kxqp.util.TouTiaoApi

import abtest.AbInfo

import java.util.TimeZone

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.max

import org.json.JSONException
import org.json.JSONObject

import url.UrlUtil

/**
 * 分享、支付及新老用户判断相关工具类
 */
object ShareUtil2 {
    private const val SP_NAME = "hello"
    private const val KEY_ORIGIN_DATE_TIME = "origin_date_time"
    /**
     * Lazily opened "hello" preferences shared by isOriginExpired, checkOldMan and
     * getShowPrivateNextDayTime; each of them checks for null and opens it with the context it was
     * given.
     */
    @JvmField
    var preferences: SharedPreferences? = null

    /**
     * 解密字符串
     */
    @JvmStatic
    fun decodeChars(value: String, c: Int): String {
        // Each comma-separated integer is shifted down by c and turned into a char, e.g. "66,67"
        // with c=1 gives "AB"; trailing empty pieces are dropped, and a non-numeric piece throws
        // NumberFormatException.
        val sb = StringBuffer()
        val split = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        for (s in split) {
            sb.append(s.toInt().minus(c).toChar())
        }
        return sb.toString()
    }

    /**
     * 检测imei是否开启
     * @return true=开启了Imei;false=未开启Imei
     */
    @JvmStatic
    fun checkImeiAndShowDialog(context: Context): Boolean {
        // Returns false and shows a prompt naming the app, not cancellable by an outside touch,
        // when the IMEI is empty or parses to the number 0; any other IMEI returns true with no
        // dialog.
        val imei: String? = PhoneInfoUser.getImei(context)
        LogUtil.d("ShareUtil", "imei:$imei")
        var isSuccess = true
        val f: String
        if (!TextUtils.isEmpty(imei)) {
            // toLong fails for an IMEI with letters or too many digits, and such a value is
            // treated as nonzero.
            val isZero = try {
                imei!!.toLong() == 0L
            } catch (e: Exception) {
                false
            }
            if (isZero) {
                f = ResourceHelper.getString(context, R.string.open_imei_dialog)
                val s = String.format(
                    f, ResourceHelper.getString(
                        context,
                        R.string.app_name
                    )
                )
                isSuccess = false
                val dialog = DialogUtil.createDialog(
                    context, s, !isSuccess, null,
                    ResourceHelper.getString(
                        context,
                        R.string.share_register_but
                    ), object : DialogUtil.DialogClickListener {
                        override fun onCancel(dialog: Dialog) {}
                        override fun onConfirm(dialog: Dialog) {
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                        }
                    })
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                dialog?.setCanceledOnTouchOutside(false)
                dialog?.show()
            }
        } else {
            f = ResourceHelper.getString(context, R.string.open_imei_dialog)

            val s =
                String.format(f, ResourceHelper.getString(context, R.string.app_name))
            isSuccess = false
            val dialog = DialogUtil.createDialog(
                context, s, !isSuccess, null,
                ResourceHelper.getString(
                    context,
                    R.string.share_register_but
                ), object : DialogUtil.DialogClickListener {
                    override fun onCancel(dialog: Dialog) {}
                    override fun onConfirm(dialog: Dialog) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }
                })
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.show()
        }
        return isSuccess
    }


    /**
     * 当前时间是否过期
     * @param dates 过期时间，单位天
     * @return true=过期
     */
    @JvmStatic
    fun isOriginExpired(context: Context, dates: Int): Boolean {
        // When checkIsNewUser returns false, this reports expiry at once. Otherwise the first call
        // stores the current time and returns false. Later calls return true once more than dates
        // days have passed, e.g. dates=3 gives 259,200,000 ms. abs makes a clock moved back past
        // the stamp count as elapsed time too.
        if (preferences == null) {
            preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        }
        val oldUsr = DualaidApkInfoUser.checkIsNewUser(context)
        val originTime = preferences!!.getLong(KEY_ORIGIN_DATE_TIME, 0L)
        if (oldUsr) {
            val limitTime = dates * 24 * 60 * 60 * 1000L
            val time = System.currentTimeMillis()
            if (originTime == 0L) {
                preferences!!.edit().putLong(KEY_ORIGIN_DATE_TIME, time).apply()
                return false
            } else if (kotlin.math.abs(time - originTime) > limitTime) {
                return true
            } else {
                return false
            }
        }
        return true
    }

    /**
     * 是否老马
     */
    @JvmStatic
    @JvmOverloads
    fun checkOldMan(context: Context, position: Int = -1): Boolean {
        // Returns true when the user is treated as old for the given ad position. The default of
        // -1 skips the per-position config and the A/B overrides, and it is the only case that
        // reports the state to BiManager.
        val positionStr = position.toString()
        //广告老马的天数，默认2天
        var offsetDays = SpM.getInt(
            context,
            "app_info",
            "check_new_user_in_a_few_days",
            2
        )
        var isNewUserAct = false
        //新人老马配置
        var adNewUserConfig: NewUserConfig? = null
        if (position != -1) {
            adNewUserConfig =
                AdConfigUtil.getAdNewUserConfig(context, position)
        }
        val touFangPlat = DualaidApkInfoUser.getTouFangPlatFrom(context)
        LogUtil.d(
            "ShareUtil",
            "checkOldMan: position = $position, adNewUserConfig = $adNewUserConfig," +
                    " plat = $touFangPlat, ${AbInfo.getInfo()}"
        )
        // A per-position config replaces the baseline. The tou* fields apply when a placement
        // platform is recorded. One day is subtracted with a floor of 0, e.g. showDay 3 gives 2
        // and showDay 0 gives 0.
        if (adNewUserConfig != null) {
            if (TextUtils.isEmpty(touFangPlat)) {
                //新用户天数需要减一
                offsetDays = max((adNewUserConfig.showDay - 1).toDouble(), 0.0).toInt()
                isNewUserAct = adNewUserConfig.userAct == 1
            } else {
                //新用户天数需要减一
                offsetDays =
                    max((adNewUserConfig.touShowDay - 1).toDouble(), 0.0).toInt()
                isNewUserAct = adNewUserConfig.touUserAct == 1
            }
        }
        // This is reported on every call, whether or not a config was found.
        AdConfigUtil.reportAdNewUserShowBi(
            context,
            !TextUtils.isEmpty(touFangPlat)
        )
        // The A/B groups override the config only for a real position: KG-1/JW-5 force zero days
        // with the act flag on, and the KG-2/JW-6 groups force zero days with the flag off.
        if (position != -1) {
            if (AbInfo.isKg1() || AbInfo.isJw5()) {
                LogUtil.d("ShareUtil", "checkOldMan: KG-1 or JW-5")
                offsetDays = 0
                isNewUserAct = true
            } else {
                if (AbInfo.isKg2() ||
                    AbInfo.isJw6() ||
                    AbInfo.isKg2Alt() ||
                    AbInfo.isJw6Alt()
                ) {
                    LogUtil.d("ShareUtil", "checkOldMan: KG-2 or JW-6")
                    offsetDays = 0
                    isNewUserAct = false
                } else {
                    LogUtil.d("ShareUtil", "checkOldMan: other")
                }
            }
        }
        LogUtil.d("ShareUtil", "checkOldMan: days = $offsetDays, act = $isNewUserAct")
        if (preferences == null) {
            preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        }
        val KEY_SHOW_PRIVATION_TIME = "show_private_time"
        val isNewUsr: Boolean = DualaidApkInfoUser.checkIsNewUser(context)
        var showPrivationTime = preferences!!.getLong(KEY_SHOW_PRIVATION_TIME, 0L)
        LogUtil.d(
            "ShareUtil",
            "checkOldMan: new_usr = $isNewUsr," +
                    " show_private_time = $showPrivationTime, ${preferences!!.getBoolean(
                        "old_main_$positionStr",
                        false
                    )}," +
                    " $isNewUserAct"
        )
        val checkKSReportDo1 = TouTiaoApi.isReportRequired(context, 1)
        val checkKSReportDo2 = TouTiaoApi.isReportRequired(context, 2)
        LogUtil.d(
            "ShareUtil",
            "checkOldMan: checkKSReportDo1=" + checkKSReportDo1 + ", " + checkKSReportDo2
        )
        val hasActLaunch =
            DualaidApkInfoUser.isLaunchAppSuccess(context)
        // A stored -1 marks the user old outright, before the new-user check runs.
        if (showPrivationTime == -1L) {
            return true
        }
        if (isNewUsr) {
            // For a new user with either report flag set and a successful launch, the delay drops
            // to zero days.
            if ((checkKSReportDo1 || checkKSReportDo2) && hasActLaunch) {
                offsetDays = 0
            }
            LogUtil.d("ShareUtil", "checkOldMan: days=$offsetDays")
            val now = System.currentTimeMillis()
            // The first call stamps the current time, so elapsed time is 0 and any days value of 1
            // or more yields new on this call.
            if (showPrivationTime == 0L) {
                preferences!!.edit().putLong(KEY_SHOW_PRIVATION_TIME, now).apply()
                showPrivationTime = now
            }
            // Zero days becomes one when the act flag is on and no launch has succeeded, so such
            // users stay new until the end of the stamp's local day.
            var days = if (offsetDays == 0 && isNewUserAct && !hasActLaunch) 1 else offsetDays
            // 从记录时间到当天结束(本地时区)的毫秒数
            val offset = showPrivationTime - (showPrivationTime + TimeZone.getDefault().rawOffset) % (24 * 60 * 60 * 1000) +
                    24 * 60 * 60 * 1000 - showPrivationTime
            // The user is old once elapsed time passes the rest of the stamp's local day plus
            // days-1 whole days. Example: a stamp at 20:00 local gives (T+rawOffset)%86,400,000 =
            // 72,000,000, so offset is 14,400,000. With days 2 the threshold is 100,800,000 ms,
            // the end of the next local day. With days 0 it is at most 0, so any positive elapsed
            // time counts as old. rawOffset excludes daylight saving.
            val b: Boolean =
                abs((now - showPrivationTime).toDouble()) > offset + (days - 1) * 1000L * 60 * 60 * 24
            LogUtil.d("ShareUtil", "checkOldMan: b = $b, position = $position")
            if (position == -1) {
                // Only the call without a position records the state, which is new when b is
                // false.
                BiManager.setNewUserState(!b)
            }
            return b
        }
        // Users that checkIsNewUser does not flag are always old.
        return true
    }

    @JvmStatic
    fun isDeleteBaiduAd(context: Context): Boolean {
        // Reads a flag from the "alipay" preferences; it is false when never written.
        return context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
            .getBoolean("delete_baidu_ad", false)
    }

    /**
     * 构建app信息
     * @return [AppInfoBean]
     */
    @JvmStatic
    fun buildAppInfo(context: Context): AppInfoBean {
        // Sets the context on the GameUtil and VersionManager singletons before legacyCompVersion
        // and userId are read from VersionManager. Numeric values are stored as strings, and the
        // share code comes from getShareCode, so it follows the current rid.
        val bean = AppInfoBean()
        GameUtil.getInstance().setContext(context)
        val cloudSyncManager = VersionManager.getInstance()
        cloudSyncManager.setContext(context)
        bean.setSdkVersion(DAI.getOTAVersion(context).toString())
        bean.setVersionCode(DualaidApkInfoUser.getApkVersion(context).toString())
        bean.setVersionName(DualaidApkInfoUser.getApkVersionName(context))
        bean.setCompVersion(cloudSyncManager.legacyCompVersion)
        bean.setMainVersion(DAI.getCurrentMainVersion(context).toString())
        bean.setChannelId(DAI.getApkMainCh(context).toString())
        bean.setSubChannelId(DAI.getApkSubCh(context).toString())
        bean.setUserId(cloudSyncManager.userId)
        bean.setRid(SpAesStore.getInstance().getRid(context))
        bean.setAid(PU.getAid(context))
        bean.setShareCode(getShareCode(context))

        return bean
    }

    /**
     * 构建app信息(用于批量订单)
     * @return [AppInfoBean]
     */
    @JvmStatic
    fun buildAppInfoWithBatchOrder(
        context: Context,
        batchOrder: String?
    ): AppInfoBean {
        // This is buildAppInfo plus the batch order, which may be null.
        val bean = buildAppInfo(context)
        bean.setBatchOrder(batchOrder)
        return bean
    }

    /**
     * 构建app信息(用于批量订单)
     * @param retrieveGroup 归组参数
     * @param batchOrder 批量订单号
     * @return [AppInfoBean]
     */
    @JvmStatic
    fun buildAppInfoWithOrder(
        context: Context,
        retrieveGroup: String?,
        batchOrder: String?
    ): AppInfoBean {
        // Adds both order fields on top of buildAppInfo; either may be null.
        val bean = buildAppInfo(context)
        bean.setRetrieveGroup(retrieveGroup)
        bean.setBatchOrder(batchOrder)
        return bean
    }

    @JvmStatic
    fun isFreeTrialHidden(context: Context): Boolean {
        // The hide flag is sticky: once it is true, it wins without asking FSU. FSU states 2 and 3
        // persist it through setHideFreeTrial, so later calls take the early return.
        val preferences = context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
        val hide = preferences.getBoolean("hide_free_trial", false)
        if (hide) {
            return true
        }
        val status = FSU.getInstance(context).getState()
        return if (status == 2 || status == 3) {
            setHideFreeTrial(context, true)
            true
        } else {
            false
        }
    }

    @JvmStatic
    fun getDecodedText(): String {
        // Decodes a fixed code list through decodeChars with a shift of 1.
        return decodeChars("109,122,109,113,117,116,105,98,115,102", 1)
    }

    /**
     * 记录时间次日零点(本地时区)，未记录过返回-1
     */
    @JvmStatic
    fun getShowPrivateNextDayTime(context: Context): Long {
        // Returns a stored -1 unchanged. Otherwise it returns the next local midnight after the
        // stamp, the same boundary checkOldMan uses; e.g. a stamp at 20:00 local gives the stamp
        // plus 14,400,000 ms. A stamp never stored (0) gives the first local midnight after the
        // epoch.
        if (preferences == null) {
            preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        }
        val showPrivationTime = preferences!!.getLong("show_private_time", 0L)
        if (showPrivationTime == -1L) {
            return showPrivationTime
        }
        return showPrivationTime - (showPrivationTime + TimeZone.getDefault().rawOffset) % (24 * 60 * 60 * 1000) +
                24 * 60 * 60 * 1000
    }

    @JvmStatic
    fun setHideFreeTrial(context: Context, hide: Boolean) {
        // commit writes synchronously, and its boolean result is discarded.
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
            .edit().putBoolean("hide_free_trial", hide).commit()
    }

    /**
     * 保存服务端下发的新用户变老马天数(newUserDays)
     */
    @JvmStatic
    fun setServerControlNewUserDays(context: Context?, serverSetting: String) {
        // A missing or non-numeric newUserDays reads as -1 and leaves the stored days untouched.
        // Invalid JSON is printed and ignored, so the earlier value or the default of 2 stays in
        // force.
        try {
            val obj = JSONObject(serverSetting)
            val newUserDays = obj.optInt("newUserDays", -1)
            LogUtil.d("ShareUtil", "setServerControlNewUserDays: $newUserDays")
            if (newUserDays != -1) {
                SpM.putInt(
                    context,
                    "app_info",
                    "check_new_user_in_a_few_days",
                    newUserDays
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private const val KEY_SHARE_CODE = "share_code"
    @JvmStatic
    fun getShareCode(context: Context): String? {
        // The cached code is keyed per rid as "share_code" + rid. A rid equal to the text "null"
        // uses the bare key instead.
        val rid = SpAesStore.getInstance().getRid(context)
        val aid = if (!TextUtils.isEmpty(rid) && TextUtils.equals(rid, "null")) "" else rid // rid为"null"时置空
        val shareCode =
            context.getSharedPreferences(
                "alipay",
                Context.MODE_PRIVATE
            )
                .getString(KEY_SHARE_CODE + aid, null)
        LogUtil.d("ShareUtil", "getShareCode: $shareCode")
        return shareCode
    }

    private const val KEY_SHARE_CONTENT = "share_content"
    @JvmStatic
    fun getShareContent(context: Context): String? {
        // Unlike the share code, the content key does not depend on the rid; the result is null
        // when never stored.
        val shareContent = context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
            .getString(KEY_SHARE_CONTENT, null)
        LogUtil.d("ShareUtil", "getShareContent: $shareContent")
        return shareContent
    }

    /**
     * 查询是否支付过
     * @return
     */
    @JvmStatic
    @Throws(Exception::class)
    fun queryAlreadyPay(context: Context?): com.mibelor.dualaid.ad.banner.PayStatusBean {
        // Sends the app identity fields as JSON, AES-encrypted, to the check-pay URL with two
        // 15000 ms timeouts, blocking the calling thread until a reply or a timeout.
        val result = com.mibelor.dualaid.ad.banner.PayStatusBean()
        GameUtil.getInstance().setContext(context)
        val cloudSyncManager = VersionManager.getInstance()
        cloudSyncManager.setContext(context)
        val url = UrlUtil.getUrl(CommonData.CHECK_PAY_URL)
        val parser = JsonParams(JSONObject())
        parser.put("sdkver", DAI.getOTAVersion(context))
        parser.put("vc", DualaidApkInfoUser.getApkVersion(context))
        parser.put("vn", DualaidApkInfoUser.getApkVersionName(context))
        parser.put("compver", cloudSyncManager.legacyCompVersion)
        parser.put("mainver", DAI.getCurrentMainVersion(context))
        parser.put("chid", DAI.getApkMainCh(context))
        parser.put("subchid", DAI.getApkSubCh(context))
        parser.put("uid", cloudSyncManager.userId)
        parser.put("aid", PU.getAid(context))
        parser.put("new", "1")
        parser.put("rid", SpAesStore.getInstance().getRid(context))
        parser.put("issl", "0")
        val jsonObject = parser.build()
        LogUtil.d("ShareUtil", "queryAlreadyPayForServer: $jsonObject")
        val jsonEncode = AES.encrypt(jsonObject.toString())
        LogUtil.d("ShareUtil", "queryAlreadyPayForServer: $jsonEncode")
        LogUtil.d("ShareUtil", "queryAlreadyPayForServer: $url")
        val responseResult = RetrofitHelper.postUrlWithTimeout(url, jsonEncode, 15000, 15000)
        LogUtil.d("ShareUtil", "result:_$responseResult")
        // An empty response returns a bean left at its defaults. Otherwise the decoded body must
        // be a JSON object whose "alipay" field holds JSON text, and a malformed body throws
        // JSONException to the caller.
        if (!TextUtils.isEmpty(responseResult)) {
            val u = PU.decode(responseResult, "utf-8")
            val payJson = JSONObject(u)
            if (payJson.length() > 0) {
                val alipayJson = payJson.optString("alipay")
                if (!TextUtils.isEmpty(alipayJson)) {
                    val alipayObj = JSONObject(alipayJson)
                    val status = alipayObj.optInt("status")
                    // Status 0 means no payment and leaves the bean at its defaults; any other
                    // status copies both the status and the type.
                    if (status == 0) return result
                    result.setPayType(alipayObj.optInt("type"))
                    result.setPayStatus(status)
                }
            } else {
                LogUtil.d("ShareUtil", "jsonObject is null")
            }
        }
        return result
    }
}
