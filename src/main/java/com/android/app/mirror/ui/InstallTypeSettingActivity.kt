/*
 * Settings screen for the home page that lets the user toggle cloud display, pick which app type
 * launches first, and allow choosing the install type. initView reads each preference from the
 * app_info store, sets the widgets to match, and then attaches listeners that write changes back.
 * Cloud-display and launch-type changes also broadcast a package-prefixed action. The cloud flag
 * written here is the same key LocalAppMenu reads to decide whether to show its setting row.
 */
package com.android.app.mirror.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.BaseFragmentActivity
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.util.LogUtil

class InstallTypeSettingActivity : BaseFragmentActivity() {
    /**
     * Set to the activity itself in onCreate before initView, which reads it throughout; reading
     * it earlier would throw.
     */
    lateinit var mContext: Context

    override fun getPageName() = "首页设置"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_install_type_setting)
        // Reports a page-creation event keyed by the page name from getPageName.
        BiReport.getInstance().putKey("da_activity", pageName).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event")

        initView()
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        val rgShowType = findViewById<RadioGroup>(R.id.rg_show_type)
        val divider = findViewById<View>(R.id.divider_line)
        val tvCurrentSelect = findViewById<View>(R.id.tv_current_select)
        val cloudShowSwitch = findViewById<Switch>(R.id.cloud_show_switch)
        val isCloudMode = SpM.getBoolean(mContext, "app_info", "wechat_dialog_for_cloud_", false)
        // The type radio group, divider and current-selection label are shown only while cloud
        // display is on.
        rgShowType.visibility = if (isCloudMode) View.VISIBLE else View.GONE
        divider.visibility = if (isCloudMode) View.VISIBLE else View.GONE
        tvCurrentSelect.visibility = if (isCloudMode) View.VISIBLE else View.GONE
        cloudShowSwitch.isChecked = isCloudMode
        // Each toggle updates the same three views, persists the flag and then broadcasts the
        // check-cloud-show action.
        cloudShowSwitch.setOnCheckedChangeListener { _, isChecked ->
            LogUtil.log("InstallTypeSetting", "onCheckedChanged: isChecked=${isChecked}")
            rgShowType.visibility = if (isChecked) View.VISIBLE else View.GONE
            divider.visibility = if (isChecked) View.VISIBLE else View.GONE
            tvCurrentSelect.visibility = if (!isChecked) View.GONE else View.VISIBLE
            SpM.putBoolean(mContext, "app_info", "wechat_dialog_for_cloud_", isChecked)
            mContext.sendBroadcast(Intent("${mContext.packageName}.action.check.cloud.show"))
        }

        // 0 = local app, 1 = cloud app
        val currentType = SpM.getInt(mContext, "app_info", "first_launch_app_type", 0)
        val checkLocalApp = findViewById<RadioButton>(R.id.check_local_app)
        checkLocalApp.setOnClickListener {
            checkLocalApp.isChecked = true
        }
        val checkCloudApp = findViewById<RadioButton>(R.id.check_cloud_app)
        checkCloudApp.setOnClickListener {
            checkCloudApp.isChecked = true
        }
        // A stored value other than 0 or 1 leaves both buttons unchecked. The buttons are checked
        // before the group listener is attached, so restoring the saved state neither rewrites it
        // nor broadcasts.
        when (currentType) {
            0 -> checkLocalApp.isChecked = true
            1 -> checkCloudApp.isChecked = true
        }
        rgShowType.setOnCheckedChangeListener { _, checkedId ->
            LogUtil.log("InstallTypeSetting", "initView: checkedId=${checkedId}")
            if (R.id.check_cloud_app == checkedId) {
                SpM.putInt(mContext, "app_info", "first_launch_app_type", 1)
            } else if (R.id.check_local_app == checkedId) {
                SpM.putInt(mContext, "app_info", "first_launch_app_type", 0)
            }
            mContext.sendBroadcast(Intent("${mContext.packageName}.action.check.cloud.show"))
        }

        val canChooseSwitch = findViewById<Switch>(R.id.can_choose_switch)
        val isCanChoose = SpM.getBoolean(mContext, "app_info", "can_choose_install_type", true)//不存值默认是可以的
        canChooseSwitch.isChecked = isCanChoose
        // Toggling only stores the flag and sends no broadcast, unlike the cloud settings above.
        canChooseSwitch.setOnCheckedChangeListener { _, isChecked ->
            SpM.putBoolean(mContext, "app_info", "can_choose_install_type", isChecked)
        }
    }

    companion object
}
