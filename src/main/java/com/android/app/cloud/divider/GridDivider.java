/*
 * A RecyclerView item decoration whose onDraw only calls the base implementation, so it adds no
 * drawing of its own.
 */
package com.android.app.cloud.divider;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridDivider extends RecyclerView.ItemDecoration {

    public GridDivider() {
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

}
