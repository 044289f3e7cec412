package base

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import griditem.AdapterItem

/**
 * The main list's adapter base: it holds the cells (dataList), reads each one's view type from its
 * item and binds it; a type that the subclass doesn't make a holder for gets a cell that shows
 * nothing.
 */
abstract class BaseAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    val dataList = ArrayList<AdapterItem>()

    /** Null for a position out of range (a holder that is no longer in the list gives -1). */
    fun getItem(position: Int): AdapterItem? =
        if (position in dataList.indices) dataList[position] else null

    /**
     * A bare View with nothing to draw, used for view types the subclass leaves to this base.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        PlainViewHolder(View(parent.context))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Unlike getItem, this does not check the position; RecyclerView passes only positions
        // below getItemCount.
        holder.bind(dataList[position])
    }

    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int = dataList[position].type

    private class PlainViewHolder(view: View) : BaseViewHolder(view) {

        override fun isContentVisible(): Boolean = false

        override fun isSelectable(): Boolean = false

        override fun bind(data: AdapterItem) {
        }
    }
}
