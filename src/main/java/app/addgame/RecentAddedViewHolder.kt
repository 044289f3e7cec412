/*
 * Shows one row of a recently-added app grid: a header with the list's count, plus a fixed number
 * of equal-width cells built once in the constructor. bindWhiteList fills the leading cells from
 * the list and hides the rest. Each filled cell loads its icon, sets its title and sends taps to a
 * replaceable callback.
 */
package app.addgame

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.icons.loader.IconLoader
import branolio.BranoLioHelper
import com.mibelor.dualaid.AppInfo2
import com.mibelor.dualaid.R
import com.galtenor.kxqp.util.ResourceHelper

class RecentAddedViewHolder(view: View, columns: Int) : RecyclerView.ViewHolder(view) {

    val context: Context
    private val headerView: TextView
    private val itemContainer: LinearLayout

    private val gridItems = arrayListOf<View>()

    // No-op until a click handler is set
    private var onItemClick: (game: AppInfo2) -> Unit = EmptyGameCallback::onGameClicked

    init {
        context = view.context
        headerView = view.findViewById(R.id.add_game_header_hot)
        itemContainer = view.findViewById(R.id.fl_item_container)

        // A zero width with weight 1 splits the row evenly, so 4 columns give each cell a quarter
        // of the width.
        repeat(columns) {
            val item = ResourceHelper.inflate(context, R.layout.add_game_grid_item)
            val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.weight = 1f
            itemContainer.addView(item, layoutParams)
            gridItems.add(item)
        }
    }

    fun setOnItemClick(onItemClicked: (game: AppInfo2) -> Unit) {
        onItemClick = onItemClicked
    }

    @SuppressLint("SetTextI18n")
    fun bindWhiteList(whiteList: List<AppInfo2>, columns: Int) {
        headerView.visibility = View.VISIBLE
        val headerText = context.resources.getString(R.string.rencent_added_app)
        // With three apps, the header shows the string resource followed by "(3)".
        headerView.text = headerText + "(" + whiteList.size + ")"
        // columns must not exceed the constructor's count, or gridItems[index] throws, and list
        // entries past columns are not shown.
        for (index in 0 until columns) {
            val item = gridItems[index]
            if (index >= whiteList.size) {
                IconLoader.clearIcons(item)
                // INVISIBLE keeps the empty cell's space, so a short list does not stretch the
                // remaining cells.
                item.visibility = View.INVISIBLE
                continue
            }
            item.visibility = View.VISIBLE
            bindGameItem(item, whiteList[index])
        }
    }

    private fun bindGameItem(item: View, game: AppInfo2) {
        val root = item.findViewById<View>(R.id.add_game_grid_root)
        val icon = item.findViewById<ImageView>(R.id.app_icon)
        val title = item.findViewById<TextView>(R.id.app_name)
        IconLoader.loadIcon(icon, game)
        title.text = game.title
        // The listener captures this game, so rebinding a reused cell replaces it with the new
        // one.
        root.setOnClickListener { onGameClick(game, it) }
        BranoLioHelper.bindLongPress(root, game)
    }

    /**
     * onItemClick is read at tap time, so a handler set after binding still takes effect.
     */
    private fun onGameClick(game: AppInfo2, view: View) = onItemClick(game)

    private object EmptyGameCallback {
        fun onGameClicked(game: AppInfo2) {
        }
    }

}
