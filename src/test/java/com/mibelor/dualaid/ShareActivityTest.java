package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.galtenor.kxqp.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 22: the share screen lists the messaging app that takes a share, and a tap on it sends the
 * app's share text (with the share link) to that app.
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
        Intent sent = null;
        for (int i = 0; i < 250 && sent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(sent);
        assertEquals(SHARE_UI, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains(CommonData.multiOpenServerHostUrlSsl));
    }

    @Test
    public void withoutAMessagingAppTheSystemChooserGetsTheShareText() throws Exception {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Intent chooser = null;
        for (int i = 0; i < 250 && chooser == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }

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
}
