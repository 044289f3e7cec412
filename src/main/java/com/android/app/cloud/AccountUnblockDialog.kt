/*
 * Shows a full-screen page that asks the user to log in so their account can be unblocked.
 * onCreateDialog reports the page's creation to BiReport. onViewCreated then wires three views:
 * the back icon dismisses the dialog; the login row reports the click, stores a flag and calls the
 * listener; the description shows HTML from a string resource. onStart sizes the window to full
 * screen once the dialog has been shown. The host supplies the login action through
 * setLoginListener.
 */
package com.android.app.cloud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.R
import com.mibelor.dualaid.common.SpM

class AccountUnblockDialog : DialogFragment() {

    interface OnLoginClickedListener {
        fun onLoginClicked()
    }

    /**
     * This name is sent as "da_activity" in every BiReport event from this dialog.
     */
    private val pageName = "解除限制页"

    /**
     * This field is not kept in the saved instance state. After the fragment is recreated it stays
     * null until setLoginListener is called again, and until then a login tap only reports the
     * click and saves the flag.
     */
    private var loginListener: OnLoginClickedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)

        BiReport.getInstance()
            .putKey("da_activity", pageName)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.a3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置对话框的全屏样式
        dialog?.window?.apply {
            // The window is sized here and again in onStart, because the dialog is only shown
            // during super.onStart.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }

        // 初始化视图
        val btnBack = view.findViewById<ImageView>(R.id.ic_back)
        val btnLogin = view.findViewById<View>(R.id.rl_login_cloud)
        val btnDescription = view.findViewById<TextView>(R.id.descriptionText)

        btnBack.setOnClickListener {
            dismiss()
        }

        btnLogin.setOnClickListener {
            BiReport.getInstance()
                .putKey("da_activity", pageName)
                .putKey("da_view", "$pageName-登录账号，进行解封")
                .apply("da_click")

            // Records in the "cloud_phone" preferences that the user tapped the unblock login. It
            // is written before the listener runs, so it is saved whether or not a listener is
            // set.
            SpM.saveBoolean(context, "cloud_phone", "unblock_account_click", true)

            loginListener?.onLoginClicked() // 使用接口方法
        }

        setupDescription(btnDescription)
    }

    override fun onStart() {
        super.onStart()
        // super.onStart shows the dialog, so setting the size after it keeps the window at full
        // screen.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * FROM_HTML_MODE_LEGACY turns the string's HTML tags into styled spans. Any links in it become
     * URLSpan objects.
     */
    private fun setupDescription(view: TextView) {
        // 设置到 TextView
        view.text = HtmlCompat.fromHtml(
            resources.getString(R.string.account_unblock_1),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    fun setLoginListener(listener: OnLoginClickedListener) {
        this.loginListener = listener
    }

    // 自定义URL Span，用来拦截点击事件
    class CustomURLSpan protected constructor() : URLSpan(null as String?) {
        override fun onClick(widget: View) {
            // Only this internal scheme is handled here, by reporting a click on the fee-standard
            // link. Any other url goes to the default URLSpan handling.
            if (url == "custom://internal_test_pay_standard") {
                handleInternalTestPay(widget.context)

                BiReport.getInstance()
                    .putKey("da_activity", "解除限制页")
                    .putKey("da_view", "解除限制页-内测收费标准")
                    .apply("da_click")
            } else {
                super.onClick(widget) // 处理默认的URL点击
            }
        }

        private fun handleInternalTestPay(context: Context) {
            // 处理“内测收费标准”的点击，暂无逻辑
        }
    }
}
