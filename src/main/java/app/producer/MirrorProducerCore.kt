/*
 * Runs one screen's flow for building a standalone package from a source app, installing it and
 * starting it. onCreate reads the intent extras and then takes one of two paths: in launch-only
 * mode it starts an already-installed copy, otherwise it begins production, asking for storage
 * permission first when an obb file exists. produceApk builds the apk through a Producer and posts
 * the completion runnable. requestInstallWrapper and requestInstall handle the
 * install-unknown-apps permission, register a package listener and hand the apk to ApkInstaller.
 * onResume and onActivityResult pick up the user's return from the installer, the settings page
 * (100) and the started copy (101), and flags such as startInstall, autoLaunched and
 * hasAutoLaunchApp stop those paths from launching or finishing twice.
 */
package app.producer

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import imageloader.ImageLoader

import com.android.app.alone.AloneManager
import com.android.app.alone.producer.Producer
import com.android.app.alone.producer.ProducerManager
import com.android.app.alone.producer.util.MirrorHelper
import com.android.app.mirror.ui.MirrorProducerActivity
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.AdTaskRunner
import com.mibelor.dualaid.account.ApkInstaller
import com.mibelor.dualaid.account.DialogFactory
import com.mibelor.dualaid.shortcut.PermissionHelper
import com.mibelor.dualaid.interstitial.LaunchWindowManager
import com.mibelor.dualaid.swipe.BaseGlobalConfig
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.ReportReceiver
import com.galtenor.kxqp.util.AppConfigChecker
import com.galtenor.kxqp.util.AppDetailsIntents
import com.galtenor.kxqp.util.DialogHelper
import com.galtenor.kxqp.util.PackageInfoUtil
import com.galtenor.kxqp.util.ThreadPoolHelper

import java.io.File
import java.io.IOException
import java.util.Locale

import kotlin.math.abs

import com.example.bytedancebi.PageNameProvider

import appcontext.AppContextHolder

import constants.PackageConstants

import abtest.AbTestHelper

import pkg.PackageUtil

/**
 * 独立引擎分身的制作、安装与启动流程
 */
class MirrorProducerCore(
    application: Application,
    val activity: MirrorProducerActivity,
    uiName: String
) {

    companion object

    /**
     * Receives the answer to the storage request made in handleStoragePermission. startTime is
     * when that request was issued, so onDenied can tell an instant denial from one the user made.
     */
    class PermissionCallback(
        private val core: MirrorProducerCore,
        private val view: View,
        private val runnable: Runnable?,
        private val startTime: Long
    ) : AppConfigChecker.PermissionCallback {

        override fun onDenied() {
            LogUtil.info(core.TAG, "onDenied: ")
            // abs keeps the value positive if the clock moves backwards. diffTime is the number of
            // milliseconds since the request.
            val diffTime = abs(System.currentTimeMillis() - startTime)
            val showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                core.activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            Log.d(
                core.TAG,
                "handleStoragePermisson onClickRight: showRequestPermissionRationale = $showRequestPermissionRationale, diffTime = $diffTime"
            )
            // No rationale and an answer within 1000 ms (for example 120 ms) is taken as a denial
            // given without any prompt, so the app's details page is opened and the permission can
            // be turned on by hand. A slower denial, for example after 2500 ms, only removes the
            // tip view.
            if (!showRequestPermissionRationale && diffTime <= 1000) {
                AppDetailsIntents.createDetailsIntent(core.activity.packageName)?.let {
                    core.activity.startActivity(it)
                }
            }
            // The tip view shown by handleStoragePermission is removed on both outcomes.
            PermissionHelper.removeTipView(view)
        }

        override fun onGranted() {
            LogUtil.info(core.TAG, "onGranted: ")
            PermissionHelper.removeTipView(view)
            // Granting resumes the flow that was waiting on storage: production starts with the
            // original completion runnable.
            core.startProduce(runnable)
        }
    }

    /**
     * Nullable copy of the constructor argument. Every use dereferences it with !! to reach the
     * package manager.
     */
    private var application: Application? = application

    var uiName: String? = uiName
        private set

    private val TAG = "MirrorProducerCore"

    /**
     * Source package read from the "mirror" extra. startProduce returns at once while this is
     * null.
     */
    private var packageInfo: PackageInfo? = null
    /**
     * launchTime, launchPkgName and launchUid are written by autoLaunchApp and read back when
     * result 101 arrives, both for the 300 ms filter and for the report.
     */
    private var launchTime: Long = 0
    private var launchPkgName: String? = null
    /**
     * Set by the launch callback registered in onCreate. Once it is true, autoLaunchApp refuses to
     * start another launch and onStop finishes the screen.
     */
    private var hasAutoLaunchApp: Boolean = false

    var pkgName: String? = null
    /**
     * Taken from the "for_launch" extra. It switches the screen to start-only mode, where nothing
     * is produced or installed.
     */
    private var forLaunch = false
    private var isFake = false
    /**
     * Kept current by onPause and onResume. The package listener in requestInstall auto-launches
     * only while this is true.
     */
    private var resumed = false
    var isSelfPackage = false
    /**
     * Drawable passed to the producer, and one of the inputs for the GIF choice in
     * showGifForInstallDialog. -1 means none has been chosen; onCreate fills it only for the
     * PackageConstants.WECHAT package.
     */
    var iconRes = -1
    /**
     * Main-looper handler for the 100 ms finish and the 10 s launch timeout. onDestroy clears
     * both.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var launchUid: Int = -1
    var uid: Int = -1
    /**
     * installRequestTime and startInstall mark an apk handed to the system. onResume consumes them
     * once the user comes back.
     */
    private var installRequestTime: Long = 0
    private var startInstall: Boolean = false
    private var permissionDialog: Dialog? = null
    /**
     * 分身是否已经返回了
     */
    private var hasOnActivityResult: Boolean = false
    /**
     * Lets autoLaunchApp start the copy once per screen, even when both the package listener and
     * onResume try.
     */
    private var autoLaunched: Boolean = false
    /**
     * Set by produceApk from ProducerManager. requestInstallWrapper returns early while it is
     * null, and requestInstall does nothing without it.
     */
    private var producer: Producer? = null
    /**
     * These counters are sent with the reports. installTimes is incremented just before each
     * install request.
     */
    var installTimes = 0
    var dialogTimes = 0
    var permissionTimes = 0
    var continueGifTimes = 0
    var installGifTimes = 0
    /**
     * Icon for the built apk. If one is already set before produceApk runs, it is not loaded
     * again.
     */
    var iconFile: File? = null
    //如果没有obb则不用请求写存储权限
    private var hasObb = false
    //是否已经跳转到"安装应用"权限系统界面了
    var awaitingInstallPermission = false
    var isPendingReturn = false
        private set
    /**
     * When non-empty, it replaces the generated name in produceApk.
     */
    var customName: String? = null
    //为true时制作分身不使用独立分身图标
    var hideIcon = false
    /**
     * Taken from the "replace" extra: the copy is being updated, so after installation the screen
     * closes instead of launching it.
     */
    private var replaceInstall = false

    /**
     * Reads the launch extras into fields. hasObb is worked out only outside launch-only mode. The
     * app's own obb directory path has this app's package name replaced by the source package, and
     * main.<versionCode>.<package>.obb is looked for there; for example, versionCode 12 and
     * package p give main.12.p.obb. One listed package also counts as having obb.
     */
    private fun handleAppInfo(intent: Intent) {
        packageInfo = intent.getParcelableExtra("mirror")
        replaceInstall = intent.getBooleanExtra("replace", false)
        // In update mode the screen title is changed to read as an update.
        if (replaceInstall) {
            activity?.let { a ->
                a.findViewById<TextView>(R.id.title)?.apply {
                    text = "更新分身"
                }
            }
        }
        isFake = intent.getBooleanExtra("is_fake", false)
        pkgName = intent.getStringExtra("pkgName")
        // A missing "uid" extra defaults to 0, which produceApk turns into the name suffix "1".
        uid = intent.getIntExtra("uid", 0)
        forLaunch = intent.getBooleanExtra("for_launch", false)
        if (!forLaunch) {
            try {
                if (AppContextHolder.getContext().obbDir != null) {
                    val obbDir =
                        AppContextHolder.getContext().obbDir.absolutePath.replace(
                            AppContextHolder.getContext().packageName,
                            packageInfo!!.packageName
                        )
                    hasObb = File(
                        obbDir, "main." + packageInfo!!.versionCode + "." + packageInfo!!.packageName + ".obb"
                    ).exists() || TextUtils.equals(
                        packageInfo!!.packageName, PackageConstants.get(7411)
                    )
                    LogUtil.info(TAG, "handleAppInfo: obbDir = $obbDir, hasObb = $hasObb")
                }
            } catch (e: Exception) {
                // Any failure in the obb check, such as a null packageInfo, is swallowed and
                // leaves hasObb false. Production then goes ahead without the storage step.
                e.printStackTrace()
            }
        }
        LogUtil.info(
            TAG,
            "handleAppInfo: $packageInfo, $replaceInstall, uid=$uid, fake=$isFake, launch=$forLaunch"
        )
    }

    /**
     * Must run before the other methods, since every field is filled by handleAppInfo here. The
     * launch callback is registered before anything is started, so a launch that begins at once is
     * still seen.
     */
    fun onCreate(intent: Intent, uiRunnable: Runnable) {
        handleAppInfo(intent)
        isSelfPackage = TextUtils.equals(pkgName, PackageConstants.WECHAT)
        if (isSelfPackage && iconRes == -1) {
            iconRes = R.drawable.com_tencent_mm
        }
        // MirrorHelper.a(Runnable) keeps the launch callback that the mirror binder runs once the
        // clone has started.
        MirrorHelper.a {
            LogUtil.info(TAG, "onCreate: setMirrorLaunchCallBack forLaunch = $forLaunch")
            // Marking the launch first keeps autoLaunchApp from launching again, and lets onStop
            // and result 101 close the screen.
            hasAutoLaunchApp = true
            if (forLaunch) {
                // Finishes after 100 ms in launch-only mode. onDestroy removes this message if the
                // screen goes away first.
                handler.postDelayed({ finishLaunch() }, 100)
            }
            Unit
        }
        if (forLaunch) {
            // In launch-only mode nothing is produced; the already-installed clone is started, or
            // the screen closes if it has no launch intent.
            // Producer.a(String, int) names the standalone package of pkgName for this uid.
            val alonePkgName: String = Producer.a(pkgName, uid)
            val intent = application!!.getPackageManager().getLaunchIntentForPackage(alonePkgName)
            // A launch intent exists only when the standalone copy is installed. Without one there
            // is nothing to start, so the screen just closes.
            if (intent != null) {
                autoLaunchApp(
                    intent,
                    this@MirrorProducerCore.activity, pkgName!!, uid
                )
            } else {
                this@MirrorProducerCore.activity.finish()
            }
        } else {
            // Reports the screen opening before production takes either branch.
            BiReport.create().putKey("da_activity", uiName)
                .putKey("da_pkg", packageInfo?.packageName)
                .putKey("da_uid", uid)
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event")
            // For the PackageConstants.WECHAT package nothing is produced here unless
            // awaitingInstallPermission is already set. Otherwise an obb file means storage
            // permission comes first, and no obb means production starts at once.
            if (!isSelfPackage || awaitingInstallPermission) {
                if (!hasObb) {
                    startProduce(uiRunnable)
                } else {
                    handleStoragePermission(uiRunnable)
                }
            }
        }
    }

    /**
     * Returns without a report when no source package has been read. The start report is sent
     * before the build is handed to ThreadPoolHelper.executeIo, so the start is counted even if
     * the build fails.
     */
    fun startProduce(runnable: Runnable? = null, cancelRunnable: Runnable? = null) {
        if (packageInfo == null) {
            return
        }
        BiReport.create()
            .putKey("da_pkg", packageInfo?.packageName)
            .putKey("da_uid", uid)
            .putKey("da_launch_status", "开始制作分身")
            .putKey("da_launch_position", "主界面ICON")
            .putKey("da_app_type", "独立分身")
            .apply("da_launch_app")
        ThreadPoolHelper.executeIo { produceApk(runnable) }
    }

    /**
     * 生成分身apk
     *
     * @param runnable 制作完成回调
     */
    private fun produceApk(runnable: Runnable?) {
        // Runs on the executor, not the caller's thread. It writes iconFile and producer, which
        // the install paths read later.
        LogUtil.info(TAG, "produceApk: fake = $isFake, m = $isSelfPackage")
        try {
            // The icon is loaded synchronously on the io thread; a fake entry, the WeChat package
            // or an icon already set skip loading. A failed load is reported like a failed pack.
            if (!isFake && !isSelfPackage && iconFile == null) {
                iconFile = ImageLoader.with(AppContextHolder.getContext())
                    .asFile()
                    .load(packageInfo)
                    .submit()
                    .get()
            }
            LogUtil.info(TAG, "produceApk: icon = $iconFile")
            val app = AppContextHolder.getContext()
            val packageManager = app.packageManager
            val label: String = GameUtil.getAppLabel(packageInfo!!.applicationInfo, packageManager)
            producer = ProducerManager.getInstance().getProducer(
                packageInfo!!.packageName
            )
            // Snapshot of uid used for the name suffix. A uid of 0 or below gives "1" and uid 1
            // gives "2", so each copy is numbered one above its uid.
            val uid = this.uid
            val suffix = if (uid > 0) (uid + 1).toString() else "1"
            // The test group drops the middle string. Label "Foo" with uid 1 gives "Foo2"; the
            // other group gets "Foo" + R.string.app_independent + "2".
            val defaultName = if (AbTestHelper.isTestGroup()) {
                label + suffix
            } else {
                label + activity.getString(R.string.app_independent) + suffix
            }
            // customName wins when non-empty. Both null and "" fall back to defaultName.
            val appName = if (!TextUtils.isEmpty(customName)) customName else defaultName
            // Builds the standalone apk: icon, badge, name, label, uid, abi and obb flag.
            producer?.a(
                iconFile,
                iconRes,
                if (!hideIcon) R.drawable.icon_independent_app else 0,
                appName,
                label,
                uid,
                getAbiName(),
                hasObb
            )
            // Success is reported, and the runnable posted through ThreadPoolHelper.postMain, only
            // after the build call returns without throwing.
            BiReport.create()
                .putKey("da_pkg", packageInfo?.packageName)
                .putKey("da_uid", this.uid)
                .putKey("da_launch_status", "制作分身成功")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "独立分身")
                .apply("da_launch_app")
            ThreadPoolHelper.postMain {
                runnable?.run()
            }
        } catch (throwable: Throwable) {
            // Any Throwable ends here, including one from the icon get() or from getAbiName. It is
            // reported with its message, and the completion runnable is not run.
            Log.d(TAG, "performExecute: has exception = " + throwable.message)
            BiReport.create()
                .putKey("da_pkg", packageInfo?.packageName)
                .putKey("da_uid", this.uid)
                .putKey("da_launch_status", "添加独立分身失败-生成分身异常")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "独立分身")
                .putKey("da_exception_detial", throwable.message)
                .apply("da_launch_app")
            throwable.printStackTrace()
        }
    }

    /**
     * Clearing the launch callback and all handler messages stops the 100 ms finish and the 10 s
     * timeout from acting on a destroyed activity.
     */
    fun onDestroy() {
        MirrorHelper.a(null)
        handler.removeCallbacksAndMessages(null)
        LogUtil.info(TAG, "onDestroy: ")
    }

    /**
     * 处理"安装应用"权限页面(100)和分身启动(101)返回的结果
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(
            TAG,
            "onActivityResult: requestCode = $requestCode, resultCode = $resultCode, data = $data, hasAutoLaunchApp = $hasAutoLaunchApp, forLaunch = $forLaunch, launchPkgName = $launchPkgName, launchUid = $launchUid"
        )
        // Return from the page opened by openUnknownSourceSettings. Below O this result is
        // ignored.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val hasInstallPermission: Boolean = application!!.packageManager.canRequestPackageInstalls()
                Log.d(TAG, "onActivityResult: canRequestPackageInstalls = $hasInstallPermission")
                BiReport.create()
                    .putKey("da_pkg", launchPkgName)
                    .putKey("da_uid", uid)
                    .putKey(
                        "da_launch_status",
                        if (hasInstallPermission) "授予安装应用权限-成功" else "授予安装应用权限-失败"
                    )
                    .putKey("da_request_permission_times", permissionTimes)
                    .putKey("da_app_type", "独立分身")
                    .apply("da_launch_app")
                DialogHelper.dismissDialog(permissionDialog)
                // Installation is tried whatever the answer; requestInstall does nothing if no apk
                // file exists. The flag is cleared only when a producer exists.
                requestInstall(producer)
                if (producer != null) {
                    awaitingInstallPermission = false
                }
            }
        } else if (requestCode == 101) {
            // Milliseconds since autoLaunchApp started the launch intent.
            val diffTime = abs(System.currentTimeMillis() - launchTime)
            Log.d(
                TAG,
                "onActivityResult: requestCode = 101, $resultCode, hasAutoLaunchApp = $hasAutoLaunchApp, diffTime = $diffTime"
            )
            // A cancel (0 is RESULT_CANCELED) arriving within 300 ms, for example at 150 ms, is
            // dropped. The result is not marked, so the 10 s timeout stays armed. A cancel at 400
            // ms is handled normally.
            if (resultCode == 0 && diffTime < 300) {
                Log.e(TAG, "onActivityResult: 部分机型关联启动后，实际能启动成功但是立马会返回取消，过滤掉这种场景")
                return
            }
            // Marking the result stops the 10 s timeout from finishing the screen later.
            hasOnActivityResult = true
            // If the launch callback already fired, launch-only mode finishes here. Otherwise this
            // returns without a report and onStop closes the screen.
            if (hasAutoLaunchApp) {
                if (forLaunch) {
                    LogUtil.info(TAG, "onActivityResult: finish")
                    activity.finish()
                }
                return
            }
            // Any result other than RESULT_OK shows a toast asking the user to tap open and closes
            // the launch window. The screen finishes after the report either way.
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(activity, "启动分身应用失败，请点击\"打开\"", Toast.LENGTH_SHORT)
                    .show()
                LaunchWindowManager.getInstance().setLaunchStatus(false).dismissDialog()
            }
            BiReport.create()
                .putKey("da_pkg", launchPkgName)
                .putKey("da_uid", launchUid)
                .putKey(
                    "da_launch_status",
                    if (resultCode == Activity.RESULT_OK) "和独立引擎交互_打开" else "和独立引擎交互_取消"
                )
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_ad_app_is_foreground", AdTaskRunner.isAppForeground())
                .putKey("da_app_type", "独立分身")
                .apply("da_launch_app")
            LogUtil.info(TAG, "onActivityResult: finish")
            activity.finish()
        }
    }

    /**
     * Opens the per-app unknown-sources settings with request code 100, so onActivityResult can
     * recheck the permission. The flag is set only after the page has opened; if starting it
     * throws, installation is tried straight away instead. Below O nothing happens.
     */
    private fun openUnknownSourceSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                //注意这个是8.0新API
                val uri: Uri = Uri.parse("package:" + activity.packageName)
                val intent: Intent =
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                activity.startActivityForResult(intent, 100)
                awaitingInstallPermission = true   //进入了"安装应用"系统界面
            } catch (e: Exception) {
                e.printStackTrace()
                // 跳出应用安装页面
                requestInstall(producer)
            }
        }
    }

    fun onPause() {
        resumed = false
        LogUtil.info(TAG, "onPause: ")
    }

    /**
     * Acts only after requestInstall has handed an apk to the system. A resume within 1000 ms of
     * that request (for example at 400 ms) is skipped and leaves the flags set. A later one clears
     * them, so the check runs once per install request.
     */
    fun onResume(failedRunnable: Runnable?) {
        resumed = true
        LogUtil.info(TAG, "onResume: startInstall = $startInstall, $installRequestTime")
        if (startInstall && installRequestTime > 0 && producer != null) {
            if (abs(System.currentTimeMillis() - installRequestTime) < 1000) {
                LogUtil.debug(TAG, "onResume: 授权安装权限回来发起安装瞬间的resume，过滤掉这种场景")
                return
            }
            startInstall = false
            installRequestTime = 0
            // The installed state is read from the package manager rather than from the package
            // listener, which may not have fired or may have been skipped while paused.
            val target = producer!!.a()
            val targetInfo: PackageInfo? =
                getInstalledPackageInfo(target)
            LogUtil.info(TAG, "onResume: target = $targetInfo, replace = $replaceInstall")
            // Installed and not an update: launch it; autoLaunchApp's guard makes this a no-op if
            // the listener already launched. Installed update: close the screen.
            if (targetInfo != null) {
                if (!replaceInstall) {
                    val intent: Intent? =
                        application!!.packageManager.getLaunchIntentForPackage(producer!!.a())
                    autoLaunchApp(
                        intent,
                        activity,
                        producer?.b()!!,
                        uid
                    )
                } else {
                    activity.finish()
                }
            } else {
                // Not installed: the GIF dialog is offered again. Type 1 (continue installing) is
                // used when the permission is held, type 0 (grant permission) otherwise, and its
                // right button goes through onInstallPermissionResult.
                val hasInstallPermission: Boolean =
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O || application!!.packageManager.canRequestPackageInstalls()
                showGifForInstallDialog(
                    activity, if (hasInstallPermission) 1 else 0,
                    packageInfo?.packageName,
                    uid,
                    Runnable {
                        onInstallPermissionResult(hasInstallPermission)
                    })
                Toast.makeText(
                    activity, "检测到您未安装，如需重新安装请点击安装按钮！",
                    Toast.LENGTH_SHORT
                ).show()
                BiReport.create()
                    .putKey("da_pkg", packageInfo?.packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "添加独立分身失败-用户取消安装")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "独立分身")
                    .putKey("da_install_times", installTimes)
                    .putKey(
                        "da_launch_from",
                        if (BiReport.launchFromOther) "安装兜底页" else null
                    )
                    .apply("da_launch_app")
            }
        }
    }

    /**
     * Does nothing unless producer.c() names an existing file. The listener is registered before
     * the installer starts, so the package event cannot be missed. It is cleared only once a
     * launch intent is found for the matching package, so unrelated package events leave it in
     * place.
     */
    private fun requestInstall(producer: Producer?) {
        LogUtil.info(TAG, "requestInstall: $producer")
        // The producer's c() is the built apk, a() the standalone package and b() the source
        // package that it was made from.
        if (producer != null && producer.c() != null &&
            producer.c().exists()
        ) {
            ReportReceiver.setListener { context, action, packageName ->
                if ((TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)
                            ||
                            TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED))
                ) {
                    Log.d(
                        TAG,
                        "requestInstall: setPackageChange=" + context + ", " + packageName + ", " + producer.a() + ", " + producer.b() + ", resumeStatus=" + resumed
                    )
                    // Only events for the package producer.a() count. Both added and replaced are
                    // accepted, because an update arrives as replaced.
                    if (TextUtils.equals(
                            packageName,
                            producer.a()
                        )
                    ) {
                        val intent = context.getPackageManager()
                            .getLaunchIntentForPackage(producer.a())
                        LogUtil.info(
                            TAG,
                            "requestInstall: launchIntentForPackage=$intent"
                        )
                        if (intent != null) {
                            BiReport.create()
                                .putKey("da_pkg", producer.b())
                                .putKey("da_uid", uid)
                                .putKey("da_launch_status", "添加分身成功")
                                .putKey(
                                    "da_launch_position",
                                    "主界面ICON"
                                )
                                .putKey("da_app_type", "独立分身")
                                .putKey(
                                    "da_ad_app_is_foreground",
                                    AdTaskRunner.isAppForeground()
                                )
                                .putKey("da_install_times", installTimes)
                                .putKey(
                                    "da_launch_from",
                                    if (BiReport.launchFromOther) "安装兜底页" else null
                                )
                                .apply("da_launch_app")
                            // Auto-launch happens only for a fresh install while the screen is in
                            // the foreground. Otherwise onResume's check either launches the copy
                            // or, for an update, closes the screen.
                            if (!replaceInstall && resumed) {
                                autoLaunchApp(
                                    intent,
                                    activity,
                                    producer.b()!!,
                                    uid
                                )
                            }
                            ReportReceiver.setListener(null)
                        }
                    }
                }
            }
            val hasInstallPermission: Boolean =
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O || application!!.packageManager.canRequestPackageInstalls()
            // installTimes is pre-incremented inside this report, so the first request reports 1
            // and the second reports 2.
            BiReport.create()
                .putKey("da_pkg", producer.b())
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "分身发起安装")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "独立分身")
                .putKey("da_install_times", ++installTimes)
                .putKey("da_request_permission_times", permissionTimes)
                .putKey("da_has_install_permission", if (hasInstallPermission) 1 else 0)
                .putKey(
                    "da_launch_from",
                    if (BiReport.launchFromOther) "安装兜底页" else null
                )
                .apply("da_launch_app")
            ApkInstaller.install(AppContextHolder.getContext(), producer.c())
            // The time and the flag are set after handing the file to ApkInstaller, so onResume
            // can tell the resume right after the request from a real return.
            installRequestTime = System.currentTimeMillis()
            startInstall = true
        }
    }

    /**
     * Only the first grant result is read, and only while PermissionHelper holds a callback.
     * Clearing the callback afterwards makes a repeated result a no-op. An empty result array
     * changes nothing and keeps the callback.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (grantResults.isNotEmpty() && PermissionHelper.permissionCallback != null) {
            LogUtil.info(TAG, "onRequestPermissionsResult: $requestCode, ${grantResults[0]}")
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.permissionCallback.onGranted()
            } else {
                PermissionHelper.permissionCallback.onDenied()
            }
            PermissionHelper.permissionCallback = null
        }
    }

    /**
     * Right-button action of the GIF dialog shown from onResume. If granted, installation is tried
     * again; otherwise the attempt is counted and the settings page is opened.
     */
    private fun onInstallPermissionResult(granted: Boolean) {
        if (granted) {
            //如果已经授权则弹出安装对话框
            requestInstall(producer)
        } else {
            //记录去申请"安装应用"权限系统页面的次数
            permissionTimes++
            openUnknownSourceSettings()
        }
    }

    /**
     * With storage already granted, production starts directly. Otherwise a dialog is shown: the
     * first action is the decline button, which reports and runs cancelRunnable; the second asks
     * for the permission and leaves production to PermissionCallback.
     */
    fun handleStoragePermission(runnable: Runnable? = null, cancelRunnable: Runnable? = null) {
        val granted = BaseGlobalConfig.hasExternalStorage(activity, false)
        LogUtil.info(TAG, "handleStoragePermisson: $granted")
        if (!granted) {
            BiReport.create()
                .putKey("da_activity", uiName)
                .putKey("da_dialog", "$uiName-存储权限提示申请弹窗")
                .putKey("da_pkg", packageInfo?.packageName)
                .putKey("da_uid", uid)
                .apply("da_dialog_exposure")
            PermissionHelper.showPermissionDialog(
                activity,
                activity.getString(R.string.request_media_for_mirror),
                {
                    val left = activity.getString(R.string.wont)
                    BiReport.create()
                        .putKey("da_activity", uiName)
                        .putKey("da_dialog", uiName + "-存储权限提示申请弹窗")
                        .putKey("da_pkg", packageInfo?.packageName)
                        .putKey("da_uid", uid)
                        .putKey("da_view", uiName + "-存储权限提示申请弹窗" + "-" + left)
                        .apply("da_click")
                    BiReport.create()
                        .putKey("da_pkg", packageInfo?.packageName)
                        .putKey("da_uid", uid)
                        .putKey("da_launch_status", "添加独立分身失败-未授予存储权限")
                        .putKey(
                            "da_launch_position",
                            "主界面ICON"
                        )
                        .putKey("da_app_type", "独立分身")
                        .apply("da_launch_app")

                    cancelRunnable?.run()
                },
                {
                    BiReport.create()
                        .putKey("da_activity", uiName)
                        .putKey("da_dialog", uiName + "-存储权限提示申请弹窗")
                        .putKey("da_pkg", packageInfo?.packageName)
                        .putKey("da_uid", uid)
                        .putKey("da_view", uiName + "-存储权限提示申请弹窗" + "-去授予")
                        .apply("da_click")
                    // Time of the request, so PermissionCallback can measure how quickly the
                    // answer came.
                    val startTime = System.currentTimeMillis()
                    val permissionView =
                        PermissionHelper.createPermissionTipView(
                            activity,
                            R.array.write_external_storage
                        )
                    // Request code 4. The answer returns through onRequestPermissionsResult, which
                    // calls the callback handed over here.
                    PermissionHelper.requestPermission(
                        activity,
                        4,
                        PermissionCallback(this, permissionView, runnable, startTime)
                    )
                    // The tip view stays over the activity while the system prompt is up.
                    // PermissionCallback removes it.
                    PermissionHelper.showTipView(activity, permissionView)
                })
        } else {
            startProduce(runnable)
        }
    }

    /**
     * After the launch callback has fired, leaving the foreground closes this screen.
     */
    fun onStop() {
        LogUtil.info(TAG, "onStop: hasAutoLaunchApp = $hasAutoLaunchApp")
        if (hasAutoLaunchApp) {
            this@MirrorProducerCore.activity.finish()
        }
    }

    /**
     * 通过独立引擎启动分身应用，10秒内没有返回结果则关闭界面
     */
    fun autoLaunchApp(
        intent: Intent?,
        activity: Activity,
        pkgName: String,
        uid: Int
    ) {
        LogUtil.info(
            TAG,
            "autoLaunchApp: $intent, $pkgName, $uid, $hasAutoLaunchApp"
        )
        // Refused when there is no launch intent or package, or when a launch was already started
        // here or reported by the callback. This keeps onCreate, onResume and the package listener
        // from launching twice.
        if (intent == null || TextUtils.isEmpty(pkgName) || autoLaunched || hasAutoLaunchApp) {
            LogUtil.debug(TAG, "autoLaunchApp: error params")
            return
        }
        AloneManager.createMirrorIntent(activity, pkgName, uid, 2, intent)
        // The flags are set before the reports and the start, so any later call is refused even if
        // starting throws.
        autoLaunched = true
        launchPkgName = pkgName
        launchUid = uid
        // Launch-only mode skips the "start launch" report but still sends the engine one below.
        if (!forLaunch) {
            BiReport.create()
                .putKey("da_pkg", pkgName)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "开始启动应用")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_ad_app_is_foreground", AdTaskRunner.isAppForeground())
                .putKey("da_install_times", installTimes)
                .putKey("da_app_type", "独立分身")
                .putKey(
                    "da_launch_from",
                    if (BiReport.launchFromOther) "安装兜底页" else null
                )
                .apply("da_launch_app")
        }
        try {
            BiReport.create()
                .putKey("da_pkg", pkgName)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "和独立引擎交互")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_ad_app_is_foreground", AdTaskRunner.isAppForeground())
                .putKey("da_install_times", installTimes)
                .putKey("da_app_type", "独立分身")
                .apply("da_launch_app")
            launchTime = System.currentTimeMillis()
            // Request code 101. onActivityResult uses launchTime to drop a cancel that comes back
            // too quickly.
            activity.startActivityForResult(intent, 101)
            // hasOnActivityResult is read when the 10 s delay ends, not when it is posted. An
            // accepted result in between keeps the screen open.
            handler.postDelayed(Runnable {
                Log.d(
                    TAG,
                    "autoLaunchApp: post delay 10s hasOnActivityResult = $hasOnActivityResult"
                )
                if (!hasOnActivityResult) {
                    LogUtil.info(TAG, "autoLaunchApp: finish")
                    LaunchWindowManager.getInstance().setLaunchStatus(false)
                        .dismissDialog()
                    activity.finish()
                }
            }, 10 * 1000L)
        } catch (e: Exception) {
            // The timeout is posted after the start, so a throwing start leaves no timeout. The
            // flags stay set, so no retry happens from here.
            LogUtil.debug(TAG, "autoLaunchApp: has exception = " + e.message)
            e.printStackTrace()
        }
    }

    private fun getInstalledPackageInfo(pkgName: String?): PackageInfo? {
        return PackageUtil.getPackageInfo(AppContextHolder.getContext(), pkgName, true)
    }

    /**
     * canonicalFile can throw IOException. Inside produceApk that ends the build as a failure.
     */
    @Throws(IOException::class)
    fun getAbiName(): String {
        val abi: String = abi
        LogUtil.debug(TAG, "getAbiName: $abi")
        return abi
    }

    private val abi: String
        @Throws(IOException::class)
        get() {
            // The canonical path resolves any link, and only the last directory name is tested.
            // "arm64" gives arm64-v8a and "arm" gives armeabi-v7a. "x86_64" gives x86_64 because
            // it contains "64", and any other name gives x86.
            var nativeLibraryDir: String = PackageInfoUtil.getNativeLibraryDir(packageInfo?.applicationInfo)
            nativeLibraryDir = File(nativeLibraryDir).canonicalFile.name
            if (nativeLibraryDir.contains("arm")) {
                if (nativeLibraryDir.contains("64")) {
                    return "arm64-v8a"
                }
                return "armeabi-v7a"
            }
            if (nativeLibraryDir.contains("64")) {
                return "x86_64"
            }
            return "x86"
        }

    /**
     * Closes the launch window before finishing. Posted 100 ms after the launch callback in
     * launch-only mode.
     */
    private fun finishLaunch() {
        LaunchWindowManager.getInstance().setLaunchStatus(false).dismissDialog()
        LogUtil.info(TAG, "onCreate: setMirrorLaunchCallBack finish")
        activity.finish()
    }

    /**
     * Package of the source app. Null until handleAppInfo has read a PackageInfo.
     */
    fun getPackageName2(): String? {
        return packageInfo?.packageName
    }

    /**
     * Same value as the public uid field.
     */
    fun getCurrentUid(): Int {
        return uid
    }

    /**
     * Does nothing before produceApk has set a producer. Below O the apk is installed directly;
     * from O on, the install permission and whether settings was already visited decide.
     */
    fun requestInstallWrapper(runnable: Runnable?) {
        LogUtil.info(
            TAG,
            "requestInstallWrapper: " + awaitingInstallPermission + ", " + producer
        )
        if (producer == null) {
            LogUtil.debug(TAG, "requestInstallWrapper: producer is null")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val hasInstallPermission: Boolean =
                application!!.packageManager.canRequestPackageInstalls()
            Log.d(
                TAG,
                "requestInstallWrapper: canRequestPackageInstalls=$hasInstallPermission"
            )
            if (hasInstallPermission) {
                BiReport.create()
                    .putKey("da_pkg", packageInfo?.packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "授予安装应用权限-已授予")
                    .putKey("da_request_permission_times", permissionTimes)
                    .putKey("da_app_type", "独立分身")
                    .apply("da_launch_app")
                requestInstall(producer)
            } else {
                //已经跳转过系统界面
                if (awaitingInstallPermission) {
                    // Once the settings page has been visited, the flag is cleared and
                    // installation is tried anyway, instead of opening settings a second time.
                    awaitingInstallPermission = false
                    requestInstall(producer)
                } else {
                    //如果系统界面没打开应用开关，有的话必然以上分支判断hasInstallPermission==true
                    permissionTimes++
                    openUnknownSourceSettings()
                }
            }
        } else {
            // Versions below O have no per-app install permission to check.
            requestInstall(producer)
        }
    }

    /**
     * 展示(如果系统安装界面时)Gif的Dialog
     */
    private fun showGifForInstallDialog(
        context: Context,
        dialogType: Int,
        pkgName: String?,
        uid: Int,
        rightRunnable: Runnable
    ) {
        // dialogType 1 means the install permission is held and only the installation needs
        // repeating; 0 means the permission is missing. The page name comes from the context when
        // it implements PageNameProvider, otherwise a fixed name is used.
        val dialog = DialogFactory.createDialog(context, R.layout.dialog_gif_for_install)
        val uiName =
            if (context is PageNameProvider) context.getPageName() else "制作分身界面"
        val dialogStr =
            if (dialogType == 1) "$uiName-继续安装提醒GIF弹窗" else "$uiName-应用安装权限提醒GIF弹窗"
        // Pre-increment, so the first continue dialog reports 1 and the second 2. Permission
        // dialogs are counted separately in installGifTimes.
        val dialogTime = if (dialogType == 1) ++continueGifTimes else ++installGifTimes
        val imageView = dialog.findViewById<ImageView>(R.id.iv_gif)
        val title = dialog.findViewById<TextView>(R.id.tv_title)
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        val cancelView = dialog.findViewById<TextView>(R.id.btn_left)
        // Cancel only reports and dismisses, so the flow stops and the user stays on this screen.
        cancelView.setOnClickListener(
            {
                reportCancelClick(uiName, dialogStr, pkgName, uid, dialogTime, dialog, "取消")
            })
        val okView = dialog.findViewById<TextView>(R.id.btn_right)
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
        Log.d(
            TAG,
            "showGifForInstallDialog: dialogType=" + dialogType + "，Build.MANUFACTURER=" + manufacturer
        )
        // Type 0 shows one fixed animation. Type 1 picks one by manufacturer (four named ones plus
        // a default) and by iconRes (the PackageConstants.WECHAT icon, R.drawable.icon, or any
        // other).
        if (dialogType == 0) {
            val url = "https://images.example/app_img/110/1724316554430016.gif"
            ImageLoader.with(context).load(url).into(imageView)
            title.text = context.getString(R.string.install_permission_title)
            content.text = context.getString(R.string.install_permission_desc)
            okView.text = context.getString(R.string.to_open_permission_install)
        } else if (dialogType == 1) {
            title.text = context.getString(R.string.continue_install_title)
            content.text = context.getString(R.string.continue_install_desc)
            okView.text = context.getString(R.string.continue_install)
            val url: String
            // 判断设备品牌
            when (Build.MANUFACTURER.lowercase(Locale.ROOT)) {
                "vivo" -> when (iconRes) {
                    R.drawable.com_tencent_mm -> url = "https://images.example/app_img/134/1729578126896487.gif"
                    R.drawable.icon -> url = "https://images.example/app_img/139/1729578264147599.gif"
                    else -> url = "https://images.example/app_img/222/1739757788883472.gif"
                }

                "oppo" -> when (iconRes) {
                    R.drawable.com_tencent_mm -> url = "https://images.example/app_img/133/1729578114356871.gif"
                    R.drawable.icon -> url = "https://images.example/app_img/138/1729578253662253.gif"
                    else -> url = "https://images.example/app_img/221/1739757763482662.gif"
                }

                "huawei" -> when (iconRes) {
                    R.drawable.com_tencent_mm -> url = "https://images.example/app_img/135/1729578138865950.gif"
                    R.drawable.icon -> url = "https://images.example/app_img/140/1729578274384265.gif"
                    else -> url = "https://images.example/app_img/220/1739757739996098.gif"
                }

                "xiaomi" -> when (iconRes) {
                    R.drawable.com_tencent_mm -> url = "https://images.example/app_img/137/1729578159457882.gif"
                    R.drawable.icon -> url = "https://images.example/app_img/142/1729578296842521.gif"
                    else -> url = "https://images.example/app_img/223/1739757810614215.gif"
                }

                else -> when (iconRes) {
                    R.drawable.com_tencent_mm -> url = "https://images.example/app_img/136/1729578149433140.gif"
                    R.drawable.icon -> url = "https://images.example/app_img/141/1729578285579791.gif"
                    else -> url = "https://images.example/app_img/219/1739757445927953.gif"
                }
            }
            ImageLoader.with(context).load(url).into(imageView)
        }
        // The right button dismisses the dialog, reports, and then runs the action passed in.
        okView.setOnClickListener(
            { view ->
                onDialogRightClick(
                    dialog,
                    uiName,
                    dialogStr,
                    okView,
                    pkgName,
                    uid,
                    dialogTime,
                    rightRunnable,
                    view
                )
            })
        // Outside touches cannot close the dialog, so it ends only through a button or the back
        // key.
        dialog.setCanceledOnTouchOutside(false)
        // 监听返回键
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                BiReport.create()
                    .putKey("da_activity", uiName)
                    .putKey("da_dialog", dialogStr)
                    .putKey("da_view", "$dialogStr-Back键")
                    .putKey("da_uid", uid)
                    .putKey("da_pkg", pkgName)
                    .putKey("da_request_dialog_times", dialogTime)
                    .apply("da_click")
            }
            // Returning false reports the back press but leaves the dialog's own back handling in
            // place.
            false
        }
        DialogHelper.showDialog(dialog)
        // Exposure is reported after showing, with the same count as the dialog's clicks.
        BiReport.create()
            .putKey("da_activity", uiName)
            .putKey("da_dialog", dialogStr)
            .putKey("da_pkg", pkgName)
            .putKey("da_uid", uid)
            .putKey("da_request_dialog_times", dialogTime)
            .apply("da_dialog_exposure")
    }

    /**
     * Shared cancel handler: records which dialog and button, then dismisses.
     */
    private fun reportCancelClick(
        activityName: String?,
        dialogName: String?,
        pkgName: String?,
        uid: Int,
        dialogTimes: Int,
        dialog: Dialog,
        leftBtn: String?
    ) {
        BiReport.create()
            .putKey("da_activity", activityName)
            .putKey("da_dialog", dialogName)
            .putKey("da_view", "$dialogName-$leftBtn")
            .putKey("da_pkg", pkgName)
            .putKey("da_uid", uid)
            .putKey("da_request_dialog_times", dialogTimes)
            .apply("da_click")
        dialog.dismiss()
    }

    private fun onDialogRightClick(
        dialog: Dialog,
        activityName: String?,
        dialogName: String?,
        okView: TextView,
        pkgName: String?,
        uid: Int,
        dialogTimes: Int,
        runnable: Runnable,
        view: View?
    ) {
        // Dismissal comes first. okView's text is still readable for the report, and the runnable
        // runs last, so any dialog it opens is not closed here.
        dialog.dismiss()
        BiReport.create()
            .putKey("da_activity", activityName)
            .putKey("da_dialog", dialogName)
            .putKey("da_view", dialogName + "-" + okView.text)
            .putKey("da_pkg", pkgName)
            .putKey("da_uid", uid)
            .putKey("da_request_dialog_times", dialogTimes)
            .apply("da_click")
        runnable.run()
    }

}
