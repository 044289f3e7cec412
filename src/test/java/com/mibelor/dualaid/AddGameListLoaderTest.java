package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.app.game.SearchGameListUtil;

import app.icons.loader.AddGameListLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The add list's loader (job 4): the phone's apps in letter order, named and keyed for their rows,
 * without this app itself and without apps uninstalled since the last scan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddGameListLoaderTest {

    private static void install(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static List<String> names(List<AppInfo2> list) {
        List<String> names = new ArrayList<>();
        for (AppInfo2 app : list) {
            // One entry reads as title/sortLetters/gameKey, for example "Bee/B/com.example.bee".
            names.add(app.title + "/" + app.sortLetters + "/" + app.gameKey);
        }
        return names;
    }

    @Test
    public void offersThePhonesAppsByLetterWithoutThoseGoneSinceTheScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.zed", "Zed");
        install(app, "com.example.bee", "Bee");
        install(app, "com.example.gone", "Gone");
        // The scan runs while "gone" is still installed, so it knows that package, which is then
        // removed.
        SearchGameListUtil.checkAndReloadApps(app);
        shadowOf(app.getPackageManager()).removePackage("com.example.gone");

        List<List<AppInfo2>> result = new ArrayList<>();
        // Only the first list (the local apps) is kept; the second callback argument is ignored.
        new AddGameListLoader(app).load(true, 4, (local, white) -> result.add(local));
        // load works off the main thread, so this polls for up to 200 × 10 ms = 2 s.
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly one callback is expected.
        assertEquals(1, result.size());
        assertNotNull(result.get(0));
        // Sorted by letter, not install order; "gone" is dropped because it is no longer
        // installed.
        assertEquals("[Bee/B/com.example.bee, Zed/Z/com.example.zed]", names(result.get(0)).toString());
    }
}
