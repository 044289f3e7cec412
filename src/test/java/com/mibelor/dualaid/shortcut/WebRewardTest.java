package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.mibelor.dualaid.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AdBiddingServer;
import stub.server.LocalServer;

/**
 * Job 16 on the web page: its "watch video" (the page's call showReward) plays the reward video that
 * the bidding server names, and once it was watched the page hears so (viewcallback); a member
 * (the server's state) watches none and the page hears so at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebRewardTest {

    /**
     * The page's callback URL, loaded once a video was watched or when none is needed.
     */
    private static final String HEARD = "javascript:viewcallback()";

    @After
    public void tearDown() {
        // Stops the bidding server after each test, so ads set in one test are not served in the
        // next.
        AdBiddingServer.stop();
    }

    @Test
    public void theVideoPlaysAndThePageHearsItWasWatched() throws Exception {
        // The ads are set before the server starts.
        AdBiddingServer.setAds("video", AdBiddingServer.sdkAd(31, "csj-reward-web", 300));
        AdBiddingServer.start();
        WebView page = openPage();
        AliWebViewActivity.JsBridge bridge = (AliWebViewActivity.JsBridge) shadowOf(page).getJavascriptInterface("android");
        // The bridge answers the page's script with the strings "true" and "false".
        assertEquals("true", bridge.checkNeedShowReward());

        bridge.showReward();
        Dialog video = null;
        // Up to 100 rounds of 20 ms sleep plus 100 ms of looper time. Only a showing dialog
        // holding a view tagged "stub_ad" counts as the video.
        for (int i = 0; i < 100 && video == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing()
                    && latest.getWindow().getDecorView().findViewWithTag("stub_ad") != null) {
                video = latest;
            }
        }
        assertNotNull(video);
        // The ad request named the "video" ad type in its ad_ty field.
        assertTrue(AdBiddingServer.REQUESTS.stream().anyMatch(r -> "video".equals(r.optString("ad_ty"))));
        // played to its reward, the video is closed
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog closes the video; the page is told only after that.
        video.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HEARD, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aMemberWatchesNoVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VipChecker.setVip(app, 1);
        WebView page = openPage();
        AliWebViewActivity.JsBridge bridge = (AliWebViewActivity.JsBridge) shadowOf(page).getJavascriptInterface("android");
        assertEquals("false", bridge.checkNeedShowReward());

        // For a member, showReward shows no video and the callback is loaded at once.
        bridge.showReward();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HEARD, shadowOf(page).getLastLoadedUrl());
    }

    private static WebView openPage() throws Exception {
        // Starts the local server that serves web/task. The bridge is read back under the name
        // "android".
        LocalServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AliWebViewActivity.class)
                .putExtra("click_url", LocalServer.baseUrl() + "web/task");
        AliWebViewActivity activity = Robolectric.buildActivity(AliWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.wv_ali);
    }
}
