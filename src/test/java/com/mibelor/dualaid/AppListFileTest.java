package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.GameAppInfoResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app list is kept in one format: the XML list file of each space (app_list<uid>.config),
 * which InitialData parses; reordering and renaming an app go through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppListFileTest {

    private Application app;
    private VersionManager vm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CoreTestApps.installChat(app);
        vm = VersionManager.getInstance();
        vm.setContext(app);
    }

    @Test
    public void anAddedAppIsWrittenIntoTheListFileOfItsSpace() {
        // An app added to space 1 goes into that space's file (app_list1.config).
        vm.addLocalPkg2(CoreTestApps.CHAT, 1);

        String text = vm.readFileContent(vm.getAppListFilePath(1, false));
        // The app appears as a glist element whose glib attribute holds its package.
        assertTrue(text, text.contains("<glist") && text.contains("glib=\"" + CoreTestApps.CHAT + "\""));
        assertEquals(1, vm.getAppList(false).size());
        // The entry's uid comes from the file it was read from.
        assertEquals(1, vm.getAppList(false).get(0).uid);
    }

    @Test
    public void aReorderedListIsKeptInItsNewOrder() {
        AppInfo first = new AppInfo(app, "com.example.a", "A", null, null, null, "0", "0", "1", 1L);
        AppInfo second = new AppInfo(app, "com.example.b", "B", null, null, null, "0", "0", "2", 2L);

        // Written as b then a; the list is read back in the written order, not by the last
        // argument.
        vm.writeAppListFile(GameAppInfoResolver.toAppListItems(Arrays.asList(second, first)), 0);

        List<RecommendItem> list = vm.getAppList(false);
        assertEquals("com.example.b", list.get(0).packageName);
        assertEquals("com.example.a", list.get(1).packageName);
    }

    @Test
    public void aRenameReachesTheListAndSurvivesMarkup() {
        RecommendItem item = vm.addLocalPkg2(CoreTestApps.CHAT, 0);

        // The name holds &, quotes and angle brackets, which must be escaped on writing and
        // restored on parsing, or the XML breaks.
        vm.startDownloadTaskWithFlag(item.gameId, CoreTestApps.CHAT,
                Collections.singletonMap("gname", "Work & \"home\" <chat>"), 0, false);

        assertEquals("Work & \"home\" <chat>", vm.getAppList(false).get(0).name);
    }
}
