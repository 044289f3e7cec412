package com.android.app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.GameInfo;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.AddActionTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The add-app lists that ReportReceiver refreshes when a package comes or goes: the installed apps
 * ("common" list) with their index letters and the saved package list, and the black list.
 * Moves to src/test/java once the start cycle compiles (SearchGameListUtil needs InitialData).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchGameListUtilTest {

    /**
     * Registers a package with the shadow package manager. The label becomes the app name the list
     * shows, and sourceDir gives it an apk path as an installed app has.
     */
    private static void install(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void installedAppsAreListedWithTheirLetterAndSaved() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.game", "Game");
        // The common list is built from the tracker's installed packages, so the shadow install
        // has to be refreshed into it before the list loads.
        AddActionTracker.refreshInstalledPackages(app);

        SearchGameListUtil.loadCommonList(app, true);

        // found stays null if the package was not listed, so the first assert then fails with a
        // NullPointerException rather than a plain mismatch.
        GameInfo found = null;
        for (GameInfo game : SearchGameListUtil.getCommonGameList()) {
            if ("com.example.game".equals(game.packageName)) {
                found = game;
            }
        }
        assertEquals("Game", found.appName);
        // The index letter is the label's first letter: "Game" gives "G".
        assertEquals("G", found.getFirstLetter());
        assertTrue(CommonData.installAppList.contains("com.example.game"));
        assertTrue(SpM.getString(app, "user_phone_info", "phone_installed_package", "")
                .contains("com.example.game"));
    }

    @Test
    public void theAppItselfAndStoredBlackEntriesAreBlackListed() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SearchGameListUtil.isBlackListed(app, app.getPackageName()));
        assertFalse(SearchGameListUtil.isBlackListed(app, "com.example.game"));

        // apply() updates the in-memory preferences at once, so the next check already sees the
        // entry. The entry "com.example" is only the start of the package name, yet it still
        // black-lists "com.example.game".
        app.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).edit()
                .putString("black_list", "com.example").apply();
        assertTrue(SearchGameListUtil.isBlackListed(app, "com.example.game"));
    }
}
