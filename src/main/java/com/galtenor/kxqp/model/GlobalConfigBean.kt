/*
 * Maps the global configuration JSON response with Gson: an outer envelope of code, msg and data,
 * where data is a DataBean of switches, package lists and nested beans for app lists, alerts, ad
 * settings and the lock screen. Gson fills each field by its @SerializedName key, and keys missing
 * from the JSON leave null for objects and lists and 0 for numbers. Only eight DataBean fields are
 * public, so callers read those, while each class's toString strings the whole tree together
 * through the inner beans' own toString.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class GlobalConfigBean {
    /**
     * code and msg are private with no accessor, so outside this class they show up only in
     * toString; Gson still writes them by reflection even though they are vals.
     */
    @SerializedName("code")
    private val code = 0

    @SerializedName("msg")
    private val msg: String? = null

    /**
     * Null when the response has no data object, so callers must check it before reading DataBean
     * fields.
     */
    @SerializedName("data")
    val data: DataBean? = null
    override fun toString(): String {
        return "GlobalConfigBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}'
    }

    class DataBean {
        @SerializedName("activityApp")
        private val activityApp: ActivityAppBean? = null

        @SerializedName("alertAb")
        private val alertAb: AlertAbBean? = null

        @SerializedName("adShowDays")
        private val adShowDays: AdShowDays? = null

        @SerializedName("pluginSwitch")
        private val pluginSwitch = 0

        @SerializedName("reportAdTime")
        private val reportAdTime = 0

        @SerializedName("deleteAppCache")
        private val deleteAppCache = 0

        @SerializedName("lockScreen")
        private val lockScreen: LockScreenBean? = null

        @SerializedName("showDataAndMemory")
        private val showDataAndMemory = 0

        @SerializedName("bz1show")
        private val bz1show = 0

        @SerializedName("isUploadLog")
        private val isUploadLog = 0

        /**
         * Typed as List<Any>, so Gson builds the elements with its default types: JSON numbers
         * become Double and objects become maps.
         */
        @SerializedName("pkg64List")
        private val pkg64List: List<Any>? = null

        @SerializedName("support32pkg")
        private val support32pkg: List<String>? = null

        /**
         * Public list of package names; it is null, not empty, when the key is absent.
         */
        @SerializedName("preStartPkgs")
        val preStartPkgs: List<String>? = null

        @SerializedName("forbidBitApp")
        val forbidBitApp = 0

        @SerializedName("forbidAddApp")
        val forbidAddApp = 0

        @SerializedName("forbidIndependent")
        private val forbidIndependent = 0

        @SerializedName("pkgABTest")
        private val pkgABTest: List<String>? = null

        @SerializedName("protocolCheckedStatus")
        private val protocolCheckedStatus = 0

        /**
         * The JSON key is snake_case; renaming the property is harmless, but the key string must
         * match the response exactly.
         */
        @SerializedName("guide_pop_status")
        private val guidePopStatus = 0

        @SerializedName("appLockABTest")
        val appLockABTest = 0

        @SerializedName("cycleSecondDiaLog")
        val cycleSecondDiaLog = 0

        @SerializedName("adDelBtn")
        val adDelBtn: AdDelBtnBean? = null

        @SerializedName("loadSourceDirJar")
        val loadSourceDirJar = 0

        /**
         * Same rule here: Gson matches the key cycleRnewMgr, not the property name.
         */
        @SerializedName("cycleRnewMgr")
        val cycleRenewMgr = 0
        @SerializedName("vipBannerSwitch")
        private val vipBannerSwitch = 0

        /**
         * Builds the text in its own order rather than declaration order; null fields print as
         * null and nested beans print through their toString.
         */
        override fun toString(): String {
            return "DataBean{" +
                    "activityApp=" + activityApp +
                    ", alertAb=" + alertAb +
                    ", mSVipABTest=" + adShowDays +
                    ", deleteAppCache=" + deleteAppCache +
                    ", lockScreen=" + lockScreen +
                    ", showDataAndMemory=" + showDataAndMemory +
                    ", bz1show=" + bz1show +
                    ", isUploadLog=" + isUploadLog +
                    ", pkg64List=" + pkg64List +
                    ", support32pkg=" + support32pkg +
                    ", preStartPkgs=" + preStartPkgs +
                    ", reportAdTime=" + reportAdTime +
                    ", pluginSwitch=" + pluginSwitch +
                    ", forbidAddApp=" + forbidAddApp +
                    ", forbidBitApp=" + forbidBitApp +
                    ", forbidIndependent=" + forbidIndependent +
                    ", pkgABTest=" + pkgABTest +
                    ", protocolCheckedStatus=" + protocolCheckedStatus +
                    ", guidePopStatus=" + guidePopStatus +
                    ", appLockABTest=" + appLockABTest +
                    ", adDelBtn=" + adDelBtn +
                    ", loadSourceDirJar=" + loadSourceDirJar +
                    ",vipBannerSwitch=" + vipBannerSwitch +
                    '}'
        }

        class ActivityAppBean {
            @SerializedName("pkgList")
            private val pkgList: List<String>? = null
            override fun toString(): String {
                return "ActivityAppBean{" +
                        "pkgList=" + pkgList +
                        '}'
            }
        }

        class AlertAbBean {
            @SerializedName("ab")
            private val ab: String? = null

            @SerializedName("info")
            private val info: String? = null
            override fun toString(): String {
                return "AlertAbBean{" +
                        "ab='" + ab + '\'' +
                        ", info='" + info + '\'' +
                        '}'
            }
        }

        /**
         * splash and banner share the AdAbConfig shape, each a switch value plus a tag string.
         */
        class AdShowDays {
            @SerializedName("splash")
            private val splash: AdAbConfig? = null

            @SerializedName("banner")
            private val banner: AdAbConfig? = null
            override fun toString(): String {
                return "AdShowDays{" +
                        "banner=" + banner +
                        ", splash=" + splash +
                        '}'
            }
        }

        class AdAbConfig {
            /**
             * The JSON key switch is read into adSwitch; a missing key leaves 0.
             */
            @SerializedName("switch")
            private val adSwitch = 0

            @SerializedName("tag")
            private val abTag: String? = null

            override fun toString(): String {
                return "AdAbConfig{" +
                        "adSwitch=" + adSwitch +
                        ", abTag='" + abTag + '\'' +
                        '}'
            }
        }

        class LockScreenBean {
            @SerializedName("time")
            private val time = 0

            @SerializedName("switch")
            private val switchX = 0

            var day = 0
            override fun toString(): String {
                return "LockScreenBean{" +
                        "time=" + time +
                        ", switchX=" + switchX +
                        ", day=" + day +
                        '}'
            }
        }
    }
}
