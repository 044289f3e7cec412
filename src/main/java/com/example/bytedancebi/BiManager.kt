/*
 * Keeps a single process-wide state for the statistics client: init copies a BiConfig into common
 * parameters, registers the A/B config provider and the data observer, then starts AppLog. The
 * observer's id callbacks write ssid, deviceId and installId through updateIds, and the getters
 * may read them from any thread, so those fields are volatile. User properties and common
 * parameters live in concurrent maps, and many alias methods route to setUserProperty or
 * setCommonParam. Preset properties live in a JSONObject guarded by its own lock, while VIP and
 * new-user state is kept both in fields and as user properties.
 */
package com.example.bytedancebi

import android.app.Application
import android.content.Context
import com.android.abtest.AbTestManager
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.mibelor.dualaid.ui.MJBManager
import com.mibelor.dualaid.util.log.LogUtil
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The statistics (BI) client: holds the config, the device ids that the analytics SDK hands back,
 * and the user, common and preset properties that go along with every event.
 */
object BiManager {
    private const val TAG = "BiManager-bi"

    /**
     * Set only after AppLog.start returns, so hasInit stays false if any earlier step in init
     * throws.
     */
    @Volatile
    private var initialized = false
    /**
     * Null until init; getVipType treats a null config as neither VIP nor super VIP.
     */
    private var config: BiConfig? = null
    private var listener: Listener? = null
    @Volatile
    private var ssid: String? = null
    @Volatile
    private var deviceId: String? = null
    @Volatile
    private var installId: String? = null
    private var vipTime = 0L
    private var freeVip = false
    private var newUser = false
    /**
     * Concurrent maps allow writes from any thread without locking, but they reject null values,
     * which is why the setters remove the key instead of storing null.
     */
    private val userProperties = ConcurrentHashMap<String, Any>()
    private val commonParams = ConcurrentHashMap<String, Any>()
    /**
     * JSONObject is not thread-safe, so every access goes through synchronized on this instance.
     */
    private val presetProperties = JSONObject()

    /** Told about the statistics client's state; every method is optional. */
    interface Listener

    @JvmStatic
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    @JvmStatic
    fun init(application: Application, biConfig: BiConfig) {
        config = biConfig
        // freeVip and newUser start from the config; d() and setNewUser later overwrite these
        // fields without changing the config.
        freeVip = biConfig.freeVip
        newUser = biConfig.isNewUser
        // Nullable values go through setCommonParam too: with abi null, for example, da_abi is
        // removed from the map and from AppLog's header instead of being stored.
        setCommonParam("da_main_ch_id", biConfig.mainChId)
        setCommonParam("da_sub_ch_id", biConfig.subChId)
        setCommonParam("da_apk_ver", biConfig.currentApkVer)
        setCommonParam("da_apk_ver_n", biConfig.currentApkVerN)
        setCommonParam("da_first_apk_ver", biConfig.firstApkVer)
        setCommonParam("da_abi", biConfig.abi)
        // Provider and observer are registered before AppLog.start, so any callback the started
        // SDK sends can reach DataObserver.
        AbTestManager.setAbConfig(ConfigProvider())
        AppLog.addDataObserver(DataObserver())
        AppLog.start()
        initialized = true
        LogUtil.log(TAG, "init: $biConfig")
    }

    @JvmStatic
    fun hasInit(): Boolean = initialized

    @JvmStatic
    fun getSsid(): String? = ssid

    @JvmStatic
    fun getDeviceId(): String? = deviceId

    /**
     * Returns the same value as getDeviceId.
     */
    @JvmStatic
    fun getDevicesId(): String? = deviceId

    /** The BI app id of a channel pair; none is known here, so it is empty. */
    @JvmStatic
    fun getBiAppId(context: Context, mainChId: Int, subChId: Int): String = ""

    /**
     * Collects the current AB value of each FEATURE_KEYS entry, skipping null or empty ones. The
     * value becomes the map key and the feature key its value, so if features a and b both resolve
     * to x, the map ends as {x=b}.
     */
    @JvmStatic
    fun getAbConfigs(): Map<String, String> {
        val map = HashMap<String, String>()
        for (key in AbTestManager.FEATURE_KEYS) {
            val value: String? = AppLog.getAbConfig<String?>(key, null)
            if (!value.isNullOrEmpty()) {
                map[value] = key
            }
        }
        return map
    }

    /**
     * Writes the three ids one after another, not atomically, so a reader in between may see a new
     * ssid next to an old deviceId.
     */
    private fun updateIds(ssid: String?, did: String?, iid: String?) {
        this.ssid = ssid
        this.deviceId = did
        this.installId = iid
    }

    /** A user property; a null value removes it. */
    @JvmStatic
    fun setUserProperty(key: String, value: Any?) {
        // Removal also unsets the profile key in AppLog; a non-null value is only kept in the
        // local map here.
        if (value == null) {
            userProperties.remove(key)
            AppLog.profileUnset(key)
        } else {
            userProperties[key] = value
        }
    }

    /**
     * These aliases all pass their arguments through unchanged, so each behaves exactly like
     * setUserProperty, including removal on null.
     */
    @JvmStatic
    fun setUserAttribute(key: String, value: Any?) = setUserProperty(key, value)

    @JvmStatic
    fun putProperty(key: String, value: Any?) = setUserProperty(key, value)

    @JvmStatic
    fun putUserProperty(key: String, value: Any?) = setUserProperty(key, value)

    @JvmStatic
    fun setProperty(key: String, value: Any?) = setUserProperty(key, value)

    @JvmStatic
    fun putTag(key: String, value: String) = setUserProperty(key, value)

    @JvmStatic
    fun setGroup(group: String) = setUserProperty("da_pangolin_group", group)

    /**
     * A null version removes that property instead of storing it.
     */
    @JvmStatic
    fun setSubGroupVersion(version: String?) = setUserProperty("da_pangolin_sub_group_version", version)

    /** A parameter sent with every event; a null value removes it. */
    @JvmStatic
    fun setCommonParam(key: String, value: Any?) {
        // Removal also drops the key from AppLog's header info; a non-null value is only kept in
        // the local map.
        if (value == null) {
            commonParams.remove(key)
            AppLog.removeHeaderInfo(key)
        } else {
            commonParams[key] = value
        }
    }

    @JvmStatic
    fun setCommonAttribute(key: String, value: Any?) = setCommonParam(key, value)

    @JvmStatic
    fun setEventProperty(key: String, value: Any?) = setCommonParam(key, value)

    /**
     * A null map is ignored; null values inside it remove their keys, so {a=1, b=null} stores a
     * and removes b.
     */
    @JvmStatic
    fun putCommonParams(params: Map<String, Any?>?) {
        params?.forEach { (key, value) -> setCommonParam(key, value) }
    }

    /**
     * Returns a HashMap copy, so callers cannot change the live map and later writes do not show
     * up in what they hold.
     */
    @JvmStatic
    fun getCommonParams(): Map<String, Any> = HashMap(commonParams)

    @JvmStatic
    fun getUserProperties(): Map<String, Any> = HashMap(userProperties)

    /**
     * putOpt does nothing when the value is null, so unlike the two maps, a null here leaves any
     * existing entry in place.
     */
    @JvmStatic
    fun setPresetProperty(key: String, value: Any?) {
        synchronized(presetProperties) {
            presetProperties.putOpt(key, value)
        }
    }

    @JvmStatic
    fun getPresetProperties(): JSONObject {
        synchronized(presetProperties) {
            // Copies by printing and reparsing, so the caller gets a separate object; the lock
            // keeps any write from landing in the middle of the print.
            return JSONObject(presetProperties.toString())
        }
    }

    @JvmStatic
    fun setNewUser(newUser: Boolean) {
        // Updates the field and the da_is_new_user property; the BiConfig keeps its original
        // isNewUser.
        this.newUser = newUser
        setUserProperty("da_is_new_user", newUser)
    }

    @JvmStatic
    fun setNewUserState(newUser: Boolean) = setNewUser(newUser)

    /** The VIP end time (0: no VIP). */
    @JvmStatic
    fun updateVipState(vipTime: Long) {
        // Any vipTime above 0 makes getVipType report at least 1, even when the config says no
        // VIP.
        this.vipTime = vipTime
        setUserProperty("da_vip_time", vipTime)
    }

    /** Sets whether the user holds the free (trial) VIP. */
    @JvmStatic
    fun d(freeVip: Boolean) {
        this.freeVip = freeVip
        setUserProperty("da_is_free_vip", freeVip)
    }

    /** 2: super VIP, 1: VIP, 0: none, after the config and the later VIP updates. */
    fun getVipType(): Int {
        // The config is read once into a local so both checks see the same reference. Example:
        // isSVip false, isVip false and vipTime 5 give 1; no config and vipTime 0 give 0.
        val c = config
        return when {
            c != null && c.isSVip -> 2
            vipTime > 0 || (c != null && c.isVip) -> 1
            else -> 0
        }
    }

    /**
     * Answers AbTestManager's questions from AppLog's AB settings and from MJBManager.
     */
    class ConfigProvider internal constructor() : AbTestManager.AbConfig {
        override fun getAbConfigMap(): Map<String, String> {
            return getAbConfigs()
        }

        override fun getAbValue(key: String): String {
            return AppLog.getAbConfig<String?>(key, "").toString()
        }

        /**
         * Only the listed numbers are forwarded, each to its own MJBManager check; any other
         * number gives false.
         */
        override fun isFlagEnabled(i: Int): Boolean {
            return when (i) {
                31 -> MJBManager.isFlag31Enabled()
                32 -> MJBManager.isFlag32Enabled()
                20 -> MJBManager.isFlag20Enabled()
                16 -> MJBManager.isFlag16Enabled()
                17 -> MJBManager.isFlag17Enabled()
                18 -> MJBManager.isFlag18Enabled()
                22 -> MJBManager.isFlag22Enabled()
                25 -> MJBManager.isFlag25Enabled()
                10 -> MJBManager.isFlag10Enabled()
                else -> false
            }
        }
    }

    /**
     * Receives the analytics SDK's callbacks; only the two id callbacks change state, and the
     * others only log.
     */
    class DataObserver internal constructor() : IDataObserver {
        override fun onAbVidsChange(vids: String, extVids: String) {
            LogUtil.log("BiManager-bi", "addDataObserveronAbVidsChange: vids=$vids, extVids=$extVids")
        }

        override fun onIdLoaded(localDid: String, localIid: String, localSsid: String) {
            LogUtil.log("BiManager-bi", "addDataObserver onIdLoaded: did=$localDid, iid=$localIid, ssid=$localSsid")
            updateIds(localSsid, localDid, localIid)
        }

        /**
         * Logs the value each feature key now resolves to through AppLog; the abConfig argument
         * itself is only logged.
         */
        override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
            LogUtil.log("BiManager-bi", "addDataObserver onRemoteAbConfigGet: changed=$changed, abConfig=$abConfig")
            for (abKey: String in AbTestManager.FEATURE_KEYS) {
                val realAb: String? = AppLog.getAbConfig<String?>(abKey, "")
                LogUtil.log("BiManager-bi", "onRemoteAbConfigGet: abKey=$abKey, realAb=$realAb")
            }
        }

        override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {
            LogUtil.log("BiManager-bi", "addDataObserver onRemoteConfigGet: changed=$changed, config=$config")
        }

        override fun onRemoteIdGet(changed: Boolean, oldDid: String?, newDid: String, oldIid: String, newIid: String, oldSsid: String, newSsid: String) {
            LogUtil.log("BiManager-bi", "addDataObserver onRemoteIdGet: changed=$changed, oldDid=$oldDid, newDid=$newDid, oldIid=$oldIid, newIid=$newIid, oldSsid=$oldSsid, newSsid=$newSsid")
            // Stores the new ids whether or not changed is true.
            updateIds(newSsid, newDid, newIid)
        }
    }
}
