/*
 * Binds each VipRightBean to a row inflated from item_new_vip_rights, showing its vipRight text in
 * grey #666666 with an 8dp top margin above it, and its drawableRes as the row icon. Row creation
 * and view lookup come from CommonAdapter, so only the binding step is defined here.
 */
package com.galtenor.kxqp.pay.ali

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.elvetix.VipRightBean
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.DensityUtil
import com.mibelor.dualaid.account.banner.CommonAdapter
import com.mibelor.dualaid.account.banner.CommonViewHolder

class VipRightsAdapter(list: ArrayList<VipRightBean>, context: Context)
    : CommonAdapter<VipRightBean>(context, R.layout.item_new_vip_rights, list) {
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val tv = holder.getView<TextView>(R.id.item_describe)
        tv.text = mDatas[position].vipRight
        tv.setTextColor(Color.parseColor("#666666"))
        // The cast requires item_describe to sit directly inside a RelativeLayout; any other
        // parent type throws ClassCastException here.
        val layoutParams = tv.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = DensityUtil.dpToPx(mContext, 8f)
        val img = holder.getView<ImageView>(R.id.item_img)
        img.setImageResource(mDatas[position].drawableRes)
    }
}
