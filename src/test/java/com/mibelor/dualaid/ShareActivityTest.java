package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 22: the share screen lists the messaging app that takes a share, and a tap on it sends the
 * app's share text (with the share link) to that app; a text or a picture that another app shares
 * into the app goes to the clone chosen in the share center.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareActivityTest {

    private static final ComponentName SHARE_UI = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

    @Test
    public void tapOnTheMessagingAppSendsTheShareText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(SHARE_UI);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(SHARE_UI, filter);

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        PopupWindow popup = null;
        for (int i = 0; i < 100 && popup == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            popup = shadowOf(app).getLatestPopupWindow();
        }
        assertNotNull(popup);
        GridView grid = popup.getContentView().findViewById(R.id.gv_share_center);
        assertEquals(2, grid.getAdapter().getCount());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.share_root).performClick();
        Intent sent = awaitStarted(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(sent);
        assertEquals(SHARE_UI, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains(CommonData.multiOpenServerHostUrlSsl));
    }

    @Test
    public void aSharedTextAndPictureReachTheChosenClone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName chatShare = cloneWithShareScreen(app, CoreTestApps.CHAT, "Chat", 0);
        ComponentName notesShare = cloneWithShareScreen(app, "com.example.notes", "Notes", 0);
        // the private space switches the share center on once it holds apps
        ComponentName center = new ComponentName(app, ShareCenterActivity.class);
        app.getPackageManager().setComponentEnabledSetting(center,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        Intent sent = shareInto(app, text, "Notes");
        assertEquals(notesShare, sent.getComponent());
        assertEquals(0, sent.getIntExtra("dualaid_uid", -1));
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));

        Uri picture = Uri.parse("content://com.example.gallery/pictures/1");
        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture);
        sent = shareInto(app, image, "Chat");
        assertEquals(chatShare, sent.getComponent());
        assertEquals(0, sent.getIntExtra("dualaid_uid", -1));
        assertEquals("image/png", sent.getType());
        assertEquals(picture, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Clones pkg into space uid; the app has a screen that takes shared texts and pictures. */
    private static ComponentName cloneWithShareScreen(Application app, String pkg, String label, int uid) throws Exception {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        PlatSdk.getInstance().installPackage(app, null, pkg, uid);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(pkg, uid);
        return share;
    }

    /**
     * Shares intent as another app does (the system's share sheet, where the user picks this app),
     * taps the clone named label and returns what it was sent.
     */
    private static Intent shareInto(Application app, Intent intent, String label) throws Exception {
        ComponentName target = app.getPackageManager().resolveActivity(
                new Intent(intent).setPackage(app.getPackageName()), 0).activityInfo.getComponentName();
        assertEquals(ShareCenterActivity.class.getName(), target.getClassName());
        ShareCenterActivity center = Robolectric.buildActivity(ShareCenterActivity.class,
                new Intent(intent).setComponent(target)).setup().get();
        GridView grid = null;
        for (int i = 0; i < 100 && grid == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            grid = popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(R.id.gv_share_center);
        }
        assertNotNull(grid);
        android.view.View chosen = null;
        for (int i = 0; i < grid.getAdapter().getCount() && chosen == null; i++) {
            android.view.View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) cell.findViewById(R.id.share_item_app_name)).getText().toString())) {
                chosen = cell;
            }
        }
        assertNotNull(chosen);
        chosen.findViewById(R.id.share_root).performClick();
        Intent sent = awaitStarted(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull(sent);
        assertTrue(center.isFinishing());
        return sent;
    }

    @Test
    public void withoutAMessagingAppTheSystemChooserGetsTheShareText() throws Exception {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Intent chooser = awaitStarted(() -> shadowOf(activity).getNextStartedActivity());

        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(CommonData.multiOpenServerHostUrlSsl));
        // the page closes on its worker thread right after it started the chooser
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClientShareWhoseShareInfoRequestFailsStillReachesTheChooser() throws Exception {
        RetrofitUtil.INSTANCE.init(null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("from", "client_share");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        Intent chooser = awaitStarted(() -> shadowOf(activity).getNextStartedActivity());

        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    /** Idles the main looper until {@code next} reports a started activity, for up to 5 s. */
    private static Intent awaitStarted(Supplier<Intent> next) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = next.get();
        }
        return started;
    }
}
