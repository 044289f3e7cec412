package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.LocalServer;
import stub.server.ShortcutEndpoints;

/** The user centre's "check for update" offers a newer version in the update notice (ApkUpdateUtils). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateNoticeDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
        // The shared Retrofit client is set up as the app's process start does it; a plain test
        // application does not.
        RetrofitUtil.INSTANCE.init(null);
    }

    @Test
    public void aNewerVersionIsOfferedWithItsNameSizeAndNews() throws Exception {
        // The size is in bytes: 5242880 = 5 × 1024 × 1024, shown as "5.0MB". A "#" in the news
        // becomes a line break in the notice.
        ShortcutEndpoints.setLatestVersion(100000, "9.9", "http://127.0.0.1:1/app.apk", "", "5242880",
                "Faster start#Fewer ads");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.usercenter_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.rl_update).performClick();
        Dialog notice = null;
        // Up to 200 × 25 ms, about 5 s, for the answer from the server. Only a showing dialog that
        // has tv_subtitle counts, so any other dialog shown on the way is passed over.
        for (int i = 0; i < 200 && notice == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(R.id.tv_subtitle) != null) {
                notice = latest;
            }
        }

        assertNotNull(notice);
        assertEquals("V9.9(5.0MB)", ((TextView) notice.findViewById(R.id.tv_subtitle)).getText().toString());
        assertEquals("Faster start\nFewer ads", ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.tv_left).getVisibility());
    }
}
