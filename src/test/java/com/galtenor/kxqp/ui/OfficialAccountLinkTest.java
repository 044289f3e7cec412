package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.shortcut.InformationCenterActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.LocalServer;
import stub.server.MessageEndpoints;

/**
 * Job 26: an official-account message in the message centre, with a signed-in WeChat clone, opens
 * the official-account link page, which opens the link in that clone's WeChat web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfficialAccountLinkTest {

    private static final String WECHAT = "com.tencent.mm";
    private static final String LINK = "http://127.0.0.1/account";

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        MessageEndpoints.clear();
    }

    @Test
    public void theLinkOpensInTheSignedInWeChatClone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat is registered with the system package manager, with PlatSdk and with
        // VersionManager, so it stands as an installed clone for the message page.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WECHAT;
        wechat.applicationInfo.sourceDir = "/data/app/mm/base.apk";
        wechat.applicationInfo.nonLocalizedLabel = "WeChat";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        PlatSdk.getInstance().installPackage(app, null, WECHAT, 0);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(WECHAT, 0);
        // the clone's own preferences say that its account is signed in
        File prefs = new File(app.getApplicationInfo().dataDir,
                "gameplugins/" + WECHAT + "/shared_prefs/" + WECHAT + "_preferences.xml");
        // The clone's preference directory does not exist in the test sandbox until it is made
        // here.
        prefs.getParentFile().mkdirs();
        // This is the SharedPreferences XML format with isLogin set to true, which marks the
        // clone's account as signed in.
        Files.write(prefs.toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map><boolean name=\"isLogin\" value=\"true\" /></map>").getBytes(StandardCharsets.UTF_8));
        // A type-2 message carrying LINK. The final assertion checks that this same URL reaches
        // the web view as rawUrl.
        MessageEndpoints.addMessage("{\"id\":5,\"type\":2,\"title\":\"Follow us\",\"target\":\"0\",\"contentType\":1,\"url\":\"" + LINK + "\"}");

        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        ListView list = centre.findViewById(R.id.lv_message);
        View noInfo = centre.findViewById(R.id.ll_no_info);
        // Waits up to 200 × 25 ms until the list has a row or the no-info view shows. In the empty
        // case, getView(0) below fails.
        for (int i = 0; i < 200 && list.getCount() == 0 && noInfo.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The item id 5 matches the message's id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The centre starts the page itself, so the centre's shadow records the intent.
        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals(OfficalAccountManagerActivity.class.getName(), page.getComponent().getClassName());

        Robolectric.buildActivity(OfficalAccountManagerActivity.class, page).setup();
        Intent opened = null;
        // The page starts the web view through the application, so the application's shadow is
        // polled, 25 ms at a time for up to 200 rounds.
        for (int i = 0; i < 200 && opened == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        // An explicit component, so the link can only open in the clone's WeChat web view screen.
        assertEquals(new ComponentName(WECHAT, "com.tencent.mm.plugin.webview.ui.tools.WebviewMpUI"), opened.getComponent());
        assertEquals(LINK, opened.getStringExtra("rawUrl"));
    }
}
