package com.mibelor.dualaid;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the launcher and the helper activities. A helper activity names its kind in the
 * "type" extra before onCreate; the launcher turns off the common set-up with initOnCreate and
 * shows itself in splash mode (no exit animation).
 */
public class BaseActivity extends Activity {
    protected boolean initOnCreate = true;
    protected int type = -1;
    private boolean splashMode;
    private boolean finishState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // -1 when no type extra was sent.
            type = getIntent().getIntExtra("type", -1);
        }
    }

    public void setSplashMode(boolean splashMode) {
        this.splashMode = splashMode;
    }

    /**
     * false: the screen stays open after it has started the next one, until that one finishes it.
     */
    public void setFinishState(boolean finishState) {
        this.finishState = finishState;
    }

    @Override
    public void finish() {
        // The transition is overridden right after finish(), which is when Android applies the
        // exit animation.
        super.finish();
        if (splashMode) {
            overridePendingTransition(0, 0);
        }
    }
}
