package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.dualaid.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 3: a long press on a cloned app opens its menu, whose entries read as plain texts, and the
 * menu's "delete" removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LongPressMenuTest {

    @Test
    public void longPressMenuDeletesTheApp() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestApps.installChat(app);
        PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 0);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(CoreTestApps.CHAT, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        GridView grid = activity.findViewById(R.id.gv);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(0);
        assertNotNull(cell);
        // the long press
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.performLongClick();
        long end = System.currentTimeMillis() + 5000;
        PopupWindow popup = null;
        while (popup == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            popup = shadowOf(app).getLatestPopupWindow();
            Thread.sleep(20);
        }
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        RecyclerView menu = (RecyclerView) popup.getContentView();
        View delete = null;
        java.util.Set<String> labels = new java.util.HashSet<>();
        for (int pos = 0; pos < menu.getAdapter().getItemCount(); pos++) {
            menu.scrollToPosition(pos);
            menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            menu.layout(0, 0, 400, 2000);
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView text = menu.getChildAt(i).findViewById(R.id.item_pop_text);
                labels.add(text.getText().toString());
                if (text.getText().toString().equals(app.getString(R.string.pop_delete_app))) {
                    delete = menu.getChildAt(i);
                }
            }
        }
        assertNotNull(delete);
        assertTrue(labels.toString(), labels.containsAll(java.util.Arrays.asList(
                "Add to home screen", "Custom icon", "Move icon", "Lock app", "Delete")));
        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_left).performClick();
        end = System.currentTimeMillis() + 10000;
        while ((grid.getAdapter().getCount() > 0 || PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0));
        assertEquals(0, grid.getAdapter().getCount());
    }
}
