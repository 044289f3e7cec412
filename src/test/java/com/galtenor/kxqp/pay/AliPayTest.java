package com.galtenor.kxqp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.galtenor.kxqp.pay.ali.AliPay;
import com.mibelor.dualaid.account.AccountParamBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Job 12 (VIP pay): an Alipay order goes to the wallet and its answer reaches the pay screen's
 * callback; without a payment the answer is "cancelled", and only a paid answer reads as paid.
 */
@RunWith(RobolectricTestRunner.class)
public class AliPayTest {

    private static String[] pay(Activity activity, String order) {
        final String[] answer = new String[1];
        Map<String, Object> map = new HashMap<>();
        map.put("flag", "1");
        map.put("money", "30");
        map.put("title", "VIP");
        map.put("order_type", "101");
        map.put("ali_pay_new", order);
        BasePay ali = PayType.getPayByType(activity, PayType.ALI);
        assertTrue(ali instanceof AliPay);
        int started = ali.pay(activity, map, new PayCallBackImpl() {
            @Override
            public void onPayFinish(int type, String result, Object data, String payId) {
                answer[0] = type + ":" + result;
            }
        });
        assertEquals(0, started);
        return answer;
    }

    @Test
    public void anUnpaidOrderIsReportedCancelledAndAPaidOneAsPaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("1:6001", pay(activity, "order=1")[0]);
        assertEquals("order=1", PayTask.ORDERS.get(PayTask.ORDERS.size() - 1));

        PayTask.setNextResult("9000");
        assertEquals("1:9000", pay(activity, "order=2")[0]);
        // The paid answer is for that order alone.
        assertEquals("1:6001", pay(activity, "order=3")[0]);
    }

    @Test
    public void onlyAutoRenewOrderTypesAreCycleOrders() {
        assertTrue(BasePay.isElveTix("201"));
        assertFalse(BasePay.isElveTix("101"));
        assertFalse(BasePay.isElveTix(""));
        assertFalse(BasePay.isElveTix("abc"));
    }

    /** A signed-in user's id, as the login answer gave it, goes with the pay order. */
    @Test
    public void theSignedInUsersIdGoesWithTheOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountParamBuilder.saveLoginInfo(activity, new JSONObject().put("rid", 1234));

        JSONObject order = new JSONObject(PayHandleUtil.getOutTradeJson(activity, "1", new HashMap<>()));
        assertEquals("1234", order.getString("rid"));
    }
}
