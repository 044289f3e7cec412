package com.galtenor.kxqp.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 17 (push loading): a maker's push channel is used only when the push settings switch its id
 * on (value 1).
 */
@RunWith(RobolectricTestRunner.class)
public class PushLoaderTest {

    @Test
    public void onlyAChannelSwitchedOnIsAMakersPush() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE).edit()
                .putInt("pushId_3", 1).putInt("pushId_5", 2).commit();

        // The settings are committed before the load, so loadPushSdk sees both ids.
        PushLoader.loadPushSdk(context);
        assertTrue(PushLoader.checkIsManufacturerPush(context, 3));
        // Id 5 holds 2 and not 1, so it stays off. Id 7 has no entry at all, and that also means
        // off.
        assertFalse(PushLoader.checkIsManufacturerPush(context, 5));
        assertFalse(PushLoader.checkIsManufacturerPush(context, 7));
    }
}
