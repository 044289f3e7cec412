package com.android.app.cloud.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.data.Region;
import com.android.app.cloud.manager.CloudUserInfoManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.AppmodsEndpoints;
import stub.server.LocalServer;

/** Job 18: launching a cloud app asks the engine server with the stored user, space and region. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineInfoRepositoryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class.
        LocalServer.start();
    }

    @Test
    public void engineOnlyOnceTheLaunchedSpaceIsPaid() {
        CloudUserInfoManager user = CloudUserInfoManager.getInstance();
        // The repository is not given a user or dir. It uses the stored user 1001 and space 1 on
        // dir 778.
        user.saveUserInfo("{\"c_rid\":1001,\"serverTime\":1,\"list\":[{\"spaceId\":1,\"dirId\":778,\"endTime\":2}]}");
        Region region = new Region();
        region.regionId = 3;
        region.pingIP = "127.0.0.1";
        // The granted engine's ip asserted below equals this pingIP.
        user.saveRegionInfo(region, 0);

        // While the server holds no space on dir 778, the query returns "no cloud space" instead
        // of throwing.
        EngineInfo refused = EngineInfoRepository.getInstance().queryEngineInfo(false, "com.tencent.mm", 0, true, 0, false);
        assertNotNull(refused);
        assertFalse(EngineInfo.isAvailable(refused));
        assertEquals("no cloud space", refused.message);

        // After a space on dir 778 is added, the same query is granted.
        AppmodsEndpoints.addCloudSpace(9, 778, 30);
        EngineInfo granted = EngineInfoRepository.getInstance().queryEngineInfo(false, "com.tencent.mm", 0, true, 0, false);
        assertNotNull(granted);
        assertTrue(EngineInfo.isAvailable(granted));
        assertEquals("127.0.0.1", granted.ip);
    }
}
