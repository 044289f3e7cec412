/*
 * Callback for androidx ItemTouchHelper on a RecyclerView. The helper calls getMovementFlags to
 * learn which drag and swipe directions a row allows, onMove when a dragged row passes another,
 * onSwiped after a swipe, isLongPressDragEnabled to decide whether a long press starts a drag, and
 * interpolateOutOfBoundsScroll to set auto-scroll speed.
 */
package com.mibelor.dualaid.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

class MainFragment$2 extends ItemTouchHelper.Callback {
    final MainFragment fragment;

    MainFragment$2(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public native int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    @Override
    public native int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll);

    @Override
    public native boolean isLongPressDragEnabled();

    @Override
    public native boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

    @Override
    public native void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
}
