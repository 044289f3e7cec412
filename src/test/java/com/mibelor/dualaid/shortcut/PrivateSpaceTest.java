package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.galtenor.kxqp.util.AppConfigChecker;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.RecommendItem;
import com.mibelor.dualaid.ShareCenterActivity;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.AddGameActivity;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Job 3: the grid's private space tile opens the private space behind the lock, which lists its apps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivateSpaceTest {
    private static final String CHAT = "com.example.chat";

    /** Puts CHAT into space 0 as an app of the private space (gtype 1 in the list file). */
    private static Application hideChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = CHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CHAT;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        PlatSdk.getInstance().installPackage(app, null, CHAT, 0);
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(app);
        RecommendItem item = vm.addLocalPkg2(CHAT, 0);
        File icon = new File(app.getFilesDir(), "chat.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, String> entry = new HashMap<>();
        entry.put("gtype", "1");
        entry.put("ppath", icon.getAbsolutePath());
        vm.startDownloadTaskWithFlag(item.gameId, CHAT, entry, 0, false);
        return app;
    }

    @Test
    public void theTileOpensThePrivateSpaceBehindTheLockAndItListsItsApps() throws Exception {
        Application app = hideChat();
        SpM.putLong(app, "alipay", "vip_validity_time", System.currentTimeMillis() + 86_400_000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppShortcutGridAdapter grid = main.getMainFragment().getAppAdapter();
        grid.needAddPriv = true;
        GridView gridView = main.findViewById(R.id.gv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        grid.getView(0, null, gridView).performClick();

        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals("show_lock_app", lock.getAction());
        assertEquals(PrivateSpaceActivity.class.getName(), lock.getStringExtra("targetActivity"));

        PrivateSpaceActivity space = Robolectric.buildActivity(PrivateSpaceActivity.class,
                new Intent().setClassName(app, lock.getStringExtra("targetActivity"))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GridView apps = space.findViewById(R.id.priv_gv_useapp);
        assertEquals(View.VISIBLE, space.findViewById(R.id.priv_ly_useapp).getVisibility());
        assertEquals(View.GONE, space.findViewById(R.id.rl_priv_no_apps).getVisibility());
        assertEquals(CHAT, ((AppInfo) apps.getAdapter().getItem(0)).getAppPackageName());
        // None of its apps takes shares, so the share center is switched off.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ShareCenterActivity.class)));
    }

    @Test
    public void anEmptyPrivateSpaceOffersTheAddScreen() {
        PrivateSpaceActivity space = Robolectric.buildActivity(PrivateSpaceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, space.findViewById(R.id.rl_priv_no_apps).getVisibility());
        assertEquals(View.GONE, space.findViewById(R.id.priv_ly_useapp).getVisibility());

        space.findViewById(R.id.priv_bt_no_apps_add).performClick();

        Intent add = shadowOf(space).getNextStartedActivity();
        assertEquals(AddGameActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(!add.getBooleanExtra("return_add_result", true));
    }

    @Test
    public void anInterruptedPermissionRequestCountsAsDenied() {
        PrivateSpaceActivity space = Robolectric.buildActivity(PrivateSpaceActivity.class).setup().get();
        boolean[] denied = {false};
        PermissionHelper.pendingCallback = new AppConfigChecker.PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
                denied[0] = true;
            }
        };
        space.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(denied[0]);
    }
}
