package com.android.app.alone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starting a clone whose independent app is too old: the prompt names the app; "update" runs the
 * caller's update action, "open anyway" its launch; a forced update offers no launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubActivityTest {

    /**
     * JUnit makes a new instance for each test, so both counters start at zero in every test and
     * count across both prompts of one test.
     */
    private final AtomicInteger opened = new AtomicInteger();
    private final AtomicInteger updated = new AtomicInteger();

    /**
     * Starts the stub from a fresh caller and returns the dialog it shows. force decides whether
     * the old app may still be opened.
     */
    private AlertDialog prompt(boolean force) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StubActivity.launchStub(caller, "WeChat", force, null, opened::incrementAndGet, updated::incrementAndGet);
        // launchStub starts StubActivity rather than showing the prompt itself. That intent is
        // replayed on a built activity to get the dialog.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(StubActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(StubActivity.class, started).setup();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void updateAndOpenAnywayRunTheCallersActions() {
        AlertDialog dialog = prompt(false);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("WeChat"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper. Without idling it, both counters would
        // still read zero.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updated.get());
        assertEquals(0, opened.get());

        // A second prompt in the same test. updated stays at 1, so only the negative button's
        // action ran.
        prompt(false).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened.get());
        assertEquals(1, updated.get());
    }

    @Test
    public void aForcedUpdateCannotOpenTheOldApp() {
        // With force, the negative button runs neither action.
        prompt(true).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, opened.get());
        assertEquals(0, updated.get());
    }
}
