package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.process.CP;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stub.ads.StubAds;
import stub.server.AccountEndpoints;
import stub.server.AdBiddingServer;
import stub.server.LocalServer;

/**
 * A later start of the launcher (consent given, guide passed) opens the main screen; for a user
 * whose first days are over (job 13) the launcher preloads the splash that the bidding server names,
 * and the main screen shows it, then stays; with no fill it opens without the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherLaterStartTest {

    @After
    public void tearDown() {
        // The server and the no-fill property are process-wide, so they are reset after each test.
        AdBiddingServer.stop();
        System.clearProperty(StubAds.PROP_FILL);
    }

    @Test
    public void aLaterStartOpensTheMainScreen() {
        HelloActivity launcher = startLauncher(false);
        // The launcher's hand-over is posted, so the looper runs first.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The launcher may start other pages first; these are skipped until the main screen or the
        // end of the starts.
        while (next != null && next.getComponent() != null
                && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLaterStartShowsTheSplashThenTheMainScreen() throws Exception {
        AdBiddingServer.setAds("splash", AdBiddingServer.sdkAd(31, "csj-splash-main", 300));
        AdBiddingServer.start();
        MainActivity main = openMainFromLauncher().get();

        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertNotNull(splashIntent);
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        // Position 1 is the splash on the main screen; -1 would mean the extra is missing.
        assertEquals(1, splashIntent.getIntExtra("position", -1));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        ViewGroup ads = splash.findViewById(R.id.adsRl);
        boolean shown = false;
        // Up to 100 rounds while the splash is open. The ad shows as a TextView carrying its name
        // as the first child of adsRl. It may be replaced before the page finishes, so one
        // sighting is kept.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (ads.getChildCount() > 0 && ads.getChildAt(0) instanceof TextView) {
                shown |= ((TextView) ads.getChildAt(0)).getText().toString().contains("csj-splash-main");
            }
        }
        assertTrue(shown);
        // the splash closes over the main screen, which stays
        assertTrue(splash.isFinishing());
        assertFalse(main.isFinishing());
    }

    /** A free account signed in on the log-in page pays nothing: its later start shows the splash too. */
    @Test
    public void aSignedInFreeUserStillGetsTheSplash() throws Exception {
        LocalServer.start();
        AccountEndpoints.reset();
        AccountEndpoints.addAccount("13800000061", "abc12345");
        RetrofitUtil.INSTANCE.init(null);
        // Logging in must finish the log-in page before the launcher starts.
        assertTrue(UserCenterFragmentTest.logIn("13800000061").isFinishing());

        AdBiddingServer.setAds("splash", AdBiddingServer.sdkAd(31, "csj-splash-main", 300));
        AdBiddingServer.start();
        Intent splashIntent = shadowOf(openMainFromLauncher().get()).getNextStartedActivity();
        assertNotNull(splashIntent);
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
    }

    @Test
    public void withNoFillTheMainScreenOpensWithoutTheSplash() throws Exception {
        // With this property set the ads report no fill, so no splash is started.
        System.setProperty(StubAds.PROP_FILL, "nofill");
        AdBiddingServer.setAds("splash", AdBiddingServer.sdkAd(31, "csj-splash-main", 300));
        AdBiddingServer.start();
        MainActivity main = openMainFromLauncher().get();

        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Consent given and guide passed; an old user's start (first days over) when oldUser. */
    private static HelloActivity startLauncher(boolean oldUser) {
        laterStartState(oldUser);
        return Robolectric.buildActivity(HelloActivity.class).setup().get();
    }

    private static void laterStartState(boolean oldUser) {
        // Gives /data sizes so free-space lookups return numbers: 1,000,000 blocks, 500,000 free
        // and 500,000 available.
        ShadowStatFs.registerStats("/data", 1_000_000, 500_000, 500_000);
        Application app = RuntimeEnvironment.getApplication();
        PermissionUtil.setUserAgree(app, true);
        SharedPreferences.Editor hello = app.getSharedPreferences("hello", Context.MODE_PRIVATE)
                .edit().putBoolean("nav", true);
        if (oldUser) {
            // Ten days back: 10 × 86,400,000 ms = 864,000,000 ms before now, which places the user
            // past the first days.
            hello.putLong("show_private_time", System.currentTimeMillis() - 10 * 86_400_000L);
        }
        hello.commit();
    }

    /**
     * The launcher's later start of a user whose first days are over, up to the main screen that it
     * hands over to; the process's start (CP) runs as it does with consent given.
     */
    static ActivityController<MainActivity> openMainFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        laterStartState(true);
        // The process start runs before the launcher, as it does in the app with consent given.
        CP cp = new CP(app);
        cp.a(app, app.getPackageName());
        cp.onCreate(app);
        // The home key's callbacks must be on this application before any activity starts.
        homeKeyCallbacksOn(app);
        Robolectric.buildActivity(HelloActivity.class).setup();
        Intent main = null;
        // Up to 200 rounds of 20 ms sleep plus 100 ms of looper time; only a start of the main
        // screen is taken, and other starts are dropped.
        for (int i = 0; i < 200 && main == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                main = next;
            }
        }
        assertNotNull(main);
        // The main screen is built from the launcher's own intent, so its extras reach it.
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /**
     * HomeKeyEventReceiver registers its activity callbacks once, when its class loads, on the
     * application of that process; the tests share the loaded class, so a later test's process
     * gets them here.
     */
    private static void homeKeyCallbacksOn(Application app) throws Exception {
        // "$1" is the first anonymous class in HomeKeyEventReceiver; reordering or adding
        // anonymous classes there changes which class this names.
        Class<?> callbacks = Class.forName(HomeKeyEventReceiver.class.getName() + "$1");
        // The callback list is a private Application field. It is read first so the callbacks are
        // never registered twice on one application.
        Field registered = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        registered.setAccessible(true);
        for (Object each : (List<?>) registered.get(app)) {
            if (callbacks.isInstance(each)) {
                return;
            }
        }
        // The anonymous class was created when the class loaded, so its constructor takes no
        // arguments.
        Constructor<?> constructor = callbacks.getDeclaredConstructor();
        constructor.setAccessible(true);
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) constructor.newInstance());
    }
}
