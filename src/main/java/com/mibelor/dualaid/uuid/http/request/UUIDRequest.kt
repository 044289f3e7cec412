/*
 * Describes a device and app installation as one JSON request body for the UUID endpoints. The
 * nested Builder gathers values through chained setters, and build() passes the Builder to the
 * constructor, whose init copies the builder's values into the matching serialized fields. Gson
 * writes each field under its @SerializedName key. baseUrl is transient, so it travels with the
 * object but never appears in the body. toString() produces that JSON, and getParams() reparses it
 * into a map, so both reflect the current field values, including any later setAndId call.
 */
package com.mibelor.dualaid.uuid.http.request

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * All fields are private vars; after construction, setAndId is the only method that changes one.
 */
class UUIDRequest(builder: Builder) {
    @SerializedName("os")
    private var os: String = ""

    @SerializedName("osVersion")
    private var osVersion = ""

    @SerializedName("osApi")
    private var osApi = 0

    @SerializedName("manufacturer")
    private var manufacturer = ""

    @SerializedName("deviceBrand")
    private var deviceBrand = ""

    @SerializedName("model")
    private var model = ""

    @SerializedName("versionCode")
    private var versionCode = 0

    @SerializedName("versionName")
    private var versionName = ""

    @SerializedName("chid")
    private var chid = 0

    @SerializedName("subchid")
    private var subchid = 0

    @SerializedName("pkgName")
    private var pkgName = ""

    @SerializedName("productId")
    private var productId = 0

    @SerializedName("rid")
    private var rid = 0

    /**
     * Defaults to 1 here and in the Builder. The Builder has no setter for it, so every built
     * request sends 1.
     */
    @SerializedName("apiFlag")
    private var apiFlag = 1

    @SerializedName("mac")
    private var mac = ""

    @SerializedName("andId")
    private var andId = ""

    /**
     * The Builder has no setter for imei, so this field always receives the Builder's default.
     */
    @SerializedName("imei")
    private var imei = ""

    @SerializedName("oaid")
    private var oaid = ""

    /**
     * The Builder has no setters for resolution, screen size, storage or carrier, so those fields
     * keep their defaults.
     */
    @SerializedName("resolution")
    private var resolution = ""

    @SerializedName("screenHeights")
    private var screenHeights = 0

    @SerializedName("screenWidth")
    private var screenWidth = 0

    /**
     * Both storage fields are floats, so Gson writes them with a decimal part, for example 0.0.
     */
    @SerializedName("sdStorage")
    private var sdStorage = 0f

    @SerializedName("dataStorage")
    private var dataStorage = 0f

    @SerializedName("language")
    private var language = ""

    @SerializedName("carrier")
    private var carrier = ""

    @SerializedName("sdkIndex")
    private var sdkIndex = 0

    @SerializedName("sfrom")
    private var sfrom = 0

    /** The AB-test branch and the dialog id the server keeps for the device; no builder sets them. */
    @SerializedName("abTest")
    private var abTest = ""

    @SerializedName("dialogId")
    private var dialogId = ""

    @Transient
    var baseUrl: String = ""

    /**
     * The initial values on the fields above are overwritten here; only abTest and dialogId keep
     * their own initializers. Because init reads the Builder once, setters called on the Builder
     * afterwards do not change an already built request.
     */
    init {
        this.os = builder.getOs()
        this.osVersion = builder.getOsVersion()!!
        this.osApi = builder.getOsApi()
        this.manufacturer = builder.getManufacturer()!!
        this.deviceBrand = builder.getDeviceBrand()!!
        this.model = builder.getModel()!!
        this.versionCode = builder.getVersionCode()
        this.versionName = builder.getVersionName()!!
        this.chid = builder.getChid()
        this.subchid = builder.getSubchid()
        this.pkgName = builder.getPkgName()!!
        this.productId = builder.getProductId()
        this.rid = builder.getRid()
        apiFlag = builder.getApiFlag()
        this.mac = builder.getMac()!!
        this.andId = builder.getAndId()!!
        this.imei = builder.getImei()!!
        this.oaid = builder.getOaid()!!
        this.resolution = builder.getResolution()!!
        this.screenHeights = builder.getScreenHeights()
        this.screenWidth = builder.getScreenWidth()
        this.sdStorage = builder.getSdStorage()
        this.dataStorage = builder.getDataStorage()
        this.language = builder.getLanguage()!!
        this.carrier = builder.getCarrier()!!
        this.sdkIndex = builder.getSdkIndex()
        this.sfrom = builder.getSfrom()
        this.baseUrl = builder.getBaseUrl()
    }

    fun getAndId(): String {
        return andId
    }

    /**
     * A new value set here shows up in later toString() and getParams() results, since both
     * serialize the live field.
     */
    fun setAndId(andId: String) {
        this.andId = andId
    }

    fun getImei(): String? {
        return imei
    }

    fun getAbTest(): String {
        return abTest
    }

    fun getDialogId(): String {
        return dialogId
    }

    /** The request's fields as its JSON body carries them (baseUrl left out). */
    fun getParams(): Map<String, Any?> {
        // Goes through JSON rather than reading fields directly, so the keys are the
        // @SerializedName names. Gson's untyped parsing also turns every number into a Double:
        // osApi 29 comes back as 29.0, and versionCode 0 as 0.0. Each call builds a fresh Gson.
        val type = object : com.google.gson.reflect.TypeToken<Map<String, Any?>>() {}.type
        return Gson().fromJson(toString(), type)
    }

    fun getOaid(): String? {
        return oaid
    }

    override fun toString(): String {
        // Returns the JSON body rather than a debug string. getParams() depends on it, so changing
        // the format changes the map as well.
        return Gson().toJson(this)
    }

    /**
     * Each setter writes one field and returns this same Builder for chaining. Setters may be
     * called in any order and any number of times, with the last value winning. Fields without a
     * setter keep the defaults declared below.
     */
    class Builder {
        private var os: String = ""
        private var osVersion = ""
        private var osApi = 0
        private var manufacturer = ""
        private var deviceBrand = ""
        private var model = ""
        private var versionCode = 0
        private var versionName = ""
        private var chid = 0
        private var subchid = 0
        private var pkgName = ""
        private var productId = 0
        private var rid = 0
        private var apiFlag = 1
        private var mac = ""
        private var andId = ""
        private var imei = ""
        private var oaid: String = ""
        private var resolution = ""
        private var screenHeights = 0
        private var screenWidth = 0
        private var sdStorage = 0f
        private var dataStorage = 0f
        private var language = ""
        private var carrier = ""
        private var sdkIndex = 0
        private var sfrom = 0
        /**
         * Used when setBaseUrl is never called. It is copied to the request's transient baseUrl,
         * not sent in the body.
         */
        private var baseUrl: String = "https://api.example/gw/user/"

        fun getOs(): String {
            return os
        }

        fun getOsVersion(): String {
            return osVersion
        }

        fun getOsApi(): Int {
            return osApi
        }

        fun getManufacturer(): String {
            return manufacturer
        }

        fun getDeviceBrand(): String {
            return deviceBrand
        }

        fun getModel(): String {
            return model
        }

        fun getVersionCode(): Int {
            return versionCode
        }

        fun getVersionName(): String {
            return versionName
        }

        fun getChid(): Int {
            return chid
        }

        fun getSubchid(): Int {
            return subchid
        }

        fun getPkgName(): String {
            return pkgName
        }

        fun getProductId(): Int {
            return productId
        }

        fun getRid(): Int {
            return rid
        }

        fun getApiFlag(): Int {
            return apiFlag
        }

        fun getMac(): String {
            return mac
        }

        fun getAndId(): String {
            return andId
        }

        fun getImei(): String {
            return imei
        }

        fun getOaid(): String {
            return oaid
        }

        fun getResolution(): String {
            return resolution
        }

        fun getScreenHeights(): Int {
            return screenHeights
        }

        fun getScreenWidth(): Int {
            return screenWidth
        }

        fun getSdStorage(): Float {
            return sdStorage
        }

        fun getDataStorage(): Float {
            return dataStorage
        }

        fun getLanguage(): String {
            return language
        }

        fun getCarrier(): String {
            return carrier
        }

        fun getBaseUrl(): String {
            return baseUrl
        }

        fun getSdkIndex(): Int {
            return sdkIndex
        }

        fun getSfrom(): Int {
            return sfrom
        }

        fun setSdkIndex(sdkIndex: Int): Builder {
            this.sdkIndex = sdkIndex
            return this
        }

        fun setSfrom(sfrom: Int): Builder {
            this.sfrom = sfrom
            return this
        }

        fun setOs(os: String): Builder {
            this.os = os
            return this
        }

        fun setOsVersion(osVersion: String): Builder {
            this.osVersion = osVersion
            return this
        }

        fun setOsApi(osApi: Int): Builder {
            this.osApi = osApi
            return this
        }

        fun setManufacturer(manufacturer: String): Builder {
            this.manufacturer = manufacturer
            return this
        }

        fun setDeviceBrand(deviceBrand: String): Builder {
            this.deviceBrand = deviceBrand
            return this
        }

        fun setModel(model: String): Builder {
            this.model = model
            return this
        }

        fun setVersionCode(versionCode: Int): Builder {
            this.versionCode = versionCode
            return this
        }

        fun setVersionName(versionName: String): Builder {
            this.versionName = versionName
            return this
        }

        fun setChid(chid: Int): Builder {
            this.chid = chid
            return this
        }

        fun setSubchid(subchid: Int): Builder {
            this.subchid = subchid
            return this
        }

        fun setPkgName(pkgName: String): Builder {
            this.pkgName = pkgName
            return this
        }

        fun setProductId(productId: Int): Builder {
            this.productId = productId
            return this
        }

        fun setRid(rid: Int): Builder {
            this.rid = rid
            return this
        }

        fun setMac(mc: String): Builder {
            this.mac = mc
            return this
        }

        fun setAndId(androidId: String): Builder {
            this.andId = androidId
            return this
        }

        fun setOaid(oaid: String): Builder {
            this.oaid = oaid
            return this
        }

        fun setLanguage(language: String): Builder {
            this.language = language
            return this
        }

        fun setBaseUrl(baseUrl: String): Builder {
            this.baseUrl = baseUrl
            return this
        }

        /**
         * Every call makes a new, independent request from the Builder's current values, so one
         * Builder can produce several requests.
         */
        fun build(): UUIDRequest {
            return UUIDRequest(this)
        }
    }
}
