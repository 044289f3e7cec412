package com.android.app.content.avds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import config.AdConfigUtil2;

/**
 * The gourd (icon grid) slots from the server's non-standard config: slot 1 is a Pangle icon ad
 * (platform 31, native type 10 of its factory), slot 2 an own entry; both come back as icon views
 * in slot order, laid out four to a row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GourdAvdStrategyTest {

    /**
     * Hosts the strategy under the page name "home"; a plain Activity does not implement
     * PageNameProvider.
     */
    public static class HostActivity extends Activity implements PageNameProvider {
        @Override
        public String getPageName() {
            return "home";
        }
    }

    @Test
    public void adAndOwnEntryFillTheGrid() throws Exception {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Slot order in the gourd array is view order. Slot 1 is the platform 31 ad and slot 2 the
        // own entry. ad_id.gourd maps platform 31 to the id that ends up in the ad's title.
        AdConfigUtil2.putConfig(activity, "non_standard", "{\"gourd\":[[{\"ad_plat\":31}],"
                + "[{\"plat\":{\"id\":\"e1\",\"title\":\"Entry\",\"jump_url\":\"https://example.invalid/\",\"jump_style\":2}}]],"
                + "\"ad_id\":{\"gourd\":{\"31\":\"csj-icon\"}}}");
        GourdAvdStrategy strategy = new GourdAvdStrategy();
        strategy.init(activity);
        AtomicReference<List<View>> result = new AtomicReference<>();

        // The views arrive by callback after asynchronous loading. Poll up to 100 rounds of 20 ms
        // (about 2 seconds), idling the main looper each round.
        strategy.loadNonStandardAd(activity, result::set);
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        List<View> views = result.get();
        assertEquals(2, views.size());
        TextView adTitle = views.get(0).findViewById(R.id.adv_title);
        // The title carries the mapped id, which shows the ad_id table was used for slot 1.
        assertTrue(adTitle.getText().toString().contains("csj-icon"));
        TextView entryTitle = views.get(1).findViewById(R.id.adv_title);
        assertEquals("Entry", entryTitle.getText().toString());
        // The span stays four even though only two views came back.
        assertEquals(4, strategy.getGourdSpanCount());
    }
}
