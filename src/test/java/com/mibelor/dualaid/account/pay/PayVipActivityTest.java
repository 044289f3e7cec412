package com.mibelor.dualaid.account.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.LoginActivity2;
import com.mibelor.dualaid.shortcut.PaySelectDialogFragment;
import com.mibelor.dualaid.shortcut.VipChecker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.AccountEndpoints;
import stub.server.LocalServer;
import stub.server.PayEndpoints;

/**
 * Job 12: the VIP page lists the server's prices; paying one goes through the pay choice onto the
 * wallet, which answers cancelled, so the order stays unpaid and the user no VIP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayVipActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalServer.start();
        AccountEndpoints.reset();
        PayEndpoints.clear();
        // The app's process start (CP) sets up the shared Retrofit client; a plain test application does not.
        RetrofitUtil.INSTANCE.init(null);
    }

    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            // the app's toasts show 100 ms after they are asked for
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page as the app opens it (GameUtil.getPayVipIntent), once its prices are shown. */
    private PayVipActivity open() throws InterruptedException {
        PayVipActivity page = Robolectric.buildActivity(PayVipActivity.class, GameUtil.getPayVipIntent(app)).setup().get();
        ListView list = page.findViewById(R.id.lv_goods);
        await(() -> list.getCount() > 0);
        return page;
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void theServersPricesAreListedAndAPurchaseEndsCancelledAndUnpaid() throws Exception {
        int rid = AccountEndpoints.addAccount("13800000061", "abc12345").rid;
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putBoolean(CommonData.USER_STATUS, true)
                .putString("USER_NAME", "13800000061").putInt("USER_ID", rid).commit();
        PayVipActivity page = open();
        ListView list = page.findViewById(R.id.lv_goods);
        assertEquals(2, list.getCount());
        assertEquals("VIP 1 month15", texts(list.getAdapter().getView(0, null, list)));
        assertEquals("VIP 12 months128", texts(list.getAdapter().getView(1, null, list)));

        page.findViewById(R.id.btn_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.ll_pay_alipay).performClick();
        String cancelled = app.getString(R.string.pay_cancel);
        await(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(cancelled, ShadowToast.getTextOfLatestToast());
        JSONObject order = PayEndpoints.ORDERS.get("local1");
        assertEquals("1", order.getString("goodsId"));
        assertEquals(rid, order.getInt("rid"));
        assertEquals("unpaid", order.getString("status"));
        assertEquals("out_trade_no=local1&total_amount=15", PayTask.ORDERS.get(PayTask.ORDERS.size() - 1));
        assertEquals(String.valueOf(rid), app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", ""));
        assertFalse(PU.isVipUser(app));
        assertFalse(VipChecker.isVipUser(app));
    }

    @Test
    public void backOnThePayChoiceIsHeardAsBack() throws Exception {
        PayVipActivity page = open();
        List<Integer> heard = new ArrayList<>();
        PaySelectDialogFragment choice = new PaySelectDialogFragment();
        choice.setListener(new PaySelectDialogFragment.PaySelectListener() {
            @Override
            public void onPaySelected(int select) {
            }

            @Override
            public void onDismissed(int dismissResult) {
                heard.add(dismissResult);
            }
        });
        choice.show(page.getSupportFragmentManager(), "pay_select");
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[2]", heard.toString());
    }

    @Test
    public void someoneNotSignedInIsSentToLogInBeforeAnythingIsOrdered() throws Exception {
        PayVipActivity page = open();
        shadowOf(app).clearNextStartedActivities();

        page.findViewById(R.id.btn_pay).performClick();

        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), login.getComponent().getClassName());
        assertEquals("pay_vip", login.getStringExtra("from"));
        assertTrue(PayEndpoints.ORDERS.isEmpty());
    }
}
