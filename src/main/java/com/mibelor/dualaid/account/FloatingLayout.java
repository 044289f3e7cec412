/*
 * LinearLayout meant to be added directly through the WindowManager, which takes itself out of
 * that window when a back key event reaches it. Removal goes through the application context's
 * WindowManager. Any exception, such as for a view that is not attached, is only written to the
 * debug log.
 */
package com.mibelor.dualaid.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mibelor.dualaid.util.LogUtil;

public class FloatingLayout extends LinearLayout {
    public FloatingLayout(Context context) {
        super(context);
    }

    public FloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // There is no action check, so a back key event of any action triggers removal. The event
        // still goes on to super afterwards, so children and listeners see the back key too.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            removeFromWindow();
        }
        return super.dispatchKeyEvent(event);
    }

    public final void removeFromWindow() {
        Context applicationContext = getContext().getApplicationContext();
        WindowManager windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.removeView(this);
        } catch (Exception e){
            LogUtil.d("MyLinearLayout", e.getLocalizedMessage());
        }
    }
}
