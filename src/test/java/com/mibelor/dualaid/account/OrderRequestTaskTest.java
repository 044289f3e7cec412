package com.mibelor.dualaid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.banner.CommonViewHolder;
import com.mibelor.dualaid.platform.PU;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import stub.server.LocalServer;

/**
 * Job 12 (VIP purchase from a web page): the page's products load from the pay server, the first
 * one is picked and its card shows its prices; paying it ends unpaid. Without an answer the page
 * says the server failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderRequestTaskTest {

    private LazySignActivity page;

    @Before
    public void setUp() throws Exception {
        // Every test needs the local pay server running.
        LocalServer.start();
        // The app's process start (MainProcess) sets up the request client.
        RetrofitUtil.INSTANCE.init(null);
        page = Robolectric.buildActivity(LazySignActivity.class).setup().get();
        VersionManager.getInstance().setContext(page);
    }

    @After
    public void restartServer() throws Exception {
        // Restart after each test, because the failure test stops the server and later tests need
        // it up.
        LocalServer.start();
    }

    private void runTask() throws InterruptedException {
        // The listener's run does nothing. The test reads the chosen order from the page instead.
        LazySignActivity.OrderRequestListener listener = new LazySignActivity.OrderRequestListener(page) {
            @Override
            public void run() {
            }
        };
        LoadingDialog loading = new LoadingDialog(page);
        // Run the task on its own thread and join it, so its requests are finished before the
        // checks.
        Thread worker = new Thread(new OrderRequestTask(listener, VersionManager.getInstance(), loading,
                OrderHandler.getInstance()));
        worker.start();
        worker.join();
        // Toasts show after a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void theServersFirstProductIsPickedShowsItsPriceAndStaysUnpaid() throws Exception {
        runTask();

        OrderItem order = LazySignActivity.getSelectedOrder(page);
        assertEquals("VIP", order.getName());
        assertEquals("15", order.getPrice());
        assertFalse(PU.isPaid(page));

        // Bind a single card under a throwaway parent to read its texts. A price of "15" must show
        // as "Pay ¥15".
        OrderAdapter adapter = new OrderAdapter(page, R.layout.item_vip_order, Collections.singletonList(order));
        CommonViewHolder card = adapter.createViewHolder(new FrameLayout(page), 0);
        adapter.bindViewHolder(card, 0);
        assertEquals("VIP", ((TextView) card.getView(R.id.order_type_content)).getText().toString());
        assertEquals("Pay ¥15", ((TextView) card.getView(R.id.order_price_new)).getText().toString());
    }

    @Test
    public void noAnswerFromTheServerShowsTheServerError() throws Exception {
        // With the server stopped the order request gets no answer, which must end in the
        // server-error toast.
        LocalServer.stop();
        runTask();

        // When there is no answer, no order is picked.
        assertNull(LazySignActivity.getSelectedOrder(page));
        // The app's toasts carry their text in their own view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
        assertEquals(page.getString(R.string.server_exception), toast.getText().toString());
    }
}
