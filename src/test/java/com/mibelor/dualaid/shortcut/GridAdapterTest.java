package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.RecommendItem;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The rules of the main grid (AppShortcutGridAdapter) that the list and a tap rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridAdapterTest {
    private static final String CHAT = "com.example.chat";

    private static Application cloneChat(int uid) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = CHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CHAT;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        PlatSdk.getInstance().installPackage(app, null, CHAT, uid);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(CHAT, uid);
        return app;
    }

    @Test
    public void theGridShowsAnAppOfTheAppListOnceAndNothingElse() {
        Application app = cloneChat(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppShortcutGridAdapter grid = activity.getMainFragment().getAppAdapter();
        AppInfo chat = new AppInfo(app, CHAT, "Chat", null, "", null, "0", "5", CHAT, 0L);
        AppInfo again = new AppInfo(app, CHAT, "Chat", null, "", null, "0", "5", CHAT, 0L);
        AppInfo unknown = new AppInfo(app, "com.example.other", "Other", null, "", null, "0", "5", "x", 0L);

        grid.addList(Arrays.asList(chat, again, unknown));

        assertEquals(1, grid.getCount());
        assertEquals(CHAT, ((AppInfo) grid.getItem(0)).getAppPackageName());
        assertNull(grid.getItem(1));
    }

    @Test
    public void aTapOnACloneGoneFromItsSpaceTakesItOffTheGrid() {
        Application app = cloneChat(2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv);
        assertEquals(1, grid.getAdapter().getCount());
        PlatSdk.getInstance().uninstallPackage(app, CHAT, 2);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, grid.getAdapter().getCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRecommendedAppShowsItsNameInTheGrid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppShortcutGridAdapter grid = activity.getMainFragment().getAppAdapter();
        RecommendItem chat = new RecommendItem();
        chat.name = "Chat";
        chat.packageName = CHAT;
        grid.setRecommNum(Collections.singletonList(chat));
        try {
            View cell = grid.getView(grid.getItemViewStartIndexByType(1), null, activity.findViewById(R.id.gv));

            assertEquals("Chat", ((TextView) cell.findViewById(R.id.item_app_name)).getText().toString());
        } finally {
            AppShortcutGridAdapter.recommNum = null;
        }
    }
}
