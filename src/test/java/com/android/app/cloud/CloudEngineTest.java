package com.android.app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.app.cloud.config.CloudApiConstants;
import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.data.RequestEngineInfo;
import com.android.app.cloud.manager.ApiClient;
import com.android.app.cloud.manager.CloudService;
import com.galtenor.kxqp.model.ResponseData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.AppmodsEndpoints;
import stub.server.LocalServer;

/** Job 18: the cloud phone gets an engine only for a cloud space that was paid for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudEngineTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class. The base URL asserted below must point at it.
        LocalServer.start();
    }

    /**
     * Only dirId varies between requests. The other fields are fixed test values.
     */
    private static RequestEngineInfo request(int dirId) {
        return new RequestEngineInfo(dirId, 1001, "uuid", "", "127.0.0.1", 0, "com.tencent.mm", "0", "1",
                "", "", "com.mibelor.dualaid", 0);
    }

    @Test
    public void engineOnlyForPaidSpace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudService service = ApiClient.getInstance().createCloudService(app, 5000, 5000, CloudApiConstants.getBaseUrl());
        // Fails early if the service would reach any server but the local one.
        assertTrue(CloudApiConstants.getBaseUrl().startsWith(LocalServer.baseUrl()));

        // With no space on dir 779 the server still answers, and its data carries an error
        // message.
        ResponseData<EngineInfo> refused = service.queryEngineInfo(request(779)).execute().body();
        assertNotNull(refused);
        assertFalse(EngineInfo.isAvailable(refused.data));
        assertFalse(refused.data.errorMsg.isEmpty());

        // Once space 1 is registered on dir 779, the same request is granted.
        AppmodsEndpoints.addCloudSpace(1, 779, 30);
        ResponseData<EngineInfo> granted = service.queryEngineInfo(request(779)).execute().body();
        assertNotNull(granted);
        // A grant comes with code 0, the local ip and a non-empty token.
        assertEquals(0, granted.code);
        assertTrue(EngineInfo.isAvailable(granted.data));
        assertEquals("127.0.0.1", granted.data.ip);
        assertFalse(granted.data.tokenInfo.token.isEmpty());
    }
}
