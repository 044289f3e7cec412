/*
 * Shows the user's union-member orders in a list and lets them copy an order number, open the
 * binding dialog or contact customer service. onCreate reads the shared UnionVipUtil.orderConfig,
 * keeps a snapshot in the companion and feeds its order list to OrderAdapter. The refresh button
 * and each finished bind re-query the config and push the new list into the same adapter. The bind
 * dialog is opened with the companion snapshot, while the list shows the latest queried orders.
 */
package com.android.app.pay.union

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.R
import com.mibelor.dualaid.shortcut.CustomerServiceHelper
import com.mibelor.dualaid.shortcut.NetworkRequester
import com.mibelor.dualaid.shortcut.StatusBarActivity
import com.mibelor.dualaid.shortcut.ToastHelper
import com.mibelor.dualaid.shortcut.interstitial.BaseRecyclerAdapter
import com.mibelor.dualaid.shortcut.interstitial.ViewHolder

class UnionVipBindActivity : StatusBarActivity() {
    /**
     * Assigned in onCreate before any click can happen. The nested adapter reaches it through the
     * activity to reload itself after a bind.
     */
    private lateinit var adapter: BaseRecyclerAdapter<UnionOrderBean>
    private lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_union_vip_bind)
        BiReport.getInstance()
            .putKey("da_activity", pageName)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        // UnionVipUtil.orderConfig must have been filled by an earlier query; when it is null the
        // activity closes itself.
        currentOrderConfig = UnionVipUtil.orderConfig
        if (null == currentOrderConfig) {
            finish()
        }
        // An empty list is used when there is no config, so the adapter always gets a non-null
        // list.
        val orderList = currentOrderConfig?.orderList ?: ArrayList()
        val mRvMain: RecyclerView = findViewById(R.id.bind_union_recycler)
        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
        Log.d("UnionVipBindActivity", "onCreate: orderList = $orderList")
        adapter = OrderAdapter(orderList, this, context)
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRvMain.layoutManager = manager
        mRvMain.adapter = adapter

        val mIvRefreshHolder = findViewById<ImageView>(R.id.iv_refresh)
        mIvRefreshHolder.setOnClickListener {
            // The icon spins without end until the query's completion block cancels it. That block
            // runs only when the query returns code 1 with data.
            val animator = ObjectAnimator.ofFloat(it, "rotation", 0f, 360f)
                .apply {
                    duration = 600
                    repeatCount = ValueAnimator.INFINITE
                    start()
                }
            UnionVipUtil.queryUnionVipOrderConfig(context, true) {
                animator.cancel()
                val configBean = UnionVipUtil.orderConfig
                val itemsListNew = configBean?.orderList ?: ArrayList()
                // Replaces the list with the refreshed orders. currentOrderConfig stays at the
                // value read in onCreate.
                adapter.upDateData(itemsListNew)
            }
        }
    }

    override fun getPageName(): String = "联合会员权益绑定列表页"

    companion object {
        /**
         * Static snapshot of the config taken at the last onCreate. The row bind click reads it
         * through getOrderConfig and passes it to the bind dialog.
         */
        private var currentOrderConfig: UnionOrderConfigBean? = null

        fun getOrderConfig() = currentOrderConfig
    }

    /**
     * Binds each UnionOrderBean to an item_union_order row. Click listeners are set once per
     * holder in onCreateViewHolder and read the row's data at click time through adapterPosition,
     * so they follow rows that move after upDateData.
     */
    private class OrderAdapter(
        list: List<UnionOrderBean>,
        private val activity: UnionVipBindActivity,
        context: Context
    ) : BaseRecyclerAdapter<UnionOrderBean>(
        context,
        R.layout.item_union_order,
        list
    ) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            val mTvCopy = holder.getView(R.id.tv_copy) as TextView
            mTvCopy.setOnClickListener {
                // Copies only the order number, as plain text, to the system clipboard.
                val data = mDatas[holder.adapterPosition]
                val clip = ClipData.newPlainText("text", data.orderNumber)
                val clipboardManager =
                    mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(clip)
                ToastHelper.show(mContext, R.string.copy_to_clipboard)
            }
            val mTvToBind = holder.getView(R.id.tv_to_bind) as TextView
            mTvToBind.setOnClickListener {
                val data = mDatas[holder.adapterPosition]
                // show dialog for bind
                if (data.status == 0) {
                    BiReport.getInstance()
                        .clickView(activity.pageName, activity.pageName + "-去绑定")
                    val configBean = UnionVipBindActivity.getOrderConfig()
                    UnionVipUtil.showGetUnionVipRightsDialog(
                        mContext,
                        configBean!!,
                        data,
                        object : NetworkRequester.Callback {
                            override fun onSuccess(response: String?) {
                                Log.d("UnionVipBindActivity", "onSuccess: ")
                                update()
                            }

                            override fun onFailed(info: String?) {
                                Log.d("UnionVipBindActivity", "onFailed: ")
                                update()
                            }

                            // Success and failure both re-query with need_desc and reload the
                            // adapter, so the row shows whatever status the server now reports.
                            private fun update() {
                                UnionVipUtil.queryUnionVipOrderConfig(
                                    mContext,
                                    true
                                ) {
                                    val configBeanNew = UnionVipUtil.orderConfig
                                    val itemsListNew = configBeanNew?.orderList ?: ArrayList()
                                    val adapter = activity.adapter
                                    adapter.upDateData(itemsListNew)
                                }
                            }
                        },
                    )
                } else if (data.status == 999) {
                    BiReport.getInstance().clickView(activity.pageName, activity.pageName + "-有异常联系客服")
                    CustomerServiceHelper.open(mContext)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = mDatas[position]
            val mTvName = holder.getView(R.id.order_name) as TextView
            mTvName.text = data.name
            val mTvNumber = holder.getView(R.id.order_number) as TextView
            mTvNumber.text = activity.getString(R.string.union_order_number) + data.orderNumber
            val mTvToBind = holder.getView(R.id.tv_to_bind) as TextView
            // The server-provided status text is shown when present; an empty one falls back to
            // the to_bind string.
            var text: CharSequence = data.statusText
            if (text.isEmpty()) {
                text = activity.getString(R.string.to_bind)
            }
            mTvToBind.text = text
            // The button is enabled only for statuses 0 and 999. Status 999 drops the background
            // drawable and uses color_ff5f53, while every other status gets the bv drawable and
            // color_5A491E.
            mTvToBind.isEnabled = data.status == 0 || data.status == 999
            mTvToBind.setBackgroundResource(if (data.status == 999) 0 else R.drawable.bv)
            mTvToBind.setTextColor(
                if (data.status == 999) mTvToBind.resources.getColor(R.color.color_ff5f53) else mTvToBind.resources.getColor(
                    R.color.color_5A491E
                )
            )
            val mLine = holder.getView(R.id.line)
            // Hides the divider on the first row so lines appear only between rows.
            mLine.visibility = if (position == 0) View.GONE else View.VISIBLE
        }
    }
}
