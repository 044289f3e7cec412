package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.alone.producer.Producer;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.LocalServer;
import stub.server.NetEndpoints;

/**
 * Job 3: a long press on a cloned app opens its menu, whose entries read as plain texts: "delete"
 * removes it, "add to desktop" pins its shortcut, "repair" repairs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LongPressMenuTest {

    private static final String WECHAT = "com.tencent.mm";

    /** Long-presses cell index of the grid and waits for its menu. */
    private static RecyclerView openMenu(Application app, GridView grid, int index) throws InterruptedException {
        // Idling first lets the grid lay out its cells before getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(index);
        assertNotNull(cell);
        // the long press
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.performLongClick();
        // The popup can follow background work. This polls for up to 5 s until it exists and is
        // showing.
        long end = System.currentTimeMillis() + 5000;
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        while ((popup == null || !popup.isShowing()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            popup = shadowOf(app).getLatestPopupWindow();
            Thread.sleep(20);
        }
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return (RecyclerView) popup.getContentView();
    }

    private static View menuRow(RecyclerView menu, String title) {
        for (int pos = 0; pos < menu.getAdapter().getItemCount(); pos++) {
            // The recycler only has children for rows it has bound. Scrolling to each position,
            // then measuring and laying out at 400x2000, binds the rows around it so they can be
            // searched.
            menu.scrollToPosition(pos);
            menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            menu.layout(0, 0, 400, 2000);
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView text = menu.getChildAt(i).findViewById(R.id.item_pop_text);
                if (text.getText().toString().equals(title)) {
                    return menu.getChildAt(i);
                }
            }
        }
        // This is reached only when no bound row at any position shows the title.
        throw new AssertionError("no menu row " + title);
    }

    /**
     * Job 19: with the server's mirror setting on, a WeChat clone whose standalone app is installed
     * is shown as standalone, and the menu's "repair" opens the producer for it.
     */
    @Test
    public void withTheServersMirrorSettingRepairOpensTheProducer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setMirror(1) makes the local server report the mirror setting on for the settings pull
        // below.
        LocalServer.start();
        NetEndpoints.setMirror(1);
        try {
            BaseGlobalConfig.a(app);
            NetRequestUtil.INSTANCE.pullComAutoPubCnt(app); // the settings pull of the app's start
            // The pull answers off the main thread. This polls up to 100 times at 50 ms (5 s)
            // before the assert.
            for (int i = 0; i < 100 && !GlobalConfig.isMirrorEnabled(app); i++) {
                Thread.sleep(50);
            }
            assertTrue(GlobalConfig.isMirrorEnabled(app));
        } finally {
            // The server setting is reset even when the wait fails, so later tests start with
            // mirror off.
            NetEndpoints.setMirror(0);
        }
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WECHAT;
        wechat.applicationInfo.nonLocalizedLabel = "WeChat";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        PackageInfo standalone = new PackageInfo();
        // The standalone app's package name comes from Producer.a(WECHAT, 0). Its being installed
        // is what makes the clone count as standalone.
        standalone.packageName = Producer.a(WECHAT, 0);
        shadowOf(app.getPackageManager()).installPackage(standalone);
        PlatSdk.getInstance().installPackage(app, null, WECHAT, 0);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(WECHAT, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        GridView grid = activity.findViewById(R.id.gv);
        shadowOf(Looper.getMainLooper()).idle();
        // A standalone clone's grid name ends with the app_independent text.
        assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.item_app_name)).getText().toString()
                .endsWith(app.getString(R.string.app_independent)));
        menuRow(openMenu(app, grid, 0), app.getString(R.string.pop_repair_app)).performClick();
        Intent producer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MirrorProducerActivity.class.getName(), producer.getComponent().getClassName());
    }

    @Test
    public void longPressMenuDeletesTheApp() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestApps.installChat(app);
        PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 0);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(CoreTestApps.CHAT, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        GridView grid = activity.findViewById(R.id.gv);
        RecyclerView menu = openMenu(app, grid, 0);
        // menuRow throws when a label is missing, so this checks that these entries are shown
        // without clicking them.
        for (String label : java.util.Arrays.asList("Add to home screen", "Custom icon", "Move icon", "Lock app")) {
            menuRow(menu, label);
        }
        menuRow(menu, app.getString(R.string.pop_delete_app)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // tv_left confirms the delete.
        dialog.findViewById(R.id.tv_left).performClick();
        // Removal finishes off the main thread. This polls for up to 10 s until the grid is empty
        // and the clone uninstalled.
        long end = System.currentTimeMillis() + 10000;
        while ((grid.getAdapter().getCount() > 0 || PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0));
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void addToDesktopPinsTheClonesShortcutAndKeepsTheGrid() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestApps.installChat(app);
        CoreTestApps.addClone(app, CoreTestApps.CHAT, 0);
        CoreTestApps.addClone(app, CoreTestApps.CHAT, 1);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        GridView grid = activity.findViewById(R.id.gv);
        // Index 1 is the space-1 clone, whose uid the pinned shortcut must carry.
        menuRow(openMenu(app, grid, 1), app.getString(R.string.pop_add_icon)).performClick();
        Button confirm = ShadowDialog.getLatestDialog().findViewById(R.id.pop_sure_but);
        assertFalse(confirm.getText().toString().isEmpty());
        confirm.performClick();
        // A second of clock lets the pin request's answer be delivered before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the shortcut starts the clone of space 1 (ShortCutActivity reads "user")
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(1, pinned.get(0).getIntent().getIntExtra("user", -1));
        // the pin request's answer reached ShortCutReceiver, which stops the shortcut hint
        assertTrue(app.getSharedPreferences("permissionSp", Context.MODE_PRIVATE).getBoolean("not_remind", false));
        // the grid keeps the clones of both spaces, and their menu
        assertEquals(2, grid.getAdapter().getCount());
        // A menu still opens on the grid after the pin.
        assertTrue(openMenu(app, grid, 0).getAdapter().getItemCount() > 0);
    }
}
