package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.galtenor.kxqp.SmtServService;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.ad.banner.PayMoreCountsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job 2 (legacy first-run picker): the installed apps are offered, the recommended ones checked;
 * the user unchecks one and "add" hands the checked ones to the background service, which clones
 * them. A new user first sees the pay-more page, once.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyHelloPickerTest {

    private static void install(Application app, String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        // Both label fields are set, so whichever one the picker shows, it reads "WeChat" or
        // "Notes".
        info.name = label;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        pm.installPackage(packageInfo);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void theCheckedAppsAreAdded() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.tencent.mm", "WeChat");
        install(app, "com.example.notes", "Notes");
        // The first-start guide was passed (nav) and the pay prompt was already shown (pronav).
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit()
                .putBoolean("nav", true).putBoolean("pronav", true).commit();

        // The user allowed the app to read the list of installed apps.
        app.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
                .putBoolean("can_get_installed_apps", true).commit();
        // 1 GB free on /data (below 50 MB the screen shows only the low-storage notice).
        ShadowStatFs.registerStats("/data", 262144, 262144, 262144);

        HelloActivity activity = Robolectric.buildActivity(HelloActivity.class).setup().get();
        // Runs the work posted while loading the app list, so the grid has rows to read.
        ShadowLooper.idleMainLooper();

        GridView list = activity.findViewById(R.id.lv_apps);
        // Two installed apps and the "more apps" row.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("WeChat", ((TextView) list.getChildAt(0).findViewById(R.id.app_name_01)).getText().toString());
        assertEquals("Notes", ((TextView) list.getChildAt(1).findViewById(R.id.app_name_01)).getText().toString());

        // Both recommendations start checked; a tap on the second unchecks it.
        list.getChildAt(1).performClick();
        // first_start_ok is "add". It starts the background service with the checked packages.
        activity.findViewById(R.id.first_start_ok).performClick();

        Intent add = addAppsIntent(app);
        // Notes was unchecked, so pkgs holds WeChat alone.
        assertEquals("com.tencent.mm", add.getStringExtra("pkgs"));
    }

    @Test
    public void theTwoCheckedAppsAreClonedAndThePickerGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.tencent.mm", "WeChat");
        install(app, "com.example.notes", "Notes");
        pickerReady(app);
        // "pronav" skips the pay-more page, and pickerReady has already saved "nav".
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putBoolean("pronav", true).commit();
        HelloActivity activity = Robolectric.buildActivity(HelloActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Nothing is unchecked this time, so both apps go to the service.
        activity.findViewById(R.id.first_start_ok).performClick();
        Intent add = addAppsIntent(app);
        // The wait's progress animation repeats without end; frames then only run as the clock
        // moves on, or an idle looper would never become idle.
        ShadowChoreographer.setPaused(true);
        // The service clones the packages named in the add intent.
        Robolectric.buildService(SmtServService.class, add).create().startCommand(0, 1);
        // Polls up to about 2 s (100 rounds of 20 ms) for the picker to finish after the service's
        // "done".
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertTrue(PlatSdk.getInstance().isInstalled(app, "com.tencent.mm", 0));
        assertTrue(PlatSdk.getInstance().isInstalled(app, "com.example.notes", 0));
        // The context is set before the list is read, since the singleton is used here outside the
        // service.
        VersionManager.getInstance().setContext(app);
        assertEquals(2, VersionManager.getInstance().getAppList(false).size());
        // the service's "done" lets the picker go on to the main screen, under its legacy name
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("com.galtenor.kxqp.ui.MainActivity", main.getComponent().getClassName());
        // The legacy name is an alias, and resolving it gives the current MainActivity as its
        // target.
        assertEquals(com.mibelor.dualaid.ui.MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(main, 0).activityInfo.targetActivity);
    }

    @Test
    public void aNewUserSeesThePayMorePageOnceThenThePicker() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.tencent.mm", "WeChat");
        // "pronav" is not saved, which makes this a new user.
        pickerReady(app);
        HelloActivity first = Robolectric.buildActivity(HelloActivity.class).setup().get();
        Intent pay = shadowOf(first).getNextStartedActivity();
        ActivityInfo page = app.getPackageManager().resolveActivity(pay, 0).activityInfo;
        // The pay page is reached through an alias as well, so its target is what gets compared.
        assertEquals(PayMoreCountsActivity.class.getName(), page.targetActivity);

        // the page's back hands over to the picker, which now shows the apps
        PayMoreCountsActivity payPage = Robolectric.buildActivity(PayMoreCountsActivity.class, pay).setup().get();
        payPage.findViewById(R.id.iv_back).performClick();
        Intent back = shadowOf(payPage).getNextStartedActivity();
        assertEquals(HelloActivity.class.getName(), back.getComponent().getClassName());
        HelloActivity picker = Robolectric.buildActivity(HelloActivity.class, back).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isFinishing());
        // One installed app plus the "more apps" row.
        assertEquals(2, ((GridView) picker.findViewById(R.id.lv_apps)).getAdapter().getCount());
    }

    /** What "add" handed to the background service. */
    private static Intent addAppsIntent(Application app) {
        Intent add = null;
        Intent started;
        // Drains every started service and keeps the last addApps one. It fails if none was
        // started.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if ("com.galtenor.kxqp.action.addApps".equals(started.getAction())) {
                add = started;
            }
        }
        assertNotNull(add);
        return add;
    }

    /** The guide was passed (nav), the app may read the installed apps, and /data has 1 GB free. */
    private static void pickerReady(Application app) {
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putBoolean("nav", true).commit();
        app.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
                .putBoolean("can_get_installed_apps", true).commit();
        ShadowStatFs.registerStats("/data", 262144, 262144, 262144);
    }
}
