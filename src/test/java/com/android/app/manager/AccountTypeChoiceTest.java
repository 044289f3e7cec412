package com.android.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Starting a WeChat clone asks which account type it starts with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTypeChoiceTest {

    @Test
    public void aCloneInAnotherSpaceChoosesItsAccountType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();

        AITD.a(activity, 1, "com.tencent.mm", results::add);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
        dialog.findViewById(R.id.confirmButton).performClick();
        assertEquals(1, results.size());
        assertEquals(0, (int) results.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherAppsAndTheFirstSpaceStartWithoutAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();

        AITD.a(activity, 1, "com.example.chat", results::add);
        AITD.a(activity, 0, "com.tencent.mm", results::add);

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, results.size());
    }
}
