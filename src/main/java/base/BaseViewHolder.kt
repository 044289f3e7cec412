package base

import android.view.View

/**
 * A cell of the main list (app.adapter.AppRecyclerAdapter); it says whether taps and long presses
 * on it reach the adapter. Plain cells take neither.
 */
abstract class BaseViewHolder(view: View) : com.android.app.recycler.grid.BaseViewHolder(view) {

    /**
     * Both are false by default; a cell overrides them to take taps or long presses.
     */
    open fun isClickable(): Boolean = false

    open fun isLongClickable(): Boolean = false
}
