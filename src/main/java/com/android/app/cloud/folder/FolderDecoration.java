/*
 * Paints a drawable divider under each visible row of a RecyclerView, indented 12 dp from the
 * left, and reserves room for it below every row but the last. getItemOffsets sets the gap, and
 * onDraw paints each child's divider through drawDivider. Both take the divider's thickness from
 * its intrinsic width.
 */
package com.android.app.cloud.folder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class FolderDecoration extends RecyclerView.ItemDecoration {

    public Context context;
    public Drawable divider;
    public int itemCount;

    public FolderDecoration(Context context, @DrawableRes int id) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, id);
    }

    /**
     * Uses the system display metrics rather than the context's, and the cast truncates: 12 dp at
     * density 2.75 gives 33 px, and at 1.5 it gives 18.
     */
    public static int dpToPx(float dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }


    public final void drawDivider(Canvas c, View view) {
        Rect rect = new Rect(0, 0, 0, 0);
        int top = view.getBottom();
        rect.top = top;
        rect.bottom = top + divider.getIntrinsicWidth();
        rect.left = view.getLeft() + dpToPx(12);
        rect.right = view.getRight();
        divider.setBounds(rect);
        divider.draw(c);
    }


    /**
     * With itemCount 5, position 4 gives 5 >= 5 and counts as last; with itemCount 0, every
     * position counts as last.
     */
    public final boolean isLastItem(int position, int itemCount) {
        return position + 1 >= itemCount;
    }



    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The adapter's count is read only while itemCount is still zero, so the first non-zero
        // count is kept for all later calls.
        if (0 == itemCount) {
            itemCount = parent.getAdapter().getItemCount();
        }
        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
        if (!isLastItem(position, itemCount)) {
            outRect.bottom = divider.getIntrinsicWidth();
        } else {
            outRect.bottom = 0;
        }
    }


    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            drawDivider(c, child);
        }
    }

}
