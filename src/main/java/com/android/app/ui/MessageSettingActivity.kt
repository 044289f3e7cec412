/*
 * Provides the message-notification settings screen. onCreate sends a BI onCreate event under the
 * page name, inflates the layout and wires four rows to onClick. onClick goes back, opens the
 * information center, shows the settings guide, or opens the system notification settings.
 */
package com.android.app.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.R
import com.mibelor.dualaid.interstitial.NotificationUtil
import com.mibelor.dualaid.shortcut.StatusBarActivity
import com.mibelor.dualaid.shortcut.InformationCenterActivity
import com.galtenor.kxqp.util.AppDetailsIntents

class MessageSettingActivity: StatusBarActivity(), View.OnClickListener {
    private lateinit var mContext:Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mContext must be set before initViews, because onClick uses it for its navigation calls.
        mContext = this
        //BI
        BiReport.create()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event")

        setContentView(R.layout.activity_message_setting)
        initViews()
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        findViewById<View>(R.id.rl_notice_center).setOnClickListener(this)
        findViewById<View>(R.id.rl_system_message_setting).setOnClickListener(this)
        findViewById<View>(R.id.rl_message_setting_course).let {
            // The guide row is hidden, and so cannot be clicked, on versions before Android 8.0
            // (API 26).
            it.visibility= if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) View.GONE else View.VISIBLE
            it.setOnClickListener(this)
        }
        val settingItemTitleView = findViewById<TextView>(R.id.item_setting_title)
        val settingItemTitleTail = getString(R.string.when_app_is_close)
        // The title resource is a format string, and the app name is substituted into it.
        val settingItemTitle = String.format(settingItemTitleTail, getString(R.string.app_name))
        settingItemTitleView.text = settingItemTitle
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.rl_message_setting_course -> {
                NotificationUtil.showSettingCourse(mContext)
            }
            R.id.rl_notice_center -> {
                startActivity(Intent(mContext,InformationCenterActivity::class.java))
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }
            R.id.rl_system_message_setting -> {
                // The case-insensitive match sends devices reporting "HUAWEI" or "huawei" to the
                // app's details page instead of the system notification settings.
                if (Build.MANUFACTURER.equals("huawei", ignoreCase = true)) {
                    startActivity(AppDetailsIntents.forPackage(packageName))
                } else {
                    NotificationUtil.openSystemNotificationSetting(mContext)
                }
            }
            else -> {}
        }
    }

    /**
     * This name is sent as da_activity in the onCreate BI event.
     */
    override fun getPageName(): String = "消息通知设置"
}
