/*
 * Builds an installable clone of an installed app from the hosting activity's intent, installs it,
 * and then launches it. `start` reads the intent through `handleAppInfo`. In launch mode it opens
 * an existing clone; otherwise it packs a new one, asking for storage permission first when an OBB
 * file exists. Packing runs on a background thread, then returns to the UI thread, which checks
 * the unknown-source install permission and hands the output APK to the installer. A
 * package-change listener and `onResume` then decide between auto-launching (request code 101) and
 * prompting again. The activity must forward its lifecycle, permission results and activity
 * results here, because shared flags such as `waitingInstall`, `awaitingInstallPermission`,
 * `autoLaunched` and `hasAutoLaunchApp` tie these steps together.
 */
package com.android.app.mirror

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
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.android.app.alone.AloneManager
import com.android.app.alone.producer.Producer
import com.android.app.alone.producer.ProducerManager
import com.android.app.alone.producer.util.MirrorHelper
import com.android.app.mirror.ui.MirrorProducerActivity
import com.android.pkg.PackageQuery
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.PageNameProvider
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.shortcut.DialogHelper
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver
import com.mibelor.dualaid.shortcut.InstallLauncher
import com.mibelor.dualaid.shortcut.PermissionHelper
import com.mibelor.dualaid.interstitial.LaunchWindowManager
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.glide.GlideHelper
import com.galtenor.kxqp.ReportReceiver
import com.galtenor.kxqp.util.AppConfigChecker
import com.galtenor.kxqp.util.AppDetailsIntents
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.ThreadUtil
import appcontext.AppContextHolder
import java.io.File
import java.io.IOException
import kotlin.math.abs

/**
 * 分身制作核心逻辑层
 *
 */
@Suppress("NAME_SHADOWING")
class MirrorProducerCore(
    private var application: Application,
    val activity: MirrorProducerActivity,
    private var uiName: String
) {
    private val TAG = "MirrorProducerCore"
    /**
     * Posts the delayed finishes on the main thread; `onDestroy` clears every pending post here,
     * so neither the 100 ms finish nor the 10 s watchdog can run after destruction.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 包信息
     */
    private var packageInfo: PackageInfo? = null

    /**
     * 包名
     */
    public var pkgName: String? = null

    /**
     * uid
     */
    public var uid: Int = -1

    /**
     * 分身图标
     */
    public var iconFile: File? = null

    /**
     * Image Res Id
     */
    public var iconRes: Int = -1

    /**
     * 包是否已存在
     */
    private var replace = false

    /**
     * 该界面是否用于启动应用
     */
    private var forLaunch = false

    /**
     * 是否是假app
     */
    private var isFake = false

    /**
     * 是否有obb
     */
    private var hasObb = false

    /**
     * 制作对象
     */
    private var producer: Producer? = null

    /**
     * 是否在处在前台状态
     */
    private var resumed = false

    /**
     * 启动的分身包名
     */
    private var launchPkgName: String? = null
    /**
     * `launchUid` and `launchPkgName` are set only in `autoLaunchApp` after its guards pass; the
     * request-code 101 report reads them.
     */
    private var launchUid = -1

    /**
     * 是否自动启动了应用
     */
    private var autoLaunched = false
    /**
     * Set only by the `MirrorHelper` launch callback; once true it blocks any further
     * `autoLaunchApp`, makes `onStop` finish the activity and makes a 101 result skip its report.
     */
    private var hasAutoLaunchApp = false

    /**
     * 发起安装的时间
     */
    private var installStartTime = 0L
    /**
     * `waitingInstall` and `installStartTime` are set together right after the installer handoff
     * in `requestInstall`; `onResume` reads and clears both, so each handoff is evaluated once.
     */
    private var waitingInstall = false
    private var permissionDialog: Dialog? = null

    /**
     * 是否收到启动分身的 onActivityResult 回调
     */
    private var hasActivityResult = false

    /**
     * 运行APP时间
     */
    private var lastLaunchTime = 0L

    /**
     * 安装次数
     */
    public var installTimes = 0

    public var settingsOpenTimes = 0

    /**
     * 请求权限次数
     */
    public var requestPermissionTimes = 0

    /**
     * 继续安装提示数据上报次数
     */
    public var continueInstallDialogTimes = 0

    /**
     * 应用安装权限提示数据上报次数
     */
    public var installDialogTimes = 0

    /**
     * 是否正在等待用户授予"未知来源"权限
     */
    public var awaitingInstallPermission = false

    /**
     * 是否为微信
     */
    public var isTencentMm = false

    /**
     * 是否有Activity回调
     */
    public var pendingResult = false

    /**
     * 用户自定义制作分身名称
     */
    public var customTitle: String? = null

    /**
     * 是否有自定义图标
     */
    public var hasCustomIcon: Boolean = false

    /**
     * onCreate()
     */
    public fun start(intent: Intent, uiRunnable: Runnable) {
        // Must run first: it fills `packageInfo`, `pkgName`, `uid`, `forLaunch` and `hasObb`,
        // which every branch below reads.
        handleAppInfo(intent)

        // `TextUtils.equals` tolerates a null `pkgName` and yields false, so a missing extra just
        // takes the ordinary path.
        isTencentMm = TextUtils.equals(pkgName, "com.tencent.mm")
        if (isTencentMm) {
            // Only fills the icon when none was chosen, since `iconRes` starts at -1; the value
            // later also selects the GIF in `showGifInstallDialog`.
            if (iconRes == -1) {
                iconRes = R.drawable.com_tencent_mm
            }
        }

        // 分身启动后的回调
        MirrorHelper.setMirrorLaunchCallBack {
            // Fires when the clone has actually launched; setting `hasAutoLaunchApp` here is what
            // later stops a second launch and lets `onStop` close this screen.
            Log.d(TAG, "onCreate: setMirrorLaunchCallBack forLaunch = $forLaunch")
            hasAutoLaunchApp = true
            if (forLaunch) {
                // In launch mode the launch window is closed and the activity finished 100 ms
                // later; if `onDestroy` runs first, the post is removed and nothing happens.
                mainHandler.postDelayed({
                    LaunchWindowManager.getInstance().setLaunchStatus(false)
                        .dismissDialog()
                    Log.d(TAG, "onCreate: setMirrorLaunchCallBack finish")
                    activity.finish()
                }, 100L)
            }
        }

        if (forLaunch) {
            // 用于直接启动制作好的分身
            val launchIntent =
                application.packageManager.getLaunchIntentForPackage(Producer.getAlonePkgName(pkgName, uid))
            // The clone's package name is derived from `pkgName` and `uid` by
            // `Producer.getAlonePkgName`; a null launch intent means that clone is not installed,
            // so the screen closes at once. `pkgName!!` throws if the "pkgName" extra was absent.
            if (launchIntent != null) {
                autoLaunchApp(launchIntent, activity, pkgName!!, uid)
            } else {
                activity.finish()
            }
        } else {
            // 制作分身APP的主界面
            BiReport.getInstance()
                .putKey("da_activity", uiName)
                .putKey("da_pkg", packageInfo?.packageName)
                .putKey("da_uid", uid)
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event")

            // For the fixed package this stops before any production unless
            // `awaitingInstallPermission` was already set by the caller, so `uiRunnable` does not
            // run.
            if (isTencentMm && !awaitingInstallPermission) {
                return
            }

            // An OBB file forces the storage-permission gate before packing; otherwise packing
            // starts directly with `uiRunnable` as its success callback.
            if (!hasObb) {
                startProduction(uiRunnable)
            } else {
                // 有OBB文件，检查权限
                handleStoragePermission()
            }
        }
    }

    /**
     * onResume()
     */
    public fun onResume(
        runnable: Runnable?
    ) {
        // The package-change listener in `requestInstall` auto-launches only while this is true,
        // that is, while the activity is in the foreground.
        resumed = true
        Log.d(TAG, "onResume: startInstall = $waitingInstall, $installStartTime")
        // Acts only after an installer handoff: `requestInstall` sets both `waitingInstall` and
        // `installStartTime`, and the `!!` below needs `producer`.
        if (waitingInstall && installStartTime > 0 && producer != null) {
            val now = System.currentTimeMillis()
            val diffTime = abs(now - installStartTime)
            // Example: handoff at 5000 ms and resume at 5600 ms gives 600, so the resume is
            // ignored and the flags are kept for the next resume. `abs` keeps a backwards clock
            // step from yielding a negative gap.
            if (diffTime < 1000) {
                Log.e(TAG, "onResume: 授权安装权限回来发起安装瞬间的resume，过滤掉这种场景")
                return
            }

            // Cleared before deciding, so a later resume without a new handoff does nothing.
            waitingInstall = false
            installStartTime = 0L

            // `queryPackageInfo` tells whether the installer actually put the target package on
            // the device.
            var target: PackageInfo? = queryPackageInfo(producer!!.targetPackageName)
            Log.d(TAG, "onResume: target = $target, replace = $replace")

            // When installed, a new clone is launched, passing `producer.signature` as the package
            // name, while an update only closes the screen; `autoLaunchApp` itself refuses a
            // second launch if the listener already started one.
            if (target != null) {
                if (!replace) {
                    // 启动新的分身应用
                    autoLaunchApp(
                        application.packageManager.getLaunchIntentForPackage(producer!!.targetPackageName),
                        activity,
                        producer?.signature!!,
                        uid
                    )
                } else {
                    activity.finish()
                }
            } else {
                // 用于处理 onResume 走了，但是没有安装包名
                var hasPackageInstallPermission = true;
                // Below Android 8.0 there is no per-app install permission, so the default of true
                // stands.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    hasPackageInstallPermission =
                        application.packageManager.canRequestPackageInstalls()
                }

                // 显示安装提示弹窗
                val packageName = packageInfo?.packageName
                // Type 1 (continue install) when installs are allowed, else type 0 (permission
                // prompt); the confirm button either retries `requestInstall` or opens the
                // settings page and counts the request.
                showGifInstallDialog(
                    activity,
                    if (hasPackageInstallPermission) 1 else 0,
                    packageName,
                    uid
                ) {
                    if (hasPackageInstallPermission) {
                        requestInstall(producer)
                    } else {
                        requestPermissionTimes++

                        openUnknownSourceSettings()
                    }
                }

                // The toast and the "user cancelled install" report are sent even while the dialog
                // is shown, whatever the user picks next.
                Toast.makeText(
                    activity,
                    "检测到您未安装，如需重新安装请点击安装按钮！",
                    Toast.LENGTH_SHORT
                )
                    .show()

                BiReport.getInstance()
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
     * onPause()
     */
    public fun onPause() {
        resumed = false
        Log.d(TAG, "onPause: ")
    }

    /**
     * 获取包名
     */
    @Suppress("unused")
    public fun getPackageName2(): String? = packageInfo?.packageName

    /**
     * 获取用户uid
     */
    @Suppress("unused")
    public fun getUidValueUnused(): Int = uid

    /**
     * 启动app
     *
     * @param intent  被启动的分身APP的Intent
     * @param context 外部的Context
     * @param packageName 被启动的分身APP的包名
     * @param uid
     */
    public fun autoLaunchApp(
        intent: Intent?,
        context: Activity,
        packageName: String,
        uid: Int
    ) {
        // Both `launchPkgName`/`launchUid` and the flags below are written only when the guard
        // passes.
        Log.d(TAG, "autoLaunchApp: $intent, $packageName, $uid, $hasAutoLaunchApp")

        // Rejects a null intent or empty name, and refuses to run twice: `autoLaunched` covers a
        // launch started here, `hasAutoLaunchApp` a launch already confirmed by the mirror
        // callback.
        if (intent == null || TextUtils.isEmpty(packageName) || autoLaunched || hasAutoLaunchApp) {
            Log.e(TAG, "autoLaunchApp: error params")
            return
        }

        val type = 2
        // Runs before the flags are set; if it throws, `autoLaunched` stays false and a later call
        // can try again.
        AloneManager.createMirrorIntent(context, packageName, uid, type, intent)
        autoLaunched = true
        launchPkgName = packageName
        launchUid = uid

        // The "start launch" event is reported only from the production screen, not in launch
        // mode.
        if (!forLaunch) {
            BiReport.getInstance()
                .putKey("da_pkg", packageName)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "开始启动应用")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                .putKey("da_install_times", installTimes)
                .putKey("da_app_type", "独立分身")
                .putKey(
                    "da_launch_from",
                    if (BiReport.launchFromOther) "安装兜底页" else null
                )
                .apply("da_launch_app")
        }

        try {
            BiReport.getInstance()
                .putKey("da_pkg", packageName)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "和独立引擎交互")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                .putKey("da_install_times", installTimes)
                .putKey("da_app_type", "独立分身")
                .apply("da_launch_app")

            // Recorded just before starting so the 101 handler can drop a cancellation that
            // arrives within 300 ms.
            lastLaunchTime = System.currentTimeMillis()
            // Request code 101 routes the result to `handleActivityResult`.
            context.startActivityForResult(intent, 101)

            // Watchdog: if no accepted 101 result arrives within 10 s, the launch window is closed
            // and the activity finished. A result dropped by the 300 ms filter leaves
            // `hasActivityResult` false, so this still fires.
            mainHandler.postDelayed({
                Log.d(TAG, "autoLaunchApp: post delay 10s hasOnActivityResult = $hasActivityResult")
                if (!hasActivityResult) {
                    Log.d(TAG, "autoLaunchApp: finish")
                    LaunchWindowManager.getInstance().setLaunchStatus(false)
                        .dismissDialog()
                    context.finish()
                }
            }, 10000L)
        } catch (e: Exception) {
            // A failure here leaves `autoLaunched` true, so no further launch is attempted from
            // this instance.
            Log.e(TAG, "autoLaunchApp: has exception = ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 处理存储权限
     */
    public fun handleStoragePermission(
        runnable: Runnable? = null,
        runnable1: Runnable? = null
    ) {
        // With the permission already granted, packing starts at once with `runnable`; `runnable1`
        // is used only on refusal.
        val isGranted = GlobalConfig.checkStoragePermission(activity, false)
        Log.d(TAG, "handleStoragePermisson: $isGranted")
        if (!isGranted) {
            // 数据上报
            BiReport.getInstance()
                .putKey("da_activity", uiName)
                .putKey("da_dialog", "$uiName-存储权限提示申请弹窗")
                .putKey("da_pkg", packageInfo?.packageName)
                .putKey("da_uid", uid)
                .apply("da_dialog_exposure")

            // 显示权限申请弹窗
            val message = activity.getString(R.string.request_media_for_mirror)
            // The first lambda handles the refusal button and the second the grant button.
            PermissionHelper.showPermissionDialog(activity, message, {
                // 点击"我不"按钮
                val right = activity.getString(R.string.wont)

                BiReport.getInstance()
                    .putKey("da_activity", uiName)
                    .putKey("da_dialog", "$uiName-存储权限提示申请弹窗")
                    .putKey("da_pkg", packageInfo?.packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_view", "$uiName-存储权限提示申请弹窗-$right")
                    .apply("da_click")

                BiReport.getInstance()
                    .putKey("da_pkg", packageInfo?.packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "添加独立分身失败-未授予存储权限")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "独立分身")
                    .apply("da_launch_app")

                // Only the refusal path runs `runnable1`; packing is not started.
                runnable1?.run()
            }, {
                // 点击"去授予"按钮
                BiReport.getInstance()
                    .putKey("da_activity", uiName)
                    .putKey("da_dialog", "$uiName-存储权限提示申请弹窗")
                    .putKey("da_pkg", packageInfo?.packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_view", "$uiName-存储权限提示申请弹窗-去授予")
                    .apply("da_click")

                // 记录申请开始时间，用于判断用户是否点击了"不再提醒"
                val currentTime = System.currentTimeMillis()
                // The tip view is created before the request, shown after it at the end of this
                // block, and removed in both callbacks.
                val dialog = PermissionHelper.createPermissionTipView(activity, R.array.write_external_storage)

                // The system answer arrives through `onPermissionResult`, which calls `onGranted`
                // or `onDenied` on `PermissionHelper.permissionCallback` and then clears it.
                PermissionHelper.requestPermission(activity, 4,
                    object : AppConfigChecker.PermissionCallback {
                        override fun onGranted() {
                            Log.d(TAG, "onGranted: ")

                            // 存储权限授予成功，关闭提示，开始制作流程
                            PermissionHelper.removeTipView(dialog)
                            // Packing after a grant gets only `runnable`, so the install step that
                            // follows receives a null `runnable1`.
                            startProduction(
                                runnable
                            )
                        }

                        override fun onDenied() {
                            Log.d(TAG, "onDenied: ")

                            // A denial within 1000 ms with no rationale is taken to mean the
                            // system answered without showing a prompt. Example: 200 ms and
                            // rationale false opens the app-details page; 3000 ms does not,
                            // because the user saw the prompt and refused.
                            val diffTime = abs(System.currentTimeMillis() - currentTime)
                            val shouldShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            Log.d(
                                TAG,
                                "handleStoragePermisson onClickRight: showRequestPermissionRationale = $shouldShowRequest, diffTime = $diffTime"
                            )
                            if (!shouldShowRequest && diffTime <= 1000) {
                                // 被永久拒绝，引导用户去设置页开启权限
                                val detailsIntent = AppDetailsIntents.createDetailsIntent(activity.packageName)
                                if (detailsIntent != null) {
                                    activity.startActivity(detailsIntent)
                                }
                            }

                            PermissionHelper.removeTipView(dialog)
                        }
                    })

                PermissionHelper.showTipView(activity, dialog)
            })
        } else {
            // 已有存储权限，直接开始制作
            startProduction(
                runnable
            )
        }
    }

    /**
     * 开始制作分身应用
     *
     * @param runnable 制作成功后的回调
     */
    public fun startProduction(
        runnable: Runnable? = null,
        runnable1: Runnable? = null
    ) {
        // Without package info nothing happens, not even the start report.
        packageInfo ?: return

        BiReport.getInstance()
            .putKey("da_pkg", packageInfo?.packageName)
            .putKey("da_uid", uid)
            .putKey("da_launch_status", "开始制作分身")
            .putKey("da_launch_position", "主界面ICON")
            .putKey("da_app_type", "独立分身")
            .apply("da_launch_app")

        // Packing runs off the main thread because the icon load below blocks on `submit().get()`
        // and the pack itself is long work.
        ThreadUtil.runOnSubThread {
            Log.d(TAG, "produceApk: fake = $isFake, m = $isTencentMm")
            try {
                // A fake app, that package, or an icon that is already set skip loading the app
                // icon. A failed load is reported like a failed pack.
                if (!isFake && !isTencentMm && iconFile == null) {
                    iconFile = GlideHelper.with(AppContextHolder.getApplication()).asFile()
                        .load(packageInfo)
                        .submit().get()
                }
                Log.d(TAG, "produceApk: icon = $iconFile")

                // 原应用名称
                val captured = GameUtil.loadLabel(
                    packageInfo!!.applicationInfo,
                    AppContextHolder.getApplication().packageManager
                );
                // The producer comes from `ProducerManager` by package name; a null result skips
                // `runPack` through `?.`, and `requestInstallIfAllowed` later stops at its null
                // check.
                producer = ProducerManager.getInstance().getProducer(packageInfo!!.packageName)
                val target = uid

                // `customTitle` wins when non-empty; otherwise the title is label + suffix string
                // + a number, which is `uid` + 1 when `uid` > 0 and 1 otherwise. Example: uid 2
                // gives label + suffix + "3"; uid 0 or -1 gives label + suffix + "1".
                val defaultTitle = if (TextUtils.isEmpty(customTitle)) captured + activity.getString(R.string.app_independent) + if (target > 0) (target + 1) else 1 else customTitle

                // The third argument is 0 when a custom icon is set; `getAbiName()` may throw an
                // `IOException`, which lands in the catch below as a failed pack.
                producer?.runPack(
                    iconFile,
                    iconRes,
                    if(hasCustomIcon) 0 else R.drawable.i_,
                    defaultTitle,
                    captured,
                    target,
                    getAbiName(),
                    hasObb
                )

                // Reached only after `runPack` returns normally, or right away when `producer` is
                // null.
                BiReport.getInstance()
                    .putKey("da_pkg", packageInfo?.packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "制作分身成功")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "独立分身")
                    .apply("da_launch_app")

                // 调用外部回调
                ThreadUtil.runOnUiThread {
                    // Runs the caller's callback first, then moves to the install-permission check
                    // with `runnable1`, both on the UI thread.
                    runnable?.run()
                    requestInstallIfAllowed(runnable1)
                }

            } catch (e: Throwable) {
                // Any `Throwable` (icon load, label, ABI lookup or pack) is reported as a failed
                // clone; neither callback runs and no install is requested.
                Log.d(TAG, "performExecute: has exception = ${e.message}")
                BiReport.getInstance()
                    .putKey("da_pkg", packageInfo?.packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "添加独立分身失败-生成分身异常")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "独立分身")
                    .putKey("da_exception_detial", e.message)
                    .apply("da_launch_app")
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取Abi名称
     */
    @Throws(IOException::class)
    public fun getAbiName(): String {
        // The value is passed to `runPack` as the ABI of the clone.
        val abiName = resolveAbiName()
        Log.e(TAG, "getAbiName: $abiName")
        return abiName
    }

    @Throws(IOException::class)
    private fun resolveAbiName(): String {
        // Canonicalising resolves links, so the last path segment names the real directory.
        // Mapping: "arm" with "64" gives "arm64-v8a", "arm" alone gives "armeabi-v7a", otherwise
        // "64" gives "x86_64" and anything else "x86". Example: a path ending "/lib/arm64" gives
        // "arm64-v8a".
        val nativeLibPath = GameUtil.getNativeLibraryDir(packageInfo)
        val libName = File(nativeLibPath).canonicalFile.name

        return if (libName.contains("arm")) {
            if (libName.contains("64")) "arm64-v8a" else "armeabi-v7a"
        } else {
            if (libName.contains("64")) "x86_64" else "x86"
        }
    }

    /**
     * 权限检查包装方法
     */
    public fun requestInstallIfAllowed(runnable1: Runnable?) {
        Log.d(TAG, "requestInstallWrapper: $awaitingInstallPermission, $producer")
        // Without a producer there is no output file, so no report and no install.
        if (producer == null) {
            Log.e(TAG, "requestInstallWrapper: producer is null")
            return
        }

        // From Android 8.0 the app needs the per-app unknown-source permission before the
        // installer can be used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val canInstall = application.packageManager.canRequestPackageInstalls()
            Log.d(TAG, "requestInstallWrapper: canRequestPackageInstalls=$canInstall")

            // Already allowed: the grant is reported and the APK handed over immediately.
            if (canInstall) {
                // 已授予"未知来源"权限，上报后发起安装
                BiReport.getInstance()
                    .putKey("da_pkg", packageInfo?.packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "授予安装应用权限-已授予")
                    .putKey("da_request_permission_times", requestPermissionTimes)
                    .putKey("da_app_type", "独立分身")
                    .apply("da_launch_app")

                requestInstall(producer)
            } else {
                // 未授予权限，检查是否从设置页返回
                if (awaitingInstallPermission) {
                    // 从设置页返回，直接发起安装
                    awaitingInstallPermission = false
                    // Returning from the settings page still attempts the install even without the
                    // permission; the flag is cleared first so the next check opens settings
                    // again.
                    requestInstall(producer)
                } else {
                    // 跳转到"未知来源"设置页
                    requestPermissionTimes++
                    openUnknownSourceSettings()
                }
            }
        } else {
            // Android 8.0 以下无需该权限，直接发起安装
            requestInstall(producer)
        }
    }

    /**
     * 跳转"未知来源"设置页
     */
    public fun openUnknownSourceSettings() {
        // Below Android 8.0 this does nothing, because no such page or permission applies there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The package URI of this app makes the settings page open on its own toggle.
                val packageUri = Uri.parse("package:${activity.packageName}")
                val intent2 = Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageUri)
                // Request code 100 routes the return to `handleActivityResult`, which re-checks
                // the permission and retries the install.
                activity.startActivityForResult(intent2, 100)

                // Set only after the page has started without throwing.
                awaitingInstallPermission = true
            } catch (e: Exception) {
                e.printStackTrace()
                // When the settings page cannot be opened, the install is attempted directly.
                requestInstall(producer)
            }
        }
    }

    /**
     * 处理权限请求结果
     */
    public fun onPermissionResult(
        i: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the first grant result is examined; an empty array or no stored callback ignores
        // the result. The callback is cleared after one dispatch so a later result cannot fire it
        // again.
        if (grantResults.isNotEmpty() && PermissionHelper.permissionCallback != null) {
            Log.d(TAG, "onRequestPermissionsResult: $i, ${grantResults[0]}")
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.permissionCallback.onGranted()
            } else {
                PermissionHelper.permissionCallback.onDenied()
            }
            PermissionHelper.permissionCallback = null
        }
    }

    /**
     * 处理 Activity 启动结果
     */
    public fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        Log.d(
            TAG,
            "onActivityResult: requestCode = $requestCode, resultCode = $resultCode, data = $data, hasAutoLaunchApp = $hasAutoLaunchApp, forLaunch = $forLaunch, launchPkgName = $launchPkgName, launchUid = $launchUid"
        )

        // 100 comes from `openUnknownSourceSettings`; 101 comes from `autoLaunchApp`.
        when (requestCode) {
            100 -> {
                // The grant outcome is reported, but `requestInstall` runs either way; it returns
                // early if no output file exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val canInstall = application.packageManager.canRequestPackageInstalls()
                    Log.d(TAG, "onActivityResult: canRequestPackageInstalls = $canInstall")
                    BiReport.getInstance()
                        .putKey("da_pkg", launchPkgName)
                        .putKey("da_uid", uid)
                        .putKey(
                            "da_launch_status",
                            if (canInstall) "授予安装应用权限-成功" else "授予安装应用权限-失败"
                        )
                        .putKey("da_request_permission_times", requestPermissionTimes)
                        .putKey("da_app_type", "独立分身")
                        .apply("da_launch_app")

                    DialogUtil.dismiss(permissionDialog)
                    requestInstall(producer)

                    // The flag is cleared only when a producer exists, since only then could the
                    // install above have been attempted.
                    if (producer != null) {
                        awaitingInstallPermission = false
                    }
                }
            }

            101 -> {
                // Example: a cancel 120 ms after `startActivityForResult` is dropped, and the 10 s
                // watchdog still decides; a cancel after 2000 ms is handled below.
                val diffTime = abs(System.currentTimeMillis() - lastLaunchTime)
                Log.d(
                    TAG,
                    "onActivityResult: requestCode = 101, $resultCode, hasAutoLaunchApp = $hasAutoLaunchApp, diffTime = $diffTime"
                )

                // 启动后300毫秒内即返回取消的情况，过滤掉
                if (resultCode == Activity.RESULT_CANCELED && diffTime < 300) {
                    Log.e(TAG, "onActivityResult: 部分机型关联启动后，实际能启动成功但是立马会返回取消，过滤掉这种场景")
                    return
                }

                // Marks the launch as answered, so the 10 s watchdog will not finish the activity.
                hasActivityResult = true
                // Once the mirror callback has fired, the report is skipped; only launch mode
                // finishes here, while the production screen is closed by `onStop`.
                if (hasAutoLaunchApp) {
                    if (forLaunch) {
                        Log.d(TAG, "onActivityResult: finish")
                        activity.finish()
                    }
                    return
                }

                // Any result other than OK shows the failure toast and closes the launch window
                // before reporting.
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(activity, "启动微信分身失败，请点击\"打开\"", Toast.LENGTH_SHORT)
                        .show()
                    LaunchWindowManager.getInstance().setLaunchStatus(false)
                        .dismissDialog()
                }

                BiReport.getInstance()
                    .putKey("da_pkg", launchPkgName)
                    .putKey("da_uid", launchUid)
                    .putKey(
                        "da_launch_status",
                        if (resultCode == Activity.RESULT_OK) "和独立引擎交互_打开" else "和独立引擎交互_取消"
                    )
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_app_type", "独立分身")
                    .apply("da_launch_app")

                Log.d(TAG, "onActivityResult: finish")
                // Every accepted result reaching here closes the screen, whether the launch
                // succeeded or not.
                activity.finish()
            }
        }
    }

    /**
     * 请求安装
     */
    private fun requestInstall(producer: Producer?) {
        Log.d(TAG, "requestInstall: $producer")
        // The parameter shadows the property; with no producer or no output file there is nothing
        // to install.
        val from = producer?.outputFile ?: return

        if (producer != null && from != null && from.exists()) {
            // The listener is registered before the handoff so the added or replaced broadcast
            // cannot be missed; each call replaces any earlier listener.
            ReportReceiver.setPackageChangeListener { context, action, packageName ->
                if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) ||
                    TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)
                ) {
                    Log.d(
                        TAG,
                        "requestInstall: setPackageChange=$context, $packageName, ${producer.targetPackageName}, ${producer.signature}, resumeStatus=$resumed"
                    )

                    // Events for other packages leave the listener in place; it is removed only
                    // after a match that also has a launch intent.
                    if (TextUtils.equals(packageName, producer.targetPackageName)) {
                        val launchIntent =
                            context.packageManager.getLaunchIntentForPackage(producer.targetPackageName)
                        Log.d(
                            TAG, "requestInstall: launchIntentForPackage=$launchIntent"
                        )

                        if (launchIntent != null) {
                            BiReport.getInstance()
                                .putKey("da_pkg", producer.signature)
                                .putKey("da_uid", uid)
                                .putKey("da_launch_status", "添加分身成功")
                                .putKey("da_launch_position", "主界面ICON")
                                .putKey("da_app_type", "独立分身")
                                .putKey(
                                    "da_ad_app_is_foreground",
                                    HomeKeyEventReceiver.hasResumedActivity()
                                )
                                .putKey("da_install_times", installTimes)
                                .putKey(
                                    "da_launch_from",
                                    if (BiReport.launchFromOther) "安装兜底页" else null
                                )
                                .apply("da_launch_app")

                            // Auto-launch happens only for a new clone while this activity is in
                            // the foreground; updates and background installs just report.
                            if (!replace && resumed) {
                                autoLaunchApp(
                                    launchIntent,
                                    activity,
                                    producer.signature!!,
                                    uid
                                )
                            }

                            ReportReceiver.setPackageChangeListener(null)
                        }
                    }
                }
            }

            // Reported as 1 or 0; below Android 8.0 it is always 1.
            val hasPackageInstallPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (application.packageManager.canRequestPackageInstalls()) 1 else 0
            } else {
                1 // Android 8.0 以下默认有权限
            }

            // `installTimes` is pre-incremented inside the report, so the first handoff reports 1.
            BiReport.getInstance()
                .putKey("da_pkg", producer.signature)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "分身发起安装")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "独立分身")
                .putKey("da_install_times", ++installTimes)
                .putKey("da_request_permission_times", requestPermissionTimes)
                .putKey("da_has_install_permission", hasPackageInstallPermission)
                .putKey(
                    "da_launch_from",
                    if (BiReport.launchFromOther) "安装兜底页" else null
                )
                .apply("da_launch_app")

            // After the handoff the timestamp and flag are set so `onResume` can judge the outcome
            // and skip the resume within 1 s of this moment.
            InstallLauncher.installApk(AppContextHolder.getApplication(), from)
            installStartTime = System.currentTimeMillis()
            waitingInstall = true
        }
    }

    /**
     * 处理应用信息
     */
    private fun handleAppInfo(intent: Intent) {
        // The "mirror" extra supplies the source package; it stays null if absent, which later
        // makes `startProduction` return at once.
        packageInfo = intent.getParcelableExtra<PackageInfo?>("mirror")
        replace = intent.getBooleanExtra("replace", false)

        // An update shows a different title on the screen.
        if (replace) {
            activity.findViewById<TextView>(com.qq.e.R.id.title)?.text = "更新分身"
        }

        isFake = intent.getBooleanExtra("is_fake", false)
        pkgName = intent.getStringExtra("pkgName")
        // `uid` defaults to 0 when the extra is absent, overwriting the initial -1.
        uid = intent.getIntExtra("uid", 0)
        forLaunch = intent.getBooleanExtra("for_launch", false)

        // The OBB lookup is needed only when producing, because launch mode never packs.
        if (!forLaunch) {
            try {
                val dir = AppContextHolder.getApplication().obbDir
                if (dir != null) {
                    // The target's OBB directory is derived by replacing this app's package name
                    // in its own OBB path with the source package. Example: versionCode 120 gives
                    // "main.120.<pkg>.obb" inside "<obb root>/<pkg>".
                    val obbPath = dir.absolutePath
                        .replace(AppContextHolder.getApplication().packageName, packageInfo!!.packageName)
                    val versionCode = packageInfo!!.versionCode
                    val filename = "main.$versionCode.${packageInfo!!.packageName}.obb";

                    // One fixed package counts as having OBB data even without the file.
                    hasObb = File(obbPath, filename).exists() ||
                            TextUtils.equals(packageInfo!!.packageName, "com.tencent.tmgp.pubgmhd");

                    Log.d(TAG, "handleAppInfo: obbDir = $obbPath, hasObb = $hasObb")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        Log.d(
            TAG,
            "handleAppInfo: $packageInfo, $replace, uid=$uid, fake=$isFake, launch=$forLaunch"
        )
    }

    /**
     * 显示GIF安装提示弹窗
     *
     * @param context    上下文
     * @param type       弹窗类型: 0-应用安装权限提示弹窗, 1-继续安装提示弹窗
     * @param packageName 包名
     * @param uid        用户ID
     * @param runnable   点击操作回调
     */
    private fun showGifInstallDialog(
        context: Context,
        type: Int,
        packageName: String?,
        uid: Int,
        runnable: Runnable
    ) {
        val dialog = DialogHelper.createDialog(context, R.layout.ai)

        // The page name comes from the context when it implements `PageNameProvider`; otherwise a
        // fixed label is used in the reports.
        val activityName = if (context is PageNameProvider) {
            context.getPageName()
        } else "制作分身界面"

        // 获取数据上报用的 dialogName
        val dialogName = if (type == 1) {
            "$activityName-继续安装提醒GIF弹窗"
        } else {
            "$activityName-应用安装权限提醒GIF弹窗"
        }

        // 增加对话框显示次数计数
        val dialogTimes = if (type == 1) {
            // Each type keeps its own pre-incremented counter, so the first showing of each type
            // reports 1; click and exposure reports share this value.
            ++continueInstallDialogTimes
        } else {
            ++installDialogTimes
        }

        // 初始化View引用
        val imageViewGif = dialog.findViewById<ImageView>(R.id.iv_gif)
        val textViewTitle = dialog.findViewById<TextView>(R.id.tv_title)
        val textViewContent = dialog.findViewById<TextView>(R.id.tv_content)

        // 左侧按钮（取消）
        val buttonLeft = dialog.findViewById<TextView>(R.id.btn_left)
        // Cancel only reports and dismisses; the action `runnable` does not run.
        buttonLeft.setOnClickListener {
            // 取消按钮上报
            BiReport.getInstance()
                .putKey("da_activity", activityName)
                .putKey("da_dialog", dialogName)
                .putKey("da_view", "$dialogName-取消")
                .putKey("da_pkg", packageName)
                .putKey("da_uid", uid)
                .putKey("da_request_dialog_times", dialogTimes)
                .apply("da_click")

            dialog.dismiss()
        }

        // 右侧按钮（确定）
        val buttonRight = dialog.findViewById<TextView>(R.id.btn_right)

        Log.d(TAG, "showGifForInstallDialog: dialogType=$type，Build.MANUFACTURER=${Build.MANUFACTURER.lowercase()}")

        // 根据类型配置不同的显示内容
        when (type) {
            // Type 0 loads one fixed GIF and shows the permission texts.
            0 -> {
                // 应用安装权限提示
                GlideHelper.with(context)
                    .load("https://img.example/app_img/110/1724316554430016.gif")
                    .into(imageViewGif)
                textViewTitle.text = context.getString(R.string.install_permission_title)
                textViewContent.text = context.getString(R.string.install_permission_desc)
                buttonRight.text = context.getString(R.string.to_open_permission_install)
            }

            // Type 1 shows the continue-install texts and picks its GIF below.
            1 -> {
                // 继续安装提示
                textViewTitle.text = context.getString(R.string.continue_install_title)
                textViewContent.text = context.getString(R.string.continue_install_desc)
                buttonRight.text = context.getString(R.string.continue_install)

                // 根据不同厂商和分身类型加载对应的GIF
                val manufacturer = Build.MANUFACTURER.lowercase()

                // Chosen by the lowercased manufacturer, matched against four listed strings with
                // a default branch, and then by `iconRes`: the fixed package's icon,
                // `R.drawable.icon`, or anything else.
                val gifUrl = when (manufacturer) {
                    "xiaomi" -> {
                        when (iconRes) {
                            R.drawable.com_tencent_mm -> "https://img.example/app_img/137/1729578159457882.gif"
                            R.drawable.icon -> "https://img.example/app_img/142/1729578296842521.gif"
                            else -> "https://img.example/app_img/223/1739757810614215.gif"
                        }
                    }

                    "oppo" -> {
                        when (iconRes) {
                            R.drawable.com_tencent_mm -> "https://img.example/app_img/133/1729578114356871.gif"
                            R.drawable.icon -> "https://img.example/app_img/138/1729578253662253.gif"
                            else -> "https://img.example/app_img/221/1739757763482662.gif"
                        }
                    }

                    "huawei" -> {
                        when (iconRes) {
                            R.drawable.com_tencent_mm -> "https://img.example/app_img/135/1729578138865950.gif"
                            R.drawable.icon -> "https://img.example/app_img/140/1729578274384265.gif"
                            else -> "https://img.example/app_img/220/1739757739996098.gif"
                        }
                    }

                    "vivo" -> {
                        when (iconRes) {
                            R.drawable.com_tencent_mm -> "https://img.example/app_img/134/1729578126896487.gif"
                            R.drawable.icon -> "https://img.example/app_img/139/1729578264147599.gif"
                            else -> "https://img.example/app_img/222/1739757788883472.gif"
                        }
                    }

                    else -> {
                        when (iconRes) {
                            R.drawable.com_tencent_mm -> "https://img.example/app_img/136/1729578149433140.gif"
                            R.drawable.icon -> "https://img.example/app_img/141/1729578285579791.gif"
                            else -> "https://img.example/app_img/219/1739757445927953.gif"
                        }
                    }
                }

                GlideHelper.with(context)
                    .load(gifUrl)
                    .into(imageViewGif)
            }
        }

        // The dialog is dismissed before reporting and before the action runs, so the action may
        // open another dialog or screen.
        buttonRight.setOnClickListener {
            dialog.dismiss()

            // 确定按钮上报
            BiReport.getInstance()
                .putKey("da_activity", activityName)
                .putKey("da_dialog", dialogName)
                .putKey("da_view", "$dialogName-${buttonRight.text}")
                .putKey("da_pkg", packageName)
                .putKey("da_uid", uid)
                .putKey("da_request_dialog_times", dialogTimes)
                .apply("da_click")

            runnable.run()
        }

        // Touches outside the dialog do not close it; Back still does, because the key listener
        // returns false and leaves default handling in place.
        dialog.setCanceledOnTouchOutside(false)
        // Counting only `ACTION_DOWN` reports one event per Back press.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                // Back键上报
                BiReport.getInstance()
                    .putKey("da_activity", activityName)
                    .putKey("da_dialog", dialogName)
                    .putKey("da_view", "$dialogName-Back键")
                    .putKey("da_uid", uid)
                    .putKey("da_pkg", packageName)
                    .putKey("da_request_dialog_times", dialogTimes)
                    .apply("da_click")
            }
            false
        }

        // 显示对话框并上报曝光
        DialogUtil.show(dialog)

        // The exposure is reported after the dialog is shown, using the same counter as the click
        // reports.
        BiReport.getInstance()
            .putKey("da_activity", activityName)
            .putKey("da_dialog", dialogName)
            .putKey("da_pkg", packageName)
            .putKey("da_uid", uid)
            .putKey("da_request_dialog_times", dialogTimes)
            .apply("da_dialog_exposure")
    }

    /**
     * `onResume` treats a null result as the target package not being installed.
     */
    private fun queryPackageInfo(packageName: String): PackageInfo? {
        return PackageQuery.getPackageInfo(
            AppContextHolder.getApplication(),
            packageName,
            true
        );
    }

    /**
     * 销毁时的清理
     */
    public fun onDestroy() {
        // Clearing the callback stops the helper from calling into this finished screen, and
        // removing pending posts cancels both the 100 ms finish and the 10 s watchdog.
        MirrorHelper.setMirrorLaunchCallBack(null)
        mainHandler.removeCallbacksAndMessages(null)
        Log.d(TAG, "onDestroy: ")
    }

    /**
     * onStop()
     */
    public fun onStop() {
        Log.d(TAG, "onStop: hasAutoLaunchApp = $hasAutoLaunchApp")
        // Once the clone has launched, this screen is closed when it leaves the foreground.
        if (hasAutoLaunchApp) {
            activity.finish()
        }
    }

    companion object
}
