package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.LocalServer;
import stub.server.PayEndpoints;

/**
 * Job 12 (coupons): My Tickets lists the signed-in user's tickets from the pay server; using a
 * free-experience ticket spends it there and the list shows what is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyTicketActivityTest {

    /**
     * The signed-in user id. Tickets stored under any other id must stay out of the list.
     */
    private static final int RID = 42;

    @Before
    public void signIn() throws Exception {
        // The ticket store is emptied before each test, so tickets from an earlier test never add
        // to the counts.
        LocalServer.start();
        PayEndpoints.clear();
        // commit() rather than apply(), so the sign-in is written before setup() builds the
        // activity that reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putBoolean(CommonData.USER_STATUS, true).putInt("USER_ID", RID).commit();
    }

    /**
     * The list loads from the server off the main thread, so this polls up to 200 times at 50 ms
     * (about 10 s), running queued main-looper work each round. It fails if the condition never
     * holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersTicketsFromTheServer() throws Exception {
        long day = TimeUnit.DAYS.toMillis(1);
        // Added in the reverse order of expiry, so the expected order comes from the end times and
        // not from insertion order.
        PayEndpoints.addTicket(RID, "t2", 4, "Three free days", System.currentTimeMillis() + 2 * day);
        PayEndpoints.addTicket(RID, "t1", 1, "VIP discount", System.currentTimeMillis() + day);
        // This ticket belongs to user 7. A count of exactly 2 shows it was filtered out.
        PayEndpoints.addTicket(7, "other", 1, "Someone else's", System.currentTimeMillis() + day);

        MyTicketActivity activity = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_ticket);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // The one that ends first comes first.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Pay 80% of the price", text(first, R.id.tv_ticket_value));
        assertEquals("VIP discount", text(first, R.id.tv_ticket_text));
        assertEquals(View.GONE, first.findViewById(R.id.tv_ticket_state).getVisibility());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("3 days of free VIP", text(second, R.id.tv_ticket_value));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_info).getVisibility());
    }

    @Test
    public void usingTheFreeTicketSpendsItAndLeavesTheEmptyList() throws Exception {
        PayEndpoints.addTicket(RID, "free1", 4, "Three free days", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
        MyTicketActivity activity = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_ticket);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // Clicking the row of this type-4 ticket spends it on the server.
        list.getAdapter().getView(0, null, list).performClick();
        waitFor(() -> activity.findViewById(R.id.ll_no_info).getVisibility() == View.VISIBLE);
        // USED holds the ids of the tickets the server was told to spend.
        assertEquals("free1", PayEndpoints.USED.get(0));
        assertEquals(View.GONE, list.getVisibility());
    }
}
