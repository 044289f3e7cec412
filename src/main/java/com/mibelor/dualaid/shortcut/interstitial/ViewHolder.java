package com.mibelor.dualaid.shortcut.interstitial;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of BaseRecyclerAdapter's items: finds an item's views by id once and keeps them.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Found views, keyed by view id.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            // A missing id stores null, which reads as no entry, so that id is searched again on
            // every call.
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
