package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.res.R;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.common.SwitchButton;
import com.mibelor.dualaid.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 24 (settings): the automatic activation screen switches the cloned apps' wake-up on and off
 * in the plugin provider's switch table, and saves the wake period picked in its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAutoActiveActivityTest {

    /**
     * Reads pkg's row from the plugin provider's switch table. It returns -1 when there is no row.
     */
    private static int status(Application app, String pkg) {
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".PluginProvider/plugin/switch");
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{"status"}, "pkg=?",
                new String[]{pkg}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void theSwitchTurnsTheClonesWakeUpOffAndOnAndThePeriodIsSaved() {
        Application app = RuntimeEnvironment.getApplication();
        // Clones a package into space 0, so the switch table has something to act on.
        PlatSdk.getInstance().installPackage(app, null, "com.example.chat", 0);
        AppAutoActiveActivity activity = Robolectric.buildActivity(AppAutoActiveActivity.class).setup().get();

        SwitchButton toggle = activity.findViewById(R.id.acitve_toggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // The read defaults to true, so false proves the off state was written. The check after
        // the second tap defaults to false for the same reason.
        assertFalse(SpUtil.getBoolean(app, "global_config_from_server", "switch_status", true));
        // Switching off removes the row rather than writing 0.
        assertEquals(-1, status(app, "com.example.chat"));
        toggle.performClick();
        assertTrue(SpUtil.getBoolean(app, "global_config_from_server", "switch_status", false));
        assertEquals(1, status(app, "com.example.chat"));

        activity.findViewById(R.id.activie_app_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_view);
        // The dialog offers five periods, and position 2 is the third.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        dialog.findViewById(R.id.tv_sure).performClick();
        // The read defaults to 20, so 40 can only come from the saved choice.
        assertEquals(40, SpUtil.getInt(app, "global_config_from_server", "active_app_peroid", 20));
        assertEquals("40 minutes", ((TextView) activity.findViewById(R.id.tv_select_peroid)).getText().toString());
        assertFalse(dialog.isShowing());
    }
}
