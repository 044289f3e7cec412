package ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.hihonor.push.sdk.HonorPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import channel.vivo.VivoPushChannel;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import zc.PushChannel;
import zc.PushType;

/** Job 17: the device makers' push channels register only when the app carries their app id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushChannelTest {

    /**
     * Lets Java call the suspend register: runBlocking passes the continuation and blocks until
     * register returns.
     */
    private static void register(PushChannel channel, Application app) throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> channel.register(app, PushType.MANUFACTURER, continuation));
    }

    /**
     * Writes into Robolectric's package info so meta-data lookups through the package manager see
     * the key. The bundle is null until first use.
     */
    private static void putMetaData(Application app, String key, String value) {
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    @Test
    public void honorRegistersOnlyWithItsAppId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HonorPushChannel channel = new HonorPushChannel();
        // The platform name must be exactly "honor".
        assertEquals("honor", channel.getPlatform());

        // Another test may have started the client already; without an id this one must not.
        boolean before = HonorPushClient.getInstance().isInitialized();
        register(channel, app);
        // The client is a process-wide singleton, so the check is "unchanged", not "false".
        assertEquals(before, HonorPushClient.getInstance().isInitialized());

        // Once the app id is in the manifest meta-data, registering must initialize the client.
        putMetaData(app, "com.hihonor.push.app_id", "104412345");
        register(channel, app);
        assertTrue(HonorPushClient.getInstance().isInitialized());
    }

    @Test
    public void vivoIsOnlySupportedOnVivoDevicesAndNeverEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        VivoPushChannel channel = new VivoPushChannel();
        // Xiaomi/Redmi is not supported, while a vivo maker with the iQOO brand is. Even on a
        // supported device the channel must report itself unavailable.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Redmi");
        assertFalse(channel.isSupported(app));
        ShadowBuild.setManufacturer("vivo");
        ShadowBuild.setBrand("iQOO");
        assertTrue(channel.isSupported(app));
        assertFalse(channel.isAvailable(app));
    }
}
