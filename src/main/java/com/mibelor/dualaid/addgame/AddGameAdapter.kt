/*
 * Feeds a RecyclerView with three sections in a fixed order: rows of four hot apps, then one row
 * of recent apps if any exist, then one row per entry of the sorted list. updateData replaces all
 * three lists and redraws everything. getItemViewType and onBindViewHolder both work out the
 * section boundaries from getHotCount and getRecentCount, so the two must stay in step. Clicks
 * from every holder go to onItemClickListener with the adapter position. scrollToLetter does
 * nothing until onAttachedToRecyclerView has captured the RecyclerView.
 */
package com.mibelor.dualaid.addgame

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.dualaid.AppInfo
import com.mibelor.dualaid.R
import com.mibelor.dualaid.util.LogUtil
import java.util.Locale

class AddGameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var recyclerView: RecyclerView? = null
    /**
     * Sorted entries, shown one per row after the grid rows; GameItemHolder reads neighbours in
     * this list to place its letter headers.
     */
    private val mList = arrayListOf<AppInfo>()
    private val hotList = arrayListOf<AppInfo>()
    private val recentList = arrayListOf<AppInfo>()
    /**
     * Receives the adapter position of the tapped row and its app; in a grid row every cell
     * reports the same position.
     */
    var onItemClickListener: ((Int, AppInfo) -> Unit)? = null

    /**
     * While true, getItemCount reports zero, so the list shows nothing.
     */
    private var hidden = false

    fun updateData(
        sorted: List<AppInfo>?,
        hot: List<AppInfo>?,
        recent: List<AppInfo>?,
    ) {
        // A null argument empties the matching section instead of failing.
        mList.clear()
        mList.addAll(sorted ?: emptyList())

        hotList.clear()
        hotList.addAll(hot ?: emptyList())

        recentList.clear()
        recentList.addAll(recent ?: emptyList())

        // A full refresh is used because the row counts of every section can change at once.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_HOT -> {
                return HotGridHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.y, parent, false), 4
                )
            }
            VIEW_TYPE_RECENT -> {
                return RecentGridHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.y, parent, false), 4
                )
            }
            else -> {
                return GameItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.cr5, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GameItemHolder) {
            // Shift past the grid rows: with 9 hot apps (3 rows) and a recent row, adapter
            // position 4 maps to mList[0].
            val item = mList[position - getHotCount() - getRecentCount()]
            holder.bind(
                item,
                position - getHotCount() - getRecentCount(),
                mList, hotList.isNotEmpty(),
            )
            // The listener is set again on each bind, so a recycled view reports the item it now
            // shows.
            holder.itemView.setOnClickListener {
                onItemClickListener?.invoke(position, item)
            }
        } else if (holder is RecentGridHolder) {
            holder.bind(recentList, 4)
            holder.onItemClick = {
                onItemClickListener?.invoke(position, it)
            }
        } else if (holder is HotGridHolder) {
            // Hot rows come first, so the adapter position is also the row index inside hotList.
            holder.bind(position, hotList, 4)
            holder.onItemClick = {
                onItemClickListener?.invoke(position, it)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (hidden) 0 else mList.size + getHotCount() + getRecentCount()
    }

    private fun getHotCount(): Int {
        // Ceiling division into rows of four: 9 hot apps give 2 full rows plus a partial one, so
        // 3; an empty list gives 0.
        return if (hotList.size % 4 == 0) hotList.size / 4 else hotList.size / 4 + 1
    }

    private fun getRecentCount(): Int {
        return if (recentList.isNotEmpty()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Hot rows take positions 0 until getHotCount, the recent row (when present) sits exactly
        // at getHotCount, and every later position is a list entry.
        if (position < getHotCount()) {
            return VIEW_TYPE_HOT
        } else if (recentList.isNotEmpty() && position == getHotCount()) {
            return VIEW_TYPE_RECENT
        } else {
            return VIEW_TYPE_NORMAL
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun scrollToLetter(selectLetter: String) {
        //滚动到指定的首字母位置
        val recyclerView = recyclerView ?: return
        // Stays -1 when no entry starts with the letter, and then no scroll happens.
        var position = -1
        for (i in mList.indices) {
            val sortLetters = mList[i].sortLetters
            val initial = if (TextUtils.isEmpty(sortLetters)) {
                ""
            } else {
                // Only the first character is compared, uppercased, so selectLetter must be
                // uppercase to match.
                sortLetters.substring(0, 1).uppercase(Locale.getDefault())
            }
            LogUtil.logInfo(
                TAG,
                "i:_${i} inital:_${initial} slideBarSection:_${selectLetter} data_size:_${mList.size}"
            )
            if (initial == selectLetter) {
                // Skip the hot rows and the recent row; keep the list index when out of range
                val adapterPosition = getHotCount() + i + getRecentCount()
                position = if (adapterPosition < itemCount) adapterPosition else i
                break
            }
        }

        // A LinearLayoutManager pins the match to the top edge; other layout managers fall back to
        // a plain scroll that only brings it into view.
        if (position != -1) {
            (recyclerView.layoutManager as? LinearLayoutManager)?.apply {
                scrollToPositionWithOffset(position, 0)
            } ?: recyclerView.scrollToPosition(position)
        }
    }

    companion object {
        private const val TAG = "AddGameAdapter"
        const val VIEW_TYPE_HOT = 0
        const val VIEW_TYPE_NORMAL = 1
        const val VIEW_TYPE_RECENT = 2
    }

}
