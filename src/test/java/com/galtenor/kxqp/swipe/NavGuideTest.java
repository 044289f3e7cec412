package com.galtenor.kxqp.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.UserManager;
import android.support.v4.view.MyViewPager;
import android.view.View;

import com.galtenor.kxqp.ui.HelloActivity;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 2 (legacy first-run guide): the first start of the app picker opens the swipe guide; its
 * button on the last page opens the sign-in and the picker, and saves "nav" so that the next start
 * skips the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class NavGuideTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // 1 GB free on /data (below 50 MB the picker shows only the low-storage notice).
        ShadowStatFs.registerStats("/data", 262144, 262144, 262144);
        // WeChat is installed: it alone counts as enough apps for the picker.
        install(app, "com.tencent.mm");
    }

    /** Starts the picker and returns the guide it opens (a start without "nav"). */
    private NavActivity2 startGuide() {
        // With no "nav" saved, the picker must hand over to the guide and finish itself.
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        Intent nav = shadowOf(hello).getNextStartedActivity();
        assertEquals(NavActivity2.class.getName(), nav.getComponent().getClassName());
        assertTrue(hello.isFinishing());
        // The guide is built from the picker's own intent, so any extras it set arrive too.
        return Robolectric.buildActivity(NavActivity2.class, nav).setup().get();
    }

    private boolean navSaved() {
        return app.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("nav", false);
    }

    @Test
    public void theGuideEndsInThePickerAndIsNotShownAgain() {
        NavActivity2 guide = startGuide();
        MyViewPager pager = guide.findViewById(R.id.fl_mjb_view_pager);
        // Three pages, so the last one is index 2, where the start button has to be visible.
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        View start = guide.findViewById(R.id.tv_expore_mjb);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        // Nobody is signed in: the sign-in opens, then the picker with the "hello" extra (the
        // shadow hands the started screens back last first).
        Intent picker = shadowOf(guide).getNextStartedActivity();
        assertEquals(HelloActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("hello", picker.getStringExtra("hello"));
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(navSaved());

        // The picker closes the guide once it has the focus.
        HelloActivity next = Robolectric.buildActivity(HelloActivity.class, picker).setup().get();
        // The guide is closed on focus, not on creation. Both the focus change and a looper idle
        // are needed before it is finishing.
        next.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        assertTrue(guide.isFinishing());

        // The next start of the picker does not open the guide again.
        HelloActivity again = Robolectric.buildActivity(HelloActivity.class).setup().get();
        Intent started;
        // Drains every start of the second picker, and none of them may be the guide.
        while ((started = shadowOf(again).getNextStartedActivity()) != null) {
            assertFalse(NavActivity2.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void withoutNetworkTheGuideStaysAndSavesNothing() {
        NavActivity2 guide = startGuide();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);

        guide.findViewById(R.id.tv_expore_mjb).performClick();

        assertEquals(app.getString(R.string.no_network_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(navSaved());
        assertFalse(guide.isFinishing());
    }

    @Test
    public void inASecondaryUserTheGuideOnlySaysSoAndCloses() {
        // Not the system user, which makes this a secondary user.
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).setIsSystemUser(false);
        NavActivity2 guide = startGuide();

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Confirming the notice must only close the guide. No screen is started and "nav" stays
        // unsaved.
        notice.findViewById(R.id.dialog_sure).performClick();

        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(navSaved());
    }

    /**
     * Registers pkg with a MAIN/LAUNCHER activity, so that queries for launchable apps find it.
     */
    private static void install(Application app, String pkg) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
