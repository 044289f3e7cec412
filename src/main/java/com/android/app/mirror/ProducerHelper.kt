/*
 * Routes an app into the alone install flow and chooses the install type it is launched with.
 * checkAndInstall skips signature checking when the app's package is not found on the device;
 * otherwise an asynchronous check runs, and on success it performs the same install step. The
 * install step picks the type from an existing local record, stored preferences, the uid, or a
 * two-card picker dialog. A failed check either shows a retry dialog or falls back to type 1.
 * Every path ends in AloneManager.launchAloneInstall, and OnChooseListener.onChoose gets the same
 * type just before that call.
 */
package com.android.app.mirror

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.alone.AloneManager
import com.android.app.alone.producer.Producer
import com.android.app.mirror.ui.MirrorProducerActivity
import com.android.app.sign.SVS
import com.android.app.sign.SignVerifyHelper
import com.android.pkg.PackageQuery
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.PageNameProvider
import com.mibelor.dualaid.R
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.shortcut.AnimationController
import com.mibelor.dualaid.shortcut.AppInfo
import com.mibelor.dualaid.shortcut.DialogHelper
import com.mibelor.dualaid.shortcut.DimenUtil
import com.mibelor.dualaid.shortcut.ToastUtil
import com.mibelor.dualaid.account.banner.CommonAdapter
import com.mibelor.dualaid.account.banner.CommonViewHolder
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.ui.ScreenChangeHelper
import com.galtenor.kxqp.util.DialogUtil

/**
 * Decides how an app is installed into the producer (alone) engine, verifying its signature and
 * showing the install type and network error dialogs when needed.
 */
object ProducerHelper {

    /**
     * Callback told which install type was picked, always just before
     * AloneManager.launchAloneInstall is called with that same type.
     */
    interface OnChooseListener {
        fun onChoose(type: Int)
    }

    /**
     * The install step is wrapped in a Runnable so that the signature callback and the retry
     * dialog can run exactly the same logic later.
     */
    fun checkAndInstall(context: Context, app: AppInfo, l: OnChooseListener?) {
        val installAction = Runnable {
            launchInstall(app, context, l)
        }
        // A package that PackageQuery cannot find on the device has nothing to verify, so it goes
        // straight to the install step.
        if (PackageQuery.getPackageInfo(context, app.appPackageName) == null) {
            installAction.run()
        } else {
            verifySignature(context, app, l, installAction)
        }
    }

    /**
     * Settles the install type in this order: an existing record under the Producer.a key forces
     * type 1; uid 0 forces type 0 without any dialog; a stored "not remind" choice reuses the
     * saved type; otherwise the picker dialog is shown.
     */
    private fun launchInstall(
        app: AppInfo,
        context: Context,
        l: OnChooseListener?
    ) {
        BiReport.launchFromOther = false
        val packageKey = Producer.a(app.appPackageName, app.uid)
        val localPackageInfo = PackageQuery.queryPackageInfo(context, packageKey, true)
        val packageInfo = PackageQuery.getPackageInfo(context, app.appPackageName)
        LogUtil.logDebug("ProducerHelper", "showChooseInstallTypeDialog: localPackageInfo=${localPackageInfo}, $packageKey")
        // When a record already exists for this package and uid, type 1 is used and no preference
        // or dialog is consulted.
        if (localPackageInfo != null) {
            l?.onChoose(1)
            AloneManager.launchAloneInstall(context, app, 1)
            return
        }
        val notRemind = SpM.getBoolean(context, "app_info", "choose_install_not_remind", false)
        // The default type follows GlobalConfig.isPreferIndependent: 1 when it is true, 0
        // otherwise. This stored value is only used when no dialog is shown.
        var type = SpM.getInt(context, "app_info", "choose_install_type", if (GlobalConfig.isPreferIndependent(context)) 1 else 0)
        // Example: uid 0 with a saved type of 1 still launches type 0, and the next check skips
        // the dialog for uid 0.
        if (app.uid == 0) {
            type = 0
        }
        if (!notRemind && app.uid != 0) {
            showChooseInstallTypeDialog(context, app, packageInfo, l)
        } else {
            l?.onChoose(type)
            AloneManager.launchAloneInstall(context, app, type)
        }
    }

    /**
     * This is asynchronous, so the caller returns before any install starts. The result arrives in
     * SignatureVerifyCallback.
     */
    private fun verifySignature(
        context: Context,
        app: AppInfo,
        l: OnChooseListener?,
        installAction: Runnable
    ) {
        SignVerifyHelper.verifyAsync(
            context,
            app.appPackageName,
            SignatureVerifyCallback(context, app, l, installAction)
        )
    }

    /**
     * Holds everything the install step and a later retry need, because verification finishes
     * after verifySignature has returned.
     */
    private class SignatureVerifyCallback(
        private val context: Context,
        private val app: AppInfo,
        private val l: OnChooseListener?,
        private val installAction: Runnable
    ) : SignVerifyHelper.SignResultCallback {
        override fun onResult(result: SVS.SignVerifyResult) {
            if (result.passed) {
                installAction.run()
            } else {
                // A serverValue of 0 shows the toast and then still falls through to the branch
                // below, since 0 is not -1.
                if (result.serverValue == 0) {
                    ToastUtil.showToast(context, R.string.sign_error)
                }
                // serverValue -1 offers a retry instead of installing. Any other failure installs
                // type 1 directly, except for the single hard-coded package, which gets no install
                // at all.
                if (result.serverValue == -1) {
                    showNetErrorDialog(context, app, l, installAction)
                } else if (app.appPackageName != "com.tencent.mm") {
                    l?.onChoose(1)
                    AloneManager.launchAloneInstall(context, app, 1)
                }
            }
        }
    }

    /**
     * Both dialog buttons are handled here: one installs as type 1 without verifying, the other
     * repeats the signature check with the same install action.
     */
    private class NetErrorRetryListener(
        private val l: OnChooseListener?,
        private val context: Context,
        private val app: AppInfo,
        private val installAction: Runnable
    ) : DialogHelper.OnButtonClickListener {
        override fun onLeftClick(dialog: Dialog?) {
            l?.onChoose(1)
            AloneManager.launchAloneInstall(context, app, 1)
        }

        /**
         * A retry can fail again with -1, which opens a new network error dialog, so the user can
         * retry as many times as they like.
         */
        override fun onRightClick(dialog: Dialog?) {
            verifySignature(context, app, l, installAction)
        }
    }

    /**
     * The dialog is not cancelable, so the user has to pick one of the two buttons to leave it.
     */
    private fun showNetErrorDialog(
        context: Context,
        app: AppInfo,
        l: OnChooseListener?,
        installAction: Runnable
    ) {
        val isMm = app.appPackageName == "com.tencent.mm"
        val dialog = DialogHelper.Builder()
            .addText(context.getString(R.string.net_err_try) as CharSequence)
            .setCancelable(false)
            .setTencentMm(isMm)
            .setNegativeText(context.getString(R.string.install_2_dependent_engine))
            .setPositiveText(context.getString(R.string.switch_net_try))
            .setShowTitle(false)
            .setPositiveListener(NetErrorRetryListener(l, context, app, installAction))
            .build(context)
        // The dialog can be null here, so the safe calls mean nothing is shown in that case.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    /**
     * Shows the picker for install type 0 or 1, reports analytics, and launches the install when
     * the next-step button is pressed.
     */
    private fun showChooseInstallTypeDialog(
        context: Context,
        app: AppInfo,
        packageInfo: PackageInfo?,
        l: OnChooseListener?
    ) {
        val dialog = DialogHelper.createDialog(context, R.layout.a7)

        // Contexts that implement PageNameProvider supply the page name used in every analytics
        // key. Any other context uses the fixed default string.
        val currentPageName = if (context is PageNameProvider) context.getPageName() else "主界面"

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recycler_choose_install)
        val typeList = buildInstallTypeItems(context)
        // typeList[0] is the first card shown, which is the independent card whenever
        // GlobalConfig.isPreferIndependent is true.
        handleTypeItem(typeList[0])

        val adapter = InstallTypeAdapter(context, typeList)
        // Cards are laid out in a horizontal row. InstallTypeAdapter sizes them so that all of
        // them fit the screen width.
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(ItemSpacingDecoration(context))

        // Captured by both listeners below, so the checkbox state is still available when
        // next-step is pressed.
        var notRemind = false
        dialog.findViewById<CheckBox>(R.id.cb_never_remind).apply {
            visibility = View.GONE
            setOnCheckedChangeListener { _, isChecked ->
                notRemind = isChecked
                BiReport.create()
                        .putKey("da_activity", currentPageName)
                        .putKey("da_dialog", "$currentPageName-选择微信分身类型弹窗")
                        .putKey("da_view", "$currentPageName-选择微信分身类型-不再提醒按钮")
                        .putKey("da_uid", app.uid)
                        .putKey("da_pkg", app.appPackageName)
                        .apply("da_click")
            }
        }

        // Picks the checked card's type, reports it, dismisses the dialog and launches. If no card
        // is checked, nothing is launched and type stays 0.
        dialog.findViewById<TextView>(R.id.tv_next_step).setOnClickListener {
            var type = 0
            // The adapter keeps at most one card checked, so this loop launches at most once.
            for (item in adapter.getDatas()) {
                if (item.checked) {
                    type = item.type
                    val report = BiReport.create()
                            .putKey("da_activity", currentPageName)
                            .putKey("da_dialog", "$currentPageName-选择微信分身类型弹窗")
                            .putKey("da_uid", app.uid)
                            .putKey("da_pkg", app.appPackageName)
                            .putKey("da_install_status", if (packageInfo != null) 1 else 0)
                    when (type) {
                        0 -> report.putKey("da_view", "$currentPageName-选择微信分身类型-内置引擎分身选择-下一步按钮").apply("da_click")
                        1 -> report.putKey("da_view", "$currentPageName-选择微信分身类型-独立引擎分身选择-下一步按钮").apply("da_click")
                        2 -> report.putKey("da_view", "$currentPageName-选择微信分身类型-云端分身选择-下一步按钮").apply("da_click")
                    }
                    dialog.dismiss()
                    l?.onChoose(type)
                    AloneManager.launchAloneInstall(context, app, type)
                }
            }
            // Saving the flag and the type makes later calls to launchInstall skip this dialog and
            // reuse the stored type.
            if (notRemind) {
                SpM.putBoolean(context, "app_info", "choose_install_not_remind", true)
                SpM.putInt(context, "app_info", "choose_install_type", type)
            }
        }
        // Only the Back key-down is reported; key-up and other keys are ignored.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                BiReport.create()
                        .putKey("da_activity", currentPageName)
                        .putKey("da_dialog", "$currentPageName-选择微信分身类型弹窗")
                        .putKey("da_view", "$currentPageName-选择微信分身类型弹窗-Back键")
                        .putKey("da_uid", app.uid)
                        .putKey("da_pkg", app.appPackageName)
                        .apply("da_click")
            }
            // Returning false leaves the event unconsumed, so the dialog's default Back handling
            // still runs.
            false
        }
        DialogUtil.adjustDialog(dialog)
        // The exposure event is sent once, after the dialog has been adjusted.
        BiReport.create()
                .putKey("da_activity", currentPageName)
                .putKey("da_dialog", "$currentPageName-选择微信分身类型弹窗")
                .putKey("da_install_status", if (packageInfo != null) 1 else 0)
                .putKey("da_uid", app.uid)
                .putKey("da_pkg", app.appPackageName)
                .apply("da_dialog_exposure")
    }

    // Hook for a newly selected install type; currently does nothing.
    private fun handleTypeItem(t: ItemInstallTypeBean) {
    }

    /**
     * Single-choice adapter: the checked flag on each ItemInstallTypeBean is the selection state,
     * and getDatas returns the same list that the next-step button reads.
     */
    private class InstallTypeAdapter(
        private val context: Context,
        list: List<ItemInstallTypeBean>
    ) : CommonAdapter<ItemInstallTypeBean>(context, R.layout.b8, list) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
            val viewHolder = super.onCreateViewHolder(parent, viewType)
            // Clicking a card checks only the card at this holder's adapter position and unchecks
            // all the others, then redraws every card.
            viewHolder.itemView.setOnClickListener {
                var checked: ItemInstallTypeBean? = null
                for (i in 0 until mDatas.size) {
                    mDatas[i].checked = i == viewHolder.adapterPosition
                    if (mDatas[i].checked) checked = mDatas[i]
                }
                handleTypeItem(checked!!)
                notifyDataSetChanged()
            }
            return viewHolder
        }

        override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
            // Width is the screen width minus 120 dp, shared equally. Example: a 1080 px screen
            // where 120 dp comes to 360 px gives two cards 360 px each.
            val itemWidth = (ScreenChangeHelper.getRealScreenWidth(context) -
                    DimenUtil.dpToPx(context, 120f)) / mDatas.size
            holder.itemView.layoutParams.width = itemWidth
            if (mDatas[position] != null) {
                val checked = mDatas[position].checked
                (holder.getView(R.id.item_title) as TextView).apply {
                    text = mDatas[position].title
                    setTextColor(context.resources.getColor(if (checked) R.color.color_6542dd else R.color.color_666666))
                }
                (holder.getView(R.id.item_desc) as TextView).apply {
                    text = mDatas[position].desc
                    setTextColor(context.resources.getColor(if (checked) R.color.color_6542dd else R.color.color_666666))
                }
                (holder.getView(R.id.item_tag) as TextView).apply {
                    setTextColor(context.resources.getColor(if (checked) R.color.color_6542dd else R.color.color_666666))
                    text = mDatas[position].tag
                    isSelected = checked
                }
                holder.itemView.isSelected = checked
                (holder.getView(R.id.icon_sign) as ImageView).apply {
                    // Type 1 gets its own icon. Type 0 and any other type share the same icon.
                    when(mDatas[position].type){
                        0 -> setImageResource(R.drawable.eu)
                        1 -> setImageResource(R.drawable.et)
                        else -> setImageResource(R.drawable.eu)
                    }
                    isSelected = checked
                }
                (holder.getView(R.id.cb_choose_install) as ImageView).isSelected = checked
            }
        }
    }

    /**
     * checked is mutable because the adapter's click handler toggles it in place. type is the
     * value passed to launchInstall.
     */
    data class ItemInstallTypeBean(val title: String, val tag: String, val desc: String, var checked: Boolean, val type: Int)

    /**
     * Builds the local card (type 0) and the independent card (type 1). Each card's three strings
     * come from its string array in the order title, tag, desc.
     */
    private fun buildInstallTypeItems(context: Context): List<ItemInstallTypeBean> {
        var type = SpM.getInt(context, "app_info", "choose_install_type", if (GlobalConfig.isPreferIndependent(context)) 1 else 0)
        val list = ArrayList<ItemInstallTypeBean>()
        val localDesc = context.resources.getStringArray(R.array.choose_install_type_local)
        /**
         * The stored type preselects a card. A stored value other than 0 or 1 leaves both cards
         * unchecked until the user clicks one.
         */
        val localItem = ItemInstallTypeBean(localDesc[0], localDesc[1], localDesc[2], type == 0, 0)
        list.add(localItem)
        val independentDesc = context.resources.getStringArray(R.array.choose_install_type_independent)
        val independentItem = ItemInstallTypeBean(independentDesc[0], independentDesc[1], independentDesc[2], type == 1, 1)
        /**
         * Example: when isPreferIndependent is true and nothing is stored, the type defaults to 1,
         * so the list is [independent (checked), local].
         */
        if (GlobalConfig.isPreferIndependent(context)) {
            list.add(0, independentItem)
        } else {
            list.add(independentItem)
        }
        return list
    }

    /**
     * Adds horizontal spacing between cards.
     */
    private class ItemSpacingDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            // The first card gets no offset, so each later card gets a 10 dp gap on its left.
            if (itemPosition != 0) {
                outRect.left = DimenUtil.dpToPx(context, 10f)
            }
        }
    }

    /**
     * Opens the app when a record exists under the Producer.a key for this package and uid, and
     * opens the install screen otherwise.
     */
    fun onAppItemClick(context: Context, app: AppInfo) {
        val packageKey = Producer.a(app.appPackageName, app.uid)
        val localPackageInfo = PackageQuery.getPackageInfo(context, packageKey)
        LogUtil.logDebug("ProducerHelper", "onItemClick: localPackageInfo=$localPackageInfo, $packageKey")
        // Unlike launchInstall, this check uses getPackageInfo on the key, not queryPackageInfo.
        if (localPackageInfo == null) {
            MirrorProducerActivity.startActivity(context, app.appPackageName, false, app.uid)
        } else {
            MirrorProducerActivity.startLaunchApp(context, app.appPackageName, app.uid)
            // Only actual launches are recorded, never the install-screen path.
            AnimationController.recordLaunch(packageKey, app.uid)
        }
    }
}
