package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.interstitial.BannerContainerView;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 15: the banner over the main list, for unpaid users only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainBannerTest {

    private static BannerContainerView openMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.cb);
    }

    @Test
    public void anUnpaidUserSeesTheBanner() {
        BannerContainerView banner = openMain();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // the guide banner is its first page
        assertTrue(banner.getCount() >= 1);
    }

    @Test
    public void aVipUserSeesNoBanner() {
        Application app = RuntimeEnvironment.getApplication();
        SpM.putLong(app, "alipay", "vip_validity_time", System.currentTimeMillis() + 86_400_000L);
        assertEquals(View.GONE, openMain().getVisibility());
    }
}
