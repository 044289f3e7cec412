package com.mibelor.dualaid.shortcut.interstitial;

/**
 * Told by a space's DragGridView when an item left its list, so that the holder of the spaces'
 * grids (GridViewContainerLayout) can drop the grid of space uid once it is empty.
 */
public interface GridChangeListener {
    /**
     * uid names the space whose grid lost an item; the grid is dropped only if it is now empty.
     */
    void removeGridView(int uid);
}
