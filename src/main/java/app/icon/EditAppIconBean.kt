package app.icon

import android.graphics.Bitmap

/**
 * Per-icon row state: bitmap, path, and whether it is selected or custom.
 */
data class EditAppIconBean(
    val resId: Int,
    var icon: Bitmap?,
    var path: String,
    var isSelected: Boolean,
    var isCustomIcon: Boolean
)
