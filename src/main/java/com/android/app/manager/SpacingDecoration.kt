/*
 * Adds a 6 dp top gap above every list row except the one at adapter position 0, so rows are
 * spaced apart but the first sits flush.
 */
package com.android.app.manager

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.dualaid.shortcut.DensityUtil2

internal class SpacingDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = DensityUtil2.dip2px(context, 6f)
        }
    }
}
