package com.android.app.cloud.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mibelor.dualaid.swipe.BaseGlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import stub.server.AppmodsEndpoints;
import stub.server.CloudEndpoints;
import stub.server.LocalServer;

/** The cloud screen's phones: the server's paid spaces are fetched, kept and listed by uid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudDataManagerTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        BaseGlobalConfig.a(RuntimeEnvironment.getApplication()); // as the app's start does
    }

    @Test
    public void pulledSpacesAreListedByUid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppmodsEndpoints.addCloudSpace(2, 556, 30);
        AtomicReference<VipStatusInfo> fetched = new AtomicReference<>();
        CloudDataManager.INSTANCE.pullCloudAppConfig(app, false, new CloudDataManager.ConfigListener() {
            @Override
            public void onSuccess(VipStatusInfo info) {
                fetched.set(info);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        for (int i = 0; i < 100 && fetched.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(fetched.get());
        assertNotNull(CloudDataManager.INSTANCE.getServerConfig(app));

        CloudUidAppListBean phone2 = null;
        for (CloudUidAppListBean bean : CloudDataManager.INSTANCE.getAllUidList(app).getUidAppLists()) {
            if (bean.getUid() == 1) {
                phone2 = bean;
            }
        }
        assertNotNull(phone2);
        assertTrue(phone2.isServer());
        assertEquals("com.tencent.mm", phone2.getAppList().get(0).getPackageName());
        assertTrue(phone2.getAppList().get(0).getHatTitle().endsWith("到期"));
    }

    @Test
    public void aReplyWithoutDataReportsAFailure() throws Exception {
        // the server answers without the account's data
        LocalServer.route("/apiservice/user/clouduserinfo", (path, params) -> "{\"code\":1,\"msg\":\"no data\"}");
        try {
            AtomicReference<String> failed = new AtomicReference<>();
            CloudDataManager.INSTANCE.pullCloudAppConfig(RuntimeEnvironment.getApplication(), false,
                    new CloudDataManager.ConfigListener() {
                        @Override
                        public void onSuccess(VipStatusInfo info) {
                        }

                        @Override
                        public void onFailed(String msg) {
                            failed.set(String.valueOf(msg));
                        }
                    });
            for (int i = 0; i < 100 && failed.get() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(failed.get());
        } finally {
            CloudEndpoints.register();
        }
    }
}
