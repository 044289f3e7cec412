package com.android.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Starting a WeChat clone asks which account type it starts with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTypeChoiceTest {

    /**
     * Each test gets a fresh application, so the context is handed over again before every test.
     */
    @Before
    public void useThisTestsApp() {
        // the app's context, which the application hands over at its start
        BaseGlobalConfig.a((Context) RuntimeEnvironment.getApplication());
    }

    @Test
    public void aCloneInAnotherSpaceChoosesItsAccountType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();

        // Space 1 with this package asks first. No result is handed back until the dialog is
        // answered.
        AITD.a(activity, 1, "com.tencent.mm", results::add);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
        // Confirming without changing anything hands back type 0 and closes the dialog.
        dialog.findViewById(R.id.confirmButton).performClick();
        assertEquals(1, results.size());
        assertEquals(0, (int) results.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theServersChoiceListsOnlyTheTypesThatAreOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server's choice needs app_defend on and a stored local config. In that config,
        // "switch" 1 turns cnt_1 on, and each item's "action" is its type.
        SpM.putBoolean(activity, "global_config_from_server", "app_defend", true);
        SpM.put(activity, "app_info", "local_app_defend_config", "{\"cnt_1\":{\"switch\":1,\"items_1\":["
                + "{\"content\":\"Phone\",\"action\":0,\"bi_name\":\"p\"},"
                + "{\"content\":\"Cloud\",\"action\":1,\"bi_name\":\"c\"},"
                + "{\"content\":\"Other\",\"action\":2,\"bi_name\":\"o\"}]}}");
        List<Integer> results = new ArrayList<>();

        // Space 0 asks here, unlike the plain first-space start in the last test, because the
        // server's choice is on.
        AITD.a(activity, 0, "com.tencent.mm", results::add);

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_choose_install);
        // the cloud type (action 1) is off, so its entry is left out
        assertEquals(2, list.getAdapter().getItemCount());
        // Binds position 1 to see which entry follows the first once the cloud entry is dropped:
        // "Other", not "Cloud".
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("Other", ((TextView) row.itemView.findViewById(R.id.itemText)).getText().toString());
        dialog.findViewById(R.id.iv_close).performClick();
        // closing keeps the checked (first) entry
        assertEquals(0, (int) results.get(0));
    }

    @Test
    public void otherAppsAndTheFirstSpaceStartWithoutAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();

        // Both calls hand back a result at once with no dialog. One is another package in space 1,
        // the other is this package in space 0 without the server's choice.
        AITD.a(activity, 1, "com.example.chat", results::add);
        AITD.a(activity, 0, "com.tencent.mm", results::add);

        // A null latest dialog means no dialog was shown in this test at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, results.size());
    }
}
