package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.AccountEndpoints;
import stub.server.LocalServer;

/** Job 10: the feedback page of the user centre sends the text with the contact number, and shows its thanks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackPageTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        AccountEndpoints.reset();
        // The app's process start (CP) sets up the shared Retrofit client; a plain test application does not.
        RetrofitUtil.INSTANCE.init(null);
    }

    private static synchronized JSONObject kept() {
        return AccountEndpoints.FEEDBACK.isEmpty() ? null : AccountEndpoints.FEEDBACK.get(0);
    }

    @Test
    public void aFeedbackWithAContactNumberIsSent() throws Exception {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View submit = page.findViewById(R.id.button_feedback_submit);
        ((EditText) page.findViewById(R.id.editTextFeedback)).setText("Sound is lost in the clone");
        ((EditText) page.findViewById(R.id.et_address)).setText("abc");
        assertFalse(submit.isEnabled());
        ((EditText) page.findViewById(R.id.et_address)).setText("13800000021");
        assertTrue(submit.isEnabled());

        submit.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.finish).getVisibility());
        long end = System.currentTimeMillis() + 10000;
        while (kept() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        JSONObject entry = kept();
        assertTrue(entry.optString("content"), entry.optString("content").startsWith("Sound is lost in the clone"));
        assertEquals("13800000021", entry.optString("phoneNum"));
    }
}
