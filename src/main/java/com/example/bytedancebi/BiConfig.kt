/*
 * Holds the settings the statistics client starts with, as properties anyone can read but only
 * this class can write, so values come in only through Builder. Builder collects each value
 * through chained setters, each storing one field and returning the same builder, and build()
 * copies every collected field into a fresh BiConfig. Fields never set keep their defaults: null
 * for strings, 0 for ints, false for flags. toString renders most fields for logging; cqid, uqid
 * and huaweiTrackId are left out of it.
 */
package com.example.bytedancebi

class BiConfig {
    var aBField: String? = null
        private set

    /**
     * Numeric version of the running build; BiManager.init sends it as the common parameter
     * da_apk_ver.
     */
    var currentApkVer = 0
        private set


    /**
     * Only build() sets this; BiManager.init copies it into its own newUser flag, and later
     * setNewUser calls change that copy without touching this config.
     */
    var isNewUser: Boolean = false
        get() {
            return field
        }
        private set(value) {
            field = value
        }

    /**
     * BiManager.getVipType reads this and isSVip; isSVip is checked first, so a config with both
     * set yields type 2.
     */
    var isVip: Boolean = false
        private set
    var isSVip: Boolean = false
        private set


    /**
     * BiManager.init sends this as da_first_apk_ver, next to the current version.
     */
    var firstApkVer = 0
        private set

    /**
     * BiManager.init copies this into its own freeVip field, which BiManager.d later overwrites
     * without changing the config.
     */
    var freeVip = false
        private set
    /**
     * Private with no getter, so toString is the only place its value shows.
     */
    private var compVersion = 0

    /**
     * BiManager.init sends this as da_abi; when it is null, init removes that parameter instead of
     * storing it.
     */
    var abi: String? = null
        get() {
            return field
        }
        private set(value) {
            field = value
        }

    /**
     * cqid, uqid and huaweiTrackId are carried only here; BiManager.init reads none of them and
     * toString prints none of them.
     */
    var cqid: String? = null
        get() {
            return field
        }
        private set(value) {
            field = value
        }

    var uqid: String? = null
        private set
    var huaweiTrackId: String? = null
        private set
    /**
     * Text form of the version, sent as da_apk_ver_n; when null, that parameter is removed
     * instead.
     */
    var currentApkVerN: String? = null
        get() {
            return field
        }
        private set(value) {
            field = value
        }

    var appName: String? = null
        get() {
            return field
        }
        private set(value) {
            field = value
        }

    /**
     * mainChId and subChId are sent as da_main_ch_id and da_sub_ch_id; being Ints they are never
     * null, so a builder that skips them sends 0.
     */
    var mainChId = 0
        get() {
            return field
        }
        private set(value) {
            field = value
        }

    var subChId = 0
        get() {
            return field
        }
        private set(value) {
            field = value
        }

    var oaid: String? = null
        get() {
            return field
        }
        private set(value) {
            field = value
        }

    var aid: String? = null
        get() {
            return field
        }
        private set(value) {
            field = value
        }


    /**
     * Only aBField is wrapped in quotes; other strings print bare, and a null one prints as the
     * word null.
     */
    override fun toString(): String {
        return "BIConfig{aBField='" + this.aBField + "', firstApkVer=" + this.firstApkVer + ", currentApkVer=" + this.currentApkVer + ", currentApkVerN=" + this.currentApkVerN + ", appName=" + this.appName + ", compVersion=" + this.compVersion + ", mainChId=" + this.mainChId + ", subChId=" + this.subChId + ", oaid=" + this.oaid + ", aid=" + this.aid + ", abi=" + this.abi + ", freeVip=" + this.freeVip + ", isVip=" + this.isVip + ", isSVip=" + this.isSVip + ", isNewUser=" + this.isNewUser + '}'
    }


    /**
     * Each setter overwrites its field, so calling one twice keeps the last value; build() does
     * not reset the builder, so one builder can produce several configs with the same settings.
     */
    class Builder {
        private var aBField: String? = null
        private var firstApkVer = 0
        private var currentApkVer = 0
        private var currentApkVerN: String? = null
        private var appName: String? = null
        private var compVersion = 0
        private var mainChId = 0
        private var subChId = 0
        private var oaid: String? = null
        private var aid: String? = null
        private var abi: String? = null
        private var freeVip = false
        private var newUser = false
        private var vip = false
        private var svip = false
        private var cqid: String? = null
        private var uqid: String? = null
        private var huaweiTrackId: String? = null


        fun firstApkVer(firstApkVer: Int): Builder {
            this.firstApkVer = firstApkVer
            return this
        }


        fun newUser(newUser: Boolean): Builder {
            this.newUser = newUser
            return this
        }

        fun svip(svip: Boolean): Builder {
            this.svip = svip
            return this
        }

        /**
         * The string setters take non-null arguments, so a string field can end up null only if
         * its setter is never called.
         */
        fun abi(abi: String): Builder {
            this.abi = abi
            return this
        }

        fun freeVip(freeVip: Boolean): Builder {
            this.freeVip = freeVip
            return this
        }

        fun vip(vip: Boolean): Builder {
            this.vip = vip
            return this
        }

        fun currentApkVer(currentApkVer: Int): Builder {
            this.currentApkVer = currentApkVer
            return this
        }

        fun aid(androidId: String): Builder {
            this.aid = androidId
            return this
        }

        fun currentApkVerN(currentApkVerN: String): Builder {
            this.currentApkVerN = currentApkVerN
            return this
        }

        fun mainChId(mainChId: Int): Builder {
            this.mainChId = mainChId
            return this
        }

        fun appName(appName: String): Builder {
            this.appName = appName
            return this
        }


        fun oaid(oaid: String): Builder {
            this.oaid = oaid
            return this
        }

        fun uqid(uqid: String): Builder {
            this.uqid = uqid
            return this
        }

        fun subChId(subChId: Int): Builder {
            this.subChId = subChId
            return this
        }

        fun huaweiTrackId(huaweiTrackId: String): Builder {
            this.huaweiTrackId = huaweiTrackId
            return this
        }

        fun cqid(cqid: String): Builder {
            this.cqid = cqid
            return this
        }


        /**
         * Writes through BiConfig's private setters, which a nested class may reach; that keeps
         * every built config read-only to code outside BiConfig.
         */
        fun build(): BiConfig {
            val biConfig: BiConfig = BiConfig()
            biConfig.aBField = this.aBField
            biConfig.firstApkVer = this.firstApkVer
            biConfig.currentApkVer = this.currentApkVer
            biConfig.currentApkVerN = this.currentApkVerN
            biConfig.appName = this.appName
            biConfig.compVersion = this.compVersion
            biConfig.mainChId = this.mainChId
            biConfig.subChId = this.subChId
            biConfig.oaid = this.oaid
            biConfig.aid = this.aid
            biConfig.abi = this.abi
            biConfig.freeVip = this.freeVip
            biConfig.isVip = this.vip
            biConfig.isSVip = this.svip
            biConfig.isNewUser = this.newUser
            biConfig.cqid = this.cqid
            biConfig.uqid = this.uqid
            biConfig.huaweiTrackId = this.huaweiTrackId
            return biConfig
        }
    }
}
