package bindingadapter;

import android.os.SystemClock;
import android.view.View;

import action.DeferredAction;

/**
 * The binding adapters of the cloud storage screens: a click on a view runs its view model's
 * action.
 */
public class TextBindingAdapter {

    private static final long REPEAT_MS = 500;

    private TextBindingAdapter() {
    }

    /**
     * Runs action on each click of view (none when action is null); with dropRepeats a click less
     * than 500 ms after the last one is dropped.
     */
    public static void bindClick(View view, DeferredAction action, boolean dropRepeats) {
        if (action == null) {
            // Clears a listener from an earlier binding, so a recycled view does not run an old
            // action.
            view.setOnClickListener(null);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            // There is one per listener, starting at 0. elapsedRealtime counts from boot, so the
            // first click always runs.
            private long last;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // A dropped click does not move last: clicks at 0, 300 and 600 ms run at 0 and
                // 600.
                if (dropRepeats && now - last < REPEAT_MS) {
                    return;
                }
                last = now;
                action.execute();
            }
        });
    }
}
