package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ui.MessageSettingActivity;
import com.mibelor.dualaid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.LocalServer;
import stub.server.MessageEndpoints;

/**
 * The message centre (job: read the app's messages): from the message settings the centre opens,
 * shows the device's messages from the app's server, opens a plain message in full and clears the
 * list on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationCenterTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        MessageEndpoints.clear();
    }

    @After
    public void restartServer() throws Exception {
        LocalServer.start();
    }

    /** Runs the main looper until the list's load has answered. */
    private static ListView loadedList(InformationCenterActivity centre) throws InterruptedException {
        ListView list = centre.findViewById(R.id.lv_message);
        View noInfo = centre.findViewById(R.id.ll_no_info);
        for (int i = 0; i < 200 && list.getCount() == 0 && noInfo.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void theSettingsOpenTheCentreWhichShowsAServerMessageAndOpensItInFull() throws Exception {
        MessageEndpoints.addMessage("{\"id\":7,\"type\":5,\"title\":\"Welcome\",\"content\":\"Hello there\",\"tail\":\"The team\"}");
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_notice_center).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(InformationCenterActivity.class.getName(), opened.getComponent().getClassName());

        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class, opened).setup().get();
        ListView list = loadedList(centre);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        list.performItemClick(row, 0, 7);
        Intent detail = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        MessageDetailActivity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("Hello there", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("The team", ((TextView) shown.findViewById(R.id.tv_message_tail)).getText().toString());
    }

    @Test
    public void clearingDeletesTheMessagesOnTheServer() throws Exception {
        MessageEndpoints.addMessage("{\"id\":1,\"type\":5,\"title\":\"One\"}");
        MessageEndpoints.addMessage("{\"id\":2,\"type\":4,\"title\":\"Two\",\"url\":\"http://127.0.0.1/page\"}");
        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        assertEquals(2, loadedList(centre).getCount());
        View clear = centre.findViewById(R.id.tv_clear_message);
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        View noInfo = centre.findViewById(R.id.ll_no_info);
        for (int i = 0; i < 200 && noInfo.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, noInfo.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
        assertTrue(MessageEndpoints.messageIds().isEmpty());
    }

    @Test
    public void aWebMessageOpensItsPageInTheWebScreen() throws Exception {
        MessageEndpoints.addMessage("{\"id\":3,\"type\":4,\"title\":\"News\",\"url\":\"http://127.0.0.1/news\"}");
        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        ListView list = loadedList(centre);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 3);
        Intent web = shadowOf(centre).getNextStartedActivity();
        assertEquals("com.mibelor.dualaid.shortcut.WebActivity", web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", web.getStringExtra("click_url"));
    }

    @Test
    public void anUpdateMessageForTheInstalledVersionOnlySaysItIsTheLatest() throws Exception {
        MessageEndpoints.addMessage("{\"id\":4,\"type\":3,\"title\":\"Update\",\"version\":\"0\",\"md5\":\"ab\"}");
        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        ListView list = loadedList(centre);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(centre.getString(R.string.now_is_the_last_version), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(centre).getNextStartedActivity());
    }

    @Test
    public void withoutTheServerTheCentreSaysSoAndShowsNoMessages() throws Exception {
        LocalServer.stop();
        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        assertEquals(0, loadedList(centre).getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_no_info).getVisibility());
        assertEquals(centre.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOfficialAccountMessageWithoutASignedInWeChatCloneOnlySaysSo() throws Exception {
        MessageEndpoints.addMessage("{\"id\":5,\"type\":2,\"title\":\"Follow us\",\"target\":\"0\",\"contentType\":1,\"url\":\"http://127.0.0.1/account\"}");
        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        ListView list = loadedList(centre);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(centre.getString(R.string.jump_to_wechat_offical_account), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(centre).getNextStartedActivity());
    }
}
