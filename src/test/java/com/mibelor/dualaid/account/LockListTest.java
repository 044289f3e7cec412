package com.mibelor.dualaid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 11: the lock list shows the cloned apps, and a tap locks one (and a second tap unlocks it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockListTest {

    @Test
    public void aTapOnAClonedAppLocksAndUnlocksIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installApp(app, "com.example.chat", "Chat");
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2("com.example.chat", 0);

        LockAppActivity page = Robolectric.buildActivity(LockAppActivity.class).setup().get();
        AccountTestSupport.awaitTrue(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return page.adapter != null && page.adapter.getCount() == 1;
        });
        ListView list = page.findViewById(R.id.app_listview_app);
        View row = page.adapter.getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tv_app_name)).getText().toString().startsWith("Chat"));

        row.findViewById(R.id.lock_rl_list_item).performClick();
        String locked = app.getSharedPreferences("lock_app", Context.MODE_PRIVATE).getString("lock_app_package", "");
        assertEquals("com.example.chat_0", locked);
        assertTrue(((Switch) page.adapter.getView(0, null, list).findViewById(R.id.lock_screen_switch)).isChecked());

        page.adapter.getView(0, null, list).findViewById(R.id.lock_rl_list_item).performClick();
        assertEquals("", app.getSharedPreferences("lock_app", Context.MODE_PRIVATE).getString("lock_app_package", ""));
    }

    @Test
    public void anAppClonedWhileTheListWasEmptyIsShownOnReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VersionManager.getInstance().setContext(app);
        ActivityController<LockAppActivity> controller = Robolectric.buildActivity(LockAppActivity.class).setup();
        LockAppActivity page = controller.get();
        AccountTestSupport.awaitTrue(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return page.adapter != null && !page.loadingStarted;
        });
        assertEquals(View.GONE, page.findViewById(R.id.app_listview_app).getVisibility());

        installApp(app, "com.example.mail", "Mail");
        VersionManager.getInstance().addLocalPkg2("com.example.mail", 0);
        controller.pause().resume();
        AccountTestSupport.awaitTrue(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return page.adapter.getCount() == 1 && !page.loadingStarted;
        });
        assertEquals(View.VISIBLE, page.findViewById(R.id.app_listview_app).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.add_no_app_layout).getVisibility());
    }

    private static void installApp(Application app, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
