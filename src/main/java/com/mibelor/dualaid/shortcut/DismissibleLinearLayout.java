/*
 * LinearLayout that removes itself from the application's WindowManager when a back key event
 * reaches it, for views added directly as windows. The event is still handed to the normal
 * dispatch after removal.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class DismissibleLinearLayout extends LinearLayout {
    public DismissibleLinearLayout(Context context) {
        super(context);
    }

    public DismissibleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DismissibleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Matches both the down and the up event of one press, so dismiss can run twice; a failing
        // removal is caught there.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Uses the application context's WindowManager, and a removal that throws, such as for a view
     * no longer attached, is only logged.
     */
    private void dismiss() {
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.removeView(this);
        } catch (Exception e) {
            Log.e("MyLinearLayout", e.getLocalizedMessage());
        }
    }
}
