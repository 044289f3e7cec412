package com.mibelor.dualaid.account;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.customer.FeedbackRecordActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.util.enc.AES;

/** Job 10: the feedback the server keeps is listed with its state, and a record opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackRecordTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
    }

    @Test
    public void feedbackKeptByTheServerIsListedAndOpens() throws Exception {
        // Type 2 is the one the record list labels "Crash", so the row check further down depends
        // on this value.
        JSONObject sent = new JSONObject();
        sent.put("type", 2);
        sent.put("content", "The clone closes at start");
        java.util.concurrent.atomic.AtomicReference<String> answer = new java.util.concurrent.atomic.AtomicReference<>();
        // Post the feedback first so the record page finds exactly one record on the server.
        HttpClient.getInstance().post(CommonData.USERFEEDBACK_URL, AES.encrypt(sent.toString()), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                answer.set(response);
            }

            @Override
            public void onFailed(String error) {
                // A failure still sets a value so await returns. "{}" has no status, so the test
                // fails on the check instead of hanging.
                answer.set("{}");
            }
        });
        assertEquals("1", new JSONObject(AccountTestSupport.await(answer)).optString("status"));

        FeedbackRecordActivity activity = Robolectric.buildActivity(FeedbackRecordActivity.class).setup().get();
        // The record page loads from the server in the background, so wait for the count before
        // reading the list.
        AccountTestSupport.awaitTrue(() -> activity.getRecordCount() == 1);

        ListView list = activity.findViewById(R.id.lv_feedback_record);
        assertEquals(1, list.getAdapter().getCount());
        String row = String.valueOf(list.getAdapter().getItem(0));
        assertTrue(row, row.startsWith("Crash · " + activity.getString(R.string.account_feedback_processing)));
        assertTrue(row.contains("The clone closes at start"));

        // Clicking position 0 must open the detail page with the record passed as a string extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mibelor.dualaid.customer.FeedbackRecordDetailActivity", opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("key_feedback_info").contains("The clone closes at start"));
    }
}
