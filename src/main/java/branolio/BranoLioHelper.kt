/*
 * Opens the APK upload dialog after a three-second press on an app view. bindLongPress drops any
 * earlier LongPressListener stored in the view's tag, disables the view's normal long click, and
 * installs a new listener for both touch and attach events. On DOWN the listener posts itself with
 * a 3000 ms delay. Moving, a second finger, cancel or detach remove the posted callback. When the
 * callback fires on a visible, focused view, it cancels the view's own touch handling and calls
 * showUploadDialog. That method finds a FragmentActivity and shows at most one dialog under a
 * fixed tag.
 */
package branolio

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.fragment.app.FragmentActivity
import com.android.app.module.branolio.BranoLioDialogFragment
import com.mibelor.dualaid.AppInfo2
import com.mibelor.dualaid.R
import kotlin.math.abs

/**
 * 「长按 3 秒上传 APK」入口工具。
 */
object BranoLioHelper {
    /**
     * The fragment tag, which also serves to detect a dialog that is already showing.
     */
    private const val UPLOAD_DIALOG_TAG = "user_apk_upload"

    @JvmStatic
    fun bindLongPress(view: View, task: AppInfo2?) {
        (view.getTag(R.id.apk_upload_press_listener) as? LongPressListener)?.reset()
        view.setOnLongClickListener(null)
        view.isLongClickable = false
        // Null or hidden tasks leave the view with no press listener at all.
        if (task == null || task.hidden) return
        val pkg = task.packageName
        if (pkg.isNullOrBlank()) return
        val name = task.title.orEmpty()
        val listener = LongPressListener(view) {
            UploadLogger.logInfo(pkg, "UI long press threshold reached holdMs=3000")
            showUploadDialog(view.context, pkg, name)
        }
        view.setTag(R.id.apk_upload_press_listener, listener)
        view.setOnTouchListener(listener)
        // The attach listener lets detaching from the window cancel a pending timer.
        view.addOnAttachStateChangeListener(listener)
    }

    /** 长按 3 秒后弹出上传 APK 弹窗（[BranoLioDialogFragment]）。 */
    @JvmStatic
    fun showUploadDialog(context: Context, pkg: String?, name: String = "") {
        if (pkg.isNullOrBlank()) return
        UploadLogger.logInfo(pkg, "UI show upload dialog")
        val activity = findActivity(context) ?: run {
            UploadLogger.logInfo(pkg, "UI cannot show dialog: no FragmentActivity")
            return
        }
        val fm = activity.supportFragmentManager
        // A fragment manager with saved state would reject the commit from showNow. The tag check
        // keeps repeated presses from opening a second dialog.
        if (activity.isFinishing || fm.isStateSaved || fm.findFragmentByTag(UPLOAD_DIALOG_TAG) != null) {
            UploadLogger.logInfo(
                pkg,
                "UI dialog skipped finishing=${activity.isFinishing} stateSaved=${fm.isStateSaved} alreadyShown=${fm.findFragmentByTag(UPLOAD_DIALOG_TAG) != null}"
            )
            return
        }
        BranoLioDialogFragment().apply {
            arguments = Bundle().apply {
                putString("pkg", pkg)
                putString("name", name)
            }
        }.showNow(fm, UPLOAD_DIALOG_TAG)
    }

    /**
     * Unwraps the ContextWrapper chain until it finds a FragmentActivity. It stops when a
     * wrapper's base is itself, and returns null when none is found.
     */
    fun findActivity(context: Context): FragmentActivity? {
        var ctx = context
        while (ctx is ContextWrapper) {
            if (ctx is FragmentActivity) return ctx
            val base = ctx.baseContext
            if (base === ctx) break
            ctx = base
        }
        return ctx as? FragmentActivity
    }

    class LongPressListener(
        private val view: View,
        private val onLongPress: () -> Unit
    ) : View.OnTouchListener, View.OnAttachStateChangeListener, Runnable {
        private val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var pressed = false
        private var moved = false
        /**
         * pressed is true only between DOWN and the timer firing or being cancelled. moved and
         * longPressed decide whether UP is swallowed.
         */
        private var longPressed = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // A non-clickable view inside an ancestor that has its own listener passes the event
            // on unhandled, so only the ancestor times the press.
            if (!v.isClickable && hasListenerAncestor()) return false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    cancelPending()
                    moved = false
                    longPressed = false
                    pressed = true
                    downX = event.x
                    downY = event.y
                    view.postDelayed(this, 3000L)
                }

                MotionEvent.ACTION_UP -> {
                    // UP is swallowed when the finger moved, when the upload fired, or when the
                    // press outlasted the system long-press timeout. For example, releasing at 2 s
                    // is swallowed, so a long press never becomes a click.
                    val consume = moved || longPressed ||
                        event.eventTime - event.downTime >= ViewConfiguration.getLongPressTimeout()
                    cancelPending()
                    if (consume) {
                        sendCancelEvent()
                        return true
                    }
                }

                MotionEvent.ACTION_MOVE -> if (abs(event.x - downX) > touchSlop || abs(event.y - downY) > touchSlop) {
                    moved = true
                    cancelPending()
                }

                // A second finger counts as movement, so the later UP is swallowed.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN -> {
                    if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) moved = true
                    cancelPending()
                }
            }
            // A non-clickable view must consume DOWN to receive MOVE and UP. A clickable view
            // leaves the event to its own onTouchEvent.
            return !v.isClickable
        }

        fun hasListenerAncestor(): Boolean {
            var parent = view.parent
            while (parent is View) {
                if (parent.getTag(R.id.apk_upload_press_listener) is LongPressListener) return true
                parent = (parent as View).parent
            }
            return false
        }

        override fun onViewAttachedToWindow(v: View) = Unit
        /**
         * Marking moved makes any UP that arrives after reattachment be swallowed.
         */
        override fun onViewDetachedFromWindow(v: View) {
            moved = true
            cancelPending()
        }

        override fun run() {
            // A callback that runs after cancelPending does nothing.
            if (!pressed) return
            cancelPending()
            // The dialog opens only if the view is still attached, visible, enabled and in a
            // focused window.
            if (
                view.isAttachedToWindow &&
                view.isShown &&
                view.isEnabled &&
                view.hasWindowFocus()
                ) {
                longPressed = true
                // Clears the view's pressed state so lifting the finger does not register a click.
                sendCancelEvent()
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                onLongPress()
            }
        }

        /**
         * Undoes everything bindLongPress installed on the view.
         */
        fun reset() {
            cancelPending()
            sendCancelEvent()
            view.setOnTouchListener(null)
            view.removeOnAttachStateChangeListener(this)
            view.setTag(R.id.apk_upload_press_listener, null)
        }

        fun cancelPending() {
            pressed = false
            view.removeCallbacks(this)
        }

        /**
         * Builds an ACTION_CANCEL event and delivers it straight to the view's onTouchEvent. The
         * event is always recycled, even if delivery throws.
         */
        fun sendCancelEvent() {
            val now = SystemClock.uptimeMillis()
            val cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
            try {
                view.onTouchEvent(cancel)
            } finally {
                cancel.recycle()
            }
        }
    }

}
