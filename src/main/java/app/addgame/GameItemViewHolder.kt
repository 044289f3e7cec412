/*
 * Binds one row of the alphabetically sorted local list: its icon, its title, a letter header when
 * the row starts a new initial, and a count header on the very first row. It also hides the
 * divider on the last row of each letter group. Section edges come from comparing the first
 * character of sortLetters with the neighbouring entries of the list the adapter passes in, at the
 * row's local index. Holders are reused, so bind resets every header, fill view and divider on
 * each call.
 */
package app.addgame

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.icons.loader.IconLoader
import com.android.app.util.resource.ResourceUtil
import com.mibelor.dualaid.BackgroundUtil
import com.mibelor.dualaid.AppInfo2
import com.mibelor.dualaid.R
import com.galtenor.kxqp.util.ResourceHelper
import com.galtenor.kxqp.util.ViewLookup
import skin.SkinUtil

/**
 * 游戏项ViewHolder
 */
class GameItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val context: Context = view.context
    private val headerLayout: View = view.findViewById(R.id.game_item_header_layout)
    private val header2Layout: View = view.findViewById(R.id.game_item_header2_layout)
    private val itemLayout: View = view.findViewById(R.id.game_item_ll)
    private val headerText: TextView = view.findViewById(R.id.game_item_header)
    private val header2Text: TextView = view.findViewById(R.id.game_item_header2)
    private val iconView: ImageView = view.findViewById(R.id.add_game_iv)
    private val nameView: TextView = view.findViewById(R.id.add_game_tv)
    private val addButton: View = view.findViewById(R.id.add_game_btn)
    private val divider: View = view.findViewById(R.id.list_divider)
    /**
     * These fill views are looked up by resource name and may be null. They are only passed to
     * SkinUtil.setVisiable.
     */
    private val topFillView: View? = ViewLookup.findViewById(ResourceUtil.getId(context, "top_fill"), view)
    private val bottomFillView: View? = ViewLookup.findViewById(ResourceUtil.getId(context, "game_item_header2_fill_bottom"), view)
    private val headerTopFillView: View? = ViewLookup.findViewById(ResourceUtil.getId(context, "game_item_header2_fill_top"), view)

    /**
     * Set once per holder: the default icon, plus the add drawable applied as a background for an
     * ImageButton or as a top compound drawable for a Button.
     */
    init {
        iconView.setImageResource(R.drawable.default_icon)
        // Clears the existing background first. A view that is neither kind of button keeps no
        // background.
        addButton.setBackgroundResource(0)
        if (addButton is ImageButton) {
            BackgroundUtil.setBackgroundFromContext(R.drawable.button_add, addButton, context)
        } else if (addButton is Button) {
            val d = ResourcesCompat.getDrawable(view.resources, R.drawable.button_add, context.theme)
            addButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null)
        }
        SkinUtil.setBgDrawable(itemLayout, ResourceHelper.getDrawable(context, R.drawable.app_list_item_selector), "itemLl")
    }

    /**
     * Position 0 always starts a section. Otherwise the row starts one when its uppercased initial
     * differs from the previous row's. This expects non-empty sortLetters on both entries.
     */
    private fun isFirstOfSection(data: AppInfo2, item: List<AppInfo2>, position: Int): Boolean {
        if (position == 0) {
            return true
        }
        val thisChar = Character.toUpperCase(data.sortLetters[0])
        val preChar = Character.toUpperCase(item[position - 1].sortLetters[0])
        return thisChar != preChar
    }

    /**
     * The final row returns false, so its divider stays visible. For "Apple", "Axe", "Bird", only
     * "Axe" returns true and hides its divider.
     */
    private fun isLastOfSection(data: AppInfo2, item: List<AppInfo2>, position: Int): Boolean {
        if (position == item.size - 1) {
            return false
        }
        val thisChar = Character.toUpperCase(data.sortLetters[0])
        val nextChar = Character.toUpperCase(item[position + 1].sortLetters[0])
        return thisChar != nextChar
    }

    @SuppressLint("SetTextI18n")
    fun bind(data: AppInfo2, position: Int, item: List<AppInfo2>, includeHot: Boolean) {
        // Resets the fill views on every bind, since a reused holder may still show the state of
        // its last item.
        SkinUtil.setVisiable(topFillView, View.GONE)
        SkinUtil.setVisiable(bottomFillView, View.VISIBLE)
        SkinUtil.setVisiable(headerTopFillView, View.GONE)

        if (isFirstOfSection(data, item, position)) {
            // Only the first row shows both headers. The count is item.size, meaning every local
            // item, not just this letter's.
            if (position == 0) {
                headerLayout.visibility = View.VISIBLE
                header2Layout.visibility = View.VISIBLE
                headerText.text = data.sortLetters.substring(0, 1)
                // The count label on the first item says "other" when a hot section sits above it
                // and "all" otherwise.
                if (!includeHot) {
                    header2Text.text = context.resources.getString(R.string.all_app) + "(" + item.size + ")"
                } else {
                    SkinUtil.setVisiable(topFillView, View.VISIBLE)
                    header2Text.text = context.resources.getString(R.string.other_app) + "(" + item.size + ")"
                }
            } else {
                // Later section starts show the letter header without the count header.
                headerLayout.visibility = View.VISIBLE
                header2Layout.visibility = View.GONE
                headerText.text = data.sortLetters.substring(0, 1)
            }
        } else {
            headerLayout.visibility = View.GONE
            header2Layout.visibility = View.GONE
        }

        if (isLastOfSection(data, item, position)) {
            divider.visibility = View.GONE
        } else {
            divider.visibility = View.VISIBLE
        }

        IconLoader.loadIcon(iconView, data)
        nameView.text = data.title
        // The add button is display only. Taps go to the row's click listener, which the adapter
        // sets.
        addButton.isClickable = false
    }
}
