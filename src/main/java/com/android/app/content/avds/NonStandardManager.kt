/*
 * Shows two kinds of non-standard ads on one screen. The gourd strategy fills a grid RecyclerView,
 * and the through strategy fills a ViewPollingLayout. loadNonStandardAd first stops if any of
 * several user, permission or cache checks rules ads out. Otherwise it initialises both
 * strategies, hides each container whose result map is still empty, and asks each strategy to
 * load. Each load callback switches to the main thread, sets the container's visibility and pushes
 * the returned views. Both strategies are created lazily, so destroy or onPause called before any
 * load still builds them and then forwards the call.
 */
package com.android.app.content.avds

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.content.avds.banner.view.ViewPollingLayout
import com.mibelor.dualaid.R
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.shortcut.VipManager
import com.mibelor.dualaid.interstitial.AppProxy
import com.mibelor.dualaid.shortcut.interstitial.BaseRecyclerAdapter
import com.mibelor.dualaid.shortcut.interstitial.ViewHolder
import com.mibelor.dualaid.interstitial.ShareHelper
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.util.PermissionUtil
import com.galtenor.kxqp.util.ThreadUtil
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class NonStandardManager(
    val context: Context,
    val mGourdRecycler: RecyclerView,
    val mViewPollingLayout: ViewPollingLayout
) {
    companion object {
        private const val TAG = "NonStandardManager"
    }

    //葫芦非标
    private val mGourdAvdStrategy: GourdAvdStrategy by lazy {
        GourdAvdStrategy()
    }
    /**
     * Adapter whose items are whole ad views; each list entry is re-parented into a holder's item
     * view when bound.
     */
    private val mGourdRecyclerAdapter: BaseRecyclerAdapter<View>
    //透传非标
    private val mThroughAvdStrategy: ThroughAvdStrategy by lazy {
        ThroughAvdStrategy()
    }

    init {
        mGourdRecyclerAdapter = object : BaseRecyclerAdapter<View>(context, R.layout.sb2, ArrayList<View>()) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val holder = super.onCreateViewHolder(parent, viewType)
                // Forces each item to span its grid cell's width while keeping its own height.
                holder.itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                return holder
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val view = mDatas[position]
                // An Android View can have only one parent, and addView throws if it already has
                // one, so the ad view is detached from any earlier holder first.
                if (view.parent != null) {
                    val viewParent = view.parent as ViewGroup
                    viewParent.removeView(view)
                }
                val itemView = holder.itemView as ViewGroup
                // Holders are recycled, so this clears a previous ad view before adding the one
                // for this position.
                itemView.removeAllViews()
                itemView.addView(view, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ))
            }
        }
    }

    fun loadNonStandardAd() {
        // Any single condition skips loading entirely. The checkOldMan and permission results are
        // negated, so failing either of them also returns.
        if (VipManager.isVipForBanner(context) //vip
            || PU.isCleanerVip(context) //cleaner
            || VipManager.isAcceleratorVip(context) //accelerator
            || !ShareHelper.getInstance().checkOldMan(context, 10) //fenshen
            || !PermissionUtil.hasOpenAppPermission(context) //timer
            || AppProxy().hasAvdInCache(context) //local
        ) {
            return
        }
        // Both strategies are initialised before their result maps are read below.
        mGourdAvdStrategy.init(context)
        mThroughAvdStrategy.init(context)
        //葫芦
        if (mGourdAvdStrategy.getNonSResultMap().isEmpty()) {
            mGourdRecycler.visibility = View.GONE
        }
        mGourdAvdStrategy.loadNonStandardAd(context) { viewList ->
            Log.d(TAG, "mGourdAvdStrategy onResult: $viewList")
            // View properties are changed only on the main thread, so the callback work is posted
            // there.
            ThreadUtil.runOnMainThread {
                val isEmpty = viewList.isEmpty()
                mGourdRecycler.visibility = if (isEmpty) View.GONE else View.VISIBLE
                if (isEmpty) {
                    return@runOnMainThread
                }

                val gourdSpanCount: Int = mGourdAvdStrategy.getGourdSpanCount()
                LogUtil.debug(TAG, "loadNonStandardAd: spanCount=$gourdSpanCount")
                // GridLayoutManager rejects a span count below 1, so zero stops here. Otherwise
                // the column count is capped at 5: a span count of 7 gives 5 columns, and 3 gives
                // 3.
                if (gourdSpanCount == 0) {
                    return@runOnMainThread
                }

                //确定展示布局
                mGourdRecycler.layoutManager = GridLayoutManager(context, Math.min(5, gourdSpanCount))
                // The adapter is attached on every successful load, after the layout manager is
                // set.
                mGourdRecycler.adapter = mGourdRecyclerAdapter

                //刷新数据
                mGourdRecyclerAdapter.upDateData(viewList)
            }
        }

        //透传
        if (mThroughAvdStrategy.getNonSResultMap().isEmpty()) {
            // Same up-front hiding as the grid, applied to the polling layout.
            mViewPollingLayout.visibility = View.GONE
        }
        mThroughAvdStrategy.loadNonStandardAd(context) { viewList ->
            Log.d(TAG, "mThroughAvdStrategy onResult: $viewList")
            ThreadUtil.runOnMainThread {
                val isEmpty = viewList.isEmpty()
                mViewPollingLayout.visibility = if (isEmpty) View.GONE else View.VISIBLE
                if (isEmpty) {
                    return@runOnMainThread
                }

                val map: ConcurrentHashMap<Int, NonStandardAvdStrategy.NonStandardResult> = mThroughAvdStrategy.getNonSResultMap()
                // Per-page delays only matter when there is more than one page. Keys are looked up
                // as positions 0..size-1, so a missing key yields null and is skipped.
                if (map.size > 1) {
                    for (pos in 0 until map.size) {
                        val result: NonStandardAvdStrategy.NonStandardResult? = map[pos]
                        if (result?.nonStandardBean != null) {
                            val refresh = result.nonStandardBean.refresh
                            LogUtil.debug(TAG, "onPageSelected: refresh=$refresh")
                            // A refresh of 0 leaves that page on the layout's existing delay.
                            if (refresh != 0.toLong()) {
                                mViewPollingLayout.setPageDelay(pos, refresh)
                            }
                        }
                    }
                }

                //刷新数据
                mViewPollingLayout.setData(viewList)
            }
        }

    }

    /**
     * Hides both containers without touching the strategies or their loaded data.
     */
    fun hideNonStandardView() {
        mGourdRecycler.visibility = View.GONE
        mViewPollingLayout.visibility = View.GONE
    }

    /**
     * Releases both strategies; call it when the owning screen goes away.
     */
    fun destroy() {
        mGourdAvdStrategy.destroy()
        mThroughAvdStrategy.destroy()
    }

    fun onPause() {
        mGourdAvdStrategy.onPause()
        mThroughAvdStrategy.onPause()
    }

}
