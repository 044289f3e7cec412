/*
 * Runs a debug screen whose buttons open the compress, delete and shell command dialogs from
 * ShellDialogs and which shows the available storage. Every time it is created it checks storage
 * access and, if missing, shows a dialog that can't be dismissed by tapping outside it. Apps that
 * target scoped storage need all-files access, requested through PermissionActivity, whose
 * callback finishes the screen on refusal. Other apps on Android 6.0+ are sent to the app settings
 * page. onRequestPermissionsResult handles a result for request code 1 and also finishes the
 * screen when write access is refused.
 */
package com.android.tools

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.android.app.permission.PermissionActivity
import com.android.app.permission.PermissionCompat
import com.mibelor.dualaid.R
import com.mibelor.dualaid.shortcut.BaseActivity
import com.mibelor.dualaid.shortcut.DialogHelper
import com.mibelor.dualaid.shortcut.SettingsHelper
import com.mibelor.dualaid.shortcut.ToastHelper
import com.mibelor.dualaid.swipe.GlobalConfig
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.util.AppDetailsIntents
import com.galtenor.kxqp.util.ShellDialogs
import java.util.Arrays

class DebugMenuActivity : BaseActivity() {
    /**
     * Set to this activity in onCreate and null before it; the private setter keeps outside code
     * from replacing it.
     */
    var context: Context? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_debug_menu)
        this.initViews()
        // Runs on every creation, including recreation after a configuration change, so the dialog
        // can appear again until access is granted.
        checkStoragePermission()
    }

    /**
     * A scoped-storage app asks only whether it is the external storage manager. Any other app
     * asks only when both the device and its target SDK are at API 23 or higher. For example, a
     * device on API 22 never sees the dialog.
     */
    private fun checkStoragePermission() {
        val targetsScopedStorage = PermissionCompat.targetsScopedStorage(this)

        if (targetsScopedStorage) {
            if (!Environment.isExternalStorageManager()) {
                showPermissionDialog(this)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && applicationContext.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M
                && !GlobalConfig.hasExternalStorage(this, false)
            ) {
                showPermissionDialog(this)
            }
        }
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener {
            onBackClick()
        }
        findViewById<View>(R.id.tv_zip).setOnClickListener {
            onZipClick()
        }
        findViewById<View>(R.id.tv_rm).setOnClickListener {
            onRmClick()
        }
        findViewById<View>(R.id.tv_shell).setOnClickListener {
            onShellClick()
        }
        // The label reads the available storage once, when the views are set up, and isn't
        // refreshed while the screen stays open.
        findViewById<TextView>(R.id.tv_available_storage).text =
            "可用存储空间：" + DualaidApkInfoUser.getAvailableStorage()
    }

    private fun onBackClick() {
        finish()
    }

    private fun onZipClick() {
        ShellDialogs.showCompressDialog(this)
    }

    private fun onRmClick() {
        ShellDialogs.showDeleteDialog(this)
    }

    private fun onShellClick() {
        ShellDialogs.showCommandDialog(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val tag = DebugMenuActivity::class.java.simpleName
        val strPermission = Arrays.toString(permissions)
        val strPermissionResult = Arrays.toString(grantResults)
        Log.d(
            tag,
            "onRequestPermissionsResult: requestCode = $requestCode, permissions = $strPermission, grantResults = $strPermissionResult"

        )
        // Walks permissions and grantResults in step, so the two arrays must be the same length.
        // Only WRITE_EXTERNAL_STORAGE is acted on, and the loop stops at its first match. Empty
        // arrays skip the loop.
        if (requestCode == 1) {
            var index = 0
            val size = permissions.size
            if (size > 0) {
                while (true) {
                    val permission = permissions[index]
                    val result = grantResults[index]

                    if (TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            Log.d(tag, "onRequestPermissionsResult: 申请权限成功")
                            break
                        } else {
                            Log.d(tag, "onRequestPermissionsResult: 申请权限失败")
                            // This returns false once the user has chosen not to be asked again.
                            // The user is then sent to the app details page instead of only seeing
                            // a toast.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this,
                                    permission
                                )
                            ) {
                                ToastHelper.show(context, R.string.not_agree_permission)
                                this.finish()
                            } else {
                                val intent =
                                    AppDetailsIntents.forPackage(context?.packageName)
                                // When no details intent is available the activity stays open,
                                // unlike the other refusal branch.
                                if (intent != null) {
                                    startActivity(intent)
                                    this.finish()
                                }
                            }
                            break
                        }
                    }

                    // Stops after the last index, so a result without WRITE_EXTERNAL_STORAGE only
                    // logs.
                    if (index == size - 1) {
                        break
                    } else {
                        ++index
                    }
                }
            }
        }
    }

    /**
     * The title and message depend on the same scoped-storage test that checkStoragePermission
     * uses. setCancelable(false) leaves the two buttons as the only way to close the dialog.
     */
    fun showPermissionDialog(context: Context) {
        val isPermissionWithScopedStorage = PermissionCompat.targetsScopedStorage(context)
        val title =
            if (isPermissionWithScopedStorage) "允许访问所有文件" else "授予存储权限"
        val msg = if (isPermissionWithScopedStorage) {
            "（Android 11及以上设备会请求）用于导出文件到SD卡上"
        } else {
            "（Android 6.0及以上设备会请求）用于导出文件到SD卡上"
        }
        val dialog = DialogHelper.Builder().setTitle(title).setMessage(msg).setLeftVisible(true)
            .setRightVisible(true)
            .setLeftText("取消").setRightText("去开启")
            .setClickListener(
                PermissionDialogListener(
                    isPermissionWithScopedStorage,
                    context,
                    this
                )
            )
            .build(context)
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun getPageName(): String {
        return "调试菜单"
    }

    /**
     * Holds the activity so that a refused all-files request can finish it. The left button only
     * dismisses the dialog and leaves the screen open.
     */
    private class PermissionDialogListener(
        private val useStorageManager: Boolean,
        private val context: Context,
        private val activity: DebugMenuActivity
    ) : DialogHelper.DialogClickListener {
        override fun onClickLeft(dialog: Dialog) {
            dialog.dismiss()
        }

        override fun onClickRight(dialog: Dialog) {
            dialog.dismiss()
            if (useStorageManager) {
                PermissionActivity.startForExternalStorage(context) { result ->
                    Log.d(
                        "DebugMenuActivity",
                        "startSelfForExternalStorageManager: result = $result"
                    )
                    if (!result) {
                        ToastHelper.show(context, R.string.not_agree_permission)
                        activity.finish()
                    }
                }
            } else {
                // Passes 1, the same number onRequestPermissionsResult checks.
                SettingsHelper.openAppSettings(context, 1, null)
            }
        }
    }

    companion object
}
