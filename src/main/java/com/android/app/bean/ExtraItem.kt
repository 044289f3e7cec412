package com.android.app.bean

import android.graphics.drawable.Drawable

import griditem.AdapterItem

/** A cell of the grid for a group of apps: its entry's title and icon. */
class ExtraItem(type: Int, val entry: Entry) : AdapterItem(type) {

    /**
     * Both title and icon may be null; a cell may have neither.
     */
    class Entry(val title: String?, val iconDrawable: Drawable?)
}
