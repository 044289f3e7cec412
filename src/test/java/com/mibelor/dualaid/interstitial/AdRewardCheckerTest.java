package com.mibelor.dualaid.interstitial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.mibelor.dualaid.shortcut.VipChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Whether the splash before a cloned app may show: the server's period for the position decides
 * (0 every time, -1 never, else once a period and at least the least gap after the last show),
 * and a VIP never gets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRewardCheckerTest {

    /**
     * The frequency entries are written directly into the "adSwitcher" preferences as key +
     * "time", key + "minInterTime" and key + "lasttime". commit writes synchronously, before the
     * checker reads them.
     */
    private static void frequency(Context context, String key, int period, int minGap, long lastShown) {
        context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).edit()
                .putInt(key + "time", period).putInt(key + "minInterTime", minGap)
                .putLong(key + "lasttime", lastShown).commit();
    }

    @Test
    public void serverPeriodDecidesAndVipNeverSeesIt() {
        Context context = RuntimeEnvironment.getApplication();
        frequency(context, "sl_3", 0, 0, 0L);
        assertTrue(AdRewardChecker.checkAdReward(3, "sl_3", context, true, "com.example.chat"));

        frequency(context, "sl_3", -1, 0, 0L);
        assertFalse(AdRewardChecker.checkAdReward(3, "sl_3", context, true, "com.example.chat"));

        // The period goes back to 0 (every time), so only the VIP status can turn the answer to
        // false.
        frequency(context, "sl_3", 0, 0, 0L);
        VipChecker.setVip(context, 1);
        // The VIP end time is in seconds: now / 1000 + 86400, one day ahead.
        VipChecker.setVipEndTime(context, String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        assertFalse(AdRewardChecker.checkAdReward(3, "sl_3", context, true, "com.example.chat"));
    }

    @Test
    public void shownWithinTheLeastGapWaits() {
        Context context = RuntimeEnvironment.getApplication();
        // A 30-minute period, 10 minutes at least between two; the last one showed a minute ago.
        frequency(context, "sl_2", 30, 10, System.currentTimeMillis() - 60_000L);
        // The last show was 1 minute ago, under the 10-minute least gap, so the answer is false
        // even inside a 30-minute period.
        assertFalse(AdRewardChecker.check(2, "sl_2", context, true, "com.example.game"));
    }
}
