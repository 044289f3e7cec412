/*
 * Shows a four-column grid of cloud apps grouped by uid, and can launch one entry on its own once
 * the list is built. loadData throttles requests and calls CloudDataManager.pullCloudAppConfig
 * with a VipStatusCallback. That callback hops to the main thread into handleVipStatus, which
 * either adds a new uid through addWeChatApp or rebuilds appInfoList in buildAppList and queues an
 * idle-time launch. A broadcast receiver and a main-looper handler share the MSG_CHECK_CONNECT
 * timeout: a success broadcast cancels it, and a failure broadcast or config failure fires it at
 * once. Flags such as needLaunchFirstCloudWx, needAddWeChatApp and unBlock carry requests between
 * addWeChatApp, onCreateView and handleVipStatus.
 */
package com.android.app.cloud.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.screen.ScreenChangeListener
import com.android.app.cloud.applist.AppListAdapter
import com.android.app.cloud.data.AppInfoBean
import com.android.app.cloud.data.CloudDataManager
import com.android.app.cloud.data.RequestEngineInfo
import com.android.app.cloud.data.VipStatusInfo
import com.android.app.cloud.event.EventManager
import com.android.app.cloud.json.ToastUtil
import com.android.app.cloud.manager.CloudUserInfoManager
import com.android.app.cloud.zmcaplayer.client.CloudConnectManager
import com.android.app.cloud.zmcaplayer.launch.LaunchManager
import com.android.app.cloudPhone.client.R
import com.example.bytedancebi.PageNameProvider
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.util.ThreadUtil
import kotlin.math.abs

class CloudFragment: Fragment(), PageNameProvider {
    /**
     * Set in onAttach, and by addWeChatApp if still null; this field, not Fragment.getContext, is
     * what the rest of the class reads.
     */
    private var context: Context? = null
    /**
     * When true, onCreateView starts a 10 s connect check and handleVipStatus queues
     * launchFirstWxIdle after the list is built.
     */
    private var needLaunchFirstCloudWx = false
    private var needLaunchLastFreeCloudWx = false
    /**
     * Set by addWeChatApp, consumed once as the autoLaunch argument of onCreateView's loadData,
     * then reset.
     */
    private var unBlock = false
    private var wechatAppEnabled = false
    private var wechatApp: AppInfoBean? = null
    /**
     * Maps uid to its matching server entry; cleared on every loadData and refilled by
     * buildAppList, then read by launchLastFreeWxIdle.
     */
    private val uidAppMap = mutableMapOf<Int, AppInfoBean>()

    /**
     * True only between onCreateView and the next onPause, so onResume skips a reload when the
     * view has just loaded data itself.
     */
    private var resumed = false
    private var inForeground = false
    private var lastRootViewWidth = 0
    private var screenOpen = false

    private var scrollView: ScrollView? = null
    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: AppListAdapter? = null
    /**
     * Shared by reference with the adapter and the span lookup, so positions here must match
     * adapter items.
     */
    private var appInfoList = mutableListOf<AppInfoBean>()
    /**
     * Highest uid seen; -1 means no list has been built yet, which makes addWeChatApp defer
     * through needAddWeChatApp.
     */
    private var maxUid = -1
    private var serverTime = 0
    // 是否已登录
    private var vipLoggedIn = false
    /**
     * Start time of the last request, used by loadData's 5 s throttle.
     */
    private var lastRefreshTime :Long = 0

    /**
     * Bound to the main looper, so timeout checks run on the same thread as the receiver and UI
     * code.
     */
    private val handler = CheckConnectHandler(this, Looper.getMainLooper())

    /**
     * Actions are prefixed with the package name, matching the filter built in onCreate.
     */
    private val connectReceiver = object:BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.d(logTag, "onReceive: $action")
            // Setting the shared flag makes any already-running check a no-op, and removing the
            // message drops the queued 10 s check.
            if (TextUtils.equals(action, "${context.packageName}.action.check.Connect")) {
                CloudConnectManager.sCloudConnectSuccess = true
                handler.removeMessages(MSG_CHECK_CONNECT)
            }else if (TextUtils.equals(action, "${context.packageName}.action.cloud.launch.failed")) {
                // Remove then send, so exactly one check is pending and it runs now instead of
                // after the delay.
                handler.removeMessages(MSG_CHECK_CONNECT)
                handler.sendEmptyMessage(MSG_CHECK_CONNECT)
            }else if (TextUtils.equals(action, "${context.packageName}.action.cloud.refresh.data")) {
                loadData(forceRefresh = true)
            }
        }

    }
    /**
     * Read once per instance with default true; onAttach stores false, but this field stays true
     * until handleVipStatus builds a list.
     */
    private var firstEnter = SpM.get(GlobalConfig.getContext(), "cloud_phone",
            "first_enter_cloud_tab", true)
    private var screenChangeListener = ScreenChangeListener { isOpen -> onScreenChanged(isOpen) }
    private var needAddWeChatApp = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        Log.d(logTag, "onAttach: firstEnter = $firstEnter")
        // Only the stored value changes here, so this instance still behaves as a first entry.
        if (firstEnter) {
            SpM.put(context, "cloud_phone",
                    "first_enter_cloud_tab", false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(logTag, "onCreate: $activity, orientation = ${resources.configuration.orientation}")
        val intentFilter = IntentFilter()
        intentFilter.addAction("${context?.packageName}.action.check.Connect")
        intentFilter.addAction("${context?.packageName}.action.cloud.launch.failed")
        intentFilter.addAction("${context?.packageName}.action.cloud.refresh.data")
        context?.registerReceiver(connectReceiver, intentFilter)

        // Preloading runs off the main thread so view creation is not delayed.
        if (RequestEngineInfo.enableSdkPreload) {
            ThreadUtil.runOnBackground {
                preloadLauncher()
            }
        }

    }

    private fun preloadLauncher() {
        //预加载SDK
        LaunchManager.preLoadSdk(context?.applicationContext)
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "onResume: $resumed")
        inForeground = true
        vipLoggedIn = EventManager.getInstance().checkHasLogin(context)
        // After onPause, resumed is false and the list reloads, subject to the throttle.
        if (!resumed) {
            loadData()
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d(logTag, "onPause: ")
        inForeground = false
        resumed = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        resumed = true
        rootView = inflater.inflate(R.layout.fragment_cloud,container,false)
        Log.d(logTag, "onCreateView: $rootView, needLaunchFirstCloudWx = $needLaunchFirstCloudWx")
        rootView?.setBackgroundColor(resources.getColor(R.color.color_f2f2f2))
        initRecyclerView(rootView)

        // Cached server config is shown at once with fromServer false, before the network result
        // arrives.
        activity?.let {
            val info = CloudDataManager.getServerConfig(it)
            if (info != null) {
                handleVipStatus(info, false)
            }
        }
        if (needLaunchFirstCloudWx) {
            Log.d(logTag, "initData: MSG_CHECK_CONNECT after 10s")
            handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 10000)
        }
        // forceRefresh true bypasses the network and throttle checks; unBlock is passed as
        // autoLaunch and then cleared, so later loads do not auto-launch.
        loadData(true, unBlock)
        unBlock = false
        return rootView
    }

    fun setScrollView(scrollView: ScrollView) {
        this.scrollView = scrollView
    }

    private fun onScreenChanged(isOpen: Boolean) {
        Log.d(logTag, "screenChanged: isOpen = $isOpen")
        // Repeated states are ignored; otherwise a fresh adapter is built over the same list.
        if (screenOpen == isOpen) return
        val newAdapter =
                AppListAdapter(activity as Activity?, appInfoList)
        adapter = newAdapter
        recyclerView?.adapter = newAdapter
        screenOpen = isOpen
    }

    private fun initRecyclerView(view: View?) {
        recyclerView= view?.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.isNestedScrollingEnabled = false
        recyclerView?.isMotionEventSplittingEnabled = false
        val gridLayoutManager = GridLayoutManager(context,4)
        // Types 1 and 4 fill a whole row of 4; every other entry takes one cell.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Indexes appInfoList directly, so it throws if the adapter reports more items
                // than the list holds.
                val appInfoBean = appInfoList[position]
                return if (appInfoBean.type == 1 || appInfoBean.type == 4) {
                    4
                } else {
                    1
                }
            }
        }
        recyclerView?.layoutManager = gridLayoutManager
        adapter =
                AppListAdapter(activity as Activity?, appInfoList)
        recyclerView?.adapter = adapter
    }

    private fun loadData(forceRefresh: Boolean = false, autoLaunch: Boolean = false) {
        Log.d(logTag, "initData: $forceRefresh")
        // Only non-forced loads are gated. Example: a resume 3000 ms after the last request gives
        // abs(3000) < 5000, so nothing is fetched.
        if (!forceRefresh) {
            if (!PhoneInfoUser.isDualAidActive(context)) {
                ToastUtil.showToast(context, "网络异常，请检查网络")
                return
            }
            Log.d(logTag, "initData: lastRootViewWidth = $lastRootViewWidth, mRootView = ${rootView?.width}")
            // abs also blocks when the stored time is up to 5 s ahead of the current clock.
            if (abs(System.currentTimeMillis() - lastRefreshTime) < 5000) {
                //5s内不重新刷新
                LogUtil.info(logTag, "initData: refresh in 5s")
                return
            }
        }

        // The throttle counts from the start of the request, not from its result.
        lastRefreshTime = System.currentTimeMillis()
        // Emptied before the request so buildAppList refills it only from the new result.
        uidAppMap.clear()
        // autoLaunch becomes the callback's forceRefresh, which on success asks for the last free
        // entry to be launched.
        CloudDataManager.pullCloudAppConfig(context, autoLaunch, VipStatusCallback(autoLaunch, this))
    }

    private fun handleVipStatus(vipStatusInfo: VipStatusInfo?, fromServer: Boolean) {
        Log.d(logTag, "loadDataWillShow: vipStatusInfo=$vipStatusInfo, fromServer=$fromServer")
        // With no usable data the list is left as it was; a user who is not logged in gets a toast
        // and is sent to login.
        if (vipStatusInfo == null
                || vipStatusInfo.list == null || vipStatusInfo.list.size == 0 || vipStatusInfo.serverTime == 0) {
            if (!EventManager.getInstance().checkHasLogin(context)) {
                ToastUtil.showToast(context, "使用云微信请先登录")
                EventManager.getInstance().jumpToLogin(activity as Activity?)
            }
            return
        }
        if (vipStatusInfo.list != null && vipStatusInfo.list.size > 0 && vipStatusInfo.serverTime > 0) {
            serverTime = vipStatusInfo.serverTime

            Log.d(logTag, "loadDataWillShow: needAddWeChatApp = $needAddWeChatApp, firstEnter=$firstEnter")
            // A deferred add: maxUid is recomputed from the local uid list and addWeChatApp
            // rebuilds the list, so the launch branch is skipped this time.
            if (needAddWeChatApp && !firstEnter) {
                // Throws if the fragment was never attached and addWeChatApp never supplied a
                // context.
                val localAppUidList = CloudDataManager.getAllUidList(context!!).uidAppLists
                for (uidApp in localAppUidList) {
                    if (uidApp.uid > maxUid) {
                        maxUid = uidApp.uid
                    }
                }
                addWeChatApp(context)
                needAddWeChatApp = false
            }else {
                needAddWeChatApp = false
                buildAppList()
                // Cleared after the first successful build, so later addWeChatApp calls add uids
                // directly.
                if (firstEnter) {
                    firstEnter = false
                }
                Log.d(logTag, "loadDataWillShow: needLaunchFirstCloudWx = $needLaunchFirstCloudWx, needLaunchLastFreeCloudWx = $needLaunchLastFreeCloudWx")
                // Idle handlers run once the main queue is empty, after the adapter update; the
                // first-launch request takes precedence.
                if (needLaunchFirstCloudWx) {
                    Looper.myQueue().addIdleHandler { launchFirstWxIdle() }
                } else if (needLaunchLastFreeCloudWx) {
                    Looper.myQueue().addIdleHandler { launchLastFreeWxIdle() }
                }
            }
        }
    }

    fun setNeedLaunchFirstCloudWx(needLaunchFirstCloudWx: Boolean) {
        this.needLaunchFirstCloudWx = needLaunchFirstCloudWx
    }

    fun getNeedLaunchFirstCloudWx():Boolean {
        return needLaunchFirstCloudWx
    }

    fun setNeedLaunchLastFreeCloudWx(needLaunchLastFreeCloudWx: Boolean) {
        this.needLaunchLastFreeCloudWx = needLaunchLastFreeCloudWx
    }

    /**
     * Clears both flags so only one launch happens; returning false removes the idle handler after
     * one run.
     */
    private fun launchFirstWxIdle(): Boolean {
        if (needLaunchFirstCloudWx) {
            needLaunchFirstCloudWx = false
            needLaunchLastFreeCloudWx = false
            wechatApp?.isPreStartRequest = wechatAppEnabled
            adapter?.launchApp(activity as Activity?, wechatApp)
        }
        return false
    }

    /**
     * Launches the entry with the highest uid key. Example: keys {0, 3, 7} launch uid 7; an empty
     * map launches nothing.
     */
    private fun launchLastFreeWxIdle(): Boolean {
        if (needLaunchLastFreeCloudWx) {
            needLaunchLastFreeCloudWx = false
            needLaunchFirstCloudWx = false
            var maxUid = 0
            if (uidAppMap.size >= 1) {
                for (uid in uidAppMap.keys) {
                    if (uid > maxUid) {
                        maxUid = uid
                    }
                }
                val lastFreeWx = uidAppMap[maxUid]
                adapter?.launchApp(activity as Activity?, lastFreeWx)
            }
        }

        return false
    }

    /**
     * 生成/更新数据
     */
    private fun buildAppList() {
        Log.d(logTag, "handleAppConfigAndShow: ")
        // Rebuilt from scratch each time, while maxUid only ever grows.
        appInfoList.clear()
        val uidAppMapList = CloudDataManager.getAllUidList(context!!).uidAppLists
        // Groups are appended in stored order, and only the last group is padded.
        for ((index, uidApp) in uidAppMapList.withIndex()) {
            if (uidApp.uid > this.maxUid) {
                this.maxUid = uidApp.uid
            }
            LogUtil.debug(logTag, "handleAppConfigAndShow: maxUid = ${this.maxUid}")
            LogUtil.debug(logTag, "handleAppConfigAndShow: maxUid = ${this.maxUid}")
            appInfoList.addAll(uidApp.appList)
            //补满一行（4个）
            if (index == uidAppMapList.size - 1) {
                padAppList(appInfoList, uidApp.uid)
            }
            LogUtil.debug(logTag, "handleAppConfigAndShow: uid = ${uidApp.uid} , serverApp = ${uidApp.isServer}, size = ${uidApp.appList.size}")
            // Only server groups feed uidAppMap: uid 0 also becomes wechatApp, and other uids are
            // kept only when spaceAttr is 1.
            if (uidApp.isServer) {
                val wxApp = uidApp.appList.firstOrNull { TextUtils.equals(it.packageName, "com.tencent.mm") }
                if (wxApp != null) {
                    if (uidApp.uid == 0) {
                        wechatApp = wxApp
                        this.uidAppMap[uidApp.uid] = wxApp
                    } else if (uidApp.spaceAttr == 1) {
                        this.uidAppMap[uidApp.uid] = wxApp
                    }
                }
            }
        }
        // A full-row type 4 entry is not kept as the last item.
        if (appInfoList.size > 0) {
            if (appInfoList[appInfoList.size - 1].type == 4) {
                appInfoList.removeAt(appInfoList.size - 1)
            }
        }

        Log.d(logTag, "handleAppConfigAndShow: appInfoList size = ${appInfoList.size}")
        // A type 5 entry is always appended as the final grid item.
        val addAppInfoBean = AppInfoBean(5)
        appInfoList.add(addAppInfoBean)
        Log.d(logTag, "handleAppConfigAndShow: appInfoList size = ${appInfoList.size}")
        adapter?.updateAppInfoList(appInfoList)
    }

    //补满一行
    private fun padAppList(appList: MutableList<AppInfoBean>, uid: Int) {
        // Placeholders are type 3 entries tagged with the last group's uid.
        if (appList.size % 4 != 0) {
            val space = 4 - appList.size % 4
            for (i in 0 until space) {
                appList.add(AppInfoBean(3, uid = uid))
            }
        }
    }

    /**
     * Always returns false, so the back press is never consumed here.
     */
    fun onBackPressed(): Boolean {
        Log.d(logTag, "onBackPressed: needLaunchFirstCloudWx = $needLaunchFirstCloudWx")
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "onDestroy: ")
        // Pairs with onCreate's registration; clearing the handler stops a pending check from
        // firing after destroy.
        context?.unregisterReceiver(connectReceiver)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Holds the fragment directly and calls into it after the request finishes.
     */
    class VipStatusCallback(private val forceRefresh: Boolean, private val fragment: CloudFragment) :
            CloudDataManager.ConfigListener {
        override fun onSuccess(vipStatusInfo: VipStatusInfo?) {
            if (forceRefresh) {
                fragment.setNeedLaunchLastFreeCloudWx(true)
            }
            // handleVipStatus touches views and the idle queue, so it must run on the main thread.
            ThreadUtil.runOnMainThread {
                fragment.handleVipStatus(vipStatusInfo, true)
            }
        }

        override fun onFailed(s: String?) {
            Log.d(fragment.logTag, "onFailed: $s")
            // Only a pending first launch reacts to failure, by running the connect check at once.
            if (fragment.getNeedLaunchFirstCloudWx()) {
                fragment.handler.removeMessages(MSG_CHECK_CONNECT)
                fragment.handler.sendEmptyMessage(MSG_CHECK_CONNECT)
            }
        }

    }

    // 连接超时未成功时通知关闭视频页并回退到本地应用
    class CheckConnectHandler(private val fragment: CloudFragment, looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_CHECK_CONNECT) {
                Log.d(fragment.logTag, "handleMessage: MSG_CHECK_CONNECT ${CloudConnectManager.sCloudConnectSuccess}")
                // Broadcasts the two fallback actions only when no success broadcast has arrived.
                if (!CloudConnectManager.sCloudConnectSuccess) {
                    val finishIntent = Intent("${fragment.context?.packageName}action.finish.video_activity")
                    fragment.context?.sendBroadcast(finishIntent)
                    val addLocalAppIntent = Intent("${fragment.context?.packageName}.action.add.local.app")
                    fragment.context?.sendBroadcast(addLocalAppIntent)
                }
            }
        }
    }

    /**
     * Either adds the next local uid now, reloads for a launch, or records a pending add for
     * handleVipStatus to finish.
     */
    fun addWeChatApp(c: Context?, autoLaunch:Boolean = false, unBlock:Boolean = false) {
        Log.d(logTag, "addWeChatApp: $needAddWeChatApp, unBlock=$unBlock, autoLaunch=$autoLaunch" +
                ", firstEnter=$firstEnter, maxUid=$maxUid, mContext=$context, context=$c")
        if (context == null) {
            context = c
        }
        // Example: maxUid 99 passes this check and becomes 100, and any later call is refused.
        if (this.maxUid >= 100) {
            ToastUtil.showToast(context, "云微信最多支持100个")
            return
        }
        this.unBlock = unBlock

        if (!firstEnter) {
            if (!this.unBlock && !autoLaunch) {
                if (maxUid >= 0) {
                    // Example: maxUid 3 becomes 4, the preference key gets the suffix 4, uid 4 is
                    // stored locally and the grid is rebuilt.
                    maxUid++
                    SpM.put(context, "cloud_phone",
                            "app_install_new__$maxUid", true)
                    CloudDataManager.addLocalUid(context!!, maxUid)
                    buildAppList()
                } else {
                    // No list built yet, so the add waits for handleVipStatus.
                    needAddWeChatApp = true
                }
            } else {
                needLaunchFirstCloudWx = autoLaunch
                if (maxUid >= 0) {
                    // If maxUid is still -1 no load starts here, and onCreateView later reads
                    // unBlock instead.
                    loadData(true, this.unBlock)
                }
            }
        } else {
            // On first entry the add is deferred while uid 0 has launched or no list exists.
            needAddWeChatApp = CloudUserInfoManager.getInstance().hasLaunchedWx(0) || this.maxUid == -1
            needLaunchFirstCloudWx = autoLaunch
        }
    }

    override fun getPageName(): String {
        return "云多开"
    }

    companion object {
        private var sShowGuide = true
        private const val MSG_CHECK_CONNECT = 100
    }

    private val logTag = "CloudFragment"

    /**
     * Returns the live list the adapter also uses, not a copy.
     */
    fun getAppInfoList() = appInfoList

}
