/*
 * Binds a list of VIP rights into rows of the my7 layout, showing each right's text in grey beside
 * its icon.
 */
package com.galtenor.kxqp.pay.ali

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.elvetix.VipRightBean
import com.mibelor.dualaid.R
import com.mibelor.dualaid.shortcut.DensityUtil2
import com.mibelor.dualaid.account.banner.CommonAdapter
import com.mibelor.dualaid.account.banner.CommonViewHolder

class PayDescribeAdapter constructor(list: ArrayList<VipRightBean>, context: Context) : CommonAdapter<VipRightBean>(context, R.layout.my7, list) {
    override fun onBindViewHolder(holder: CommonViewHolder, i: Int) {
        val itemText = holder.getView(R.id.item_describe) as TextView
        itemText.text = mDatas[i].vipRight

        itemText.setTextColor(Color.parseColor("#666666"))

        // The cast requires item_describe to sit directly in a RelativeLayout, and any other
        // parent throws ClassCastException. The top margin is converted from 8 dp and set again on
        // every bind, so a recycled row gets the same spacing.
        val layoutParams = itemText.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = DensityUtil2.dp2px(mContext, 8f)

        val itemImg = holder.getView(R.id.item_img) as ImageView
        itemImg.setImageResource(mDatas[i].drawableRes)
    }
}
