package com.galtenor.kxqp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main service that the launcher starts with "com.galtenor.kxqp.action.init": before the
 * guide was seen it tells the app that its start work is done.
 * Moves to src/test/java once SmtServService is in the build (start cycle).
 */
@RunWith(RobolectricTestRunner.class)
public class SmtServServiceTest {

    @Test
    public void aFirstStartAnnouncesThatTheInitIsDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand with flags 0 and start id 1, as a first start.
        Robolectric.buildService(SmtServService.class, new Intent("com.galtenor.kxqp.action.init"))
                .create().startCommand(0, 1);

        // The action is built from the package name, so it follows whatever package the test app
        // has.
        String done = app.getPackageName() + ".action.init.done";
        boolean sent = false;
        // Up to 50 rounds of 100 ms, idling the main looper each time so posted work runs. Every
        // broadcast is scanned, since others may be sent before the init one.
        for (int i = 0; i < 50 && !sent; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                sent |= done.equals(intent.getAction());
            }
        }
        assertTrue(sent);
    }
}
