package com.android.app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ad.banner.PayMoreCountsActivity;
import com.mibelor.dualaid.common.SpM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.server.AloneEndpoints;
import stub.server.LocalServer;

/**
 * The membership auto-renew page (AppProxy's fragment in ElveTixManagerActivity): with a signed
 * renewal it shows the server's amount and date and cancels the renewal through the server; without
 * one it offers the monthly plan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElveTixManagerActivityTest {

    @Before
    public void startServer() throws Exception {
        // Each test restarts the local stub server that answers the renewal requests.
        LocalServer.start();
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper so server replies posted there
     * reach the views. It never fails on timeout; the asserts after it do. A final idle flushes
     * the last posts.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ElveTixManagerActivity open() {
        ElveTixManagerActivity activity = Robolectric.buildActivity(ElveTixManagerActivity.class).setup().get();
        // Runs the pending fragment transactions so the fragment's views exist before they are
        // looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aSignedRenewalIsShownAndCancelledThroughTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server holds a renewal of "18" and a date. The stored status 1 marks the user as
        // renewing.
        AloneEndpoints.startRenewal("18", "2027-01-14");
        SpM.putInt(app, "USERINFO", "cycle_payment_status", 1);
        ElveTixManagerActivity activity = open();

        TextView amount = activity.findViewById(R.id.renew_item_desc);
        // The amount arrives from the server after the page opens, so the test waits for it.
        await(() -> "18".contentEquals(amount.getText()));
        assertEquals("18", amount.getText().toString());
        assertEquals("2027-01-14", ((TextView) activity.findViewById(R.id.renew_item_desc_2)).getText().toString());
        // With a renewal running, the button to pay for the plan is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_sure_for_pay).getVisibility());

        // This opens the cancel confirmation; its left button confirms the cancel.
        activity.findViewById(R.id.renew_item_desc_4).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_vip_right_left).performClick();
        TextView title = activity.findViewById(R.id.content_title);
        String recommend = activity.getString(R.string.cycle_renew_recommend_title);
        // After the cancel, the page falls back to the recommend title once the server call
        // returns.
        await(() -> recommend.contentEquals(title.getText()));

        assertEquals(recommend, title.getText().toString());
        assertFalse(AloneEndpoints.hasRenewal());
        // Read with default 1, so 0 proves the local status was reset rather than missing.
        assertEquals(0, SpM.getInt(app, "USERINFO", "cycle_payment_status", 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sure_for_pay).getVisibility());
    }

    @Test
    public void withoutARenewalThePageOffersTheMonthlyPlan() {
        ElveTixManagerActivity activity = open();
        // Without a stored status, the recommend title shows at once with no server wait.
        assertEquals(activity.getString(R.string.cycle_renew_recommend_title),
                ((TextView) activity.findViewById(R.id.content_title)).getText().toString());

        activity.findViewById(R.id.tv_sure_for_pay).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayMoreCountsActivity.class.getName(), started.getComponent().getClassName());
        // The monthly plan is passed on as check_order "107".
        assertEquals("107", started.getStringExtra("check_order"));
    }
}
