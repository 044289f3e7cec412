package com.mibelor.dualaid.account.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A list row that finds (and keeps) its child views by id. */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // Each id is looked up in the row only once, and later calls return the kept view. A
        // missing id stores null, so it is searched again on the next call.
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        // The cast is unchecked. Asking for the wrong view type fails with ClassCastException at
        // the caller.
        return (T) v;
    }
}
