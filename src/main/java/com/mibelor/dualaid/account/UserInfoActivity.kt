/*
 * Shows the signed-in user's name, phone number and registration time, and lets the user save them
 * to a text file and open that file. onCreate builds the views, reads the "title" extra to decide
 * on review mode, and then calls loadUserInfo. loadUserInfo decrypts the stored user payload and
 * posts it to the server, and UserInfoCallback later fills the views and the three lateinit
 * fields. Saving writes cacheDir/Download/<phoneName>.txt. Tapping the shown path opens that file
 * in another app through an ACTION_VIEW intent.
 */
package com.mibelor.dualaid.account

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.ui.MJBManager
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.dualaid.util.enc.AES
import com.galtenor.kxqp.util.CommonData

import java.io.File

import kotlin.jvm.JvmStatic

/**
 * 个人信息管理
 */
class UserInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set in onCreate when the title equals the review string. In that mode both download views
     * are hidden, and UserInfoCallback leaves the download-info row untouched.
     */
    internal var reviewMode: Boolean = false
    /**
     * userName, phoneName and regesterTime are set only by UserInfoCallback; before the response
     * arrives the apply-download tap does nothing, and building the file path throws because they
     * are lateinit.
     */
    internal lateinit var userName: String
    internal lateinit var phoneName: String
    internal lateinit var regesterTime: String
    /**
     * Assigned in onCreate before loadUserInfo runs, because UserInfoCallback reads it once the
     * server answers.
     */
    internal lateinit var tv_download_info: TextView

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ib_back -> finish()
            R.id.tv_apply_download -> {
                // A tap that comes before any server response, or after a response with no "data"
                // object, is ignored here.
                if (!::userName.isInitialized || !::phoneName.isInitialized || !::regesterTime.isInitialized) {
                    return
                }
                writeUserInfoToFile(v.context)
            }
            R.id.tv_download_info -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // The path is rebuilt from the current phoneName rather than read from the view
                // text, so it matches the file that writeUserInfoToFile last wrote.
                val path = getUserInfoFilePath(v.context)
                val file = File(path)
                LogUtil.log(TAG, "onClick: file exist = " + file.exists() + ", " + file.absolutePath)
                val url = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val url = GameUtil.getUriForFile(v.context.applicationContext, file)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    url
                } else {
                    Uri.fromFile(file)
                }
                intent.setDataAndType(url, "text/plain")
                LogUtil.log(TAG, "onClick: url = $url, intent = $intent")
                // If no installed app can show text/plain, the exception is only printed and the
                // screen stays as it is.
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.log(TAG, "onCreate: ")
        setContentView(R.layout.activity_user_info_manager)
        val applyDownload = findViewById<TextView>(R.id.tv_apply_download)
        applyDownload.setOnClickListener(this)
        tv_download_info = findViewById(R.id.tv_download_info)
        tv_download_info.setOnClickListener(this)
        val title = intent.getStringExtra("title")
        if (title != null) {
            val titleView = findViewById<TextView>(R.id.title)
            titleView.text = title
            // Review mode depends on the caller passing exactly this localized string as the
            // title.
            if (title == getString(R.string.persional_info_review)) {
                applyDownload.visibility = View.GONE
                tv_download_info.visibility = View.GONE
                reviewMode = true
            }
        }
        // pageTitle reads the title view, so this event reports the title set just above, or the
        // layout's default title when no extra was given.
        BiReport.getInstance()
                .putKey("da_activity", pageTitle)
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event")
        val back = findViewById<ImageView>(R.id.ib_back)
        back.setOnClickListener(this)
        val titleView1 = findViewById<TextView>(R.id.title)
        // In these modes the back icon and the title colour are swapped for dark variants.
        if (MJBManager.isModeA() || MJBManager.isModeE() || MJBManager.isModeD()) {
            back.setImageResource(R.drawable.button_back_normal_black)
            titleView1.setTextColor(resources.getColor(R.color.color_333333))
        }
        // Runs last so that tv_download_info is already assigned when the callback uses it.
        loadUserInfo(this)
    }

    internal fun loadUserInfo(context: Context) {
        val loadingDialog = LoadingDialog.getInstance()

        val login = AccountManager.getInstance().isLoggedIn(context)

        val preferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
        var getUserInfo = UserInfoStore.getInstance().readUserInfo(preferences, context)
        // On an empty stored payload the method returns before the loading dialog is shown.
        if (TextUtils.isEmpty(getUserInfo)) {
            ToastHelper.showToastById(context, R.string.server_exception)
            return
        }
        loadingDialog.show(context)
        loadingDialog.setMessage(R.string.checking)
        LogUtil.log(TAG, "getUserInfo = " + getUserInfo)
        // The decrypted stored payload becomes the POST body sent to the server.
        getUserInfo = AES.decryptString(getUserInfo)
        var hasPay = SpM.getBoolean(context, "pay_pre_use_file", "user_pay_success", false)
        var result = !login && hasPay!!
        LogUtil.log(TAG, "getUserInfo: result = $result, login = $login, hasPay = $hasPay")
        val url = CommonData.urluserInfoDown
        LogUtil.log(TAG, "getUserInfo: $url")
        // The request finishes asynchronously. The callback dismisses the dialog and writes into
        // this activity's views and fields.
        HttpClient.getInstance().post(url, getUserInfo, UserInfoCallback(loadingDialog, context, this))
    }

    /**
     * Needs phoneName to be set. For example, with phoneName "5551234" the result is
     * <cacheDir>/Download/5551234.txt.
     */
    internal fun getUserInfoFilePath(context: Context): String {
        val path = StringBuilder()
        path.append(context.cacheDir.absolutePath)
                .append(File.separator)
                .append("Download")
                .append(File.separator)
                .append(phoneName)
                .append(".txt")
        val filePath = path.toString()
        LogUtil.log(TAG, "getUserInfoFileName: $filePath")
        return filePath
    }

    /**
     * Writes the three values as three labelled lines, shows a toast with the path, and reveals
     * the download-info row even in review mode.
     */
    private fun writeUserInfoToFile(context:Context) {
        val sb = StringBuilder()
        sb.append("用户名称：").append(userName)
                .append("\n")
                .append("手机号：").append(phoneName)
                .append("\n")
                .append("注册时间：").append(regesterTime)
        val info = sb.toString()

        val file = File(getUserInfoFilePath(context))
        if (file.exists()) {
            file.delete()
        }
        // The Download subfolder does not exist under cacheDir on the first save, so it is created
        // before writing.
        file.parentFile.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        file.writeText(info)
        LogUtil.log(TAG, "writeUserInfoToLocal: ${file.readText()}")
        val template = context.getString(R.string.download_done)
        val message = String.format(template, file.absolutePath)
        ToastHelper.showToastText(context, message)
        val downloadInfoView = findViewById<TextView>(R.id.tv_download_info)
        downloadInfoView.text = file.absolutePath
        downloadInfoView.visibility = View.VISIBLE
    }

    override fun getPageTitle(): String {
        val title: TextView = findViewById(R.id.title)
        return title.text.toString()
    }

    companion object {

        internal const val TAG = "UserInfoManagerActivity"

        /**
         * The title passed here becomes the screen title, and it also turns on review mode when it
         * matches the review string.
         */
        @JvmStatic
        fun startActivity(context: Context, title: String) {
            LogUtil.log(TAG, "startActivity: $title")
            val intent = Intent(context, UserInfoActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
