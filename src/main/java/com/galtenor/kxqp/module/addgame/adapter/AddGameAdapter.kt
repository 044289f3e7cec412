/*
 * Lays out an app picker as one RecyclerView list: rows of four hot apps first, then one row of
 * recent apps if there are any, then one row per app in the main list. Every position-based method
 * subtracts the hot-row count and the recent-row count to reach an mList index. Because of this,
 * setData replaces all three lists together. Clicks from any row go to the single listener. The
 * letter bar uses getSectionLetter and scrollToLetter, which need the RecyclerView captured on
 * attach.
 */
package com.galtenor.kxqp.module.addgame.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mibelor.dualaid.R
import com.mibelor.dualaid.RecommendAppInfo
import com.mibelor.dualaid.util.log.LogUtil

import java.util.Locale

@SuppressLint("NotifyDataSetChanged")
class AddGameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Captured in onAttachedToRecyclerView; scrollToLetter does nothing while this is null.
     */
    var recyclerView: RecyclerView? = null
    private var itemClickListener: ((Int, RecommendAppInfo) -> Unit)? = null
    /**
     * When true, getItemCount reports zero, so nothing is shown while the data is still held.
     */
    var hideAll: Boolean = false
    val mList: ArrayList<RecommendAppInfo> = ArrayList()
    val hotList = ArrayList<RecommendAppInfo>()
    val recentList = ArrayList<RecommendAppInfo>()

    // Hot apps are shown four per row
    fun getHotCount2() = if (hotList.size % 4 == 0) hotList.size / 4 else hotList.size / 4 + 1
    fun getRecentCount2() = if (recentList.isNotEmpty()) 1 else 0

    /**
     * With 9 hot apps (3 rows) and a non-empty recent list, positions 0–2 give type 0 and position
     * 3 gives type 2. Positions from 4 onward give type 1, with mList index position − 4.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < getHotCount2() -> 0
            recentList.isNotEmpty() && position == getHotCount2() -> 2
            else -> 1
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /**
     * Positions inside the hot or recent rows give the hot label. Other positions give the item's
     * first sort letter, uppercased in the default locale, or an empty string when it has none.
     * For example, with 3 hot rows and 1 recent row, position 6 reads mList[2].
     */
    fun getSectionLetter(firstVisibleItemPosition: Int): String {
        if (firstVisibleItemPosition < getHotCount2() + getRecentCount2()) {
            return "热"
        } else if (mList.isNotEmpty()) {
            var sortLetters = mList[firstVisibleItemPosition - getHotCount2() - getRecentCount2()].sortLetters
            if (!TextUtils.isEmpty(sortLetters)) {
                sortLetters = sortLetters.substring(0, 1).uppercase(Locale.getDefault())
                return sortLetters
            } else {
                return ""
            }
        }
        return ""
    }

    fun getItemClickListener(): ((Int, RecommendAppInfo) -> Unit)? = itemClickListener

    /**
     * Copies each list into the adapter's own lists, treating null as empty, then redraws
     * everything because every row count may have changed.
     */
    fun setData(list: List<RecommendAppInfo>?, hotList: List<RecommendAppInfo>?, recentList: List<RecommendAppInfo>?) {
        mList.clear()
        mList.addAll(list ?: emptyList())
        this.hotList.clear()
        this.hotList.addAll(hotList ?: emptyList())
        this.recentList.clear()
        this.recentList.addAll(recentList ?: emptyList())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.add_game_item_hot_view, parent, false)
                return AddGameHotViewHolder(view, 4)
            }

            // The recent row reuses the hot-row layout with four columns.
            2 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.add_game_item_hot_view, parent, false)
                return AddRecentViewHolder(view, 4)
            }

            else -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.add_game_list_item, parent, false)
                return AddGameViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (hideAll) {
            0
        } else {
            mList.size + getHotCount2() + getRecentCount2()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddGameViewHolder) {
            // The listener below gets the adapter position, not this mList index.
            val addGameItem = mList[position - getHotCount2() - getRecentCount2()]
            holder.bind(addGameItem, position - getHotCount2() - getRecentCount2(), mList, hotList.isNotEmpty())
            holder.itemView.setOnClickListener {
                itemClickListener?.invoke(position, addGameItem)
            }
        } else if (holder is AddRecentViewHolder) {
            // Hot and recent rows get the whole list and a column count. Their listener receives
            // the row's adapter position and the tapped app.
            holder.bindWhiteList(recentList, 4)
            holder.setOnItemClick {
                itemClickListener?.invoke(position, it)
            }

        } else if (holder is AddGameHotViewHolder) {
            holder.bind(position, hotList, 4)
            holder.setOnItemClick {
                itemClickListener?.invoke(position, it)
            }
        }
    }

    /**
     * Finds the first mList entry whose uppercased first sort letter equals selectLetter and
     * scrolls to it. With no match, the list stays where it is.
     */
    fun scrollToLetter(selectLetter: String) {
        recyclerView?.let {
            var position = -1
            for (i in mList.indices) {
                val addGameItem = mList[i]
                val sortLetters = addGameItem.sortLetters
                var inital = ""
                if (!TextUtils.isEmpty(sortLetters)) {
                    inital = sortLetters.substring(0, 1).uppercase(Locale.getDefault())
                }

                LogUtil.debug("AddGameAdapter", "i:_$i inital:_$inital slideBarSection:_$selectLetter data_size:_${mList.size}")
                if (inital == selectLetter) {
                    position = i
                    // Keeps the plain list index when the shifted position is out of range
                    if (position + getHotCount2() + getRecentCount2() < itemCount) {
                        position += getHotCount2() + getRecentCount2()
                    }
                    break
                }
            }
            if (position == -1) return
            val layoutManager = it.layoutManager
            // Offset 0 puts the item at the top edge; other layout managers only scroll until the
            // item is visible.
            if (layoutManager is LinearLayoutManager) {
                layoutManager.scrollToPositionWithOffset(position, 0)
            } else {
                it.scrollToPosition(position)
            }
        }
    }

    fun setItemClickListener(listener: ((Int, RecommendAppInfo) -> Unit)?) {
        this.itemClickListener = listener
    }

    companion object
}
