/*
 * Backs a grid of app entries (AppInfo) and recommended entries (RecommendAppInfo). It turns the
 * two source lists into one flat item list padded to a multiple of four, and it handles taps and
 * long presses on those items. A tap on an app entry passes a fast-tap guard, install-state checks
 * and a busy check. It then either gates the launch behind VIP upgrade, pay-order or VIP-rights
 * dialogs, asks for an install type, or launches through getUseView, which picks the launch path
 * by install type. A long press opens a popup that can delete the entry, save the shorter list and
 * rebuild the grid. Several paths cast the context to MainActivity or FragmentActivity, so the
 * adapter expects to be hosted by such an activity.
 */
package com.android.app.ui

import abtest.AbInfo
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.android.app.alone.AloneManager
import com.android.app.cloud.AccountUnblockDialog
import com.android.app.dialog.UnblockDialog
import com.android.app.manager.AITD
import com.android.app.mirror.ProducerHelper
import com.android.app.mirror.ui.MirrorProducerActivity
import com.android.app.recycler.grid.BaseRecyclerAdapter
import com.android.app.recycler.grid.BaseViewHolder
import com.android.pkg.PackageQuery
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.LaunchAnimationState
import com.mibelor.dualaid.PlatSdk
import com.mibelor.dualaid.R
import com.mibelor.dualaid.RecommendAppInfo
import com.mibelor.dualaid.account.pay.PayVipActivity
import com.mibelor.dualaid.app.platforms.ASM
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.common.prefs.CloudPhonePrefs
import com.mibelor.dualaid.free.FSU
import com.mibelor.dualaid.interstitial.AdEventAdapter
import com.mibelor.dualaid.interstitial.LaunchWindowManager
import com.mibelor.dualaid.interstitial.PayDiscountManager
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.statistic.StatisticUtil
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.shortcut.AppInfo
import com.mibelor.dualaid.shortcut.AppDeleter
import com.mibelor.dualaid.shortcut.AppLaunchGuard
import com.mibelor.dualaid.shortcut.AppLaunchHelper
import com.mibelor.dualaid.shortcut.BusyChecker
import com.mibelor.dualaid.shortcut.CustomPopupWindow
import com.mibelor.dualaid.shortcut.EventTracker
import com.mibelor.dualaid.shortcut.ImportAppUtil
import com.mibelor.dualaid.shortcut.NoAdVipUpgradeUtil
import com.mibelor.dualaid.shortcut.SpHelper
import com.mibelor.dualaid.shortcut.SpecialAppDialogUtil
import com.mibelor.dualaid.shortcut.ToastUtil
import com.mibelor.dualaid.shortcut.VipChecker
import com.mibelor.dualaid.shortcut.VipStatusManager
import com.mibelor.dualaid.ui.MainActivity
import com.mibelor.dualaid.ui.MainFragment
import com.mibelor.dualaid.util.DownloadHelper
import com.mibelor.dualaid.util.log.LogUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.pay.DiscountHelper
import com.galtenor.kxqp.pay.DiscountManager
import com.galtenor.kxqp.pay.ali.PayOrderDirectDialog
import com.galtenor.kxqp.util.PackageInfoUtil
import com.galtenor.kxqp.util.ParamBuilder
import com.galtenor.kxqp.util.ThreadUtil
import installcheck.InstallCheckCallback
import java.io.File
import griditem.AdapterItem
import griditem.AppDataItem
import griditem.GameDataItem

class AppNewRecyclerAdapter(val context: Context) : BaseRecyclerAdapter() {

    /**
     * Set only by setFilteredApps. While it is non-empty, the tap handler skips the busy check for
     * app entries.
     */
    private var filteredApps: List<AppInfo>? = null
    /**
     * Runs the launch steps for installAndLaunch and for the install type 1 path in getUseView.
     */
    private var asmManager: ASM = ASM(context)
    /**
     * Source list for the type 0 cells. getList returns this list itself, so any change made
     * through it must be followed by rebuildItems before the grid shows it.
     */
    private val dualaidApps: ArrayList<AppInfo> = ArrayList()
    /**
     * Source list for the type 1 cells, which rebuildItems places after all app entries.
     */
    private val recommendApps: ArrayList<RecommendAppInfo> = ArrayList()
    private val footer: List<AdapterItem> = listOf(AdapterItem(2))
    /**
     * Shared by every app cell. Index 0 holds the previous tap time and index 1 the latest, both
     * in epoch milliseconds. Both start at 0, so the first tap always passes the 800 ms guard.
     */
    private val clickTimes = LongArray(2)

    /**
     * Maps view types to holders: 0 for an app entry, 1 for a recommended entry and 3 for a blank
     * padding cell. Any other type, such as the footer type 2, falls through to the base adapter.
     * All three custom holders inflate the same item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = when (viewType) {
            0 -> {
                DualaidAppsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_new, parent, false))
            }
            1 -> {
                RecommendViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_new, parent, false))
            }
            3 -> {
                WhiteSpaceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_new, parent, false))
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
        // Listeners are attached once per holder, and the item is looked up from adapterPosition
        // when the event fires, so recycled holders need no rebinding. Holders with hidden content
        // get no click handler, and unselectable ones get no long-press handler.
        holder.let { itViewHolder ->
            if (itViewHolder.isContentVisible()) {
                itViewHolder.itemView.setOnClickListener { v: View -> onItemClick(this, itViewHolder, v) }
            } else {
                itViewHolder.itemView.setOnClickListener(null)
            }
            if (itViewHolder.isSelectable()) {
                itViewHolder.itemView.setOnLongClickListener { v: View -> onItemLongClick(this, itViewHolder, v) }
            } else {
                itViewHolder.itemView.setOnLongClickListener(null)
            }
        }
        return holder!!
    }

    companion object {
        /**
         * Branches on the item type: 0 for app entries, 1 for recommended entries, and any other
         * type does nothing. Each early exit for an app entry still sends a launch report carrying
         * its own status value.
         */
        private fun onItemClick(baseRecyclerAdapter: AppNewRecyclerAdapter, baseViewHolder: BaseViewHolder, view: View) {
            val itemData = baseRecyclerAdapter.getItem(baseViewHolder.adapterPosition) ?: return
            val context = baseViewHolder.itemView.context

            Log.d("AppNewRecyclerAdapter", "onCreateViewHolder: "+itemData.type)
            if (itemData.type==0){
                val bean = (itemData as AppDataItem).getAppInfo()

                //如果多应用存在快速点击则不给予点击
                val clicks = baseRecyclerAdapter.clickTimes
                // Example: a previous tap at 10,000 and this one at 10,500 give 500 < 800, so this
                // tap is dropped. The dropped tap still overwrites the latest time, so a run of
                // taps each under 800 ms apart is dropped until the user pauses.
                clicks[0] = clicks[1]
                clicks[1] = System.currentTimeMillis()
                if (clicks[1] - clicks[0] < 800) {
                    Log.d("AppNewRecyclerAdapter", "onClick: use app fast click in 800ms")
                    BiReport.getInstance().putKey("da_pkg", bean.appPackageName).putKey("da_uid", bean.uid).
                        putKey("da_launch_status","error_无效点击").putKey("da_launch_position","主界面ICON").apply("da_launch_app");
                    return
                }

                // waitInstall values 1 and 2 both block the launch, each with its own toast and
                // report status. Any other value, including 0, lets the tap go on.
                if (bean.waitInstall == 1) {
                    ToastUtil.show(context, R.string.waiting_app)
                    BiReport.getInstance().putKey("da_pkg", bean.appPackageName).putKey("da_uid", bean.uid).
                        putKey("da_launch_status","error_waitting_install").putKey("da_launch_position","主界面ICON")
                        .apply("da_launch_app");
                    return
                }

                if (bean.waitInstall == 2) {
                    ToastUtil.show(context,R.string.toast_adv_animation)
                    BiReport.getInstance().putKey("da_pkg", bean.appPackageName).putKey("da_uid", bean.uid).
                        putKey("da_launch_status","error_installing_status").putKey("da_launch_position","主界面ICON")
                        .apply("da_launch_app")
                    return
                }
                val appInfoList = baseRecyclerAdapter.filteredApps
                // The busy check runs only when the filtered list is null or empty. When there
                // are filtered apps, the click goes on without that check.
                if (appInfoList != null && !appInfoList.isEmpty()) {
                } else {
                    if (BusyChecker.isBusy(context, false)) {
                        return
                    }
                }

                // The click is recorded and the cell redrawn before any launch check, so taps that
                // end in a dialog, a download or a veto still count.
                ASM.recordClick(context, bean)
                baseRecyclerAdapter.notifyItemChanged(baseViewHolder.adapterPosition)

                // This package name opens the account unblock dialog instead of a launch, so such
                // an entry is never launched from here.
                if(TextUtils.equals("com.mm.tencent.unblock",bean.appPackageName)){
                    baseRecyclerAdapter.showAccountUnblockDialog(context)
                    return
                }

                // appType and the installed-package lookup feed only the report and do not change
                // the flow.
                val appType = AloneManager.getTypeName(bean.getAppInstallType())
                val task = PackageQuery.getPackageInfo(context,bean.appPackageName,true)
                BiReport.getInstance().putKey("da_pkg", bean.appPackageName).putKey("da_uid", bean.uid).
                    putKey("da_launch_status","点击启动").putKey("da_app_type",appType).
                    putKey("da_install_status",if(task != null)1 else 0 ).
                    putKey("da_launch_position","主界面ICON").apply("da_launch_app");
                // A launch needs either the APK file at the path built from package and uid, or a
                // host APK per ASM.isUsingHostApk. Without either, the tap can only start a
                // download.
                val downloadPath: String = PlatSdk.getApkPath(baseRecyclerAdapter.context, bean.appPackageName, bean.uid)
                val apkFile = File(downloadPath)
                if (apkFile.exists() || ASM.isUsingHostApk(bean.appPackageName)) {
                    // The pay gate applies only to entries with a uid above 0, and only when both
                    // PU checks return false. Entries with uid 0, and users who pass either check,
                    // go to the install-type handling instead.
                    if (bean.uid > 0 && !PU.isVip(baseRecyclerAdapter.context) && !PU.isPaidUser(baseRecyclerAdapter.context)) {
                        // isVipLoggedIn together with isVipAvailable decides whether the upgrade
                        // dialog comes first. The logged VipChecker.isVip value takes no part in
                        // the decision.
                        val intelligentConfig = SpHelper.getInstance().isVipLoggedIn(baseRecyclerAdapter.context)
                        LogUtil.debug("AppNewRecyclerAdapter", "onSingleClick: vip=" + VipChecker.isVip(baseRecyclerAdapter.context, true))
                        if (intelligentConfig && VipChecker.isVipAvailable(baseRecyclerAdapter.context, false)) {
                            // A failed upgrade routes through the pay check before launching. A
                            // successful one launches straight away. Both callbacks hop back to
                            // the UI thread because the upgrade may report off it.
                            NoAdVipUpgradeUtil.getInstance().checkAndShowUpgradeDialog(baseRecyclerAdapter.context, 1, object : NoAdVipUpgradeUtil.UpgradeCallback() {
                                override fun onUpgradeFailed() {
                                    ThreadUtil.runOnUiThread {
                                        checkPayThen(baseRecyclerAdapter,
                                            Runnable { useAppView(baseRecyclerAdapter, bean, view) })
                                    }
                                }

                                override fun onUpgradeSuccess() {
                                    ThreadUtil.runOnUiThread { useAppView(baseRecyclerAdapter, bean, view) }
                                }
                            })
                        } else {
                            // Without the VIP guide, or when no upgrade may be offered, the pay
                            // order or VIP dialog decides whether the launch runnable runs.
                            baseRecyclerAdapter.checkPayOrderDirectDialog(Runnable { startAppWithView(baseRecyclerAdapter, bean, view) })
                        }
                    } else {
                        // For install type -1, showDialog chooses between the AITD result callback
                        // and a direct getUseView.
                        var showDialog = true
                        if (bean.getAppInstallType() == -1) {
                            // For this package, the callback is reached at most once per uid, and
                            // only for uid 0 when CloudPhonePrefs reports support. The per-uid
                            // flag is written on the first pass even when showDialog is already
                            // false. Example: uid 3 gives showDialog false and still sets its
                            // flag.
                            if (TextUtils.equals(bean.appPackageName, "com.tencent.mm")) {
                                showDialog = bean.uid == 0 && CloudPhonePrefs.isSupportCloud(baseRecyclerAdapter.context)
                                val hasShowDialog = SpM.getBoolean(baseRecyclerAdapter.context, "app_info", "wechat_dialog_for_cloud_" + bean.uid, false)
                                LogUtil.debug("AppNewRecyclerAdapter", "createListForInstall: hasShowDialog = $hasShowDialog")
                                if (!hasShowDialog) {
                                    SpM.putBoolean(baseRecyclerAdapter.context, "app_info", "wechat_dialog_for_cloud_" + bean.uid, true)
                                } else {
                                    showDialog = false
                                }
                            }
                            LogUtil.debug("AppNewRecyclerAdapter", "createListForInstall: needChoose = $showDialog")
                            if (showDialog) {
                                val uid = bean.uid
                                AITD.a(baseRecyclerAdapter.context, uid, bean.appPackageName, object : AITD.ResultCallback {
                                    // Result 2 only switches the main tab and launches nothing.
                                    // Result -1 launches with the stored type unchanged. Any other
                                    // value is stored as the install type, passed to AloneManager
                                    // on a background thread with a refresh broadcast, and then
                                    // launched. Example: result 1 stores type 1, so getUseView
                                    // takes its type 1 branch.
                                    override fun onResult(result: Int) {
                                        when (result) {
                                            2 -> {
                                                (baseRecyclerAdapter.context as MainActivity).showTab(true)
                                            }
                                            else -> {
                                                if (result != -1) {
                                                    ThreadUtil.runOnBackground {
                                                        AloneManager.launchAloneInstall(baseRecyclerAdapter.context, bean, result)
                                                        baseRecyclerAdapter.context.sendBroadcast(Intent(baseRecyclerAdapter.context.packageName+".action.refresh.app"))
                                                    }
                                                    // Set on the calling thread before useAppView runs,
                                                    // so getUseView already sees the new type while the
                                                    // background work may still be in progress.
                                                    bean.setAppInstallType(result)
                                                }
                                                useAppView(baseRecyclerAdapter, bean, view)
                                            }
                                        }
                                    }
                                })
                            } else {
                                baseRecyclerAdapter.getUseView(bean, view)
                            }
                        } else {
                            // install type already chosen: launch directly
                            baseRecyclerAdapter.getUseView(bean, view)
                        }
                    }
                } else {
                    // Without an APK, the tap starts a download only when
                    // PackageInfoUtil.isEnabled returns true. Otherwise it does nothing more.
                    if (PackageInfoUtil.isEnabled()) {
                        DownloadHelper.startDownload(baseRecyclerAdapter.context, bean.appPackageName)
                    }
                }

            }else if (itemData.type==1){
                // Recommended entries always face the busy check; the filtered list has no effect
                // here.
                if (BusyChecker.isBusy(context, false)) {
                    return
                }
                val bean =  (itemData as GameDataItem).getRecommendApp()
                val packageName = bean.gameLib
                StatisticUtil.reportRecommendClick(context, packageName, 0)
                var targetInstall: android.content.pm.PackageInfo? = null
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not on the
                    // device. The catch leaves targetInstall null, which leads to the toast unless
                    // the package name is the one tested below.
                    targetInstall = context.packageManager.getPackageInfo(packageName, 0)
                } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                // The package is handed to MainFragment.installApps with arguments 2 and 0 when it
                // is on the device or matches the named package. A null fragment silently drops
                // the tap.
                if (targetInstall != null || TextUtils.equals(packageName, "com.tencent.mm")) {
                    val mainActivity = baseRecyclerAdapter.context as MainActivity
                    val mainFragment: MainFragment? = mainActivity.getMainFragment()
                    if (mainFragment != null) {
                        val list = ArrayList<String>()
                        list.add(packageName)
                        mainFragment.installApps(list, 2, 0)
                    }
                } else {
                    Toast.makeText(context, R.string.uninstall, Toast.LENGTH_SHORT).show()
                }
               }
        }

        /**
         * Passed as the launch runnable to the pay-order check, so it runs only once that flow
         * lets the launch proceed.
         */
        private fun startAppWithView(baseRecyclerAdapter: AppNewRecyclerAdapter, bean: AppInfo, view: View) {
            baseRecyclerAdapter.getUseView(bean, view)
        }

        /**
         * Always returns true, so every long press is consumed, including those ignored for
         * multi-app mode, a busy state, a holder with no position or a missing item. Only type 0
         * entries open the popup.
         */
        private fun onItemLongClick(baseRecyclerAdapter: AppNewRecyclerAdapter, baseViewHolder: BaseViewHolder, view: View): Boolean {
            if (DualaidApkInfoUser.isMultiApp()) {
                return true
            }
            if (BusyChecker.isBusy(baseRecyclerAdapter.context, false)) {
                return true
            }
            if (baseViewHolder.adapterPosition < 0) {
                return true
            }
            val itemData = baseRecyclerAdapter.getItem(baseViewHolder.adapterPosition) ?: return true
            if (itemData.type == 0) {
                val addToHome = CustomPopupWindow()
                val bean = (itemData as AppDataItem).getAppInfo()
                var exitMM = false
                // The unblock entry gets no popup while the list also holds the named package, so
                // it cannot be deleted in that state.
                if (TextUtils.equals("com.mm.tencent.unblock", bean.appPackageName)) {
                    val appInfos = baseRecyclerAdapter.dualaidApps
                    if (appInfos.size > 0) {
                        for (i in appInfos.indices) {
                            if (TextUtils.equals("com.tencent.mm", appInfos[i].appPackageName)) {
                                exitMM = true
                                break
                            }
                        }
                    }
                    Log.d("AppNewRecyclerAdapter", "onCreateViewHolder: exitMM=$exitMM")
                    if (exitMM) {
                        return true
                    }
                }
                addToHome.show(baseRecyclerAdapter.context, baseViewHolder.itemView, baseViewHolder.adapterPosition, bean)
                // The popup reports through AdEventAdapter callbacks. onAdFailed and onAdClose
                // only redraw the grid, and onAdShow opens the delete dialog for this entry.
                addToHome.setOperateListener(object : AdEventAdapter() {
                    override fun onAdFailed(addToHomeType: Int) {
                        Log.d("AppNewRecyclerAdapter", "addTohomeOver: ")
                        baseRecyclerAdapter.notifyDataSetChanged()
                    }

                    override fun onAdClose(customType: Int) {
                        Log.d("AppNewRecyclerAdapter", "customOver: ")
                        baseRecyclerAdapter.notifyDataSetChanged()
                    }

                    override fun onAdShow(deleteType: Int) {
                        val delHelper = AppDeleter()
                        delHelper.setContext(baseRecyclerAdapter.context)
                        delHelper.showDeleteDialog(bean, object : AdEventAdapter() {
                            override fun onAdShow(deleteType: Int) {
                                // Delete type 2 removes every entry matching both uid and package,
                                // so duplicates are removed as well. The list changes on the
                                // callback's thread, while saving it and rebuilding the items are
                                // posted to the UI thread.
                                if (deleteType == 2) {
                                    val iterator = baseRecyclerAdapter.getList().iterator()
                                    while (iterator.hasNext()) {
                                        val appInfo = iterator.next()
                                        if (appInfo.uid == bean.uid && TextUtils.equals(appInfo.appPackageName, bean.appPackageName)) {
                                            iterator.remove()
                                        }
                                    }
                                    ThreadUtil.runOnUiThread {
                                        // getDualaidAppList returns the live list, so the saved
                                        // list already lacks the removed entries.
                                        ImportAppUtil.saveLocalAppToSp(baseRecyclerAdapter.context, getDualaidAppList(baseRecyclerAdapter))
                                        baseRecyclerAdapter.rebuildItems()
                                    }
                                }
                            }

                        })
                    }
                })
            }
            return true
        }

        private fun getDualaidAppList(baseRecyclerAdapter: AppNewRecyclerAdapter): ArrayList<AppInfo> {
            return baseRecyclerAdapter.dualaidApps
        }

        private fun checkPayThen(baseRecyclerAdapter: AppNewRecyclerAdapter, runnable: Runnable) {
            baseRecyclerAdapter.checkPayOrderDirectDialog(runnable)
        }

        /**
         * The tap paths that launch after a dialog or callback all reach getUseView, either
         * through this helper or through startAppWithView.
         */
        private fun useAppView(baseRecyclerAdapter: AppNewRecyclerAdapter, bean: AppInfo, view: View) {
            baseRecyclerAdapter.getUseView(bean, view)
        }

    }

    /**
     * Records the launch first, then lets AppLaunchGuard decide. If checkLaunch returns false, the
     * guard has been given an InstallCheckCallback bound to this adapter and entry, and the method
     * returns without launching.
     */
    fun installAndLaunch(view: View, bean: AppInfo) {
        AppLaunchHelper.recordLaunch(context.applicationContext, bean, false)
        if (!AppLaunchGuard.getInstance().checkLaunch(context, bean, InstallCheckCallback(this,bean))) {
            return
        }
        // The tapped view becomes the anchor of the launch window before the launch, and onStop
        // may later dismiss that window.
        LaunchWindowManager.getInstance().setAnchorView(view)
        // Private mode is switched off before every launch from this adapter.
        asmManager.setPrivateMode(false)
        asmManager.handleLaunch(context, bean)
    }

    private fun installAppOnClick(baseRecyclerAdapter: AppNewRecyclerAdapter, view: View, bean: AppInfo) {
        baseRecyclerAdapter.installAndLaunch(view, bean)
    }

    /**
     * Runs as the callback of prepareLaunch on the install type 1 path. ASM.isInstalled picks
     * between the two calls.
     */
    private fun launchOrInstall(baseRecyclerAdapter: AppNewRecyclerAdapter, bean: AppInfo) {
        if (ASM.isInstalled(baseRecyclerAdapter.context, bean)) {
            //下载后的app已经是独立分身， 直接游戏
            ASM.a(baseRecyclerAdapter.context, bean, false)
        } else {
            //第一次下载的app，需要独立分身化
            ProducerHelper.onAppItemClick(baseRecyclerAdapter.context, bean)
        }
    }

    //region 独立安装
    private fun installWithIndependentEngine(bean: AppInfo) {
        // Reports the start with whether PackageQuery found the package, then opens
        // MirrorProducerActivity for this package and uid.
        Log.d("AppNewRecyclerAdapter", "installWithIndependentEngin: " + bean.appPackageName + " " + bean.uid)
        val isInstalled = PackageQuery.getPackageInfo(context, bean.appPackageName)
        BiReport.getInstance().putKey("da_pkg", bean.appPackageName).putKey("da_uid", bean.uid).
            putKey("da_install_status", if(isInstalled != null) 1 else 0).
            putKey("da_launch_status", "开始添加").putKey("da_launch_position", "主界面ICON").
            putKey("da_app_type", "独立分身").apply("da_launch_app")

        MirrorProducerActivity.startActivity(context, bean.appPackageName, false, bean.uid)
    }
    //endregion

    fun onStop() {
        // keepLaunchWindow lets one stop leave the launch window open; the next stop dismisses it
        // again.
        if (!LaunchAnimationState.keepLaunchWindow) {
            LogUtil.debug("GridViewCell", "onStop: LaunchWindowAnimation disMissDialog: ")
            LaunchWindowManager.getInstance().dismissDialog()
        } else {
            // the flag skips one dismissal and is then reset
            LaunchAnimationState.keepLaunchWindow = false
        }
    }

    //region 多应用
    @SuppressLint("NotifyDataSetChanged")
    fun rebuildItems() {
        // Rebuilds from scratch: app entries first, then recommended entries, then blank cells.
        // Because app entries come first, an index in dualaidApps equals its grid position.
        items.clear()
        items.addAll(dualaidApps.map { AppDataItem(it) })
        items.addAll(recommendApps.map { GameDataItem(it) })

        //addWhiteSpace
        var what = when {
            // Pads to a full row of four. Example: 6 items give (4 - 6 % 4) % 4 = 2 blanks, for 8
            // cells; 8 items give 0; 3 items give 1; an empty list gives 4 blanks.
            items.size <= 4 -> 4 - items.size
            else -> (4 - items.size % 4) % 4
        }
        repeat(what) {
            items.add(AdapterItem(3))
        }

        // Positions and types of all items may shift, so the whole grid is refreshed rather than
        // single ranges.
        notifyDataSetChanged()
    }

    /**
     * Copies the given entries into the internal list, so later changes to the caller's list do
     * not reach the grid. A null list clears it.
     */
    fun setDualaidApps(list: List<AppInfo>?) {
        with(dualaidApps) {
            clear()
            addAll(list ?: ArrayList())
        }
        rebuildItems()
    }

    /**
     * Copies like setDualaidApps: a null list clears the recommended entries, and the grid is
     * rebuilt either way.
     */
    fun setRecommendApps(list: List<RecommendAppInfo>?) {
        with(recommendApps) {
            clear()
            addAll(list ?: ArrayList())
        }
        rebuildItems()
    }

    /**
     * Only stored here. The click handler reads it to decide whether the busy check applies.
     */
    fun setFilteredApps(filteredApps: List<AppInfo>?) {
        this.filteredApps = filteredApps
    }

    /**
     * Returns the internal list, not a copy, and the long-press delete removes entries from it
     * directly.
     */
    fun getList(): ArrayList<AppInfo> {
        return dualaidApps
    }

    fun getDualaidAppCount(): Int = dualaidApps.size

    /**
     * Matches on both package and uid and returns the index of the first match in dualaidApps,
     * which is also its grid position.
     */
    fun indexOfApp(pkg: String, uid: Int): Int {
        val index = 0
        if (dualaidApps.isNotEmpty()) {
            for (i in dualaidApps.indices) {
                val bean = dualaidApps[i]
                if (TextUtils.equals(bean.appPackageName, pkg) && uid == bean.uid) {
                    return i
                }
            }
        }
        return index
    }

    fun getRecommendApps(): ArrayList<RecommendAppInfo> {
        return recommendApps
    }
    //endregion

    //region 下载后启动APP（多用户、独立安装）
    fun getUseView(bean: AppInfo, view: View) {
        // Picks the launch path by install type. With mirror enabled and type -1, the
        // ProducerHelper chooser decides after sending a refresh broadcast: 0 goes to
        // installAndLaunch after the special-app check, and 1 goes to
        // installWithIndependentEngine. Otherwise types -1 and 0 go to installAndLaunch and type 1
        // goes through prepareLaunch. Other types do nothing.
        val installType = bean.getAppInstallType()
        Log.d("AppNewRecyclerAdapter", "getUseView: getAppInstallType=$installType")
        if (GlobalConfig.isMirrorEnabled(context) && installType == -1) {
            ProducerHelper.checkAndInstall(context, bean, object : ProducerHelper.OnChooseListener {
                override fun onChoose(type: Int) {
                    context.sendBroadcast(Intent(context.packageName+".action.refresh.app"))
                    when (type) {
                        // 游戏点击启动
                        0 -> SpecialAppDialogUtil.checkStartIgnoringCancel(context, bean) {
                            installAppOnClick(this@AppNewRecyclerAdapter, view, bean)
                        }
                        // 独立安装
                        1 -> installWithIndependentEngine(bean)
                    }
                }
            })
        } else {
            if (installType == -1 || installType == 0) {
                SpecialAppDialogUtil.checkStartIgnoringCancel(context, bean) { installAppOnClick(this@AppNewRecyclerAdapter, view, bean) }
            } else if (installType == 1) {
                val task = PackageQuery.getPackageInfo(context,bean.appPackageName)
                BiReport.getInstance().putKey("da_pkg", bean.appPackageName).putKey("da_uid", bean.uid).
                    putKey("da_launch_status", "开始启动应用").putKey("da_launch_position","主界面ICON")
                    .putKey("da_app_type", "独立分身").putKey("da_install_status", if(task != null ) 1 else 0 ).
                    apply("da_launch_app")
                // launchOrInstall happens only if prepareLaunch invokes this callback.
                asmManager.prepareLaunch(context, bean) { launchOrInstall(this@AppNewRecyclerAdapter, bean) }
            }
        }
    }
    //endregion

    //region 弹框
    private fun showAccountUnblockDialog(context:Context){
        // The outer dialog stays open until a choice is confirmed or a new unblock starts
        // directly.
        var dialog = AccountUnblockDialog()
        dialog.setLoginListener(object : AccountUnblockDialog.OnLoginClickedListener{
            override fun onLoginClicked() {
                val time = SpM.getLong(context, "cloud_phone", "unblock_account_time", 0L)
                // A stored time within 1.74E6 milliseconds of now, in either direction, offers a
                // choice between continuing and starting anew. A stored 0, or an older time,
                // starts a new unblock at once. Example: a time stored 1,000,000 ms ago shows the
                // choice.
                if(time > 0 && kotlin.math.abs((System.currentTimeMillis() - time).toDouble()) < 1.74E6){
                    //在极速解封时间期间，弹出极速解封对象选择框
                    val dataList = ArrayList<AITD.ChoiceItem>()
                    val itemContinue = context.resources.getString(R.string.continue_unblock)
                    // onConfirm continues the unblock for tag 1 and starts a new one for any other
                    // tag, here tag 2.
                    dataList.add(AITD.ChoiceItem(itemContinue, null, 1, true))
                    val itemNew = context.resources.getString(R.string.new_acount_unblock)
                    dataList.add(AITD.ChoiceItem(itemNew, null, 2, false))
                    UnblockDialog(context,dataList).setListener(object : UnblockDialog.OnUnblockListener{
                        // Back and close only log, so the outer dialog stays shown.
                        override fun onBackPressed() {
                            Log.d("AppNewRecyclerAdapter", "onKeyBack: ")
                        }

                        override fun onConfirm(itemBean: AITD.ChoiceItem) {
                            Log.d("AppNewRecyclerAdapter", "onItemClicked: ${itemBean.tag}, ${itemBean.text}")
                            if (itemBean.tag == 1) {
                                (context as MainActivity).getMainFragment().continueUnblock()
                            } else {
                                (context as MainActivity).getMainFragment().startUnblock(true)
                            }
                            dialog.dismiss()
                        }

                        override fun onClose() {
                            Log.d("AppNewRecyclerAdapter", "onCloseClicked: ")
                        }
                    }).show()
                }else{
                    (context as MainActivity).getMainFragment().startUnblock(true)
                    dialog.dismiss()
                }
            }
        })
        dialog.show((context as FragmentActivity).supportFragmentManager,"accountUnblockDialog")
    }

    private fun showVipRightDialog(runnable: Runnable?) {
        Log.d("AppNewRecyclerAdapter", "showVipRightDialog: ")
        // freeTrial is the negation of canFreeTrial, and it is forced true when the user is
        // outside the second group. While it is true, the left button is hidden with empty text,
        // and its click does nothing.
        var freeTrial = !FSU.getInstance(context).canFreeTrial()
        var str = "首页面"
        if (context is MainActivity) {
            str = context.getMainFragment().getUiName()
        }
        val userFirstEnterForAlipayOrder = SpM.getBoolean(context, "alipay", "js2_show_free_trial", false)
        // Example: trial not disabled, trial limited and the stored flag false make isSecondCrowd
        // false, so freeTrial becomes true.
        val isSecondCrowd = !AbInfo.isTrialDisabled() && (!AbInfo.isTrialLimited() || userFirstEnterForAlipayOrder)
        if (!isSecondCrowd) {
            freeTrial = true
        }
        val pageName = str
        var confirm_dialog_title = context.getString(R.string.add_game_dialog)
        var confirm_dialog_privilege = context.getString(R.string.pay_for_open_vip)
        // The trial length formatted into the left text is 1 when AbInfo.isOneDayTrial returns
        // true, and 3 otherwise.
        val multiDay = if (AbInfo.isOneDayTrial()) 1 else 3
        val confirm_dialog_price = if (freeTrial) "" else java.lang.String.format(context.getString(R.string.free_trial_three_days), multiDay)
        val group = SpM.getString(context, "pangolin_intelligent", "pangolin_intelligent_group", "default")
        val pangolinConfig = ParamBuilder.getInstance().withCommon().add("group", group).build()
        val builder = PayDiscountManager.FreeTrialDialogBuilder().setTitle(confirm_dialog_title)
            .setLeftText(confirm_dialog_price).setLeftHidden(freeTrial)
            .setRightText(confirm_dialog_privilege).setListener(object : PayDiscountManager.PayGuideDialogListener {
                // Opens the pay screen as a new task and sends reports. The launch runnable is
                // never run on this path.
                override fun onRightClick(rightStr: String) {
                    BiReport.getInstance().clickView(pageName, pageName + "-付费引导弹框[启动多开应用]-" + rightStr)
                    val intent = Intent(this@AppNewRecyclerAdapter.context, PayVipActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    this@AppNewRecyclerAdapter.context.startActivity(intent)
                    (this@AppNewRecyclerAdapter.context as Activity).overridePendingTransition(0, R.anim.slide_right_out)
                    if (!freeTrial) {
                        EventTracker.getInstance().newBuilder().setPage(121000).setEvent(29)
                            .setExtra(pangolinConfig)
                            .report(context)
                    }
                    // The report counts a click as free only when no discount can be shown and
                    // discountInfo shows isUse == 0. A null discountInfo counts as not free.
                    val isFree = (!DiscountHelper.canShowDiscount(this@AppNewRecyclerAdapter.context)
                            && PayDiscountManager.discountInfo != null && 0 == PayDiscountManager.discountInfo!!.isUse)
                    if (isFree) {
                        EventTracker.getInstance().newBuilder().setPage(121000).setEvent(33)
                            .withDetail()
                            .report(context)
                    } else {
                        EventTracker.getInstance().newBuilder().setPage(121000).setEvent(9)
                            .setExtra(pangolinConfig)
                            .report(context)
                    }
                }

                override fun onLeftClick(leftStr: String) {
                    BiReport.getInstance().clickView(pageName, pageName + "-付费引导弹框[启动多开应用]-" + leftStr)
                    // Event 30 is reported right after the trial request, without waiting for its
                    // callback. The callback stores the status; 3 shows a network error, and any
                    // other value tries to grant the trial, running the launch runnable only if
                    // the grant succeeds.
                    if (!freeTrial) {
                        VipStatusManager.getInstance().openTryThreeDayVip(context) {
                            VipStatusManager.getInstance()
                                .setVipStatus(it)
                            when (it) {
                                3 -> ToastUtil.show(context, R.string.network_error)
                                else -> {
                                    val result = PU.tryGrantTrial(context, true)
                                    if (result) {
                                        Toast.makeText(context, R.string.free_trial_reward_toast, Toast.LENGTH_LONG).show()
                                        if (runnable != null) {
                                            runnable.run()
                                        }
                                    } else {
                                        ToastUtil.show(context, R.string.free_trial_toast_2)
                                    }
                                }
                            }
                        }
                        EventTracker.getInstance().newBuilder().setPage(121000).setEvent(30)
                            .setExtra(pangolinConfig)
                            .report(context)
                    }
                }

                override fun onDismiss() {}
            })
        PayDiscountManager.showVipRightsDialog(context, builder)
    }

    /**
     * Shows the pay order dialog at once when a sub group exists with multiDialogAction 1 and a
     * positive countdown. Otherwise it queries discounts first and lets showPayOrderOrRun test the
     * same condition again, since the query may change the sub group or the countdown.
     */
    private fun checkPayOrderDirectDialog(runnable: Runnable) {
        val payManager: DiscountManager = DiscountManager
        val subGroup = payManager.getSubGroup(context)
        Log.d("AppNewRecyclerAdapter", "checkPayOrderDirectDialog: subGroup=$subGroup")
        if (subGroup == null || subGroup.multiDialogAction != 1 || payManager.countdownMillis <= 0L) {
            val showStr = 3
            payManager.queryDiscountThen(
                context, showStr
            ) { showPayOrderOrRun(this@AppNewRecyclerAdapter, runnable)  }
        } else {
            PayOrderDirectDialog.newInstance(runnable).show((context as FragmentActivity).supportFragmentManager, "PayOrderDirectDialog")
        }
    }

    /**
     * After the discount query, a passing test hands the runnable to PayOrderDirectDialog. A
     * failing test hands it to the VIP rights dialog, where only a granted trial runs it.
     */
    private fun showPayOrderOrRun(baseRecyclerAdapter: AppNewRecyclerAdapter, runnable: Runnable) {
        val payManager = DiscountManager
        val showPayThings = payManager.getSubGroup(baseRecyclerAdapter.context)

        if (showPayThings != null &&
            showPayThings.multiDialogAction == 1 &&
            payManager.countdownMillis > 0L
        ) {
            PayOrderDirectDialog.newInstance(runnable).show(
                (baseRecyclerAdapter.context as FragmentActivity).supportFragmentManager,
                "PayOrderDirectDialog"
            )
        } else {
            baseRecyclerAdapter.showVipRightDialog(runnable)
        }
    }
    //endregion
}
