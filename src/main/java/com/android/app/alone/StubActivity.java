package com.android.app.alone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibelor.dualaid.R;

/**
 * Asks before a clone is started whose independent (mirror) app is older than the launcher
 * expects: update it now, or (unless the update is forced) open the old one anyway. The caller's
 * two actions wait here until the user picks one.
 */
public class StubActivity extends Activity {

    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_FORCE = "force";
    private static final String EXTRA_TIP = "tip";

    /**
     * Static, so only one prompt works at a time: a new launchStub replaces the callbacks of a
     * prompt that has not been answered.
     */
    private static Runnable pendingContinue;
    private static Runnable pendingUpgrade;

    /**
     * Opens the prompt for the independent app (its name or the path of its stub apk). With
     * force set the old app can't be opened, only updated. tip replaces the default text when
     * not empty. onContinue opens the old app, onUpgrade updates it.
     */
    public static void launchStub(Activity activity, String name, boolean force, String tip,
                                  Runnable onContinue, Runnable onUpgrade) {
        pendingContinue = onContinue;
        pendingUpgrade = onUpgrade;
        Intent intent = new Intent(activity, StubActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_FORCE, force);
        intent.putExtra(EXTRA_TIP, tip);
        activity.startActivity(intent);
        // Turns off the transition animation, so the prompt appears over the caller at once.
        activity.overridePendingTransition(0, 0);
    }

    /** The same prompt under the name the app's start manager calls it by. */
    public static void showUpgradeDialog(Activity activity, String appName, boolean force, String tip,
                                         Runnable onContinue, Runnable onUpgrade) {
        launchStub(activity, appName, force, tip, onContinue, onUpgrade);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String name = intent.getStringExtra(EXTRA_NAME);
        boolean force = intent.getBooleanExtra(EXTRA_FORCE, false);
        String tip = intent.getStringExtra(EXTRA_TIP);
        if (TextUtils.isEmpty(tip)) {
            // A null name becomes "" in the default text.
            tip = getString(force ? R.string.stub_upgrade_force_tip : R.string.stub_upgrade_tip,
                    name == null ? "" : name);
        }
        // The dialog cannot be cancelled, so it closes only through a button, and the pending
        // callbacks are always cleared.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(tip)
                .setCancelable(false)
                .setPositiveButton(R.string.stub_upgrade_now, (dialog, which) -> finishWith(pendingUpgrade));
        if (!force) {
            builder.setNegativeButton(R.string.stub_continue_open, (dialog, which) -> finishWith(pendingContinue));
        } else {
            // A forced update can still be declined: nothing is opened then.
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> finishWith(null));
        }
        builder.show();
    }

    private void finishWith(Runnable action) {
        // Cleared before the action runs, so an action that opens a new prompt keeps that prompt's
        // callbacks.
        pendingContinue = null;
        pendingUpgrade = null;
        finish();
        overridePendingTransition(0, 0);
        // The pending fields are null after the process is recreated or after a second answer;
        // nothing runs in either case.
        if (action != null) {
            action.run();
        }
    }
}
