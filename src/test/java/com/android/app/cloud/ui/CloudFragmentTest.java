package com.android.app.cloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloudPhone.client.R;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;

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

/** The cloud tab lists the user's cloud spaces that the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudFragmentTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        BaseGlobalConfig.a(RuntimeEnvironment.getApplication()); // as the app's start does
    }

    @Test
    public void tabListsTheServersCloudSpaces() throws Exception {
        // Space 2 on dir 556, which the tab lists under uid 1.
        AppmodsEndpoints.addCloudSpace(2, 556, 30);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CloudFragment fragment = new CloudFragment();
        // commitNow attaches the fragment synchronously, so its view exists now. Its server fetch
        // is still awaited below.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        AppInfoBean space2 = null;
        // Up to 100 rounds of 50 ms, idling the main looper so the fetch's results are applied to
        // the list.
        for (int i = 0; i < 100 && space2 == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            for (AppInfoBean bean : fragment.getAppInfoList()) {
                if (bean.getUid() == 1 && "com.tencent.mm".equals(bean.getPackageName())) {
                    space2 = bean;
                }
            }
        }
        assertTrue(space2 != null);
        assertTrue(space2.getHatTitle().endsWith("到期"));
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // The adapter shows every entry of the fragment's list, tips entry included, and nothing
        // more.
        assertEquals(fragment.getAppInfoList().size(), list.getAdapter().getItemCount());
        // the list ends with the tips entry
        assertEquals(5, list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1));
    }
}
