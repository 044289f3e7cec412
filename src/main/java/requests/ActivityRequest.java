package requests;

import android.content.Intent;

/**
 * A screen that a view model asks to be started for its result: the result comes back through
 * dispatchResult to callback.
 */
public class ActivityRequest {

    /** Told the started screen's result code and data. */
    public interface Callback {
        void onResult(int resultCode, Intent data);
    }

    private final Intent intent;
    private final Callback callback;

    /**
     * The callback may be null; results are then dropped.
     */
    public ActivityRequest(Intent intent, Callback callback) {
        this.intent = intent;
        this.callback = callback;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Without a callback the result is ignored.
     */
    public void dispatchResult(int resultCode, Intent data) {
        if (callback != null) {
            callback.onResult(resultCode, data);
        }
    }
}
