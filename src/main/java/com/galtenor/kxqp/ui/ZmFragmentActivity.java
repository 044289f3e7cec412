package com.galtenor.kxqp.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's fragment screens; subclasses turn the slide-out animation of finish() off
 * through {@link #slideAnimEnabled}.
 */
public class ZmFragmentActivity extends FragmentActivity {
    /**
     * True by default. A subclass sets it false to finish without the slide-out.
     */
    public boolean slideAnimEnabled = true;
}
