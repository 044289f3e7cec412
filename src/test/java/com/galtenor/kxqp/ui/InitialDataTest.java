package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.shortcut.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * InitialData reads the apps of a space from the list file that VersionManager keeps (one
 * format), and a reorder is saved back into it.
 * Moves to src/test/java once InitialData is in the build (start cycle).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InitialDataTest {

    private static void install(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The source path and label let the list entry be built from the package. Its name "A" is
        // checked below.
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void theAppsAddedToASpaceAreListedAndAReorderIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.a", "A");
        install(app, "com.example.b", "B");
        VersionManager vm = VersionManager.getInstance();
        // VersionManager gets the context before any package is added to its list.
        vm.setContext(app);
        vm.addLocalPkg2("com.example.a", 0);
        vm.addLocalPkg2("com.example.b", 0);
        InitialData data = InitialData.getInstance(app);

        List<AppInfo> apps = data.getDownloadedAppsForUid(-1, 0);
        assertEquals(2, apps.size());
        assertEquals("com.example.a", apps.get(0).getAppPackageName());
        assertEquals("A", apps.get(0).getAppName());

        // The list is read again after the reorder. b now comes first and a second, so the new
        // order was kept.
        data.reorderAppList(1, 0, 0);

        apps = data.getDownloadedAppsForUid(-1, 0);
        assertEquals("com.example.b", apps.get(0).getAppPackageName());
        assertEquals("com.example.a", apps.get(1).getAppPackageName());
    }
}
