package com.mibelor.dualaid.shortcut;

/**
 * Hears that the app grid's data changed (an app removed or added), to reload the list.
 */
public interface DataChangeListener {

    /**
     * Takes no data, so listeners reload the whole list.
     */
    void onDataChanged();
}
