package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.wra.PMW;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The clean of running clones: the white list keeps a clone by package and user space together,
 * and the engine's wrapper lists a space's running clones and stops them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskCleanerTest {

    /**
     * The package serves as both of the first two arguments and only the uid is set; the
     * white-list checks here depend on package and uid alone.
     */
    private static AppInfo app(Context context, String pkg, int uid) {
        AppInfo info = new AppInfo(context, pkg, pkg, null, "", "", "", "", "", 0L);
        info.setUid(uid);
        return info;
    }

    @Test
    public void whiteListKeepsAClonePerPackageAndSpace() {
        Context context = RuntimeEnvironment.getApplication();
        TaskCleaner cleaner = TaskCleaner.getInstance(context);
        cleaner.saveWhiteList(Arrays.asList(app(context, "com.example.chat", 0), app(context, "com.example.game", 2)));

        assertTrue(cleaner.isInWhiteList("com.example.chat", 0));
        assertTrue(cleaner.isInWhiteList("com.example.game", 2));
        // The same package in another space is a different entry, and -1 matches no space.
        assertFalse(cleaner.isInWhiteList("com.example.chat", 2));
        assertFalse(cleaner.isInWhiteList("com.example.chat", -1));

        // Saving replaces the whole list rather than adding to it, so the chat clone in space 0 is
        // no longer kept.
        cleaner.saveWhiteList(Arrays.asList(app(context, "com.example.game", 2)));
        assertFalse(cleaner.isInWhiteList("com.example.chat", 0));
    }

    @Test
    public void runningClonesAreListedPerSpaceAndStopped() {
        Context context = RuntimeEnvironment.getApplication();
        com.mibelor.dualaid.swipe.BaseGlobalConfig.a(context); // as the app's start does
        String pkg = context.getPackageName(); // an app with a launcher screen on this device
        // The application hands itself over at start; a test before this one may have left its own.
        com.mibelor.dualaid.swipe.BaseGlobalConfig.a(context);
        PlatSdk engine = PlatSdk.getInstance();
        // Clears whatever earlier tests left in the engine, so the user id list can be expected to
        // hold exactly 3.
        engine.reset(context);
        engine.installPackage(context, "", pkg, 3);
        assertTrue(engine.launchApp(context, "", pkg, 3, false));

        PMW pmw = PMW.getInstance();
        // Space 3 is the only one used, so it has the one running process and space 0 has none.
        assertEquals(Arrays.asList(3), pmw.getUserIds());
        assertEquals(1, pmw.getRunningProcesses(3).size());
        assertEquals(pkg, pmw.getRunningApps(3).valueAt(0).get("pkg"));
        assertEquals(0, pmw.getRunningProcesses(0).size());

        pmw.forceStop(3, pkg);
        // After the stop, the list filtered by package for space 3 is empty.
        assertEquals(0, pmw.getRunningProcesses(3, pkg).size());
    }
}
