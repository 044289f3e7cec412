package com.mibelor.dualaid.sxn27ddi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

/**
 * Base of the ticket and pay pages: the app's base page (tinted status bar, title bar below it,
 * slide out) with the bar switches these pages set.
 */
public class BaseActivity extends com.mibelor.dualaid.shortcut.BaseActivity {

    public void setTranslucentStatus(boolean on) {
        // FLAG_TRANSLUCENT_STATUS lets the page's content draw under the status bar.
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, on);
    }

    public void setTranslucentNavigation(boolean on) {
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, on);
    }

    /** Draws the drawable behind the status bar. */
    public void setStatusBarDrawable(Context context, Drawable drawable) {
        applyStatusBarDrawable(context, drawable);
    }

    /**
     * Only this one flag is added or cleared; the window's other flags stay as they were.
     */
    private void setWindowFlag(int flag, boolean on) {
        if (on) {
            getWindow().addFlags(flag);
        } else {
            getWindow().clearFlags(flag);
        }
    }
}
