/*
 * Gson-mapped settings for the shake interaction on a splash ad. @SerializedName maps short JSON
 * keys such as sks, skt and time onto readable property names. checkShakeId limits the feature to
 * the listed ids, and toString prints the contents of the gesture arrays.
 */
package com.galtenor.kxqp.splash.bean

import com.google.gson.annotations.SerializedName
import java.util.Arrays

class ShakeBean {
    var con: Int = 0

    /**
     * 热启动摇一摇
     */
    var hot: Int = 0

    /**
     * 摇一摇手势
     */
    var sk: IntArray? = null

    /**
     * 摇一摇手势V2
     */
    var sk_v2: IntArray? = null

    var pos: MutableList<Int>? = null

    /**
     * 支持的id，为空时不限制
     */
    var ids: MutableList<String>? = null

    /**
     * 是否显示摇动提示
     */
    @SerializedName(value = "sks")
    var showShake: Int = 0

    /**
     * 是否只显示摇动提示
     */
    @SerializedName(value = "sks_new")
    var onlyShake: Int = 0

    /**
     * 摇一摇后可操作的按钮类型
     */
    @SerializedName(value = "skt")
    var shakeType: Int = 0

    /**
     * 自动跳过进度条时长
     */
    @SerializedName(value = "time")
    var delayTime: Long = 0

    /**
     * 持续时长
     */
    var len: Long = 0

    /**
     * Defaults to 3 when the JSON has no new_flag key, since the class has a no-argument
     * constructor that keeps its property defaults.
     */
    @SerializedName(value = "new_flag")
    var newFlag: Int = 3

    /**
     * 倒计时按钮大小
     */
    @SerializedName(value = "btn_size")
    var btnSize: Int = 0

    /**
     * 倒计时按钮消失的时间
     */
    @SerializedName(value = "btn_time")
    var btnTime: Long = 0


    /**
     * When ids is null or empty, this returns true for any id, even a null one. Otherwise the id
     * must appear in the list: with ids ["a"], the id "b" returns false.
     */
    fun checkShakeId(id: String?): Boolean {
        var aId = true
        if (ids?.isNotEmpty() == true) {
            aId = ids?.contains(id) == true
        }
        return aId
    }

    override fun toString(): String {
        return "ShakeBean(con=$con, hot=$hot, sk=${Arrays.toString(sk)}," +
                "sk_v2=${sk_v2?.let { Arrays.toString(it) }}," +
                ", pos=$pos, ids=$ids, showShake=$showShake, onlyShake=$onlyShake, shakeType=$shakeType, delayTime=$delayTime" +
                ", len=$len, newFlag=$newFlag, btnSize=$btnSize, btnTime=$btnTime)"
    }
}
