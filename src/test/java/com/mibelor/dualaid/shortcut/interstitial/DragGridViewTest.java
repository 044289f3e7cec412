package com.mibelor.dualaid.shortcut.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.pay.DiscountManager;
import com.galtenor.kxqp.pay.ali.PayOrderDirectDialog;
import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.interstitial.GridViewContainerLayout;
import com.mibelor.dualaid.shortcut.AppInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 3: the grids of the spaces, one under another (GridViewContainerLayout); in the space that
 * the long-press menu's "move icon" put into arrange mode (AnimationFlags.dragUid), a press held on
 * an icon and dragged onto another cell moves the app there and saves the space's new order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragGridViewTest {
    private static final int SPACE = 2;
    private static final String[] APPS = {"com.example.a", "com.example.b", "com.example.c"};

    @After
    public void endArrangeMode() {
        // The flags and the countdown are static and outlive a test, so each test resets them;
        // otherwise one test's arrange mode or offer would carry into the next.
        AnimationFlags.dragUid = -1;
        AnimationFlags.dragActive = false;
        DiscountManager.INSTANCE.setCountdownMillis(0);
    }

    private static DragGridView showSpaceGrid() {
        Application app = RuntimeEnvironment.getApplication();
        VersionManager.getInstance().setContext(app);
        for (String pkg : APPS) {
            VersionManager.getInstance().addLocalPkg2(pkg, SPACE);
        }
        // visible() attaches the window so the grid gets a size; a zero width or height would make
        // createBitmap below throw.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        GridViewContainerLayout spaces = new GridViewContainerLayout(activity);
        // as the main screen's layout declares it: the spaces one under another
        spaces.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(spaces);
        // Runs what was posted to the main looper, so the space's grid exists and is laid out
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DragGridView grid = spaces.findGridViewByUid(SPACE);
        assertNotNull(grid);
        // One cell for each of the three packages added to the space.
        assertEquals(APPS.length, grid.getCount());
        // the frame that shows the grid (its cells' lines; it counts the grid's columns)
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        return grid;
    }

    /** Presses the first icon, holds it past the long press and drops it on the third cell. */
    private static void dragFirstToThird(DragGridView grid) {
        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);
        // All three events share this down time, so the grid sees them as one gesture.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, first));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, third));
        // the cells' moves run; the grid swaps the data when the dropped-on cell's move ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The up comes after the swap has run, so it only ends the drag.
        grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, third));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(long down, int action, View cell) {
        // The centre of the cell in the grid's coordinates. For example, a cell at left 0 and 120
        // wide gives x = 60.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    private static List<String> savedOrder() {
        List<String> pkgs = new ArrayList<>();
        // Reads the order back from what was saved, not from the adapter, so the check covers
        // persistence.
        for (AppInfo info : InitialData.getInstance(RuntimeEnvironment.getApplication())
                .getDownloadedAppsForUid(-1, SPACE)) {
            pkgs.add(info.getAppPackageName());
        }
        return pkgs;
    }

    @Test
    public void draggingAnIconInTheArrangedSpaceMovesAndSavesIt() {
        DragGridView grid = showSpaceGrid();
        AnimationFlags.dragUid = SPACE;

        dragFirstToThird(grid);

        List<String> shown = new ArrayList<>();
        for (AppInfo info : grid.getList()) {
            shown.add(info.getAppPackageName());
        }
        // Moving the first app to the third cell puts a last, and b and c each move up one.
        List<String> expected = List.of("com.example.b", "com.example.c", "com.example.a");
        assertEquals(expected, shown);
        assertEquals(expected, savedOrder());
    }

    @Test
    public void aSpaceThatIsNotArrangedKeepsItsOrder() {
        DragGridView grid = showSpaceGrid();
        // the menu's "move icon" was chosen on an app of another space
        AnimationFlags.dragUid = SPACE + 1;

        dragFirstToThird(grid);

        // The same gesture outside arrange mode leaves the saved order as added.
        assertEquals(List.of(APPS), savedOrder());
    }

    @Test
    public void aTapDuringTheCountdownOfferOpensTheDirectOrder() {
        DragGridView grid = showSpaceGrid();
        Application app = RuntimeEnvironment.getApplication();
        // the offer of the discount strategy: its group shows the direct order on a launch, and
        // its countdown runs
        SpM.setStringSpValue(app, "pangolin_intelligent", "pangolin_sub_group", "{\"multi_dialog_action\":1}");
        DiscountManager.INSTANCE.setCountdownMillis(60_000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        FragmentActivity activity = (FragmentActivity) grid.getContext();
        // The dialog is looked up by the tag it was shown with.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PayOrderDirectDialog")
                instanceof PayOrderDirectDialog);
    }
}
