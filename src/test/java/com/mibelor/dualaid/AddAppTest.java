package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.mibelor.dualaid.account.AddGameActivity;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 4: "+" opens the add screen, and its "done" broadcast clones the app into a free space. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddAppTest {

    /**
     * Each "done" broadcast clones the app into the lowest space not yet holding it, so two sends
     * give spaces 0 and 1.
     */
    @Test
    public void theAddScreensDoneClonesTheAppIntoTheNextFreeSpace() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestApps.installChat(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.iv_add).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddGameActivity.class.getName(), opened.getComponent().getClassName());

        // The second send can only land in space 1 because the first has already filled space 0.
        for (int i = 0; i < 2; i++) {
            Intent done = new Intent(app.getPackageName() + VersionManager.actionListSuffix);
            done.putExtra("type", VersionManager.STATUS_DONE);
            done.putExtra("pkg", CoreTestApps.CHAT);
            done.putExtra("appPkgName", CoreTestApps.CHAT);
            app.sendBroadcast(done);
            // Broadcasts reach the receiver through the main looper, so each one is handled before
            // the next is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0));
        assertTrue(PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 1));
        // "Start an app right after it was added" is on by default.
        assertTrue(PlatSdk.getInstance().isAppRunning(app, CoreTestApps.CHAT, 1));
        GridView grid = activity.findViewById(R.id.gv);
        // One grid entry per space: space 0 and space 1 make 2.
        assertEquals(2, grid.getAdapter().getCount());
        // The list outlives the screen.
        assertEquals(2, VersionManager.getInstance().getAppList(false).size());
    }

    @Test
    public void theAddScreensResultClonesTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestApps.installChat(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.iv_add).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The add screen is asked to hand its pick back as a result rather than broadcast it.
        assertTrue(opened.getBooleanExtra("return_add_result", false));

        Intent done = new Intent(app.getPackageName() + VersionManager.actionListSuffix);
        done.putExtra("type", VersionManager.STATUS_DONE);
        done.putExtra("pkg", CoreTestApps.CHAT);
        done.putExtra("appPkgName", CoreTestApps.CHAT);
        // Robolectric does not return results by itself, so the "done" intent is passed in as the
        // add screen's result.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, done);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0));
        GridView grid = activity.findViewById(R.id.gv);
        // A single result gives a single clone, in space 0.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void theGridsFailedAddStartsTheCloneAgain() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestApps.installChat(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Space 0 must already hold Chat, so the failed state refers to an existing clone.
        assertTrue(PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 0));

        // What the grid sends when an icon flies back to the list (AppShortcutGridAdapter).
        Intent failed = new Intent(app.getPackageName() + VersionManager.ACTION_SUFFIX);
        // This uses ACTION_SUFFIX, not the add screen's actionListSuffix, so a different receiver
        // handles it.
        failed.putExtra("type", VersionManager.STATE_FAILED);
        failed.putExtra("user", 0);
        failed.putExtra("pkg", CoreTestApps.CHAT);
        app.sendBroadcast(failed);
        shadowOf(Looper.getMainLooper()).idle();

        // For a failed state the receiver starts the clone in the given space ("user" 0) again.
        assertTrue(PlatSdk.getInstance().isAppRunning(app, CoreTestApps.CHAT, 0));
    }
}
