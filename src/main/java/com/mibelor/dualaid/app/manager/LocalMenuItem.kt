/*
 * Holds one popup menu entry as a drawable resource id and a display title. Equality covers both
 * fields, so two entries match only when icon and title are both equal.
 */
package com.mibelor.dualaid.app.manager

import androidx.annotation.DrawableRes

class LocalMenuItem constructor(
    @DrawableRes val iconRes: Int,
    val title: String

) {

    override fun toString(): String {
        return "LocalMenu(icon=$iconRes, title=$title)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalMenuItem) return false

        if (iconRes != other.iconRes) return false
        if (title != other.title) return false

        return true
    }

    /**
     * Combines the fields with the usual multiplier of 31; for iconRes 5 and a title hash of 7,
     * the result is 31 * 5 + 7 = 162.
     */
    override fun hashCode(): Int {
        var result = iconRes
        result = 31 * result + title.hashCode()
        return result
    }

}
