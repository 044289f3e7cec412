/*
 * ItemTouchHelper callback whose decisions are all made by native methods: movement directions,
 * moves, swipes, long-press drag, drop targets and edge scroll speed. ItemTouchHelper asks
 * getMovementFlags for each touched holder before any drag starts. It then calls canDropOver and
 * onMove as the item passes other holders, and interpolateOutOfBoundsScroll while the dragged item
 * sits past the list edge.
 */
package com.mibelor.dualaid.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** 拖拽回调 */
public class DragCallback extends ItemTouchHelper.Callback {

    public final MainFragment fragment;

    public DragCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder);

    @Override
    public native boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target);

    @Override
    public native void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction);

    @Override
    public native boolean isLongPressDragEnabled();

    @Override
    public native boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target);

    @Override
    public native int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll);
}
