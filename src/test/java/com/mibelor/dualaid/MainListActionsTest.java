package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.dualaid.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * Job 3: the main list's broadcasts (MainFragment$15): the long-press menu's "move icon" puts the
 * grid into arrange mode, and the private space tile comes with the user's privileges.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainListActionsTest {

    /**
     * AnimationFlags.dragUid is static, so it outlives each test; resetting it to -1 keeps one
     * test's arrange mode from reaching the next.
     */
    @After
    public void endArrangeMode() {
        AnimationFlags.dragUid = -1;
    }

    /**
     * Clones Chat into space 0 and registers it with both PlatSdk and VersionManager, then shows
     * the main screen; visible() gives the grid a real layout so getChildAt returns cells, and the
     * idle runs the work posted during start.
     */
    private static MainActivity showChat(Application app) {
        CoreTestApps.installChat(app);
        PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 0);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(CoreTestApps.CHAT, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void moveIconPutsTheGridIntoArrangeMode() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = showChat(app);
        GridView grid = activity.findViewById(R.id.gv);
        View cell = grid.getChildAt(0);
        assertNotNull(cell);
        assertNotEquals(View.VISIBLE, editMark(grid));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.performLongClick();
        // The menu can appear only after work off the main thread, so this polls in real time for
        // up to 5 s and runs the main looper on each round.
        long end = System.currentTimeMillis() + 5000;
        PopupWindow popup = null;
        while (popup == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            popup = shadowOf(app).getLatestPopupWindow();
            Thread.sleep(20);
        }
        assertNotNull(popup);
        RecyclerView menu = (RecyclerView) popup.getContentView();
        View move = null;
        // The popup's list gets no layout from a window here, so each position is scrolled to and
        // the list is measured and laid out by hand at 400 x 2000 px to create its children; the
        // search stops at the first match.
        for (int pos = 0; pos < menu.getAdapter().getItemCount() && move == null; pos++) {
            menu.scrollToPosition(pos);
            menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            menu.layout(0, 0, 400, 2000);
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView text = menu.getChildAt(i).findViewById(R.id.item_pop_text);
                if (text.getText().toString().equals(app.getString(R.string.pop_move_icon))) {
                    move = menu.getChildAt(i);
                }
            }
        }
        assertNotNull(move);
        move.performClick();
        // the broadcast's delivery shows the hint bar; the frames after it are not run (Robolectric's
        // animation runner can't step a view that sits right in a window)
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(WindowManager.class));
        // Single tasks, up to 100, so the run stops as soon as the hint shows and the frames
        // queued after it stay unrun.
        for (int task = 0; task < 100 && !hintShown(app, windows); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(hintShown(app, windows));
        // the icons of the arranged space carry the edit mark
        assertEquals(View.VISIBLE, editMark(grid));
    }

    /**
     * Binds a fresh view for position 0 rather than reading the cell on screen, so the result
     * follows the adapter's current state without a new layout.
     */
    private static int editMark(GridView grid) {
        return grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_item).getVisibility();
    }

    /**
     * The hint bar is added straight to the window manager, not to the activity's views, so it is
     * looked for among all window views by its text.
     */
    private static boolean hintShown(Application app, ShadowWindowManagerImpl windows) {
        for (View view : windows.getViews()) {
            TextView hint = view.findViewById(R.id.hint_text);
            if (hint != null && hint.getText().toString().equals(app.getString(R.string.long_click_icon_hint))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void thePrivateSpaceTileComesWithPrivileges() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = showChat(app);
        GridView grid = activity.findViewById(R.id.gv);
        int apps = grid.getAdapter().getCount();
        Intent privileges = new Intent(app.getPackageName() + ".action.switch.button").putExtra("behavior", 3);

        // no privileges: no tile
        app.sendBroadcast(privileges);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(apps, grid.getAdapter().getCount());

        // commit() writes the privilege before the second broadcast is handled; one privilege is
        // enough for the tile.
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putInt("PRIVILEGE_COUNT", 1).commit();
        app.sendBroadcast(privileges);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(apps + 1, grid.getAdapter().getCount());
        // the tile comes first
        assertEquals(6, grid.getAdapter().getItemViewType(0));
    }
}
