package com.android.app.cloud.zmcaplayer.ime;

import android.view.KeyEvent;

/** The local input method's events that a cloud session forwards to the cloud phone. */
public interface ImeInput {

    /**
     * Returning false leaves the event to its normal handling.
     */
    interface Callback {
        /** A key from the input method; true when handled. */
        boolean onKeyEvent(int keyCode, KeyEvent event);

        /** An editor action (done, search, send...); true when handled. */
        boolean onEditorAction(int actionId);
    }
}
