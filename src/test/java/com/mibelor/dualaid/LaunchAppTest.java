package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.mibelor.dualaid.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Job 5: a cloned app starts from the list and from a hand-over (shortcut) intent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchAppTest {

    private static void cloneChat(Application app) {
        CoreTestApps.installChat(app);
        PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 0);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(CoreTestApps.CHAT, 0);
    }
    @Test
    public void aTapOnTheListStartsTheClonedApp() {
        Application app = RuntimeEnvironment.getApplication();
        cloneChat(app);
        CoreTestApps.moveListTo64Bit(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        GridView grid = activity.findViewById(R.id.gv);
        // a tap that comes at least half a second after the last one (BusyChecker)
        // The launch window's animation repeats without end: frames only run as the clock moves on.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CoreTestApps.CHAT_MAIN, started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("dualaid_uid", -1));
    }

    @Test
    public void aHandOverIntentStartsTheNamedApp() {
        Application app = RuntimeEnvironment.getApplication();
        cloneChat(app);
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("from", "UIWrapperProvider")
                .putExtra("pkgName", CoreTestApps.CHAT)
                .putExtra("uid", 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CoreTestApps.CHAT, started.getComponent().getPackageName());
    }

    @Test
    public void anAppThatIsNotClonedIntoTheSpaceDoesNotStart() {
        Application app = RuntimeEnvironment.getApplication();
        cloneChat(app);
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("pkgName", CoreTestApps.CHAT)
                .putExtra("uid", 3);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not start Chat", ShadowToast.getTextOfLatestToast());
    }
}
