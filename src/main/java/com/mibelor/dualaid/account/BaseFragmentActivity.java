package com.mibelor.dualaid.account;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the account, customer and tool screens that hold fragments: a page name for the
 * statistics and the switches for adjusting the title bar under a notch and for tinting the
 * status bar.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Both switches start on; screens turn them off through the setters.
     */
    protected boolean titleBarAdjustEnabled = true;

    protected boolean statusBarTintEnabled = true;

    /**
     * The same lookup as the platform's, marked non-null so that the Kotlin screens can take the
     * views of their own layouts directly.
     */
    @Override
    @androidx.annotation.NonNull
    public <T extends View> T findViewById(int id) {
        // The annotation checks nothing: an id missing from the layout still yields null.
        return super.findViewById(id);
    }

    /** The name the statistics use for this screen. */
    public String getPageName() {
        // Subclasses that override this change the name the statistics see.
        return getClass().getSimpleName();
    }

    public void setTitleBarAdjustEnabled(boolean enabled) {
        titleBarAdjustEnabled = enabled;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    public void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        // The view needs focus first, or the keyboard has nothing to type into.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request the input method may decline, for instance after the user
            // closed the keyboard.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view is skipped; the token comes from the view's window.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
