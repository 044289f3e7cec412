package com.android.app.alone

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdConfigUtil
import com.mibelor.dualaid.shortcut.InstallTask
import com.android.app.alone.producer.Producer
import com.android.app.alone.producer.util.MirrorHelper
import com.android.pkg.PackageQuery
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.dualaid.util.VMFU
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.util.PermissionUtil
import kotlin.jvm.JvmStatic

object AloneManager {
    private const val TAG = "AloneManager"

    /**
     * 为分身应用的启动 intent 填充参数
     *
     * @return mirror intent
     */
    @JvmStatic
    fun createMirrorIntent(
        context: Context?,
        pkgName: String?,
        uid: Int,
        resId: Int,
        intent: Intent
    ): Intent {
        Log.d(TAG, "createMirrorIntent: $pkgName, $uid, $resId, $intent")
        // With an empty package name or a negative uid the intent comes back unchanged, without
        // the launch count, flags or binder.
        if (TextUtils.isEmpty(pkgName) || uid < 0) {
            Log.e(TAG, "createMirrorIntent: pkgName is empty or uid < 0")
            return intent
        }

        AdConfigUtil.recordLaunchCount(context)

        // The first two flags come from the instance for GlobalConfig's context, the other two
        // from the instance for the passed context; both are null-tolerant only for the Long
        // flags.
        val flag = VMFU.getInstance(GlobalConfig.getContext()).getFirstFlag(uid, pkgName)
        val flag2 = VMFU.getInstance(GlobalConfig.getContext()).getSecondFlag(uid, pkgName)
        val sandboxFlag = VMFU.getInstance(context).getSandboxFlag(uid, pkgName)
        val controlFlag = VMFU.getInstance(context).getControlFlag(uid, pkgName)
        LogUtil.debug(
            TAG,
            "onCreate: $sandboxFlag, ${flag?.toString(2)}, ${flag2?.toString(2)}, $controlFlag, uid=$uid, pkg=$pkgName"
        )
        val bundle = Bundle().apply {
            flag?.let { putLong("attribute", it) }
            flag2?.let { putLong("attribute2", it) }
            putInt("sandbox", sandboxFlag)
            putInt("controlType", controlFlag)
            putStringArray("paths", null)
            putBinder(
                "binder",
                MirrorHelper.getMirrorBinder(resId, uid, Runnable {
                    // Only this overload is @JvmStatic, so it is the one the binder callback
                    // reaches as a static member.
                    a(resId, uid, pkgName)
                })
            )
            putBoolean("userAgree", PermissionUtil.hasUserAgreed(context))
        }
        // A failure to build the info is only printed; the intent is still returned, just without
        // "biInfo".
        try {
            val info = MirrorHelper.a(context, PhoneInfoUser.getPhoneAid(context))
            info?.let { bundle.putString("biInfo", it.toString()) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // replaceExtras drops every extra the caller had already put on the intent, so anything
        // meant to survive must go into this bundle or be added after this line, as "from" is.
        intent.replaceExtras(bundle)
        intent.putExtra("from", resId)

        return intent
    }

    @JvmStatic
    private external fun a(uid: Int, userId: Int, pkgName: String?)

    private external fun b(context: Context, sourceDir: String?, pkg: Int): Boolean

    /**
     * The install type of pkgName in space uid (InitialData asks it for a list entry without
     * apptype): 1 when the app's independent copy (its own package, Producer.a) is installed, else
     * -1, no install type chosen yet.
     */
    fun a(context: Context, pkgName: String?, uid: Int): Int {
        val alonePkg = Producer.a(pkgName, uid) ?: return -1
        return if (PackageQuery.getPackageInfo(context, alonePkg) != null) 1 else -1
    }

    /**
     * A package info for the self package when the system can't resolve it: a copy of this app's
     * own info under that package name, labelled with the given name.
     */
    @JvmStatic
    fun getFakePackageInfo(context: Context, pkgName: String?, label: String?): PackageInfo? {
        if (pkgName == null) return null
        val own = context.applicationInfo
        val appInfo = android.content.pm.ApplicationInfo(own)
        appInfo.packageName = pkgName
        appInfo.nonLocalizedLabel = label
        val info = PackageInfo()
        info.packageName = pkgName
        info.applicationInfo = appInfo
        return info
    }

    external fun a(uid: Int): String?

    external fun a(context: Context, task: InstallTask, userId: Int)

    external fun a(context: Context, pkgName: String?, cloneUserId: Int, userId: Int)

    external fun a(): Boolean

    /**
     * 独立模式（分身以独立 APK，即 mirror 运行）是否打开：全局设置里的 mirror 开关
     */
    fun isEnabled(): Boolean {
        return GlobalConfig.isMirrorEnabled(GlobalConfig.getContext())
    }

    /**
     * Keeps the install type chosen for app (1 its independent mirror app, 0 a clone in the engine)
     * as the "apptype" of its entry in the app list, which the list reads back on its refresh; the
     * caller's listener does the launch.
     */
    @JvmStatic
    fun launchAloneInstall(context: Context, app: com.mibelor.dualaid.shortcut.AppInfo, type: Int) {
        app.appInstallType = type
        val versionManager = com.mibelor.dualaid.VersionManager.getInstance()
        versionManager.setContext(context)
        versionManager.startDownloadTaskWithFlag(app.gameId, app.appPackageName,
            mapOf("apptype" to type.toString()), app.uid, app.isArm64)
    }

    /** The name of an install type in the reports: 1 独立分身 (mirror), 0 普通分身, else 未知. */
    @JvmStatic
    fun getTypeName(type: Int): String {
        return when (type) {
            1 -> "独立分身"
            0 -> "普通分身"
            else -> "未知"
        }
    }
}
