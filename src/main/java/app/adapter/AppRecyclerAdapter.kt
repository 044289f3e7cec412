/*
 * Backs a four-column grid of app entries and cloud entries by flattening two ordered lists into
 * one row list and padding it with blank cells. A tap on an app cell passes a chain of checks:
 * fast tap, install status, block, unblock account, APK file and payment. It may then ask for an
 * install type before going through launchAppInView to openApp or launchOrInstall. A long press
 * opens a popup menu whose delete result removes the entry, saves the order and rebuilds the grid.
 * The appInfos list is shared state: rebuildItems, moveItem and the delete path all read or change
 * it, and saveOrder persists its order.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.android.app.alone.AloneManager
import com.android.app.cloud.AccountUnblockDialog
import com.android.app.manager.AITD
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.AppInfo2
import com.mibelor.dualaid.LaunchAnimationState
import com.mibelor.dualaid.PlatSdk
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.AppInfo
import com.mibelor.dualaid.account.CustomPopupWindow
import com.mibelor.dualaid.account.IconLoader
import com.mibelor.dualaid.account.LockManager
import com.mibelor.dualaid.account.ToastHelper
import com.mibelor.dualaid.account.UsageTracker
import com.mibelor.dualaid.account.VipChecker
import com.mibelor.dualaid.ad.AppActionHelper
import com.mibelor.dualaid.app.platforms.AppStartupManager
import com.mibelor.dualaid.common.prefs.CloudPhonePrefs
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.interstitial.AdEventAdapter
import com.mibelor.dualaid.interstitial.LaunchWindowManager
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.shortcut.AppLaunchGuard
import com.mibelor.dualaid.shortcut.AppLaunchHelper
import com.mibelor.dualaid.shortcut.SpHelper
import com.mibelor.dualaid.shortcut.SpecialAppDialogUtil
import com.mibelor.dualaid.statistic.StatisticUtil
import com.mibelor.dualaid.ui.MainActivity
import com.mibelor.dualaid.util.LogUtil
import com.android.app.dialog.UnblockDialog
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.pay.ali.PayOrderDirectDialog
import com.galtenor.kxqp.util.AppCheck
import com.galtenor.kxqp.util.AppTaskExecutor
import com.galtenor.kxqp.ui.InitialData
import com.galtenor.kxqp.util.ListMoveUtil
import app.producer.ProducerHelper
import base.BaseAdapter
import base.BaseViewHolder
import griditem.AdapterItem
import entry.AppListItem
import entry.CloudListItem
import constants.PackageConstants
import pkg.PackageUtil
import java.io.File
import kotlin.math.abs

/**
 * Holds the app list, the cloud list and the tap state for one grid; several paths cast the
 * constructor context to MainActivity or FragmentActivity, so it must be such an activity or those
 * casts throw.
 */
class AppRecyclerAdapter(
    val context: Context
) : BaseAdapter() {

    /**
     * One startup helper per adapter, built from the constructor context and used for the splash,
     * the super-VIP check and the retried start in the tap path.
     */
    private var platformHelper = AppStartupManager(context)

    /**
     * The ordered app list; saveOrder persists exactly this order, and moveItem reorders it before
     * touching the rows.
     */
    private var appInfos: ArrayList<AppInfo> = ArrayList()

    /**
     * Cloud entries, placed after all apps and before the blank padding.
     */
    private var cloudItems: ArrayList<AppInfo2> = ArrayList()

    private var items: List<AdapterItem> = listOf(AdapterItem(2))

    /**
     * Times of the last two app-cell taps, oldest first.
     */
    private val clickTimes = longArrayOf(0, 0)

    /**
     * 待安装的 app
     */
    private var pendingList: List<AppInfo>? = null

    /**
     * A set keepLaunchWindow flag spares the window for one call only: the flag is cleared instead
     * of dismissing. For example, with the flag true the first call keeps the window and sets it
     * false, and the second call dismisses.
     */
    fun dismissLaunchDialog() {
        if (!LaunchAnimationState.keepLaunchWindow) {
            LogUtil.debug("GridViewCell", "onStop: LaunchWindowAnimation disMissDialog: ")
            LaunchWindowManager.getInstance().dismissDialog()
        } else {
            LaunchAnimationState.keepLaunchWindow = false
        }
    }

    /**
     * 用 appInfos 和 cloudItems 重建列表，并补齐空白项使每行 4 个。
     */
    @SuppressLint("NotifyDataSetChanged")
    fun rebuildItems() {
        // Rebuilt from scratch with apps first, so an app's row index equals its index in
        // appInfos, which moveItem and isPositionEnabled rely on.
        dataList.clear()
        dataList.addAll(appInfos.map { AppListItem(it) })
        dataList.addAll(cloudItems.map { CloudListItem(it) })
        // Pads to a whole row of four. Zero items give 4 blanks, so an empty grid still shows one
        // blank row. Three items give 1, six give (4-2)%4 = 2, and eight give (4-0)%4 = 0.
        val padding = if (dataList.size <= 4) {
            4 - dataList.size
        } else {
            (4 - dataList.size % 4) % 4
        }
        for (i in 1..padding) {
            dataList.add(AdapterItem(3))
        }
        // A full refresh, because the row count and row types can change anywhere in the list.
        notifyDataSetChanged()
    }

    /**
     * Types 0 (app), 1 (cloud) and 3 (blank) share one layout and differ only in holder class; any
     * other type is left to BaseAdapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = when (viewType) {
            0 -> AppViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_app_new, parent, false)
            )
            1 -> CloudViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_app_new, parent, false)
            )
            3 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_app_new, parent, false)
                EmptyViewHolder(v)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
        // Listeners are set once per holder and look up the row at tap time through the holder's
        // adapter position; a holder that reports itself not clickable or not long-clickable has
        // that listener cleared.
        if (holder.isClickable()) {
            holder.itemView.setOnClickListener { v -> onItemClick(holder, v) }
        } else {
            holder.itemView.setOnClickListener(null)
        }
        if (holder.isLongClickable()) {
            holder.itemView.setOnLongClickListener { v -> onItemLongClick(holder, v) }
        } else {
            holder.itemView.setOnLongClickListener(null)
        }
        return holder
    }

    /**
     * Null is treated as an empty list, and the entries are copied into the adapter's own list, so
     * later changes to the caller's list do not show up.
     */
    fun setAppInfos(list: List<AppInfo>?) {
        appInfos.clear()
        appInfos.addAll(list ?: ArrayList())
        rebuildItems()
    }

    /**
     * Returns the live list, not a copy; the long-press delete path removes entries through this
     * reference before rebuilding.
     */
    fun getAppInfoList(): ArrayList<AppInfo> = appInfos

    fun getAppCount(): Int = appInfos.size

    fun getCloudItemList(): ArrayList<AppInfo2> = cloudItems

    /**
     * Same null handling as setAppInfos; each setter rebuilds the whole row list.
     */
    fun setCloudItems(list: List<AppInfo2>?) {
        cloudItems.clear()
        cloudItems.addAll(list ?: ArrayList())
        rebuildItems()
    }

    /**
     * Only read in onItemClick: while this is null or empty, an app tap must also pass the
     * IconLoader.shouldBlock check.
     */
    fun setPendingList(list: List<AppInfo>?) {
        pendingList = list
    }

    /**
     * 返回 appInfos 中包名和 uid 都匹配的位置，找不到时返回 0。
     */
    fun getAppPosition(pkg: String, uid: Int): Int {
        // A match needs both package name and uid, so entries of one package with different uids
        // are told apart. A miss returns 0, the same as a match at the first entry.
        if (appInfos.isNotEmpty()) {
            for (i in 0 until appInfos.size) {
                val app = appInfos[i]
                if (TextUtils.equals(app.appPackageName, pkg) && uid == app.uid) {
                    return i
                }
            }
        }
        return 0
    }

    /**
     * Only app rows can be enabled. Negative positions and positions past appInfos (cloud and
     * blank rows) give false, and so do hidden apps.
     */
    fun isPositionEnabled(position: Int): Boolean =
        if (position in 0 until appInfos.size) !AppCheck.isHidden(context, appInfos[position])
        else false

    /**
     * ListMoveUtil reorders appInfos first and is given isAppHidden; a false result leaves both
     * lists untouched.
     */
    fun moveItem(start: Int, end: Int): Boolean {
        if (!ListMoveUtil.moveElement(appInfos, start, end, ::isAppHidden)) return false
        val from = minOf(start, end)
        val to = maxOf(start, end)
        // Only rows between the two ends can have shifted. Each is found in dataList by identity
        // and moved to its new appInfos index, with one notifyItemMoved per row that changed. For
        // example, moving 1 to 3 walks positions 1, 2 and 3.
        for (pos in from..to) {
            val app = appInfos[pos]
            val itemIdx = dataList.indexOfFirst { it is AppListItem && it.appInfo === app }
            if (itemIdx != pos) {
                dataList.add(pos, dataList.removeAt(itemIdx))
                notifyItemMoved(itemIdx, pos)
            }
        }
        // The order is persisted only after a successful move.
        saveOrder()
        return true
    }

    fun openApp(view: View, appInfo: AppInfo) {
        // The click is recorded before the launch check, so it counts even when the launch is
        // refused.
        AppLaunchHelper.onAppClick(context.applicationContext, CustomPopupWindow.toGridInfo(context, appInfo), false)
        // Check if app can be launched
        if (!AppLaunchGuard.getInstance().checkLaunch(context, CustomPopupWindow.toGridInfo(context, appInfo),
                AppLaunchCallback(this, appInfo))) {
            return
        }

        // Proceed with launch
        LaunchWindowManager.getInstance().setAnchorView(view)
        // The anchor view is handed to LaunchWindowManager, and setNeedShowYxs(false) is applied
        // to the same helper, before startSplashWithYxs is called.
        platformHelper.setNeedShowYxs(false)
        platformHelper.startSplashWithYxs(context, appInfo)
    }

    /**
     * The context is cast to MainActivity for the fragment calls and to FragmentActivity for
     * showing the dialog.
     */
    fun showAccountUnblockDialog(context: Context) {
        val dialog = AccountUnblockDialog()
        dialog.setLoginListener(object : AccountUnblockDialog.OnLoginClickedListener {
            override fun onLoginClicked() {
                // A stored time of 0 means no earlier unblock. The choice dialog appears only when
                // the last unblock is within 1.74E6 ms of now, taken in absolute value, so a
                // stored time in the future also counts.
                val lastUnblockTime = SpM.getLong(context, "cloud_phone", "unblock_account_time", 0L)
                if (lastUnblockTime > 0 && abs((System.currentTimeMillis() - lastUnblockTime).toDouble()) < 1.74E6) {
                    // Tag 1 continues the earlier unblock and tag 2 starts over; onConfirm
                    // branches on these tags.
                    val items: ArrayList<AITD.ChoiceItem> = ArrayList()
                    items.add(AITD.ChoiceItem(context.resources.getString(R.string.continue_unblock), null, 1, true))
                    items.add(AITD.ChoiceItem(context.resources.getString(R.string.new_acount_unblock), null, 2, false))
                    UnblockDialog(context, items)
                        .setListener(object : UnblockDialog.OnUnblockListener {
                            // Back and close only log; onConfirm is the only one of the three that
                            // dismisses the outer AccountUnblockDialog.
                            override fun onBackPressed() {
                                LogUtil.debug(
                                    "AppNewRecyclerAdapter", "onKeyBack: "
                                )
                            }

                            override fun onConfirm(itemBean: AITD.ChoiceItem) {
                                LogUtil.debug(
                                    "AppNewRecyclerAdapter",
                                    "onItemClicked: " + itemBean.tag + ", " + itemBean.text
                                )
                                // Any tag other than 1 opens the VIP page, the same page the
                                // branch without a recent unblock opens.
                                if(itemBean.tag == 1) {
                                    (context as MainActivity).getMainFragment().continueUnblock()
                                }else{
                                    (context as MainActivity).getMainFragment().showVipPage(true)
                                }
                                dialog.dismiss()
                            }

                            override fun onClose() {
                                LogUtil.debug(
                                    "AppNewRecyclerAdapter", "onCloseClicked: "
                                )
                            }
                        }).show()
                } else {
                    (context as MainActivity).getMainFragment().showVipPage(true)
                    dialog.dismiss()
                }
            }
        })
        // The outer dialog is shown last, after its login listener is set.
        dialog.show((context as FragmentActivity).supportFragmentManager, "accountUnblockDialog")
    }

    /**
     * The row is looked up from the holder's position at tap time; a null item ends the tap.
     */
    private fun onItemClick(holder: BaseViewHolder, view: View) {
        val listItem = getItem(holder.getAdapterPosition()) ?: return
        val context = holder.itemView.context
        LogUtil.debug("AppNewRecyclerAdapter", "onCreateViewHolder: " + listItem.type)

        when (listItem.type) {
            // App rows pass a fixed order of checks, each able to end the tap: fast tap, install
            // status, block check, unblock account, missing APK, payment, then install-type
            // choice.
            0 -> {
                val appInfo = (listItem as AppListItem).appInfo
                // Shifts the older time out and stores now as the newest. Taps at 10,000 and
                // 10,500 ms give 500 < 800, so the second is dropped. The first tap ever compares
                // against 0 and passes. A dropped tap still records its time, so a steady run of
                // quick taps keeps being dropped.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.size - 1)
                clickTimes[clickTimes.size - 1] = System.currentTimeMillis()

                if (clickTimes[1] - clickTimes[0] < 800L) {
                    LogUtil.debug("AppNewRecyclerAdapter", "onClick: use app fast click in 800ms")
                    BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
                        .putKey("da_uid", appInfo.uid)
                        .putKey("da_launch_status", "error_无效点击")
                        .putKey("da_launch_position", "主界面ICON").apply("da_launch_app")
                    return
                } else if (appInfo.installStatus == 1) {
                    // Install statuses 1 and 2 each refuse the tap with their own toast and launch
                    // report; only other statuses go on.
                    ToastHelper.showToastById(context, R.string.waiting_app)
                    BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
                        .putKey("da_uid", appInfo.uid)
                        .putKey("da_launch_status", "error_waitting_install")
                        .putKey("da_launch_position", "主界面ICON").apply("da_launch_app")
                    return
                } else if (appInfo.installStatus == 2) {
                    ToastHelper.showToastById(context, R.string.toast_adv_animation)
                    BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
                        .putKey("da_uid", appInfo.uid)
                        .putKey("da_launch_status", "error_installing_status")
                        .putKey("da_launch_position", "主界面ICON").apply("da_launch_app")
                    return
                } else if (pendingList == null || pendingList!!.isEmpty()) {
                    // The block check runs only when nothing is pending install; with a non-empty
                    // pendingList it is skipped.
                    if (IconLoader.shouldBlock(context, false)) {
                        return
                    }
                }

                // Recorded only after the early refusals above, so dropped, waiting and installing
                // taps are not recorded here.
                AppStartupManager.recordClick(context, appInfo)
                // getAdapterPosition() is read again here, after the click is recorded, rather
                // than reusing an earlier value.
                notifyItemChanged(holder.getAdapterPosition())
                // The unblock-account entry opens its dialog instead of any launch, after the
                // click has been recorded.
                if (TextUtils.equals(PackageConstants.UNBLOCK_ACCOUNT_PACKAGE, appInfo.appPackageName)) {
                    showAccountUnblockDialog(context)
                    return
                }
                val appType = AloneManager.getTypeName(appInfo.appInstallType)
                // exists only feeds the report's install status; it does not steer the launch.
                val exists = PackageUtil.getPackageInfo(
                    context, appInfo.appPackageName, true
                ) != null
                BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
                    .putKey("da_uid", appInfo.uid).putKey("da_launch_status", "点击启动")
                    .putKey("da_app_type", appType).putKey("da_install_status", if (exists) 1 else 0)
                    .putKey("da_launch_position", "主界面ICON").apply("da_launch_app")

                // A missing APK file for a package that checkPackageValid accepts ends the tap.
                // Only a super VIP gets a retried start; anyone else gets nothing further.
                if (!File(
                        PlatSdk.getApkPath(
                            this.context,
                            appInfo.appPackageName, appInfo.uid
                        )
                    ).exists() && AppStartupManager.checkPackageValid(appInfo.appPackageName)
                ) {
                    if (platformHelper.isSuperVip(this.context)) {
                        AppStartupManager.startWithRetry(
                            this.context, appInfo,
                            platformHelper
                        )
                    }
                    return
                }

                // Entries with a uid above 0 need VIP or paid status. Without either, they take
                // the pay path below, which is handed the launch as a Runnable.
                if (appInfo.uid > 0 && !VipChecker.isVip(this.context) && !PU.isPaid(this.context)) {
                    val enableVipCheck = SpHelper.getInstance().isVipLoggedIn(this.context)
                    LogUtil.debug("AppNewRecyclerAdapter", "onSingleClick: vip=" + VipChecker.getVipState(this.context, true))
                    // When the user is signed in and VIP access is reported, the result comes back
                    // in a callback. Each outcome is posted to the main thread because it opens a
                    // dialog or launches. Success shows the pay dialog first, and failure launches
                    // directly.
                    if (enableVipCheck && VipChecker.hasVipAccess(this.context, false)) {
                        UsageTracker.getInstance()
                            .requestVipCheck(
                                this.context,
                                1,
                                object : UsageTracker.VipCallback() {
                                    override fun onSuccess() {
                                        AppTaskExecutor.postMain(Runnable {
                                            showPayDialog(Runnable {
                                                launchAppInView(
                                                    appInfo,
                                                    view
                                                )
                                            })
                                        })
                                    }

                                    override fun onFailure() {
                                        AppTaskExecutor.postMain(Runnable {
                                            launchAppInView(
                                                appInfo,
                                                view
                                            )
                                        })
                                    }
                                })
                    } else {
                        showPayDialog(Runnable {
                            launchAppInView(
                                appInfo,
                                view
                            )
                        })
                    }
                } else {
                    // Only install type -1 can ask for a type; every other type launches directly
                    // at the end.
                    if (appInfo.appInstallType == -1) {
                        var needChoose: Boolean
                        // For the WeChat package, the chooser appears at most once per uid, and
                        // only for uid 0 when cloud support is reported. The per-uid flag is set
                        // on the first visit even if needChoose is already false. So uid 3 never
                        // sees the chooser, and uid 0 sees it once.
                        if (TextUtils.equals(appInfo.appPackageName, PackageConstants.WECHAT_PACKAGE)) {
                            needChoose =
                                appInfo.uid == 0 && CloudPhonePrefs.isSupportCloud(this.context)
                            val sp = SpM
                                .getBoolean(
                                    this.context,
                                    "app_info",
                                    "wechat_dialog_for_cloud_" + appInfo.uid,
                                    false
                                )
                            LogUtil.debug("AppNewRecyclerAdapter", "createListForInstall: hasShowDialog = $sp")
                            if (!sp) {
                                SpM
                                    .putBoolean(
                                        this.context, "app_info",
                                        "wechat_dialog_for_cloud_" + appInfo.uid,
                                        true
                                    )
                            } else {
                                needChoose = false
                            }
                        } else {
                            // Any other package with type -1 shows the chooser on every tap until
                            // a type other than -1 is saved.
                            needChoose = true
                        }
                        LogUtil.debug("AppNewRecyclerAdapter", "createListForInstall: needChoose = $needChoose")
                        if (needChoose) {
                            // The chosen type comes back through onResult; the tap returns right
                            // after this call, so a launch can only come from that callback.
                            AITD.a(
                                this.context, appInfo.uid,
                                appInfo.appPackageName, object : AITD.ResultCallback {
                                    override fun onResult(installType: Int) {
                                        // Type 2 opens the cloud phone instead of launching. A
                                        // result of -1 launches without saving, which leaves the
                                        // type at -1 and sends it through the install path in
                                        // launchAppInView.
                                        if (installType == 2) {
                                            (this@AppRecyclerAdapter.context as MainActivity).showTab(true)
                                        } else {
                                            if (installType != -1) {
                                                // 更新安装类型
                                                AppTaskExecutor.execute(Runnable {
                                                    val ctx = this@AppRecyclerAdapter.context
                                                    AloneManager.launchAloneInstall(ctx, CustomPopupWindow.toGridInfo(ctx, appInfo), installType)
                                                    ctx.sendBroadcast(Intent(ctx.packageName + ".action.refresh.app"))
                                                })
                                                // The local field is set at once while the saving
                                                // task runs in the background, so launchAppInView
                                                // below already routes on the chosen type.
                                                appInfo.appInstallType = installType
                                            }
                                            launchAppInView(
                                                appInfo,
                                                view
                                            )
                                        }
                                    }
                                })
                            return
                        }
                    }
                    launchAppInView(appInfo, view)
                }
            }

            // Cloud rows skip the fast-tap filter and only pass the block check before the report.
            1 -> {
                if (IconLoader.shouldBlock(context, false)) return
                val pkg = (listItem as CloudListItem).cloudInfo.packageName
                StatisticUtil.reportClick(context, pkg, 0)
                var existing: PackageInfo? = null
                try {
                    // The lookup uses the host's package manager; a NameNotFoundException leaves
                    // existing null, which reads as not installed.
                    existing = context.packageManager.getPackageInfo(pkg, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                val installed = existing != null
                // WeChat counts as configurable even when not installed; any other package must be
                // installed, or a toast is shown instead.
                val canConfigured = installed || TextUtils.equals(pkg, PackageConstants.WECHAT_PACKAGE)
                if (canConfigured) {
                    (this.context as MainActivity).getMainFragment()?.let {
                        // installApps receives the single package with the arguments 2 and 0; a
                        // null main fragment skips the call.
                        it.installApps(arrayListOf(pkg), 2, 0)
                    }
                } else {
                    Toast.makeText(context, R.string.uninstall, Toast.LENGTH_SHORT).show()
                }
            }
            else -> {}
        }
    }

    /**
     * Always returns true, so the long press is consumed even when nothing happens. Nothing
     * happens in multi-app mode, on a block, for a negative position or null item, or for a
     * non-app row.
     */
    private fun onItemLongClick(holder: BaseViewHolder, view: View): Boolean {
        if (DualaidApkInfoUser.isMultiApp()
            || IconLoader.shouldBlock(this.context, false)
            || holder.getAdapterPosition() < 0
        ) {
            return true
        }
        val listItem = getItem(holder.getAdapterPosition()) ?: return true
        if (listItem.type == 0) {
            val popup = CustomPopupWindow()
            val appInfo = (listItem as AppListItem).appInfo
            // The unblock-account entry gets no menu while a WeChat entry is in the list; exitMM
            // records whether one was found.
            if (TextUtils.equals(PackageConstants.UNBLOCK_ACCOUNT_PACKAGE, appInfo.appPackageName)) {
                var exitMM = false
                if (this.appInfos != null && this.appInfos.size > 0) {
                    for (i in this.appInfos.indices) {
                        if (TextUtils
                                .equals(PackageConstants.WECHAT_PACKAGE, this.appInfos.get(i).appPackageName)
                        ) {
                            exitMM = true
                            break
                        }
                    }
                }
                LogUtil.debug("AppNewRecyclerAdapter", "onCreateViewHolder: exitMM=$exitMM")
                if (exitMM) {
                    return true
                }
            }

            popup.show(this.context, holder.itemView, holder.getAdapterPosition(), appInfo)
            // The menu reports a delete as onAdShow, a changed name as onAdClose and a new icon or
            // shortcut as onAdFailed (each with 2).
            popup.setResultListener(object : AdEventAdapter() {
                override fun onAdShow(state: Int) {
                    // The delete reports the clone gone from its space as onAdClose(2).
                    AppActionHelper().perform(
                        appInfo, this@AppRecyclerAdapter.context, object : AdEventAdapter() {
                            override fun onAdClose(state: Int) {
                                if (state == 2) {
                                    // Every entry with the same uid and package is removed from
                                    // the live list, not just the pressed one. The save and the
                                    // rebuild are then posted to the main thread.
                                    val iterator: MutableIterator<AppInfo> =
                                        this@AppRecyclerAdapter.getAppInfoList().iterator()
                                    while (iterator.hasNext()) {
                                        val item = iterator.next()
                                        if (item.uid == appInfo.uid
                                            && TextUtils
                                                .equals(item.appPackageName, appInfo.appPackageName)
                                        ) {
                                            iterator.remove()
                                        }
                                    }
                                    AppTaskExecutor.postMain {
                                        // Both calls read appInfos after the removal, so the
                                        // stored order and the rows both lose the entry.
                                        saveOrder()
                                        rebuildItems()
                                    }
                                }
                            }
                        })
                }

                override fun onAdClose(state: Int) {
                    LogUtil.debug("AppNewRecyclerAdapter", "customOver: ")
                    // A rename only needs a full redraw here; no list is changed.
                    notifyDataSetChanged()
                }

                override fun onAdFailed(state: Int) {
                    LogUtil.debug("AppNewRecyclerAdapter", "addTohomeOver: ")
                    // A new icon or shortcut is handled the same way as a rename: a redraw without
                    // changes to the lists.
                    notifyDataSetChanged()
                }
            })
        }
        return true
    }

    /**
     * The launch is handed to the dialog as a Runnable; PayOrderDirectDialog decides whether and
     * when it runs. The context must be a FragmentActivity.
     */
    private fun showPayDialog(launcher: Runnable) {
        val dialog = PayOrderDirectDialog.factory.createDialog(launcher)
        dialog.show(
            (this.context as FragmentActivity).supportFragmentManager,
            "PayOrderDirectDialog"
        )
    }

    /**
     * Routes on install type. Types -1 and 0 go through the special-app check to openApp, and type
     * 1 shows a splash ad and then calls launchOrInstall. Any other type does nothing.
     */
    private fun launchAppInView(appInfo: AppInfo, view: View) {
        val installType = appInfo.appInstallType
        Log.d("AppNewRecyclerAdapter", "getUseView: getAppInstallType=" + installType)
        if (installType == -1 || installType == 0) {
            // openApp runs from the check's callback, not directly.
            SpecialAppDialogUtil.checkStartIgnoringCancel(this.context, CustomPopupWindow.toGridInfo(this.context, appInfo)) {
                openApp(view, appInfo)
            }
        } else if (installType == 1) {
            // This lookup passes false, unlike the true used in onItemClick; it only feeds the
            // reported install status.
            val existing = PackageUtil.getPackageInfo(this.context, appInfo.appPackageName, false)
            BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
                .putKey("da_uid", appInfo.uid).putKey("da_launch_status", "开始启动应用")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "独立分身")
                .putKey("da_install_status", if (existing == null) 0 else 1).apply("da_launch_app")
            // launchOrInstall runs from the splash callback, after the ad step.
            platformHelper.showSplashAd(this.context, appInfo) {
                launchOrInstall(appInfo)
            }
        }
    }

    private fun launchOrInstall(appInfo : AppInfo) {
        // A locked entry goes to AppStartupManager.startAppWithCheck with false; an unlocked one
        // goes to ProducerHelper.launchProducer.
        if (LockManager.getInstance().isLocked(this.context, appInfo)) {
            AppStartupManager.startAppWithCheck(
                this.context,
                appInfo, false
            )
        } else {
            ProducerHelper.launchProducer(this.context, appInfo)
        }
    }

    /** Keeps the list's order (the grid's app_position store, which the list is read back in). */
    private fun saveOrder() {
        InitialData.saveAppOrder(context, appInfos.map { CustomPopupWindow.toGridInfo(context, it) })
    }

    /**
     * The predicate given to ListMoveUtil.moveElement in moveItem; it is the same hidden check
     * that isPositionEnabled uses.
     */
    private fun isAppHidden(appInfo: AppInfo): Boolean {
        return AppCheck.isHidden(context, appInfo)
    }

    companion object
}
