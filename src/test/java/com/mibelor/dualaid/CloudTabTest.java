package com.mibelor.dualaid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.ui.CloudFragment;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stub.server.AppmodsEndpoints;
import stub.server.LocalServer;

/** The main screen's second tab is the cloud phone's list (CloudFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudTabTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        BaseGlobalConfig.a(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cloudTabShowsTheServersCloudSpacesAndBack() throws Exception {
        AppmodsEndpoints.addCloudSpace(2, 556, 30);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.grid_tab_cloud).performClick();

        CloudFragment cloud = activity.getCloudFragment();
        // The cloud fragment exists only after its tab is tapped.
        assertNotNull(cloud);
        assertTrue(cloud.isVisible());
        // Both tabs stay attached; showing one hides the other.
        assertTrue(activity.getMainFragment().isHidden());
        boolean listed = false;
        // The cloud list loads in the background: up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && !listed; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            for (AppInfoBean bean : cloud.getAppInfoList()) {
                // With |= a match stays found even if later beans do not match.
                listed |= bean.getUid() == 1 && "com.tencent.mm".equals(bean.getPackageName());
            }
        }
        assertTrue(listed);

        // Switching back shows the main fragment and hides the cloud one again.
        activity.findViewById(R.id.grid_tab_apps).performClick();
        assertTrue(activity.getMainFragment().isVisible());
        assertFalse(cloud.isVisible());
    }
}
