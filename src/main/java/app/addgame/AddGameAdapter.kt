/*
 * Lays out one RecyclerView list in a fixed order: the hot-grid rows come first, then one optional
 * "recently added" row, then one row per local item. submitLists is the only path that replaces
 * the data. It copies the three input lists and compares icon signatures to decide whether to
 * notify. If layout is being computed, it defers itself and uses a version counter.
 * getItemViewType, onBindViewHolder, getSectionLetter and scrollToLetter all use the same offset:
 * the hot row count plus the recent header. Clicks from every row type go to one listener, and the
 * clicked item is looked up again by gameKey in the current list.
 */
package app.addgame

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import branolio.BranoLioHelper
import app.icons.loader.IconLoader
import app.icons.loader.IconSignatureCache
import com.mibelor.dualaid.AppInfo2
import com.mibelor.dualaid.R
import com.mibelor.dualaid.util.LogUtil
import java.util.Locale

/**
 * 添加游戏列表适配器
 */
@SuppressLint("NotifyDataSetChanged")
class AddGameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // ViewType 常量
    private val VIEW_TYPE_HOT = 0       // 热门游戏
    private val VIEW_TYPE_NORMAL = 1    // 普通项
    private val VIEW_TYPE_RECENT = 2    // 最近添加

    /**
     * Set in onAttachedToRecyclerView. While it is null, scrollToLetter does nothing and
     * submitLists never defers.
     */
    internal var recyclerView: RecyclerView? = null
    /**
     * Increases on each submitLists call. A deferred submit runs only if no later submit has
     * changed it since.
     */
    internal var loadVersion = 0

    // 数据列表
    val localItems = ArrayList<AppInfo2>()
    val hotItems = ArrayList<AppInfo2>()
    val recentItems = ArrayList<AppInfo2>()

    // 缓存签名，避免重复刷新
    internal var mergedItems: List<IconSignatureCache.IconSignature> = emptyList()

    // 点击回调
    private var onItemClickListener: ((position: Int, data: AppInfo2) -> Unit)? = null

    // 为 true 时列表不显示任何项
    var hidden = false

    /**
     * Rounds up the division so a partly filled row still counts. With 9 hot items and 4 columns,
     * 9/4 = 2 with remainder 1, so there are 3 rows. 8 items give 2 rows and 0 items give 0 rows.
     */
    fun getHotRowCount(): Int {
        return if (hotItems.size % GRID_SPAN_COUNT == 0) {
            hotItems.size / GRID_SPAN_COUNT
        } else {
            hotItems.size / GRID_SPAN_COUNT + 1
        }
    }

    /**
     * All recent items share a single row, so this is 1 whatever their count.
     */
    fun getRecentHeaderCount(): Int {
        return if (recentItems.isNotEmpty()) 1 else 0
    }

    // 获取首字母段落
    fun getSectionLetter(i: Int): String {
        // Any position inside the hot rows or the recent row belongs to the "热" section.
        if (i < getHotRowCount() + getRecentHeaderCount()) {
            return "热"
        }
        val item = localItems
        if (item.isEmpty()) {
            return ""
        }
        // Converts an adapter position to a local index. With 3 hot rows and a recent row,
        // position 4 maps to localItems[0].
        val index = i - getHotRowCount() - getRecentHeaderCount()
        val sortLetters = item[index].sortLetters
        var firstLetter = ""
        if (!TextUtils.isEmpty(sortLetters)) {
            // Uses only the first character, uppercased with the default locale. An empty
            // sortLetters gives "".
            firstLetter = sortLetters.substring(0, 1).uppercase(Locale.getDefault())
        }
        return firstLetter
    }

    fun getOnItemClickListener(): ((Int, AppInfo2) -> Unit)? = onItemClickListener

    override fun getItemCount(): Int {
        // hidden reports zero rows but keeps the lists. For example, 10 local items, 9 hot items
        // (3 rows) and some recent items give 10 + 3 + 1 = 14.
        return if (hidden) 0 else localItems.size + getHotRowCount() + getRecentHeaderCount()
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The order matters. Hot rows take positions 0 until the hot row count. The recent
            // row, if any, sits exactly at the hot row count. Every later position is a local
            // item.
            position < getHotRowCount() -> VIEW_TYPE_HOT
            recentItems.isNotEmpty() && position == getHotRowCount() -> VIEW_TYPE_RECENT
            else -> VIEW_TYPE_NORMAL
        }
    }

    // 滚动到指定字母
    fun scrollToLetter(selectLetter: String) {
        val rv = recyclerView ?: return
        val item = localItems
        var positionHome = -1
        // Stops at the first local item whose uppercased initial equals selectLetter exactly.
        // Because the list is sorted by sortLetters, that item starts the section.
        for (i in item.indices) {
            val sortLetters = item[i].sortLetters
            var inital = ""
            if (!TextUtils.isEmpty(sortLetters)) {
                inital = sortLetters.substring(0, 1).uppercase(Locale.getDefault())
            }
            LogUtil.debug("AddGameAdapter", "i:_$i inital:_$inital slideBarSection:_$selectLetter data_size:_${item.size}")
            if (inital == selectLetter) {
                // 超出列表范围时退回使用本地下标
                positionHome = i
                // Adds the hot and recent offsets. If the result is not below itemCount, for
                // example while hidden is true, the bare local index stays in positionHome.
                val adapterPosition = getHotRowCount() + i + getRecentHeaderCount()
                if (adapterPosition < itemCount) {
                    positionHome = adapterPosition
                }
                break
            }
        }
        // If no local item has this initial, the list does not scroll.
        if (positionHome == -1) {
            return
        }
        val lm = rv.layoutManager
        // An offset of 0 puts the target row at the top. Other layout managers only scroll until
        // the row is visible.
        if (lm is LinearLayoutManager) {
            lm.scrollToPositionWithOffset(positionHome, 0)
        } else {
            rv.scrollToPosition(positionHome)
        }
    }

    fun setOnItemClickListener(listener: ((Int, AppInfo2) -> Unit)?) {
        onItemClickListener = listener
    }

    fun submitLists(localList: List<AppInfo2>?, hotList: List<AppInfo2>?, recentList: List<AppInfo2>?) {
        // Copies each input so later changes to the caller's lists do not reach the adapter. A
        // null list becomes empty.
        val nextLocal = localList?.toList() ?: emptyList()
        val nextHot = hotList?.toList() ?: emptyList()
        val nextRecent = recentList?.toList() ?: emptyList()

        // 分组标记：1 本地、2 热门、3 最近
        val nextMergedItems = buildList {
            // Builds one signature list covering all three groups, each built with its own group
            // tag (1, 2 or 3), for comparison with the last applied one.
            addAll(IconSignatureCache.buildSignatures(nextLocal, 1))
            addAll(IconSignatureCache.buildSignatures(nextHot, 2))
            addAll(IconSignatureCache.buildSignatures(nextRecent, 3))
        }
        // The version is taken before any deferral. A later call raises loadVersion, so
        // submitIfLatest drops this posted submit.
        val submitVersion = ++loadVersion

        // Changing data during a layout pass is not allowed, so the same lists are resubmitted on
        // the next message loop turn instead.
        if (recyclerView?.isComputingLayout == true) {
            recyclerView?.post {
                submitIfLatest(submitVersion, this, nextLocal, nextHot, nextRecent)
            }
            return
        }

        // The lists are replaced and mergedItems is updated either way. Only the redraw is skipped
        // when the signatures match.
        val shouldNotify = !IconSignatureCache.sameSignatures(mergedItems, nextMergedItems)
        mergedItems = nextMergedItems

        localItems.clear()
        localItems.addAll(nextLocal)
        hotItems.clear()
        hotItems.addAll(nextHot)
        recentItems.clear()
        recentItems.addAll(nextRecent)

        LogUtil.info("AddGameActivity", "AddGamePerf phase=${if (shouldNotify) "submit_list" else "skip_list_unchanged"} count=${nextMergedItems.size}")
        if (shouldNotify) {
            notifyDataSetChanged()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GameItemViewHolder -> {
                // The local index is the adapter position minus the hot rows and the recent
                // header.
                val item = localItems[position - getHotRowCount() - getRecentHeaderCount()]
                holder.bind(
                    item,
                    position - getHotRowCount() - getRecentHeaderCount(),
                    localItems,
                    hotItems.isNotEmpty()
                )
                BranoLioHelper.bindLongPress(holder.itemView, item)
                // The click handler captures the adapter position and item as they were at bind
                // time.
                holder.itemView.setOnClickListener { onItemClick(this, position, item, it) }
            }
            is RecentAddedViewHolder -> {
                // The recent row shows the whole recentItems list. On a click, the item is looked
                // up again in recentItems by gameKey, falling back to the clicked data.
                holder.bindWhiteList(recentItems, GRID_SPAN_COUNT)
                holder.setOnItemClick { data ->
                    onItemClickListener?.invoke(position, recentItems.find { it.gameKey == data.gameKey } ?: data)
                }
            }
            is HotGridViewHolder -> {
                // Row position p shows hot items p*4 to p*4+3.
                holder.bind(position, hotItems, GRID_SPAN_COUNT)
                holder.onItemClick = { data ->
                    onItemClickListener?.invoke(position, hotItems.find { it.gameKey == data.gameKey } ?: data)
                }
            }
        }
    }

    /**
     * Hot and recent rows inflate the same layout. Only the holder class differs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HOT -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.add_game_item_hot_view, parent, false)
                HotGridViewHolder(itemView, GRID_SPAN_COUNT)
            }
            VIEW_TYPE_RECENT -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.add_game_item_hot_view, parent, false)
                RecentAddedViewHolder(itemView, GRID_SPAN_COUNT)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.add_game_list_item, parent, false)
                GameItemViewHolder(itemView)
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Clears icons from the view before the holder goes back to the pool.
        IconLoader.clearIcons(holder.itemView)
        super.onViewRecycled(holder)
    }

    companion object {
        /**
         * Sets the column count of the hot grid and recent row, and the divisor in getHotRowCount.
         */
        private const val GRID_SPAN_COUNT = 4

        /**
         * Resolves the clicked item to the entry in localItems with the same gameKey, or keeps
         * data if none matches, then passes it with the bind-time position.
         */
        private fun onItemClick(adapter: AddGameAdapter, position: Int, data: AppInfo2, view: View) {
            val listener = adapter.onItemClickListener
            if (listener != null) {
                // 通过 key 找到列表中对应的任务
                val realTask = adapter.localItems.find { it.gameKey == data.gameKey } ?: data
                listener.invoke(position, realTask)
            }
        }

        /**
         * Applies a deferred submit only if no newer submitLists call has happened since it was
         * posted.
         */
        private fun submitIfLatest(version: Int, adapter: AddGameAdapter, local: List<AppInfo2>, hot: List<AppInfo2>, recent: List<AppInfo2>) {
            if (version == adapter.loadVersion) {
                adapter.submitLists(local, hot, recent)
            }
        }
    }
}
