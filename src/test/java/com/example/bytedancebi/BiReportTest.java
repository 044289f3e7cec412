package com.example.bytedancebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules that BiReport applies to an event before it is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BiReportTest {

    /**
     * Runs before and after each test: the flags and the price list are static, and null stands
     * for "not set", so no test or later class inherits them.
     */
    @Before
    @After
    public void reset() {
        BiReport.Companion.setAgreePrivcy(null);
        BiReport.Companion.setFromPush(null);
        BiReport.Companion.getSupportPriceList().clear();
    }

    /** Runs the event through the report thread and waits until it was sent. */
    private static JSONObject send(String key, JSONObject json) throws Exception {
        // The event goes to the report thread. "da_local_time_ms" is added once it is sent, and
        // its presence is the signal here. After 5 s the json is returned as it is, so the asserts
        // then fail.
        BiReport.a(key, json, BiReport.builder());
        long end = System.currentTimeMillis() + 5000;
        while (!json.has("da_local_time_ms") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return json;
    }

    @Test
    public void nothingIsSentBeforeThePrivacyConsent() throws Exception {
        JSONObject json = new JSONObject().put("da_pkg", "com.example.chat");
        BiReport.a("da_launch_app", json, BiReport.builder());
        // With nothing sent there is no marker to wait for, so a fixed pause stands in.
        Thread.sleep(300);
        assertFalse(json.has("da_local_time_ms"));
    }

    @Test
    public void launchesFromPushAndAdPricesAreCompleted() throws Exception {
        BiReport.setAgreePrivcy(true);
        BiReport.setFromPush(true);

        // A push launch with no source gets "push"; a source already given ("desk") is kept.
        JSONObject launch = send("da_launch_app", new JSONObject());
        assertEquals("push", launch.getString("da_launch_from"));
        JSONObject keep = send("da_launch_app", new JSONObject().put("da_launch_from", "desk"));
        assertEquals("desk", keep.getString("da_launch_from"));

        JSONObject show = send("da_ad_event_show", new JSONObject()
                .put("da_ad_type_new", "插屏广告").put("da_ad_plat", 131).put("da_ad_price", 40));
        assertEquals(0, show.getInt("da_ad_price"));
        assertFalse(show.getBoolean("da_ad_is_double"));

        BiReport.Companion.getSupportPriceList().add("开屏广告");
        // Once the list holds a type, a click of any other type loses its price, while a click of
        // a listed type keeps it (40) and gets no da_ad_is_double.
        JSONObject other = send("da_ad_event_click", new JSONObject()
                .put("da_ad_type_new", "插屏广告").put("da_ad_plat", 7).put("da_ad_price", 40));
        assertFalse(other.has("da_ad_price"));
        JSONObject splash = send("da_ad_event_click", new JSONObject()
                .put("da_ad_type_new", "开屏广告").put("da_ad_plat", 7).put("da_ad_price", 40));
        assertEquals(40, splash.getInt("da_ad_price"));
        assertFalse(splash.has("da_ad_is_double"));
    }
}
