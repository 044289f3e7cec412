package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mibelor.dualaid.shortcut.FrequencyChecker;
import com.mibelor.dualaid.shortcut.VipChecker;

/**
 * Whether the splash (or the reward ad that takes its place) may show at a position before a
 * cloned app starts: not for a VIP, and only as often as the server's frequency for that
 * position allows ("adSwitcher": &lt;key&gt;time is the period in minutes, &lt;key&gt;minInterTime the
 * least gap, &lt;key&gt;lasttime the last show, which the splash records).
 */
public class AdRewardChecker {

    /** The seconds the splash with the pay button counts down. */
    public static int rewardCountDown = 5;

    /**
     * With checkVip a VIP, active or not, never gets the ad. Keys missing from "adSwitcher" read
     * as 0.
     */
    public static boolean check(int position, String configKey, Context context, boolean checkVip, String pkg) {
        if (checkVip && (VipChecker.isVip(context) || VipChecker.isVipActive(context))) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        int period = prefs.getInt(configKey + "time", 0);
        int miniTime = prefs.getInt(configKey + "minInterTime", 0);
        long lastTime = prefs.getLong(configKey + "lasttime", 0L);
        // Runs for the same position just before the frequency check.
        FrequencyChecker.prepareFrequency(context, position);
        boolean ok = FrequencyChecker.checkFrequency(context, period, lastTime, miniTime, position);
        Log.d("AdRewardChecker", "check: " + position + ", " + configKey + ", " + pkg + ", " + ok);
        return ok;
    }

    /**
     * The reward ad follows exactly the same rule as the splash.
     */
    public static boolean checkAdReward(int position, String configKey, Context context, boolean checkVip, String pkg) {
        return check(position, configKey, context, checkVip, pkg);
    }
}
