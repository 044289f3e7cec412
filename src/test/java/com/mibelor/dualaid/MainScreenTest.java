package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mibelor.dualaid.shortcut.AppInfo;

import com.mibelor.dualaid.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 3: the main screen lists the cloned apps, each with its space. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainScreenTest {

    @Test
    public void listsTheClonedAppsOfEverySpace() {
        Application app = RuntimeEnvironment.getApplication();
        // Chat is cloned into spaces 0 and 1, and the grid is expected to list one cell per clone.
        CoreTestApps.installChat(app);
        PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 0);
        PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 1);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(CoreTestApps.CHAT, 0);
        VersionManager.getInstance().addLocalPkg2(CoreTestApps.CHAT, 1);

        // No visible(): the adapter is read directly, so no layout is needed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        GridView grid = activity.findViewById(R.id.gv);
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Chat", ((TextView) first.findViewById(R.id.item_app_name)).getText().toString());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Chat", ((TextView) second.findViewById(R.id.item_app_name)).getText().toString());
        // Both cells carry the same name; only the uid tells them apart, and the second cell is
        // the clone in space 1.
        assertEquals(1, ((AppInfo) grid.getAdapter().getItem(1)).getUid());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void theGridShowsUnderTheBannerOfAnUnpaidUser() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestApps.installChat(app);
        CoreTestApps.addClone(app, CoreTestApps.CHAT, 0);

        // visible() and the idle let the layout run, so the heights read below are real.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        View banner = activity.findViewById(R.id.cb);
        View scroller = activity.findViewById(R.id.main_scroller);
        GridView grid = activity.findViewById(R.id.gv);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getHeight() > 0);
        // the banner keeps a banner's height; the grid's cells show in the room under it
        assertTrue(scroller.getTop() >= activity.findViewById(R.id.main_banner_container).getBottom());
        // The first cell has to exist and fit at least once into the room under the banner.
        assertTrue(scroller.getHeight() >= grid.getChildAt(0).getHeight());
    }

    @Test
    public void anEmptyListSaysHowToAddAnApp() {
        // Nothing is cloned, so the grid is empty and the hint text shows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        GridView grid = activity.findViewById(R.id.gv);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
    }
}
