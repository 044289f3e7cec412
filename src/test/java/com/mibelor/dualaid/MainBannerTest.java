package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.interstitial.BannerContainerView;
import com.mibelor.dualaid.shortcut.interstitial.CarouselElement;
import com.mibelor.dualaid.ui.MainActivity;

import stub.server.AdBiddingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Job 15: the banner over the main list, for unpaid users only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainBannerTest {

    @After
    public void tearDown() {
        // The bidding server is stopped after each test, so a later test gets no ad it did not
        // set.
        AdBiddingServer.stop();
    }

    private static BannerContainerView openMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.cb);
    }

    @Test
    public void anUnpaidUserSeesTheBanner() {
        // The server is not started here, yet the banner is shown with at least the guide page.
        BannerContainerView banner = openMain();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // the guide banner is its first page
        assertTrue(banner.getCount() >= 1);
    }

    @Test
    public void theBannerShowsTheAdItIsAnswered() throws Exception {
        AdBiddingServer.setAds("banner", AdBiddingServer.sdkAd(31, "csj-banner-main", 300));
        AdBiddingServer.start();
        BannerContainerView banner = openMain();
        // The guide page is kept so the loop can wait until page 0 holds a different element.
        CarouselElement guide = banner.getBanner(0, true);
        // the ad takes the page that the guide banner held
        for (int i = 0; i < 100 && banner.getBanner(0, true) == guide; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        CarouselElement ad = banner.getBanner(0, true);
        assertEquals(31, ad.adPlat);
        // The first request the server got asked for the "banner" ad type.
        assertEquals("banner", AdBiddingServer.REQUESTS.get(0).getString("ad_ty"));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void aVipUserSeesNoBanner() {
        Application app = RuntimeEnvironment.getApplication();
        // VIP validity is set a day ahead (86,400,000 ms is 24 h), so the user counts as paid and
        // the banner is gone.
        SpM.putLong(app, "alipay", "vip_validity_time", System.currentTimeMillis() + 86_400_000L);
        assertEquals(View.GONE, openMain().getVisibility());
    }
}
