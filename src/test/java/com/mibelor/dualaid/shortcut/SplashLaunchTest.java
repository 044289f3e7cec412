package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mibelor.dualaid.ShortCutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stub.server.LocalServer;

/**
 * Job 5: the splash page before a clone's start (position 3) finds no ad and goes on to the
 * shortcut screen with the clone's extras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashLaunchTest {

    @Test
    public void withoutAnAdTheSplashGoesOnToStartTheClone() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent splash = new Intent(app, SplashActivity.class)
                .putExtra("position", 3)
                .putExtra("gamelib", "com.example.clone")
                .putExtra("user", 1);
        Robolectric.buildActivity(SplashActivity.class, splash).setup();

        Intent started = null;
        // Up to 40 rounds, each moving the main looper on by 500 ms and sleeping 50 ms so that
        // work on other threads can post back. That is about 20 s of looper time before a missing
        // start fails the test.
        for (int i = 0; i < 40 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(ShortCutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.clone", started.getStringExtra("gamelib"));
        // The default of -1 keeps a dropped "user" extra from matching the expected 1.
        assertEquals(1, started.getIntExtra("user", -1));
    }
}
