package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.LocalServer;
import stub.server.NetEndpoints;

/** Job 3: a long press on a cloned app opens its menu, whose "delete" removes it and "repair" repairs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LongPressMenuTest {

    private static final String WECHAT = "com.tencent.mm";

    /**
     * Job 19: with the server's mirror setting on, a WeChat clone whose standalone app is installed
     * is shown as standalone, and the menu's "repair" opens the producer for it.
     */
    @Test
    public void withTheServersMirrorSettingRepairOpensTheProducer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer.start();
        NetEndpoints.setMirror(1);
        try {
            BaseGlobalConfig.a(app);
            NetRequestUtil.INSTANCE.pullComAutoPubCnt(app); // the settings pull of the app's start
            for (int i = 0; i < 100 && !GlobalConfig.isMirrorEnabled(app); i++) {
                Thread.sleep(50);
            }
            assertTrue(GlobalConfig.isMirrorEnabled(app));
        } finally {
            NetEndpoints.setMirror(0);
        }
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WECHAT;
        wechat.applicationInfo.nonLocalizedLabel = "WeChat";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        PackageInfo standalone = new PackageInfo();
        standalone.packageName = Producer.a(WECHAT, 0);
        shadowOf(app.getPackageManager()).installPackage(standalone);
        PlatSdk.getInstance().installPackage(app, null, WECHAT, 0);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(WECHAT, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        GridView grid = activity.findViewById(R.id.gv);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(0);
        assertTrue(((TextView) cell.findViewById(R.id.item_app_name)).getText().toString()
                .endsWith(app.getString(R.string.app_independent)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.performLongClick();
        menuItem(app, R.string.pop_repair_app).performClick();
        Intent producer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MirrorProducerActivity.class.getName(), producer.getComponent().getClassName());
    }

    /** The item of the long-press menu that shows text, once the menu is up. */
    private static View menuItem(Application app, int text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        PopupWindow popup = null;
        while (popup == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            popup = shadowOf(app).getLatestPopupWindow();
            Thread.sleep(20);
        }
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        RecyclerView menu = (RecyclerView) popup.getContentView();
        for (int pos = 0; pos < menu.getAdapter().getItemCount(); pos++) {
            menu.scrollToPosition(pos);
            menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            menu.layout(0, 0, 400, 2000);
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView item = menu.getChildAt(i).findViewById(R.id.item_pop_text);
                if (item.getText().toString().equals(app.getString(text))) {
                    return menu.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no menu item " + app.getString(text));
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
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(0);
        assertNotNull(cell);
        // the long press
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.performLongClick();
        menuItem(app, R.string.pop_delete_app).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_left).performClick();
        long end = System.currentTimeMillis() + 10000;
        while ((grid.getAdapter().getCount() > 0 || PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0));
        assertEquals(0, grid.getAdapter().getCount());
    }
}
