/*
 * Keeps earn-VIP video counters and a coin history in the MMKV store returned by q(), and declares
 * native functions with external. recordVipVideoReward updates the video counters and uses d's
 * result as the reward. When that result is positive, it passes the reward to b and records it
 * through addCoinDetail, which reads, prepends to and rewrites the whole history string.
 * getElapsedDays counts days from o() using EVTM's clock.
 */
package com.mibelor.dualaid

import android.content.Context
import com.mibelor.dualaid.util.LogUtil
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object EVDM {
    private const val TAG = "EarnVipDataManager"

    @JvmField
    val ecpmTiersHigh = intArrayOf(3000, 2500, 2300, 2000, 1500)
    @JvmField
    val ecpmTiersLow = intArrayOf(1200, 1000, 800, 600, 500, 450, 400, 350, 320, 300, 280, 260, 240, 220, 210, 200, 190, 180, 170, 130, 110)

    // 距起始时间 o() 的天数，当天算第1天
    @JvmStatic
    fun getElapsedDays(context: Context): Int {
        val startTime = o()
        // A non-positive value from o() gives day 0.
        if (startTime <= 0L) return 0
        // Example: 36 h elapsed is 1 whole 86400000 ms period plus 1, giving day 2; a clock before
        // the start clamps to day 1, and the result is capped at Int.MAX_VALUE.
        return (maxOf(0L, EVTM.currentTimeFor(context) - startTime) / 86400000L + 1L)
            .coerceAtMost(2147483647L).toInt()
    }

    // 记录一次视频观看并发放奖励
    fun recordVipVideoReward(coins: Int, context: Context): VideoRewardResult {
        val mmkv = q()
        // The count is incremented before d is called, so the first video passes 1.
        val newTotalCount = mmkv.decodeInt("earn_vip_video_total_count", 0) + 1
        // The coins parameter is used as the ecpm; negatives count as 0.
        val ecpm = coins.coerceAtLeast(0)
        val newTotalEcpm = ecpm + mmkv.decodeLong("earn_vip_video_total_ecpm", 0)
        val rewardWithBonus = d(newTotalCount, ecpm)
        // All three counters are stored even when the reward is 0.
        mmkv.encode("earn_vip_video_daily_count", mmkv.decodeInt("earn_vip_video_daily_count", 0) + 1)
        mmkv.encode("earn_vip_video_total_count", newTotalCount)
        mmkv.encode("earn_vip_video_total_ecpm", newTotalEcpm)
        if (rewardWithBonus > 0) {
            b(rewardWithBonus)
            addCoinDetail(context, "观看视频", rewardWithBonus)
        }
        val totalCoins = s()
        return VideoRewardResult(rewardWithBonus, totalCoins, ecpm, newTotalEcpm)
    }

    data class VideoRewardResult(val coins: Int, val totalCoins: Int, val currentEcpm: Int, val totalEcpm: Long)

    // 保存金币明细记录列表
    fun saveCoinDetails(list: List<CoinDetail>) {
        /**
         * Fields are joined by commas and records by semicolons, so a value holding either
         * character would not split back the same way in getCoinDetailList.
         */
        val str = list.joinToString(";") { "${it.date},${it.time},${it.type},${it.coins}" }
        q().encode("earn_vip_coin_detail_list", str)
    }

    // 添加一条金币明细记录
    fun addCoinDetail(context: Context, type: String, coins: Int) {
        // Only month-day and hour-minute are kept, so entries carry no year.
        val dateFormat = SimpleDateFormat("MM-dd", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val timestamp = EVTM.currentTimeFor(context)
        val dateStr = dateFormat.format(Date(timestamp))
        val timeStr = timeFormat.format(Date(timestamp))

        val newDetail = CoinDetail(dateStr, timeStr, type, coins)

        val currentList = getCoinDetailList().toMutableList()
        currentList.add(0, newDetail)  // 添加到开头

        // 只保留最近100条记录
        if (currentList.size > 100) currentList.removeAt(currentList.size - 1)

        saveCoinDetails(currentList)
        LogUtil.i(TAG, "addCoinDetail: $type, $coins coins")
    }

    // 获取金币明细列表
    fun getCoinDetailList(): List<CoinDetail> {
        val mmkv = q()
        // A missing string and an empty string both give an empty list.
        val str = mmkv.decodeString("earn_vip_coin_detail_list", "") ?: return emptyList()
        if (str.isEmpty()) return emptyList()

        return try {
            str.split(";").mapNotNull { item ->
                val parts = item.split(",")
                // Records with fewer than 4 fields are dropped, and a non-numeric coin field reads
                // as 0.
                if (parts.size >= 4) {
                    CoinDetail(parts[0], parts[1], parts[2], parts[3].toIntOrNull() ?: 0)
                } else null
            }
        } catch (e: Exception) {
            LogUtil.d(TAG, "getCoinDetailList parse error: ${e.message}")
            emptyList()
        }
    }

    // 数据类
    data class CoinDetail(val date: String, val time: String, val type: String, val coins: Int)

    @JvmStatic
    fun callbackError(callback: ErrorCallback, msg: String?) {
        /**
         * A null or blank message falls back to the default text; only onError is called here.
         */
        callback.onError(msg?.takeIf { !it.isBlank() } ?: "服务器请求失败，请稍后重试")
    }

    interface ErrorCallback {
        fun onError(msg: String)

        fun onErrorCode(code: Int)
    }

    /**
     * Functions marked external have native bodies bound through JNI.
     */
    @JvmStatic
    external fun h(context: Context): Int

    @JvmStatic
    external fun m(context: Context): String

    @JvmStatic
    external fun o(): Long

    external fun A(): Boolean

    external fun B(): Boolean

    external fun C(): Boolean

    external fun D()

    external fun E()

    external fun F(context: Context)

    external fun G(context: Context, value: Int, callback: ErrorCallback)

    external fun J(context: Context): Int

    external fun K(context: Context): Int

    external fun L(context: Context, ecpm: Int): VideoRewardResult?

    external fun N(value: Int)

    external fun O(context: Context): Boolean

    external fun b(coins: Int)

    external fun c(value: Int): Int

    external fun d(totalCount: Int, ecpm: Int): Int

    external fun e(context: Context)

    external fun f(context: Context): Boolean

    external fun i(): Int

    external fun j(): Int

    external fun k(context: Context): Long

    external fun n(context: Context): Long

    external fun p(): Int

    external fun q(): MMKV

    external fun r(context: Context): String

    external fun s(): Int

    external fun t(): Int

    external fun u(): Int

    external fun v(): Int

    external fun w(context: Context): Long

    external fun x(): Boolean

    external fun y(): Boolean

    external fun z(): Boolean

}
