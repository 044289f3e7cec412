package listener;

import android.view.View;

/** Reports a shown ad's exposure (true the first time) and its clicks (press type 1 tap, 2 shake). */
public interface AdListener {
    boolean onExposure(View view);

    /**
     * pressType is 1 for a tap and 2 for a shake. The down and up points give where the press
     * began and ended.
     */
    boolean onClick(View view, int pressType, float downX, float downY, float upX, float upY, int[] acc);
}
