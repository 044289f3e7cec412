/*
 * Lists the channels for reaching customer service; buildChannels supplies one bank-card entry.
 * Tapping an entry opens LazySignActivity with a guide URL and sets needRefresh through the
 * adapter's callback. When the user returns, onResume clears the flag and shows a dialog asking
 * whether the problem was solved. The dialog's right button opens customer service and its left
 * button just closes it.
 */
package com.mibelor.dualaid.customer

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.BaseFragmentActivity
import com.mibelor.dualaid.account.CustomerServiceHelper
import com.mibelor.dualaid.account.DialogUtil
import com.mibelor.dualaid.account.LazySignActivity
import com.mibelor.dualaid.account.adapter.BaseRecyclerAdapter
import com.mibelor.dualaid.account.adapter.RecyclerViewHolder
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogHelper
import com.galtenor.kxqp.util.ThreadPoolHelper

/**
 * 获取客服电话（目前只有绑定银行卡）
 */
open class GetCustomerPhoneActivity : BaseFragmentActivity() {

    /**
     * Set only by a channel tap, so the confirm dialog appears only on the resume that follows
     * one.
     */
    private var needRefresh: Boolean = false
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setTitleBarAdjustEnabled(false)
        BiReport.getInstance()
                .putKey("da_activity", pageName)
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event")
        setContentView(R.layout.activity_get_customer_phone)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            needRefresh = false
            // The flag is cleared before posting, so one tap shows the dialog once. Posting to the
            // main thread shows it after onResume has returned.
            ThreadPoolHelper.postMain { showConfirmDialog() }
        }
    }

    private fun buildChannels(): List<ChannelItem> {
        val datas = ArrayList<ChannelItem>()
        val bankcardName = getString(R.string.customer_bank_card)
        // The entry's position in this list picks its URL tab in onChannelClicked: index 0 maps to
        // "bank".
        datas.add(ChannelItem(R.drawable.ic_channel_bankcard, Color.RED, bankcardName))
        return datas
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener {
            onBackClick(it)
        }
        mRecyclerView = findViewById(R.id.recycler_channel)
        val layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = layoutManager

        val datas = buildChannels()
        // The lambda runs after the guide activity has been started, marking the next onResume for
        // the dialog.
        val adapter = ChannelAdapter(mContext, datas) {
            needRefresh = true
        }
        mRecyclerView.adapter = adapter
    }

    override fun getPageName(): String {
        return "获取客服电话"
    }

    private fun onBackClick(it: View?) {
        finish()
    }

    private fun showConfirmDialog() {
        val dialog = DialogUtil.createDialog(mContext, R.layout.dialog_check_problem_is_ok)
        dialog.findViewById<View>(R.id.tv_left_btn).setOnClickListener {
            DialogHelper.dismiss(dialog)
        }
        dialog.findViewById<View>(R.id.tv_right_btn).setOnClickListener {
            CustomerServiceHelper.openCustomerService(mContext)
            DialogHelper.dismiss(dialog)
        }
        DialogHelper.show(dialog)
    }

    /**
     * Icon, highlight colour and display name for one channel row.
     */
    class ChannelItem(@DrawableRes val iconRes: Int,
                          val channelColor: Int,
                          val channelName: String)

    class ChannelAdapter(context: Context,
                         data: List<ChannelItem>,
                         val onItemClicked: () -> Unit)
        : BaseRecyclerAdapter<ChannelItem>(context, R.layout.item_customer_channel, data) {

        override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
            // mDatas and mContext are inherited from BaseRecyclerAdapter. They are filled from the
            // constructor's data and context.
            val item = mDatas[position]
            holder.apply {
                val icon = getView<ImageView>(R.id.iv_channel_icon)
                val channelName = getView<TextView>(R.id.tv_channel_title)
                val applyBtn = getView<TextView>(R.id.btn_view_detail)

                icon.setImageResource(item.iconRes)
                val title = mContext.getString(R.string.customer_channel_title_format, item.channelName)
                val signTitle = SpannableString(title)
                // Colours the first channelName.length characters of the formatted title. This
                // highlights the name only when the format string puts the name at its start.
                signTitle.setSpan(ForegroundColorSpan(item.channelColor), 0, item.channelName.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                channelName.text = signTitle
                applyBtn.setText(R.string.customer_view_now)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
            val viewHolder: RecyclerViewHolder = super.onCreateViewHolder(parent, viewType)
            // The listener is attached once per holder, and onChannelClicked looks the position up
            // at tap time, so recycled holders do not keep a stale position.
            viewHolder.itemView.setOnClickListener {
                onChannelClicked(viewHolder, it)
            }
            return viewHolder
        }

        private fun onChannelClicked(viewHolder: RecyclerViewHolder, it: View?) {
            val position = getAdapterPosition(viewHolder)
            // A holder with no adapter position, for example during a layout change, ignores the
            // tap.
            if (position == -1) {
                return
            }
            val intent = Intent(mContext, LazySignActivity::class.java)
            // The position picks the tab query: position 0 gives DEDUCTION_GUIDE_URL +
            // "?tab=bank", and any position above 2 gets the bare URL.
            val url = when (position) {
                0 -> CommonData.DEDUCTION_GUIDE_URL+"?tab="+"bank"
                1 -> CommonData.DEDUCTION_GUIDE_URL+"?tab="+"wechat"
                2 -> CommonData.DEDUCTION_GUIDE_URL+"?tab="+"alipay"
                else -> CommonData.DEDUCTION_GUIDE_URL
            }
            intent.putExtra("click_url", url)
            intent.putExtra("from", "deduction_guide")
            mContext.startActivity(intent)
            // Called after startActivity, so the host's needRefresh is set before it pauses and is
            // seen by its next onResume.
            onItemClicked.invoke()
        }

    }

}
