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

    /** The app's cloud session was started ahead (CloudPreStartService) and is taken over on launch. */
    @SerializedName("preStart")
    var isPreStarted = false

    @SerializedName("releaseCloud")
    var releaseCloud = false

    /** Ping times per address handed in for the next region query; used by one query only. */
    @SerializedName("ipListMap")
    var ipMap: Map<String?, Int>? = null

    var isFree = false
    var isVip = false
    var launchPhone = false
    var screenshot = false
    var recordVideo = false
    var isWebRTC = false

    /** The launch only starts the session in the background (no screen opens). */
    var isPreStartRequest = false
    /** The launch runs without loading dialogs and toasts. */
    var isBackground = false
    /** The package name is not sent to the cloud phone. */
    var isHidePackage = false
    var isFirstDayUser = false
    var isShowUnblockAccount = false
    /** The cloud phone is reset before (or, when pre-started, while) it is opened. */
    var isNeedReset = false
    /** Sent to the engine query as its isD flag. */
    var modelType = false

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
                ", preStart=" + isPreStarted +
                ", releaseCloud=" + releaseCloud +
                ", ipListMap=" + ipMap +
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
