package com.android.app.content.avds.jrttnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 14 on the Pangle platform: a show asked for before the interstitial (type 2) of platform 85
 * has loaded waits for it; once loaded (1000, 1001) it shows in its dialog (1004, 1006) and reports
 * the dismissal when the dialog closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JrttNewInterstitialTest {

    @Test
    public void showAskedEarlyWaitsForTheLoad() {
        List<Integer> events = new ArrayList<>();
        // A one-element array lets the anonymous callback count dismissals.
        int[] dismissed = {0};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AvdsFactory factory = InitFactory.initAdFactory(activity, 85);
        InterstitialAvd ad = factory.getAD(2);
        Map<String, Object> params = new HashMap<>();
        params.put("adId", "csj-insert-home");
        ad.applyInterstitialAvd(activity, new AvdParallelCallBack() {
            @Override
            public void onAdHandle(int action, Map<String, Object> map) {
                events.add(action);
            }

            @Override
            public void onAdDismissed() {
                dismissed[0]++;
            }
        }, new FrameLayout(activity), params);
        // The show is asked for before the main looper has run any load task.
        ad.showAd2(activity);
        // Only the request is reported so far, and nothing is shown yet.
        assertEquals(List.of(1000), events);

        // One idle delivers the load and then the waiting show, in that order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1000, 1001, 1004, 1006), events);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        dialog.dismiss();
        // The dismissal callback is posted, so it only arrives after an idle; it must arrive
        // exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed[0]);
    }
}
