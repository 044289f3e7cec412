/*
 * Shows the pay types of a PayOrderDirectDialog as tappable icons, and each icon's selected state
 * follows its bean's isChecked. A tap clears every bean's flag, checks only the tapped one,
 * redraws the whole list and then passes the choice to the dialog, which reports and logs the type
 * it holds as checked.
 */
package com.galtenor.kxqp.pay.ali

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.mibelor.dualaid.R
import com.mibelor.dualaid.platform.PayTypeBean
import com.mibelor.dualaid.account.banner.CommonAdapter
import com.mibelor.dualaid.account.banner.CommonViewHolder

class PayTypeAdapter(private val payDialog: PayOrderDirectDialog, context: Context, list: ArrayList<PayTypeBean>) : CommonAdapter<PayTypeBean>(context, R.layout.oi3, list) {

    override fun onBindViewHolder(holder: CommonViewHolder, i: Int) {
        val payTypeBean: PayTypeBean = mDatas[i]!!
        val itemImg = holder.getView(R.id.item_pay) as ImageView
        itemImg.apply {
            setImageResource(payTypeBean.payImgRes)
            isSelected = payTypeBean.isChecked
        }

        val itemTv = holder.getView(R.id.ali_pay_tip) as TextView
        // The tip text is still set on every bind, but the view stays hidden.
        itemTv.visibility = View.GONE
        itemTv.setText(payTypeBean.tips)

        itemImg.setOnClickListener {
            //先将所有item置为未选中，然后选中的item置为选择
            mDatas.forEach { bean ->
                bean.isChecked = false
            }
            payTypeBean.isChecked = true
            notifyDataSetChanged()

            // The dialog is told of the selection before checkedPayType is read for the report and
            // the log.
            payDialog.selectedCheckedPayType(payTypeBean)
            payDialog.invokeReportPayTypeClick(payDialog.checkedPayType)
            Log.d(
                "PayOrderDirectDialog",
                "onClick: checkPayType = " + payDialog.checkedPayType
            )
        }
    }

}
