package com.android.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** An intent that a clone sends to another app goes to that app's clone in the sender's space. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JumpBridgeTest {
    private static final String CHAT = "com.example.chat";
    private static final ComponentName SHARE = new ComponentName(CHAT, "com.example.chat.Share");

    @Test
    public void handsTheIntentToTheCloneInTheSendersSpace() {
        Application app = RuntimeEnvironment.getApplication();
        // the app's context, which the application hands over at its start
        BaseGlobalConfig.a((Context) app);
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = CHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CHAT;
        info.applicationInfo.sourceDir = "/data/app/chat/base.apk";
        info.applicationInfo.nonLocalizedLabel = "Chat";
        spm.installPackage(info);
        // Registers the target activity with an ACTION_SEND filter so the share intent resolves to
        // it.
        spm.addActivityIfNotPresent(SHARE);
        spm.addIntentFilterForActivity(SHARE, new IntentFilter(Intent.ACTION_SEND));
        // Clones the package into space 1, the sender's space.
        PlatSdk.getInstance().installPackage(app, null, CHAT, 1);

        Intent share = new Intent(Intent.ACTION_SEND).setComponent(SHARE).putExtra(Intent.EXTRA_TEXT, "hi");
        // The bridge bundle carries the intent, the component, the sender's space (vuid) and its
        // packages. All of it rides under "lb.bridge" in the start intent.
        Bundle bridge = new Bundle();
        bridge.putParcelable("lb.bridge.intent", share);
        bridge.putParcelable("lb.bridge.componentName", SHARE);
        bridge.putInt("lb.bridge.sender.vuid", 1);
        bridge.putString("lb.bridge.sender.pluginPkg", "com.example.notes");
        bridge.putString("lb.bridge.sender.hostPkg", app.getPackageName());
        JumpBridgeActivity activity = Robolectric.buildActivity(JumpBridgeActivity.class,
                new Intent(app, JumpBridgeActivity.class).putExtra("lb.bridge", bridge)).setup().get();

        // every copy is offered; the one of the sender's space comes first
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        RecyclerView list = chooser.findViewById(R.id.recycle_view_share);
        RecyclerView.Adapter adapter = list.getAdapter();
        // There is one entry, since only space 1 has a clone of the package.
        assertEquals(1, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        // The click is taken by ll_root inside the row, not by the row's item view.
        holder.itemView.findViewById(R.id.ll_root).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SHARE, started.getComponent());
        assertEquals("hi", started.getStringExtra(Intent.EXTRA_TEXT));
        // The chosen space goes on as dualaid_uid. The default -1 makes a missing extra fail.
        assertEquals(1, started.getIntExtra("dualaid_uid", -1));
        // The bridge activity finishes once the intent is handed on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutABridgeBundleItFinishesAtOnce() {
        // With no "lb.bridge" extra, the activity is already finishing after setup.
        JumpBridgeActivity activity = Robolectric.buildActivity(JumpBridgeActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
