package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.mibelor.dualaid.shortcut.LockAppActivity;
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

/**
 * Jobs 5 and 11: a cloned app starts from the list and from a hand-over (shortcut) intent; a locked
 * one asks for the lock code first.
 */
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
        // Without this move, the tap would find the clone in the 32-bit list and ask for a
        // reinstall instead of starting Chat.
        CoreTestApps.moveListTo64Bit(0);
        Intent started = tapFirstClone(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertNotNull(started);
        assertEquals(CoreTestApps.CHAT_MAIN, started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("dualaid_uid", -1));
    }

    @Test
    public void aLockedCloneStartsOnlyWithTheRightCode() {
        Application app = RuntimeEnvironment.getApplication();
        cloneChat(app);
        CoreTestApps.moveListTo64Bit(0);
        // The lock entry names the clone as package_uid, here com.example.chat_0, and "1984" is
        // its code.
        app.getSharedPreferences("lock_app", Context.MODE_PRIVATE).edit()
                .putString("lock_app_package", CoreTestApps.CHAT + "_0")
                .putString("lockPass_no_username", "1984").commit();
        Intent asked = tapFirstClone(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("show_lock_app", asked.getAction());
        assertEquals(LockAppActivity.class.getName(),
                app.getPackageManager().resolveActivity(asked, 0).activityInfo.name);
        // the keypad's shake after a wrong code runs on frames; the launch window that opens with
        // the clone repeats without end, so frames stop again before the right code
        ShadowChoreographer.setPaused(false);
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, asked).setup().get();
        // 1234 is a wrong code. Nothing starts, and the lock screen stays open.
        type(lock, 1, 2, 3, 4);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(lock.isFinishing());

        ShadowChoreographer.setPaused(true);
        type(lock, 1, 9, 8, 4);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CoreTestApps.CHAT_MAIN, started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("dualaid_uid", -1));
    }

    /** Taps the grid's first clone and answers what that started. */
    private static Intent tapFirstClone(MainActivity activity) {
        GridView grid = activity.findViewById(R.id.gv);
        // a tap that comes at least half a second after the last one (BusyChecker)
        // The launch window's animation repeats without end: frames only run as the clock moves on.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getView(0, null, grid) builds a fresh cell for position 0 rather than relying on a
        // laid-out child.
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the digits on the keypad; a wrong code shakes the dots, and a 64-bit clone starts 2.5 s later. */
    private static void type(LockAppActivity lock, int... digits) {
        GridView keypad = lock.findViewById(R.id.gridview_num);
        for (int d : digits) {
            // On the keypad, digits 1 to 9 sit at positions 0 to 8 and 0 sits at 10. For example,
            // digit 4 is at position 3, and position 9 is never typed.
            int position = d == 0 ? 10 : d - 1;
            keypad.performItemClick(null, position, position);
        }
        // Three seconds covers the 2.5 s wait before a right code starts the clone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aHandOverIntentStartsTheNamedApp() {
        Application app = RuntimeEnvironment.getApplication();
        cloneChat(app);
        // The list is not moved to 64-bit here, and only the started package is checked.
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
