package com.example.bytedancebi

import com.android.abtest.AbTestManager
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.mibelor.dualaid.ui.MJBManager
import com.mibelor.dualaid.util.log.LogUtil
import org.json.JSONObject

class BiManager {
    class ConfigProvider internal constructor() : AbTestManager.AbConfig {
        override fun getAbConfigMap(): Map<String, String> {
            return getAbConfigs()
        }

        /**
         * Always returns a non-null string: a missing key falls back to "" and toString() turns a
         * null result into the text "null".
         */
        override fun getAbValue(key: String): String {
            return AppLog.getAbConfig<String?>(key, "").toString()
        }

        /**
         * Only the flag numbers listed here are looked up; any other number reports false.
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

    class DataObserver internal constructor() : IDataObserver {
        override fun onAbVidsChange(vids: String, extVids: String) {
            LogUtil.log("BiManager-bi", "addDataObserveronAbVidsChange: vids=$vids, extVids=$extVids")
        }

        override fun onIdLoaded(localDid: String, localIid: String, localSsid: String) {
            LogUtil.log("BiManager-bi", "addDataObserver onIdLoaded: did=$localDid, iid=$localIid, ssid=$localSsid")
            // Forwards the ids in ssid, did, iid order, which differs from the callback's
            // parameter order.
            updateIds(localSsid, localDid, localIid)
        }

        override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
            LogUtil.log("BiManager-bi", "addDataObserver onRemoteAbConfigGet: changed=$changed, abConfig=$abConfig")
            // Reads every key back after a remote fetch only to log it; nothing is stored here.
            for (abKey: String in AbTestManager.AB_KEYS) {
                val realAb: String? = AppLog.getAbConfig<String?>(abKey, "")
                LogUtil.log("BiManager-bi", "onRemoteAbConfigGet: abKey=$abKey, realAb=$realAb")
            }
        }

        override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {
            LogUtil.log("BiManager-bi", "addDataObserver onRemoteConfigGet: changed=$changed, config=$config")
        }

        override fun onRemoteIdGet(changed: Boolean, oldDid: String?, newDid: String, oldIid: String, newIid: String, oldSsid: String, newSsid: String) {
            LogUtil.log("BiManager-bi", "addDataObserver onRemoteIdGet: changed=$changed, oldDid=$oldDid, newDid=$newDid, oldIid=$oldIid, newIid=$newIid, oldSsid=$oldSsid, newSsid=$newSsid")
            // The new ids are applied even when changed is false.
            updateIds(newSsid, newDid, newIid)
        }
    }
}
