package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 12: membership comes only from what the server reported at login; without it, or after its
 * end time, every member check refuses (the free trial is VipStatusManagerTest's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipStateTest {

    @Test
    public void unpaidUserIsNoMember() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(VipChecker.isVipUser(context));
        assertFalse(VipManager.isVip(context));
        assertFalse(VipChecker.isAdFree(context));
    }

    @Test
    public void serverLevelCountsUntilItsEndTime() {
        Context context = RuntimeEnvironment.getApplication();
        // End times are stored as strings of seconds since the epoch: now / 1000 + 3600 is one
        // hour ahead.
        long inAnHour = System.currentTimeMillis() / 1000 + 3600;
        VipManager.setVip(context, 1);
        VipManager.setVipEndTime(context, String.valueOf(inAnHour));
        assertTrue(VipChecker.isVip(context));
        assertTrue(VipManager.isVipActive(context));

        // An end one minute past turns level 1 off, so the stored level alone grants nothing.
        VipManager.setVipEndTime(context, String.valueOf(System.currentTimeMillis() / 1000 - 60));
        assertFalse(VipChecker.isVip(context));

        VipManager.setAdEndTime(context, String.valueOf(inAnHour));
        assertTrue(VipManager.isNoAdVip(context, false));
        // An ad end of "0" lies in the past, so the user is not ad-free.
        VipManager.setAdEndTime(context, "0");
        assertFalse(VipChecker.isAdFree(context));
    }
}
