package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.FaqActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    /**
     * The first feedback the server received, or null while none has arrived.
     */
    private static synchronized JSONObject kept() {
        return AccountEndpoints.FEEDBACK.isEmpty() ? null : AccountEndpoints.FEEDBACK.get(0);
    }

    @Test
    public void aFeedbackWithAContactNumberIsSent() throws Exception {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View submit = page.findViewById(R.id.button_feedback_submit);
        ((EditText) page.findViewById(R.id.editTextFeedback)).setText("Sound is lost in the clone");
        ((EditText) page.findViewById(R.id.et_address)).setText("abc");
        // Submit stays disabled until the contact field holds a phone number: "abc" is refused and
        // "13800000021" accepted.
        assertFalse(submit.isEnabled());
        ((EditText) page.findViewById(R.id.et_address)).setText("13800000021");
        assertTrue(submit.isEnabled());

        submit.performClick();
        // The thanks show at once on the click, before the server has answered.
        assertEquals(View.VISIBLE, page.findViewById(R.id.finish).getVisibility());
        // Waits up to ten seconds for the server to receive the feedback, running the main looper
        // between checks.
        long end = System.currentTimeMillis() + 10000;
        while (kept() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        JSONObject entry = kept();
        // Only the start of the content is checked, so more may follow the typed text.
        assertTrue(entry.optString("content"), entry.optString("content").startsWith("Sound is lost in the clone"));
        assertEquals("13800000021", entry.optString("phoneNum"));
    }

    /**
     * Depth-first search for the first WebView under a view; null when there is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page's FAQ link opens the common questions, a web page with text that the server serves. */
    @Test
    public void theFaqLinkOpensTheServersCommonQuestions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TextView prompt = page.findViewById(R.id.tx_prompt);
        ((Spanned) prompt.getText()).getSpans(0, prompt.length(), ClickableSpan.class)[0].onClick(prompt);
        Intent faq = shadowOf(app).getNextStartedActivity();
        FaqActivity faqPage = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        String url = shadowOf(webView(faqPage.getWindow().getDecorView())).getLastLoadedUrl();

        // The URL the web view loaded is fetched for real, so the page must be served as HTML and
        // hold the text.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getContentType().startsWith("text/html"));
        String text = new String(served.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Common questions"));
    }
}
