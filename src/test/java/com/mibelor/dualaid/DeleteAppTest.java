package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;

import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.ui.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: deleting a cloned app from the main grid (the long-press menu's "delete"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeleteAppTest {

    @Test
    public void deleteAsksThenRemovesTheCloneFromItsSpaceAndTheGrid() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestApps.installChat(app);
        PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 0);
        PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 1);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(CoreTestApps.CHAT, 0);
        VersionManager.getInstance().addLocalPkg2(CoreTestApps.CHAT, 1);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = activity.getMainFragment();
        GridView grid = activity.findViewById(R.id.gv);
        assertEquals(2, grid.getAdapter().getCount());

        // Items follow the order the clones were listed, so index 1 is the space-1 clone, added
        // second.
        RecommendItem second = fragment.getItems().get(1);
        assertEquals(1, second.uid);
        // uninstallApp only opens the confirm dialog. Nothing is removed until a button is
        // pressed, which the count of 2 below checks.
        fragment.getAppAdapter().uninstallApp(fragment.toAppInfo(second));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, grid.getAdapter().getCount());

        // tv_left confirms the delete. In the other test tv_right cancels it.
        dialog.findViewById(R.id.tv_left).performClick();
        // Removal finishes off the main thread. This polls for up to 10 s until both the grid and
        // PlatSdk show the clone gone. The asserts below catch a timeout.
        long end = System.currentTimeMillis() + 10000;
        while ((grid.getAdapter().getCount() == 2
                || PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 1))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle delivers any grid update posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 1));
        // Only the space-1 clone goes. The same package in space 0 stays.
        assertTrue(PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(0, fragment.getItems().get(0).uid);
    }

    @Test
    public void cancellingTheDeleteKeepsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestApps.installChat(app);
        PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 0);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(CoreTestApps.CHAT, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = activity.getMainFragment();
        fragment.getAppAdapter().uninstallApp(fragment.toAppInfo(fragment.getItems().get(0)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0));
        assertEquals(1, ((GridView) activity.findViewById(R.id.gv)).getAdapter().getCount());
    }
}
