package com.mibelor.dualaid.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/**
 * The permission guide (job 4, add an app): the phone's model picks the provider that knows where
 * its permission screens are; a model without one gets no guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPermissionProviderTest {

    @Test
    public void theModelPicksItsGuide() {
        // ShadowBuild changes Build.MODEL for this test only. Robolectric resets it before the
        // next test.
        ShadowBuild.setModel("OPPO R9");
        List<AppPermissionProvider> providers = AppPermissionProvider.loadProviders("oppo");

        assertEquals(1, providers.size());
        GuideTarget notification = providers.get(0).getTarget(1);
        assertEquals("oppo_r9_notification_permiss_prompt", notification.getName());
        // This provider has a target only for kind 1. Kind 3 gives null.
        assertNull(providers.get(0).getTarget(3));
        // getModelName gives Build.MODEL in lower case, as set above.
        assertEquals("oppo r9", PhoneModelUtil.getModelName(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aModelWithoutGuideGetsNone() {
        ShadowBuild.setModel("Pixel 7");
        assertTrue(AppPermissionProvider.loadProviders("google").isEmpty());
        // A model without a guide still gets its lower-cased name.
        assertEquals("pixel 7", PhoneModelUtil.getModelName(RuntimeEnvironment.getApplication()));
    }
}
