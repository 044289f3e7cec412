package com.galtenor.kxqp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.android.ai.model.PangolinDiscountBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.shortcut.PayOrder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stub.server.LocalServer;

/**
 * Job 12 (VIP purchase, discount): the app asks the marketing strategy for a discount, keeps it,
 * and the pay page shows the discounted price of the order types it covers.
 */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class DiscountTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        // What the app's start (CP) does, without the header interceptor that is not in the build.
        RetrofitUtil.INSTANCE.init(null);
    }

    private static PayOrder order(String type, String price) {
        PayOrder order = new PayOrder();
        order.setOrderType(type);
        order.setCurrentPrice(price);
        return order;
    }

    @Test
    public void discountFromTheServerLowersTheCoveredOrder() throws Exception {
        DiscountHelper.refreshDiscount(context);
        // The group is stored after the offer itself.
        for (int i = 0; i < 100 && DiscountHelper.getGroup(context).isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        PangolinDiscountBean bean = DiscountHelper.getDiscountBean(context);
        assertNotNull(bean);
        assertEquals("default", DiscountHelper.getGroup(context));

        assertEquals("25.00", DiscountHelper.getDiscountPrice(context, order("1", "30")));
        // Order type 2 is not covered: its price stays as it is.
        assertEquals("30", DiscountHelper.getDiscountPrice(context, order("2", "30")));
        assertTrue(DiscountHelper.isTypeDiscounted(context, 1));
    }

    /** The one-yuan VIP offer's countdown asks the server with the device's values. */
    @Test
    public void theOneYuanOfferQuerySendsTheDeviceValues() throws Exception {
        final String[] body = new String[1];
        LocalServer.route("/h5/oneYuanVip", (path, params) -> {
            body[0] = params.get("body");
            return "{\"code\":0}";
        });
        TextView view = new TextView(context);
        new DiscountCountdown(context).startCountdown(view, view, view);
        for (int i = 0; i < 100 && body[0] == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(body[0]);
        JSONObject sent = new JSONObject(AES.decrypt(body[0], CommonData.AESKey));
        assertEquals(1, sent.getInt("type"));
        assertEquals(context.getPackageName(), sent.getString("pkgName"));
    }
}
