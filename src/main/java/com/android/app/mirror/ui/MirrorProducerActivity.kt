/*
 * Produces a separate copy of a chosen package and then drives its install, handing the
 * production, permission and install steps to MirrorProducerCore. Callers enter through the
 * companion launchers, which pass the package name, uid and flags as intent extras. onCreate
 * copies those extras and any saved counters into the core, builds the view unless the screen was
 * opened only to launch, then hands the intent to the core. Lifecycle, permission and
 * activity-result callbacks are forwarded to the core, and onSaveInstanceState writes the keys
 * onCreate reads back. For the PackageConstants.MTC package the user can choose an icon and name,
 * and tapping make saves them on an IO thread while production starts.
 */
package com.android.app.mirror.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import imageloader.ImageLoader

import com.android.app.alone.AloneManager
import com.android.app.alone.producer.util.IconMergeUtility
import com.android.app.tansform.StringHandleUtil
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.VersionManager
import com.mibelor.dualaid.account.AppRefreshHelper
import com.mibelor.dualaid.account.BaseFragmentActivity
import com.mibelor.dualaid.account.CustomerServiceHelper
import com.mibelor.dualaid.account.adapter.BaseRecyclerAdapter
import com.mibelor.dualaid.account.adapter.RecyclerViewHolder
import com.mibelor.dualaid.ui.MJBManager
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.ui.InitialData
import com.galtenor.kxqp.util.ThreadPoolHelper

import app.icon.EditAppIconBean
import app.producer.MirrorProducerCore
import branolio.BranoLioHelper

import appcontext.AppContextHolder
import abtest.AbTestHelper
import pkg.PackageUtil
import constants.PackageConstants

class MirrorProducerActivity : BaseFragmentActivity(), View.OnClickListener {
    private var startTime = 0L
    private var startInstall = false
    private lateinit var mContext: Context
    private lateinit var big_icon: ImageView
    private lateinit var tvInstall: TextView
    private lateinit var tv_upload_apk: View
    private lateinit var tvContactUs: View
    private lateinit var cl_edit_app: View
    private lateinit var et_app_name: EditText
    private lateinit var tvMakeStatus: TextView
    private lateinit var tvMakeTips: TextView
    /**
     * Created in onCreate, so any forwarded callback that arrives before onCreate would hit an
     * uninitialized lateinit. IconAdapter writes iconRes and hideIcon on it when an icon is
     * tapped.
     */
    lateinit var mirrorProducerCore: MirrorProducerCore
    /**
     * Set by getEditIconList and by IconAdapter clicks. The make flow reads its path to decide
     * whether "ppath" is sent.
     */
    private var selectedIcon: EditAppIconBean? = null
    /**
     * True only for intents built by startLaunchApp. In that mode no layout is inflated, so every
     * view field stays uninitialized and onResume skips the core.
     */
    private var forLaunch = false
    /**
     * Handed to the core in onCreate and startProduce so it can reveal the install and contact
     * views when production ends. It touches lateinit views, so it can only run after initView.
     */
    private val showFinishRunnable = Runnable {
        tvInstall.visibility = View.VISIBLE
        tvContactUs.visibility = View.VISIBLE
        tvMakeStatus.text = getString(R.string.mirror_producer_finish)
        tvMakeStatus.visibility = View.VISIBLE
    }
    /**
     * Given to requestInstallWrapper and to the core's onResume so the core can close this screen.
     */
    private val finishRunnable = Runnable { finish() }

    /**
     * 分身启动器
     */
    companion object {
        /**
         * Skips the PackageInfo lookup and puts only pkgName, uid and for_launch in the intent.
         * Plain startActivity is used, so no result comes back.
         */
        fun startLaunchApp(activity: Context, pkgName: String, uid: Int) {
            LogUtil.info("MirrorProducerActivity", "startActivityForLaunchApp: $pkgName, $uid")
            val intent = Intent(activity, MirrorProducerActivity::class.java)
            intent.putExtra("pkgName", pkgName)
            intent.putExtra("uid", uid)
            intent.putExtra("for_launch", true)
            activity.startActivity(intent)
        }

        /**
         * JvmOverloads gives Java callers an overload without uid, which then defaults to 0.
         * forResult is always passed as false.
         */
        @JvmOverloads
        fun startActivity(
            activity: Context,
            pkgName: String,
            replace: Boolean,
            uid: Int = 0
        ) {
            startActivityForResult(activity, pkgName, replace, uid, false)
        }

        /**
         * 跳转到分身页面
         * @param activity Context
         * @param pkgName String 包名
         * @param replace Boolean 是否替换
         * @param uid Int 包对应的 UserId 映射外应用空间
         */
        fun startActivityForResult(
            activity: Context,
            pkgName: String,
            replace: Boolean,
            uid: Int,
            forResult: Boolean
        ) {
            // Looks up the installed package first. Only when that lookup fails and the name
            // equals MTC does it build fake package info and set is_fake. Any other missing
            // package returns without launching anything.
            var packageInfo: PackageInfo? = null
            var isFake = false
            packageInfo = PackageUtil.getPackageInfo(activity, pkgName, true)
            LogUtil.info(
                "MirrorProducerActivity",
                "startActivityForResult: $packageInfo, $replace, $uid, $forResult, $activity"
            )
            if (packageInfo == null && TextUtils.equals(pkgName, PackageConstants.MTC)) {
                isFake = true
                packageInfo = AloneManager.getFakePackageInfo(
                    activity,
                    PackageConstants.MTC,
                    StringHandleUtil.text(20001)
                )
            }
            if (packageInfo == null) {
                LogUtil.d("MirrorProducerActivity", "startActivity: packageInfo is null")
                return
            }
            // The whole PackageInfo travels as the "mirror" extra. onCreate reads only pkgName,
            // uid and for_launch itself and passes the full intent on to the core.
            val intent = Intent(activity, MirrorProducerActivity::class.java)
            intent.putExtra("mirror", packageInfo)
            intent.putExtra("replace", replace)
            intent.putExtra("pkgName", pkgName)
            intent.putExtra("uid", uid)
            intent.putExtra("is_fake", isFake)
            (activity as Activity).startActivityForResult(intent, 1000)
        }
    }

    override fun finish() {
        super.finish()
        LogUtil.info("MirrorProducerActivity", "finish: ")
    }

    /**
     * Every result is forwarded to the core, whatever its request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mirrorProducerCore.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        reportBack()
        super.onBackPressed()
    }

    /**
     * Shared by the system back key and the toolbar back icon, so both send the same click event
     * with the core's package and uid.
     */
    fun reportBack() {
        BiReport.getInstance()
            .putKey("da_activity", pageName)
            .putKey("da_view", "$pageName-Back")
            .putKey("da_pkg", mirrorProducerCore.pkgName)
            .putKey("da_uid", mirrorProducerCore.uid)
            .apply("da_click")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.contact_customer_service -> {
                BiReport.getInstance()
                    .clickView(pageName, "$pageName-联系客服")
                CustomerServiceHelper.contactCustomerService(mContext)
            }

            R.id.tv_install -> {
                if (TextUtils.equals(tvInstall.text, getString(R.string.start_to_make))) {
                    BiReport.getInstance()
                        .putKey("da_activity", pageName)
                        .putKey("da_view", "$pageName-开始制作按钮")
                        .putKey("da_pkg", mirrorProducerCore.pkgName)
                        .putKey("da_uid", mirrorProducerCore.uid)
                        .putKey(
                            "da_icon_type",
                            when (mirrorProducerCore.iconRes) {
                                // Maps the chosen icon resource to a report code. For example,
                                // picking custom_photo leaves iconRes as custom_photo, which
                                // reports 0.
                                R.drawable.com_tencent_mm -> 3
                                R.drawable.icon -> 4
                                else -> 0
                            }
                        )
                        .apply("da_click")
                    // Read on the main thread before the IO task starts. An empty field leaves
                    // customName at the default that initView put into the core.
                    val editNameResult = et_app_name.text.toString()
                    if (!TextUtils.isEmpty(editNameResult)) {
                        mirrorProducerCore.customName = editNameResult
                    }
                    cl_edit_app.visibility = View.GONE
                    big_icon.visibility = View.VISIBLE
                    // Saves the edits in the background while startProduce runs on the calling
                    // thread. Nothing here orders the save against production.
                    ThreadPoolHelper.executeIo {
                        val appInfo = InitialData.getInstance(mContext)
                            .getAppInfo(-1, mirrorProducerCore.uid, mirrorProducerCore.pkgName)
                        val editMap = HashMap<String, String>()
                        // the icon path is only sent when it differs from the saved one
                        if (appInfo == null || !TextUtils.equals(selectedIcon?.path, appInfo.getIconPath())) {
                            // If no icon was ever selected, the key is still sent, with an empty
                            // string.
                            editMap["ppath"] = selectedIcon?.path ?: ""
                        }
                        if (!TextUtils.isEmpty(editNameResult)) {
                            editMap["gname"] = editNameResult
                        }
                        LogUtil.info("MirrorProducerActivity", "onClick: editMap = $editMap")
                        // When no saved record exists, an empty path is passed and the update
                        // still happens.
                        VersionManager.getInstance().updateAppInfo(
                            if (appInfo == null) "" else appInfo.getPath(),
                            mirrorProducerCore.pkgName,
                            editMap,
                            mirrorProducerCore.uid,
                            false
                        )
                        AppRefreshHelper.getInstance(mContext).refresh()
                        // The action string is built from this app's own package name plus
                        // ".action.refresh.app".
                        mContext.sendBroadcast(Intent("${mContext.packageName}.action.refresh.app"))
                    }
                    tvMakeStatus.text = getString(R.string.mirror_producer_running)
                    tvInstall.visibility = View.GONE
                    tvMakeTips.visibility = View.VISIBLE
                    tvInstall.text = getString(R.string.install)
                    // From here on the status shows running and the install button stays hidden
                    // until the core runs showFinishRunnable.
                    mirrorProducerCore.startProduce(showFinishRunnable)
                } else {
                    // Install branch: clears the launch-from-other flag, reports the launch, then
                    // lets the core request the install and finish via finishRunnable.
                    BiReport.launchFromOther = false
                    BiReport.getInstance()
                        .putKey("da_pkg", mirrorProducerCore.pkgName)
                        .putKey("da_uid", mirrorProducerCore.uid)
                        .putKey("da_launch_status", "制作分身页面-点击安装")
                        .putKey("da_launch_position", "主界面ICON")
                        .putKey("da_app_type", "独立分身")
                        .apply("da_launch_app")
                    mirrorProducerCore.requestInstallWrapper(finishRunnable)
                }
            }

            R.id.tv_upload_apk -> {
                BiReport.getInstance()
                    .clickView(pageName, "$pageName-上传应用")
                BranoLioHelper.showUploadDialog(this, mirrorProducerCore.pkgName)
            }
        }
    }

    /**
     * The core is created first so the restored state and intent values below have somewhere to
     * go. Every counter defaults to 0 on a fresh start. iconRes is only overwritten when a bundle
     * exists, so a fresh start keeps the core's own default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.info("MirrorProducerActivity", "onCreate: ")
        mContext = this
        BiReport.launchFromOther = false
        mirrorProducerCore = MirrorProducerCore(application, this, pageName)
        forLaunch = intent.getBooleanExtra("for_launch", false)
        // Restored before initView because initView branches on it to pick between the install
        // layout and the edit layout.
        mirrorProducerCore.awaitingInstallPermission =
            savedInstanceState?.getBoolean("toInstallPermission", false) ?: false
        LogUtil.info("MirrorProducerActivity", "onCreate: producerComplete = $savedInstanceState, $mirrorProducerCore")
        mirrorProducerCore.dialogTimes = savedInstanceState?.getInt("requestDialogCount", 0) ?: 0
        mirrorProducerCore.permissionTimes = savedInstanceState?.getInt("requestPermissionCount", 0) ?: 0
        mirrorProducerCore.continueGifTimes = savedInstanceState?.getInt("gifInstallDialogCount", 0) ?: 0
        mirrorProducerCore.installGifTimes = savedInstanceState?.getInt("gifPermissionDialogCount", 0) ?: 0
        mirrorProducerCore.installTimes = savedInstanceState?.getInt("installCount", 0) ?: 0
        if (savedInstanceState != null) {
            mirrorProducerCore.iconRes = savedInstanceState.getInt("mirrorIconRes", 0)
        }
        // getStringExtra can return null, for example if an intent lacks the extra. isSelfPackage
        // then compares false.
        mirrorProducerCore.pkgName = intent.getStringExtra("pkgName")
        mirrorProducerCore.uid = intent.getIntExtra("uid", 0)
        Log.d("MirrorProducerActivity", "onCreate: pkgName = ${mirrorProducerCore.pkgName}, uid = ${mirrorProducerCore.uid}")
        // Must be set before initView, which uses it to decide whether the edit panel is shown.
        mirrorProducerCore.isSelfPackage =
            TextUtils.equals(mirrorProducerCore.pkgName, PackageConstants.MTC)
        // Views exist before the core's onCreate may run showFinishRunnable, except in launch-only
        // mode, where nothing is inflated.
        if (!forLaunch) {
            setContentView(R.layout.activity_producer)
            initView()
        }
        mirrorProducerCore.onCreate(intent, showFinishRunnable)
        CustomerServiceHelper.init(mContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.info("MirrorProducerActivity", "onDestroy: ")
        // The flag is left as it is while the core reports a pending return.
        if (!mirrorProducerCore.isPendingReturn) {
            BiReport.launchFromOther = false
        }
        mirrorProducerCore.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mirrorProducerCore.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mirrorProducerCore.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        LogUtil.info("MirrorProducerActivity", "onRestoreInstanceState: ")
    }

    override fun onResume() {
        super.onResume()
        // In launch-only mode the core never gets onResume, so finishRunnable is not handed over
        // here.
        if (forLaunch) {
            return
        }
        mirrorProducerCore.onResume(finishRunnable)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Each key must match the one onCreate reads. The two gif counters are written under the
        // keys onCreate reads them from, so renaming one side breaks the restore.
        outState.putBoolean(
            "toInstallPermission",
            mirrorProducerCore.awaitingInstallPermission
        )
        outState.putInt(
            "requestDialogCount",
            mirrorProducerCore.dialogTimes
        )
        outState.putInt(
            "requestPermissionCount",
            mirrorProducerCore.permissionTimes
        )
        outState.putInt(
            "gifInstallDialogCount",
            mirrorProducerCore.continueGifTimes
        )
        outState.putInt(
            "gifPermissionDialogCount",
            mirrorProducerCore.installGifTimes
        )
        outState.putInt(
            "installCount",
            mirrorProducerCore.installTimes
        )
        outState.putInt(
            "mirrorIconRes",
            mirrorProducerCore.iconRes
        )
    }

    override fun onStart() {
        super.onStart()
        LogUtil.info("MirrorProducerActivity", "onStart: startInstall = $startInstall, $startTime")
    }

    override fun onStop() {
        super.onStop()
        LogUtil.info("MirrorProducerActivity", "onStop: ")
        mirrorProducerCore.onStop()
    }

    /**
     * Used as da_activity and as the prefix of every reported view name on this screen.
     */
    override fun getPageName(): String = "制作分身界面"


    /**
     * Builds four choices. The first is com_tencent_mm composed with the independent badge for
     * this uid, with path "". The other three are custom drawables whose paths are their own
     * names. An entry whose path equals iconPath becomes selected, otherwise the first one does.
     * Because it sets big_icon, it must run on the main thread.
     */
    fun getEditIconList(iconPath: String?): List<EditAppIconBean> {
        val list = ArrayList<EditAppIconBean>()
        val mirrorBitmap = IconMergeUtility.composeBadgedIcon(
            application,
            R.drawable.com_tencent_mm,
            R.drawable.icon_independent_app,
            mirrorProducerCore.uid,
            -1
        )

        val icon1 = EditAppIconBean(R.drawable.com_tencent_mm, mirrorBitmap, "", true, false)
        list.add(icon1)
        val bitmap1 = BitmapFactory.decodeResource(mContext.resources, R.drawable.custom_photo)
        val icon2 = EditAppIconBean(R.drawable.custom_photo, bitmap1, "custom_photo", false, true)
        list.add(icon2)

        val bitmap2 = BitmapFactory.decodeResource(mContext.resources, R.drawable.custom_edit)
        val icon3 = EditAppIconBean(R.drawable.custom_edit, bitmap2, "custom_edit", false, true)
        list.add(icon3)

        val bitmap3 = BitmapFactory.decodeResource(mContext.resources, R.drawable.custom_game)
        val icon4 = EditAppIconBean(R.drawable.custom_game, bitmap3, "custom_game", false, true)
        list.add(icon4)
        LogUtil.info("MirrorProducerActivity", "getEditIconList: appInfo.iconPath = $iconPath")
        // Example: iconPath "custom_game" matches only the fourth entry, so iconRes becomes
        // custom_game and only that entry is marked selected. iconPath "" matches the first entry,
        // whose path is "".
        val collect = ArrayList<EditAppIconBean>()
        for (editAppIconBean in list) {
            if (TextUtils.equals(iconPath, editAppIconBean.path)) {
                collect.add(editAppIconBean)
            }
        }
        // When nothing matches, the first entry becomes selectedIcon and the preview, but no
        // isSelected flag is changed here.
        if (collect.isEmpty()) {
            mirrorProducerCore.iconRes = list[0].resId
            selectedIcon = list[0]
            big_icon.setImageBitmap(list[0].icon)
        } else {
            mirrorProducerCore.iconRes = collect[0].resId
            big_icon.setImageBitmap(collect[0].icon)
            for (iconBean in list) {
                iconBean.isSelected = TextUtils.equals(iconPath, iconBean.path)
                if (iconBean.isSelected) {
                    selectedIcon = iconBean
                }
            }
        }
        return list
    }

    /**
     * Binds every lateinit view, so it must run before onClick or showFinishRunnable can use them.
     */
    fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            reportBack()
            finish()
        }
        big_icon = findViewById<View>(R.id.icon) as ImageView
        tvInstall = findViewById<View>(R.id.tv_install) as TextView
        tvInstall.setOnClickListener(this)
        tv_upload_apk = findViewById(R.id.tv_upload_apk)
        tv_upload_apk.setOnClickListener(this)
        tvContactUs = findViewById(R.id.contact_customer_service)
        tvContactUs.setOnClickListener(this)
        tvMakeStatus = findViewById(R.id.tv_make_status)
        tvMakeTips = findViewById(R.id.tv_make_tips)
        tvMakeStatus.text = getString(R.string.mirror_producer_running)
        tvMakeStatus.visibility = View.VISIBLE
        cl_edit_app = findViewById(R.id.cl_edit_app)
        et_app_name = findViewById(R.id.et_app_name)
        findViewById<View>(R.id.iv_close).setOnClickListener {
            et_app_name.setText("")
        }
        // Captured once and reused inside the IO task below.
        val packageInfo: PackageInfo? = PackageUtil.getPackageInfo(
            AppContextHolder.getContext(),
            mirrorProducerCore.pkgName,
            mirrorProducerCore.awaitingInstallPermission
        )
        // For any other package the original launcher icon is loaded here as a fallback. The
        // badged icon is composed on an IO thread and posted back to the main thread.
        if (!mirrorProducerCore.isSelfPackage) {
            val packageManager = mContext.packageManager
            var iconDrawable: Drawable? = null
            // A failed lookup is only printed, and iconDrawable stays null, so the fallback path
            // ends at default_icon.
            try {
                val applicationInfo = 
                        PackageUtil.getApplicationInfo(mContext, mirrorProducerCore.pkgName)
                LogUtil.info("MirrorProducerActivity", "initView: applicationInfo = $applicationInfo")
                if (applicationInfo != null) {
                    iconDrawable = GameUtil.loadIcon(applicationInfo, packageManager)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            LogUtil.info("MirrorProducerActivity", "initView packageInfo = $packageInfo, iconDrawable = $iconDrawable")
            ThreadPoolHelper.executeIo {
                // submit().get() blocks until the file is ready, which is why this runs on an IO
                // thread.
                mirrorProducerCore.iconFile =
                    ImageLoader.with(mContext).asFile().load(packageInfo).submit().get()
                LogUtil.info("MirrorProducerActivity", "initView: icon = ${mirrorProducerCore.iconFile}")
                // A null icon file falls back to R.drawable.icon. Gray mode tints with "#999999";
                // otherwise -1 is passed.
                var bitmap = IconMergeUtility.composeBadgedIcon(
                    application!!,
                    mirrorProducerCore.iconFile ?: R.drawable.icon,
                    R.drawable.icon_independent_app,
                    mirrorProducerCore.uid,
                    if (MJBManager.isGrayMode()) Color.parseColor("#999999") else -1
                )
                LogUtil.info("MirrorProducerActivity", "produceApk: bitmap = $bitmap")
                ThreadPoolHelper.postMain {
                    // If composing fails, the unbadged drawable is shown, and default_icon on
                    // error.
                    if (bitmap != null) {
                        big_icon.setImageBitmap(bitmap)
                    } else {
                        ImageLoader.with(mContext).asDrawable().load(iconDrawable)
                            .error(R.drawable.default_icon).into(big_icon)
                    }
                }
            }
            cl_edit_app.visibility = View.GONE
            tvMakeTips.visibility = View.VISIBLE
        }
        // The else branch is reached only for the self package when no install permission is
        // pending. That is the only case that shows the name and icon editor.
        if (mirrorProducerCore.awaitingInstallPermission || !mirrorProducerCore.isSelfPackage) {
            cl_edit_app.visibility = View.GONE
            tvMakeTips.visibility = View.VISIBLE
            tvInstall.text = String.format(
                getString(R.string.install_app_mirror),
                GameUtil.getAppName(mContext, mirrorProducerCore.pkgName)
            )
        } else {
            val appInfo = 
                InitialData.getInstance(mContext)
                    .getAppInfo(-1, mirrorProducerCore.uid, mirrorProducerCore.pkgName)
            val applicationInfo = 
                PackageUtil.getApplicationInfo(mContext, mirrorProducerCore.pkgName)
            val wxName = if (applicationInfo == null) getString(R.string.wx) else GameUtil.getAppLabel(
                applicationInfo,
                mContext.packageManager
            )
            // The suffix is uid + 1 when uid > 0, else "1". For example, uid 2 gives "3", so a
            // test-group user gets label + "3". Other users get label + app_independent + "3".
            val newName = if (AbTestHelper.isTestGroup()) {
                "${wxName}${
                    if (mirrorProducerCore.uid > 0) mirrorProducerCore.uid + 1 else "1"
                }"
            } else {
                "$wxName${mContext.getString(R.string.app_independent)}${
                    if (mirrorProducerCore.uid > 0) mirrorProducerCore.uid + 1 else "1"
                }"
            }
            var name = newName
            // A saved name that differs from the current label takes priority over the generated
            // one.
            if (appInfo != null && !TextUtils.equals(wxName, appInfo.getAppName())) {
                name = appInfo.getAppName()
            }
            // This becomes the default, so tapping make with an empty name field keeps it. It is
            // also shown as the field's hint.
            mirrorProducerCore.customName = name
            et_app_name.hint = name
            findViewById<RecyclerView>(R.id.rv_app_icon).apply {
                adapter = IconAdapter(getEditIconList(appInfo?.getIconPath() ?: ""), this@MirrorProducerActivity, mContext)
                setHasFixedSize(true)
                // Lays the four choices out in a single row of four.
                layoutManager = GridLayoutManager(mContext, 4)
            }
            tvMakeTips.visibility = View.GONE
            tvInstall.visibility = View.VISIBLE
            tvContactUs.visibility = View.VISIBLE
            tvInstall.text = getString(R.string.start_to_make)
            tvMakeStatus.visibility = View.GONE
        }
    }

    /**
     * Shows the icon choices and keeps one selected. A tap updates the activity's preview,
     * selectedIcon and the core's iconRes and hideIcon.
     */
    class IconAdapter(list: List<EditAppIconBean>, private val activity: MirrorProducerActivity, context: Context) :
            BaseRecyclerAdapter<EditAppIconBean>(context, R.layout.item_edit_mirror_icon, list) {

        override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
            val iv_mirror_icon = holder.getView(R.id.iv_mirror_icon) as ImageView
            iv_mirror_icon.setImageBitmap(mDatas[position].icon)
            iv_mirror_icon.isSelected = mDatas[position].isSelected
            val iv_select = holder.getView(R.id.iv_select) as ImageView
            iv_select.isSelected = mDatas[position].isSelected
        }

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerViewHolder {
            val iconViewHolder = super.onCreateViewHolder(parent, position)
            iconViewHolder.itemView.setOnClickListener {
                // The position is read at click time so it reflects the holder's current place.
                // Each entry is flagged by comparing its index with it, so exactly one ends up
                // selected when the position is valid.
                val currentPosition: Int = iconViewHolder.adapterPosition
                val iterator = mDatas.iterator()
                var i = 0
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    next.isSelected = i == currentPosition
                    if (next.isSelected) {
                        activity.mirrorProducerCore.iconRes = next.resId
                        activity.selectedIcon = next
                        activity.big_icon.setImageBitmap(next.icon)
                        // The core's hideIcon follows whether the chosen entry is a custom icon.
                        activity.mirrorProducerCore.hideIcon = next.isCustomIcon
                    }
                    i++
                }
                // Redraws every item so the previously selected one loses its highlight.
                notifyDataSetChanged()
            }
            return iconViewHolder
        }
    }

}
