package floatview

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Holds one floating view over an activity's content, in its lower end corner: show() puts it
 * there (taking away the one shown before), reset() takes it away.
 */
class FloatViewManager {

    private var floatView: View? = null

    fun show(activity: Activity, view: View) {
        // Taking the old view away first keeps at most one floating view.
        reset()
        // With no content view nothing is shown, and floatView stays null.
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // 16dp in pixels: at density 2.0 the margin is 32 px, and the bottom margin is 160 px.
        val margin = (16 * activity.resources.displayMetrics.density).toInt()
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.END
        )
        // Kept above the bottom tab bar of the screen it floats on.
        params.setMargins(margin, margin, margin, margin * 5)
        content.addView(view, params)
        floatView = view
    }

    /**
     * This is false once the view has been removed elsewhere, even while floatView is still set.
     */
    fun isAttached(): Boolean = floatView?.parent != null

    fun reset() {
        val view = floatView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        floatView = null
    }
}
