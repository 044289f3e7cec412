package com.android.tools;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The hidden debug menu opens with the free storage, and its entries open their dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugMenuTest {

    @Test
    public void opensWithTheFreeStorageAndItsEntriesWork() {
        // the shared storage, which the all-files check looks at
        ShadowEnvironment.addExternalDir("sdcard");
        DebugMenuActivity activity = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();

        TextView storage = activity.findViewById(R.id.tv_available_storage);
        // Only the label prefix is checked; the amount after it depends on the machine running the
        // test.
        assertTrue(storage.getText().toString().startsWith("可用存储空间："));
        activity.findViewById(R.id.tv_zip).performClick();
        // The latest dialog is taken as the one the click opened, so nothing else may show a
        // dialog in between.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }
}
