package com.android.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** A mirror app's jump comes back through the stub and starts the clone of the sending space. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubJumpBridgeCallbackTest {
    private static final String CHAT = "com.example.chat";
    private static final ComponentName VIEW = new ComponentName(CHAT, "com.example.chat.View");

    @Test
    public void startsTheCloneOfTheSendingSpace() {
        Application app = RuntimeEnvironment.getApplication();
        // the app's context, which the application hands over at its start
        BaseGlobalConfig.a((Context) app);
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = CHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CHAT;
        spm.installPackage(info);
        spm.addActivityIfNotPresent(VIEW);
        // Registers the target with an ACTION_VIEW filter so the jump's intent resolves to it.
        spm.addIntentFilterForActivity(VIEW, new IntentFilter(Intent.ACTION_VIEW));
        // Clones the package into space 2, the space the jump comes back from.
        PlatSdk.getInstance().installPackage(app, null, CHAT, 2);

        Bundle bridge = new Bundle();
        bridge.putParcelable("lb.bridge.intent", new Intent(Intent.ACTION_VIEW).setComponent(VIEW));
        // The sending space is under "lb.bridge.from.vuid" here, not "lb.bridge.sender.vuid" as in
        // JumpBridgeActivity's bundle.
        bridge.putInt("lb.bridge.from.vuid", 2);
        bridge.putString("lb.bridge.sender.pluginPkg", "com.example.notes");
        // The start intent has no component; only its "lb.bridge" extra is read.
        StubJumpBridgeCallbackActivity activity = Robolectric.buildActivity(StubJumpBridgeCallbackActivity.class,
                new Intent().putExtra("lb.bridge", bridge)).setup().get();

        // No chooser is shown; the clone is started directly.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(VIEW, started.getComponent());
        // The sending space 2 is forwarded as dualaid_uid. The default -1 makes a missing extra
        // fail.
        assertEquals(2, started.getIntExtra("dualaid_uid", -1));
        assertTrue(activity.isFinishing());
    }
}
