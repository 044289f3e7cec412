package com.android.app.cloud.data

import com.google.gson.annotations.SerializedName

class AppInfoBean(
        @field:SerializedName("type") val type: Int = 2, @field:SerializedName("isFirstItem") var isFirstItem: Boolean = false,
        @field:SerializedName("uid") var uid: Int = -1) {
    @JvmField
    @SerializedName("appName")
    var appName: String? = null

    @SerializedName("pkgName")
    var packageName: String? = null

    @JvmField
    @SerializedName("iconPath")
    var iconPath = -1

    @SerializedName("hat_title")
    var hatTitle = ""

    @SerializedName("overdue")
    var isExpired = false

    @SerializedName("custom")
    var custom = false

    @SerializedName("preStart")
    var preStart = false

    @SerializedName("releaseCloud")
    var releaseCloud = false

    @SerializedName("ipListMap")
    var ipListMap: Map<String?, Int>? = null

    var isFree = false
    var isVip = false
    var launchPhone = false
    var screenshot = false
    var recordVideo = false
    var isWebRTC = false

    @SerializedName("showPoint")
    var showPoint = false

    @SerializedName("endTime")
    var endTime = 0
    /**
     * Quoting is uneven: uid, firstItem, appName, pkgName and iconPath are wrapped in single
     * quotes, and the other fields are not.
     */
    override fun toString(): String {
        return "AppInfoBean{" +
                "uid='" + uid + '\'' +
                ", firstItem='" + isFirstItem + '\'' +
                ", appName='" + appName + '\'' +
                ", pkgName='" + packageName + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", type=" + type +
                ", hat_title=" + hatTitle +
                ", overdue=" + isExpired +
                ", custom=" + custom +
                ", preStart=" + preStart +
                ", releaseCloud=" + releaseCloud +
                ", ipListMap=" + ipListMap +
                ", freeUse=" + isFree +
                ", launchPhone=" + launchPhone +
                ", screenshot=" + screenshot +
                ", recordVideo=" + recordVideo +
                ", isWebRTC=" + isWebRTC +
                ", showPoint=" + showPoint +
                ", endTime=" + endTime +
                '}'
    }
}
