/*
 * Keeps the cloud-phone app configuration in the "cloud_phone" preference store and turns it into
 * per-uid app lists for display. Server state arrives through pullCloudAppConfig, whose callback
 * saves a usable VipStatusInfo as JSON under cloud_server_config. getServerUidConfig later
 * rebuilds one entry per server space from that JSON, while addLocalUid and removeLocalUid edit
 * the local entries kept under app_config. getAllUidList merges both sets by uid, preferring a
 * non-empty server entry and pruning the local entry it shadows from storage. createUidList builds
 * the tiles for one uid, and per-uid flags for the dot and the rename are read from keys ending in
 * the uid.
 */
package com.android.app.cloud.data

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.app.cloud.json.JsonCodec
import com.android.app.cloud.manager.CloudUserInfoManager
import com.android.app.cloud.zmcaplayer.launch.handler.CheckHasOrderPhoneHandler
import com.android.app.cloudPhone.client.R
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.util.LogUtil
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CloudDataManager {


    private val TAG = "CloudDataManager"


    /**
     * Only starts the fetch. ConfigFetchCallback saves the result before it calls the listener, so
     * getServerConfig reflects a fresh pull once onSuccess fires.
     */
    fun pullCloudAppConfig(context: Context?, unblock: Boolean,  listener: ConfigListener?) {
        CheckHasOrderPhoneHandler.loadCloudPhoneInfo(context, ConfigFetchCallback(unblock, context, listener), unblock)
    }

    /**
     * Returns null when nothing has been cached yet; Gson throws if the stored text is not valid
     * JSON.
     */
    fun getServerConfig(context: Context):VipStatusInfo? {
        val string = SpM.get(context,"cloud_phone", "cloud_server_config","")
        return if (!TextUtils.isEmpty(string)) {
            Gson().fromJson(string, VipStatusInfo::class.java)
        }else {
           null
        }

    }

    /**
     * A read-modify-write of app_config. With no listBean, createUidList takes its order-tile
     * branch, so a new local uid holds that single tile. No duplicate check is made: adding uid 3
     * twice stores two entries, and getAllUidList only picks the first through firstOrNull.
     */
    fun addLocalUid(context: Context, uid: Int) {
        Log.d(TAG, "addNewLocalUidList: newUid = $uid")
        val createUidList : MutableList<AppInfoBean> = createUidList(context, uid)
        val localUidConfig = getLocalUidConfig(context)
        val uidAppLists: MutableList<CloudUidAppListBean> = localUidConfig.uidAppLists

        val cloudUidAppListBean = CloudUidAppListBean()

        Log.d(TAG, "addNewLocalUidList: createUidList = $createUidList, newUid = $uid")


        cloudUidAppListBean.appList = createUidList
        cloudUidAppListBean.uid = uid
        cloudUidAppListBean.isServer = false

        uidAppLists.add(cloudUidAppListBean)
        val json = JsonCodec.toJson(localUidConfig)
        LogUtil.logVerbose(TAG, "addNewLocalUidList: $json")

        // Save to SharedPreferences
        SpM.put(
           context,
            "cloud_phone",
            "app_config",
            json
        )
    }

    /**
     * Drops only the first entry with this uid, and writes app_config back even when nothing
     * matched.
     */
    fun removeLocalUid(context: Context, uid: Int) {
        val localUidConfig = getLocalUidConfig(context)
        val uidAppListBeanList: MutableList<CloudUidAppListBean> = localUidConfig.uidAppLists
        val cloudUidAppListBean = uidAppListBeanList.firstOrNull { it.uid == uid }
        if (cloudUidAppListBean !=  null) {
            uidAppListBeanList.remove(cloudUidAppListBean)
        }
        val json = JsonCodec.toJson(localUidConfig)
        LogUtil.logVerbose(TAG, "addNewLocalUidList: $json")

        // Save to SharedPreferences
        SpM.put(
            context,
            "cloud_phone",
            "app_config",
            json
        )
    }

    /**
     * Builds a fresh bean rather than returning the parsed one, so maxUid is recomputed on every
     * read. It is taken from the uids of the apps, not the list uid, and is only raised above its
     * starting value when an app has a larger uid.
     */
    fun getLocalUidConfig(context: Context): CloudAppConfigBean {
        val string = SpM.get(context, "cloud_phone", "app_config","")
        LogUtil.logVerbose(TAG, "getCacheLocalUidList: config = $string")
        val localConfigBean = CloudAppConfigBean()
        if (!TextUtils.isEmpty(string)) {

            val bean: CloudAppConfigBean = JsonCodec.fromJson(string)


            for (uidListBean in bean.uidAppLists) {
                for (appInfoBean in uidListBean.appList) {
                    // The stored iconPath for the two listed package names is overwritten with the
                    // current drawable id.
                    if (TextUtils.equals(appInfoBean.packageName, "com.tencent.mm") || TextUtils.equals(appInfoBean.packageName, "com.phone.order")) {
                        appInfoBean.iconPath = R.drawable.cloud_icon_wechat
                    }
                    // The dot state is refreshed from the live per-uid flags, not from the value
                    // saved in the JSON.
                    appInfoBean.showPoint = isAppIconPointShown(context, appInfoBean.uid)
                    if (appInfoBean.uid > localConfigBean.maxUid) {
                        localConfigBean.maxUid = appInfoBean.uid
                    }
                }
                localConfigBean.uidAppLists.add(uidListBean)
            }

        }

        LogUtil.logVerbose(TAG, "getCacheLocalUidList: localConfigBean = ${localConfigBean.uidAppLists?.size}, maxUid = ${localConfigBean.maxUid}")
        return localConfigBean
    }

    /**
     * Nothing is persisted here; the server list is rebuilt from the cached VipStatusInfo on each
     * call, and an empty config is returned when no cache exists.
     */
    fun getServerUidConfig(context: Context): CloudAppConfigBean {
        val serverConfigBean = CloudAppConfigBean()
        val vipStatusInfo = getServerConfig(context)
        if (vipStatusInfo != null) {
            LogUtil.logVerbose(TAG, "getCacheServerUidList: vipStatusInfo = $vipStatusInfo")
            val serverTime = vipStatusInfo.serverTime
            val list = vipStatusInfo.list

            for (listBean in list) {
                // Server spaces count from 1 and local uids from 0, so spaceId 1 becomes uid 0,
                // which createUidList treats specially.
                val spaceId = listBean.spaceId - 1
                // serverTime is passed as "now", so expiry is judged against the server clock, not
                // the device clock.
                val uidListS: MutableList<AppInfoBean> = createUidList(context, spaceId, listBean, serverTime)
                val uidAppListBeanList: MutableList<CloudUidAppListBean> = serverConfigBean.uidAppLists
                val uidAppListBean = CloudUidAppListBean()
                uidAppListBean.appList = uidListS
                uidAppListBean.uid = spaceId
                if (serverConfigBean.maxUid < spaceId) {
                    serverConfigBean.maxUid = spaceId
                }
                uidAppListBean.spaceAttr = listBean.spaceAttr
                uidAppListBean.isServer = true
                LogUtil.logVerbose(
                    TAG,
                    "getCacheServerUidList: it = $vipStatusInfo"
                )
                uidAppListBeanList.add(uidAppListBean)
            }
        }
        Log.d(TAG, "getCacheServerUidList: serverConfigBean = ${serverConfigBean.uidAppLists?.size}")
        return serverConfigBean
    }

    /**
     * Example: server uids {0,2} and local uids {1,2} give maxUid 2. Uid 0 takes the server entry
     * and uid 1 the local one. Uid 2 takes the server entry, and local 2 is removed and saved.
     * Entries with an empty appList and negative uids never appear. If both sides are empty,
     * maxUid stays -1, the loop does not run, and result.maxUid is -1.
     */
    fun getAllUidList(context: Context): CloudAppConfigBean {
        val uidAppLists = getServerUidConfig(context).uidAppLists
        val appLists = getLocalUidConfig(context)
        val uidListBeanList = appLists.uidAppLists
        val originSize = uidListBeanList.size
        val result = CloudAppConfigBean()
        var maxUid = -1
        for (uidListBean in uidAppLists) {
            LogUtil.logVerbose(TAG, "getAllUidList: server it = ${uidListBean.uid}, maxUid = $maxUid")
            if (uidListBean.uid > maxUid) {
                maxUid = uidListBean.uid
            }
        }
        for (uidListBean in uidListBeanList) {
            LogUtil.logVerbose(TAG, "getAllUidList: local it = ${uidListBean.uid}, maxUid = $maxUid")
            if (uidListBean.uid > maxUid) {
                maxUid = uidListBean.uid
            }
        }
        Log.d(TAG, "getAllUidList: maxUid = $maxUid")

        // Every uid from 0 to maxUid is probed with firstOrNull on both lists, so the cost grows
        // with the largest uid, not with the number of entries.
        for (uid in 0 until maxUid + 1) {
            val localAppList = uidListBeanList.firstOrNull { it.uid == uid }
            val serverAppList = uidAppLists.firstOrNull { it.uid == uid }

            if (serverAppList != null && serverAppList.appList.size > 0) {
                // Remove local space if server has it, prefer server data
                if (localAppList != null && localAppList.appList.size > 0) {
                    uidListBeanList.remove(localAppList)
                }
                result.uidAppLists.add(serverAppList)
            } else if (localAppList != null && localAppList.appList.size > 0) {
                // Otherwise use local
                result.uidAppLists.add(localAppList)
            }
        }

        // A size change can only come from the removal above, so app_config is rewritten only when
        // a local entry was shadowed by the server.
        if (appLists.uidAppLists.size != originSize) {
            val json = JsonCodec.toJson(appLists)

            LogUtil.logVerbose(TAG, "handleAppConfigAndShow: $json")

            // Save to SharedPreferences
            SpM.put(
                context,
                "cloud_phone",
                "app_config",
                json
            )
        }
        result.maxUid = maxUid
        Log.d(TAG, "getAllUidList: allUidList = ${result.uidAppLists?.size}, maxUid = $maxUid")
        return result
    }

    /**
     * The explicit dot flag wins. When it has never been written, the install-new flag is the
     * fallback, and that defaults to false.
     */
    @JvmStatic
    fun isAppIconPointShown(context: Context,uid: Int): Boolean {
        val appInstallNewFlag = SpM.get(context,
            "cloud_phone",
            "app_install_new__$uid", false
        )
        return SpM.get(context,
            "cloud_phone",
            "app_icon_point_show__$uid",
            appInstallNewFlag
        )
    }

    /**
     * Both keys are cleared because isAppIconPointShown falls back from one to the other; clearing
     * only the dot key would let a true install-new flag show the dot again.
     */
    @JvmStatic
    fun clearAppNewFlag(context: Context,uid: Int) {
        SpM.put(context,"cloud_phone","app_install_new__$uid", false)
        SpM.put(context,"cloud_phone","app_icon_point_show__$uid", false)
    }

    fun getResourceString(context: Context, resId: Int): String? {
        val resources = context.resources
        // Yields null if the context has no resources.
        return resources?.getString(resId)
    }

    /**
     * The seconds value is widened to Long before the multiply; 1_700_000_000 * 1000 would
     * overflow Int. Output uses the device's default locale and time zone.
     */
    fun formatTime(timestampSeconds: Int, pattern: String = "HH:mm:ss" ): String {
        val date = Date(timestampSeconds.toLong() * 1000)
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * Two shapes come out. With a listBean that has a positive endTime and a positive now, the
     * list holds the space tile, plus a folder tile when vipFlag is non-zero. Otherwise it holds
     * one order tile marked as expired with endTime 0.
     */
    @JvmStatic
    fun createUidList(context: Context, uid: Int, listBean: VipStatusInfo.ListDTO? = null, now: Int = 0): MutableList<AppInfoBean> {
        val uidList : MutableList<AppInfoBean> = ArrayList()
        val wxOrderBean = AppInfoBean(uid = uid)
        if (listBean != null && listBean.endTime > 0 && now > 0) {
            val wxSpaceBean = AppInfoBean(uid = uid)
            wxSpaceBean.isFree = true
            // A user-set name saved under the uid's rename key overrides the default string.
            val nickName = SpM.get(context,
                "cloud_phone",
                "app_rename_$uid", ""
            )
            if(!TextUtils.isEmpty(nickName)) {
                wxSpaceBean.appName = nickName
            }else {
                wxSpaceBean.appName = getResourceString(context,R.string.cloud_app_name_wx_hr1)
            }
            wxSpaceBean.packageName = "com.tencent.mm"
            wxSpaceBean.iconPath = R.drawable.cloud_icon_wechat
            wxSpaceBean.endTime = listBean.endTime
            uidList.add(wxSpaceBean)
            // A paid space (vipFlag set) also shows its cloud folder, which the app list opens.
            if (listBean.vipFlag != 0) {
                val folderBean = AppInfoBean(uid = uid)
                folderBean.appName = "云盘"
                folderBean.packageName = "com.phopne.folder"
                folderBean.iconPath = R.drawable.ic_folder
                folderBean.endTime = listBean.endTime
                uidList.add(folderBean)
            }

            wxOrderBean.appName = getResourceString(context, R.string.cloud_renew_phone)
            wxOrderBean.packageName = "com.phone.renewal"
            wxOrderBean.iconPath = R.drawable.ic_renewal
            // An endTime equal to now already counts as expired.
            if (listBean.endTime <= now) {
                wxSpaceBean.hatTitle = "已过期"
                wxSpaceBean.isExpired = true
                wxOrderBean.isExpired = true
            } else {
                wxSpaceBean.isVip = listBean.spaceAttr == 1
                // Uid 0 (server spaceId 1) shows a label that depends on whether the app was
                // launched, and its dot stays on until the first launch.
                if(uid == 0) {
                    val hasLaunchedWx = CloudUserInfoManager.getInstance().hasLaunchedWx(uid)
                    Log.d(TAG, "createUidList: hasLaunchedWx = $hasLaunchedWx")
                    if(hasLaunchedWx) {
                        wxSpaceBean.hatTitle = "活动期间免费"
                    }else {
                        wxSpaceBean.hatTitle = "请点击"
                    }
                    wxSpaceBean.showPoint = !hasLaunchedWx
                }else {
                    // Example: 3600 seconds left is under the 86400-second day, so the label shows
                    // the end time as HH:mm:ss; 172800 seconds left shows the end date instead.
                    val leftTime = listBean.endTime - now
                    val formatTime = if (leftTime < 60*60*24) {
                        formatTime(listBean.endTime)
                    }else{
                        formatTime(listBean.endTime,"yyyy-MM-dd")
                    }

                    wxSpaceBean.hatTitle = "${formatTime}到期"

                    wxSpaceBean.showPoint = isAppIconPointShown(context,uid)
                }


                wxSpaceBean.isExpired = false
                wxOrderBean.isExpired = false
            }
        } else {
            // This branch is reached for local uids and for server spaces whose endTime or
            // serverTime is not positive.
            wxOrderBean.appName = getResourceString(context,R.string.cloud_app_name_wx_hr1)
            wxOrderBean.isFree = true
            wxOrderBean.uid = uid
            wxOrderBean.packageName = "com.phone.order"
            wxOrderBean.iconPath = R.drawable.cloud_icon_wechat
            wxOrderBean.hatTitle = "需订购"
            wxOrderBean.isExpired = true
            wxOrderBean.endTime = 0
            wxOrderBean.showPoint = isAppIconPointShown(context,uid)
            uidList.add(wxOrderBean)
        }
        LogUtil.logVerbose(TAG, "createUidList: size = ${uidList.size}")
        return uidList
    }
    /**
     * onSuccess also receives info that was not stored, including null, so a listener cannot
     * assume the cache was updated.
     */
    interface ConfigListener {
        fun onSuccess(info: VipStatusInfo?)
        fun onFailed(msg: String?)
    }


    /**
     * Holds the unblock flag, the context and the listener from a single pullCloudAppConfig call
     * until the handler reports back.
     */
    private class ConfigFetchCallback(
        private val unblock: Boolean,
        private val context: Context?,
        private val listener: ConfigListener?
    ) : CheckHasOrderPhoneHandler.VipStatusCallback {
        override fun onVipStatus(info: VipStatusInfo?) {
            Log.d(TAG, "onSuccess: $info")
            // Only a non-empty list with a positive serverTime replaces the cache; otherwise the
            // previous cloud_server_config stays in place.
            if (info != null &&
                info.list != null &&
                info.list.size > 0 &&
                info.serverTime > 0
            ) {
                val json = Gson().toJson(info)
                if (json != null) {
                    LogUtil.logVerbose(
                        TAG,
                        "pullCloudAppConfig: gson = $json"
                    )
                    if (!TextUtils.isEmpty(json)) {
                        SpM.put(
                            context,
                            "cloud_phone",
                            "cloud_server_config",
                            json
                        )
                    }
                }

                // Stored in milliseconds, unlike the server times, which are in seconds. It is
                // written only on a usable response.
                if (unblock) {
                    SpM.put(
                        context,
                        "cloud_phone",
                        "unblock_account_time",
                        System.currentTimeMillis()
                    )
                }
            }
            // The listener is notified whether or not anything was saved.
            listener?.onSuccess(info)
        }

        /**
         * Failure leaves every stored key unchanged and only forwards the message.
         */
        override fun onFailed(msg: String?) {
            Log.d(TAG, "onFailed: $msg")
            listener?.onFailed(msg)
        }

    }


}
