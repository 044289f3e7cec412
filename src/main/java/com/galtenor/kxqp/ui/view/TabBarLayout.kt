/*
 * Builds a horizontal bar of equal-width tabs, each showing an icon above a label, and keeps one
 * tab selected at a time. setTabs replaces the tab views and applies the starting selection. A
 * click first goes through handleTabClick, which drops it when IconLoader reports clicks are
 * blocked. It then reaches onTabClick, where onTabSelectedCallback can veto the change before the
 * selection moves. Selecting in code through setSelected takes the same path, so the callback
 * hears that too.
 */
package com.galtenor.kxqp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.DensityUtil
import com.mibelor.dualaid.account.IconLoader
import com.mibelor.dualaid.util.LogUtil

class TabBarLayout @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, style: Int = -1) :
    LinearLayout(context, attr, style) {

    private val tag = "TabBarLayout"

    var onTabSelectedCallback: OnTabSelectedCallback? = null

    private val tabViews = ArrayList<TabItemView>()

    interface OnTabSelectedCallback {
        // Returning false keeps the current selection. An item whose bean has isTab false is still
        // reported here but never becomes selected while a callback is set.
        fun onTabSelect(position: Int, item: TabBarBean) : Boolean
    }

    init {
        this.orientation = HORIZONTAL
    }

    data class TabBarBean(
        var name: String, var drawableRes: Int, var isTab: Boolean
    )

    class TabItemView(context: Context, val bean: TabBarBean) : RelativeLayout(context) {
        private val icon: ImageView
        private val label: TextView
        init {
            setPadding(0, DensityUtil.dp2px(context, 3f), 0, DensityUtil.dp2px(context, 3f))
            icon = ImageView(context)
            // A generated id lets the label's BELOW rule refer to the icon.
            icon.id = generateViewId()
            icon.setImageResource(bean.drawableRes)
            val iconParam = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            iconParam.addRule(CENTER_HORIZONTAL)
            addView(icon, iconParam)
            label = TextView(context)
            label.textSize = 9f
            label.text = bean.name
            val textParam = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            textParam.topMargin = DensityUtil.dp2px(context, 2f)
            textParam.addRule(BELOW, icon.id)
            textParam.addRule(CENTER_HORIZONTAL)
            addView(label, textParam)
        }

        /**
         * Only the label's text color follows the selected state; the icon is left unchanged.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            label.setTextColor(
                context.resources.getColor(if (selected) R.color.color_6542dd else R.color.color_888888)
            )
        }
    }

    // 回调拒绝或非tab项时不切换选中状态
    private fun onTabClick(position: Int, tabView: TabItemView, isClick: Boolean) {
        // Clicking the tab that is already selected does nothing, and the callback is not invoked.
        if (tabView.isSelected) {
            return
        }
        LogUtil.debug(tag, "onTabClick: isClick：$isClick")
        if (onTabSelectedCallback != null) {
            if (!onTabSelectedCallback!!.onTabSelect(position, tabView.bean)) {
                return
            }
            // This check runs only when a callback is set; without one, every item becomes
            // selected whether it is a tab or not.
            if (!tabView.bean.isTab) {
                return
            }
        }
        // Clearing every tab before marking this one leaves a single tab selected.
        tabViews.forEach {
            it.isSelected = false
        }
        tabView.isSelected = true
    }

    /**
     * 设置TabBar信息
     * @param dataList TabView数据集合
     * @param currPosition 当前默认选择项
     */
    fun setTabs(dataList: List<TabBarBean>, currPosition: Int) {
        // Only the views this bar created are removed, so any other children of the layout stay.
        tabViews.forEach { removeView(it) }
        tabViews.clear()
        dataList.forEachIndexed { index, tabItem ->
            val view = TabItemView(context, tabItem)
            tabViews.add(view)
            view.setOnClickListener {
                handleTabClick(this, index, view, it)
            }
            // A width of zero with weight 1 shares the bar's width equally among the tabs.
            addView(view, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 1f
            })
        }
        // New views start unselected, so the starting tab goes through onTabClick and the callback
        // is invoked for it. An out-of-range position leaves nothing selected.
        setSelected(currPosition)
    }

    private fun handleTabClick(tabBar: TabBarLayout, position: Int, tabView: TabItemView, view: View) {
        if (IconLoader.isClickBlocked(tabBar.context)) {
            return
        }
        tabBar.onTabClick(position, tabView, true)
    }

    fun setSelected(index: Int) {
        if (index in 0 until tabViews.size) {
            onTabClick(index, tabViews[index], false)
        }
    }
}
