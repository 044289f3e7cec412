package com.android.app.cloud.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.app.cloud.data.AppInfoBean;
import com.mibelor.dualaid.common.SpM;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Job 18: ordering or renewing a cloud phone hands the pay screen its order, or asks to log in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudPayEventTest {

    @Test
    public void renewalOrderGoesToPayOnlyWhenLoggedIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Turns the login requirement on, so each jump to pay depends on checkHasLogin.
        SpM.putBoolean(activity, "feature_all", "login_required", true, true);
        AtomicBoolean loggedIn = new AtomicBoolean(false);
        AtomicBoolean loginShown = new AtomicBoolean(false);
        AtomicReference<JSONObject> paid = new AtomicReference<>();
        // Stands in for the app's screens and only records which one would open.
        EventManager.getInstance().registerEventAction(new EventAction() {
            @Override
            public boolean checkHasLogin(Context context) {
                return loggedIn.get();
            }

            @Override
            public void checkStorageSpaceDialog(Activity a, String storage, EventManager.StorageSpaceOption... options) {
            }

            @Override
            public void jumpToLogin(Activity a) {
                loginShown.set(true);
            }

            @Override
            public void jumpToPay(Activity a, JSONObject data) {
                paid.set(data);
            }

            @Override
            public void jumpToWeb(Context context, JSONObject data) {
            }
        });
        // This bean and the order below differ in the third constructor argument (0 here, 3 there)
        // and the package. The taldeLiaTilte asserted for each differs with them.
        AppInfoBean renewal = new AppInfoBean(2, false, 0);
        renewal.setPackageName("com.phone.renewal");

        // While not logged in, the login screen is shown and nothing reaches pay.
        EventManager.jumpToPayForBean(activity, renewal);
        assertTrue(loginShown.get());
        assertNull(paid.get());

        loggedIn.set(true);
        EventManager.jumpToPayForBean(activity, renewal);
        assertNotNull(paid.get());
        assertEquals(0, paid.get().getInt("uid"));
        assertEquals("升级存储空间", paid.get().getString("taldeLiaTilte"));

        AppInfoBean order = new AppInfoBean(2, false, 3);
        order.setPackageName("com.tencent.mm");
        // paid is overwritten, so the assertion reads this latest order.
        EventManager.jumpToPayForBean(activity, order);
        assertEquals("订购", paid.get().getString("taldeLiaTilte"));
    }
}
