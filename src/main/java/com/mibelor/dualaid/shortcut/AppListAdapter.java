package com.mibelor.dualaid.shortcut;

import android.widget.BaseAdapter;

/**
 * A grid adapter of cloned apps that AppDeleter refreshes after a removal: notifyData redraws it,
 * and the data listener (if any) hears that the list changed. AppShortcutGridAdapter and
 * DragGridView's GridAdapter are such adapters.
 */
public abstract class AppListAdapter extends BaseAdapter {
    private DataChangeListener dataChangeListener;

    /** Redraws the grid from its current data. */
    public void notifyData() {
        // Only redraws. The data listener is not told.
        notifyDataSetChanged();
    }

    /**
     * Null until set, so a caller must check it before telling it of a change.
     */
    public DataChangeListener getDataChangeListener() {
        return dataChangeListener;
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.dataChangeListener = listener;
    }
}
