package com.mibelor.dualaid.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.platform.PU;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.EntryEndpoints;
import stub.server.LocalServer;

/**
 * Job 12 (VIP purchase): the pay page shows the pay server's offers; paying one opens an order and
 * hands it to Alipay, which answers cancelled, so the user stays without VIP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayMoreCountsActivityTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        // Clears earlier orders so orders() holds only this test's.
        EntryEndpoints.clear();
    }

    /**
     * Tries up to 200 × 50 ms = 10 s, running the main looper each time. It fails if done never
     * holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsTheOffersAndAPurchaseEndsUnpaid() throws Exception {
        Intent intent = new Intent().putExtra("ticketId", "t7");
        PayMoreCountsActivity activity = Robolectric.buildActivity(PayMoreCountsActivity.class, intent)
                .setup().get();
        ListView goods = activity.findViewById(R.id.lv_goods);
        // The three offers come from the server, so the list fills only after its answer.
        waitFor(() -> goods.getAdapter().getCount() == 3);
        assertEquals("VIP 1 month", ((PayBean) goods.getAdapter().getItem(0)).getOrderContent());
        // The first offer is checked before the user picks any.
        assertEquals(0, goods.getCheckedItemPosition());

        // PayTask.ORDERS keeps earlier tests' orders, so the count is taken before the purchase
        // and compared after.
        int orders = PayTask.ORDERS.size();
        // Picks position 1, the second offer, whose order flag is vip_quarter.
        goods.performItemClick(null, 1, 1);
        activity.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> activity.getString(R.string.pay_cancel).equals(ShadowToast.getTextOfLatestToast()));

        List<JSONObject> opened = EntryEndpoints.orders();
        assertEquals(1, opened.size());
        assertEquals("vip_quarter", opened.get(0).optString("flag"));
        assertEquals("t7", opened.get(0).optString("ticketId"));
        assertEquals(orders + 1, PayTask.ORDERS.size());
        assertFalse(PU.isVip(activity));
        // The time row still asks the user to open VIP.
        assertEquals(activity.getString(R.string.pay_for_open_vip),
                ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
    }
}
