package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 24: the About page shows the app's version and records the visit when it closes; its
 * official-site entry opens the download QR code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheVersionAndRemembersTheVisit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // The stored "9.9" differs from the installed version, so the last check shows that
        // closing records this stored name, not the version the page displays.
        VersionPrefs.getInstance(context).putString("mVerName", "9.9");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        TextView version = activity.findViewById(R.id.tv_version);
        assertEquals("V " + versionName, version.getText().toString());
        TextView record = activity.findViewById(R.id.app_record_number);
        assertEquals(context.getString(R.string.app_record_number), record.getText().toString());

        // The visit is recorded when the page closes, so both stored values are checked only after
        // back finishes it.
        activity.findViewById(R.id.iv_back).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(VersionPrefs.getInstance(context).getBoolean("isSeeAbout", false));
        assertEquals("9.9", VersionPrefs.getInstance(context).getString("seeVn", ""));
    }

    @Test
    public void theOfficialSiteEntryOpensTheDownloadQrCode() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        activity.findViewById(R.id.tv_offical).performClick();
        // The dialog goes through the fragment manager, which commits on the main looper; the tag
        // lookup finds nothing until the looper has run.
        ShadowLooper.idleMainLooper();

        QrCodeDialog dialog = (QrCodeDialog) activity.getSupportFragmentManager().findFragmentByTag("download_qrcode");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        ImageView code = (ImageView) ((ViewGroup) dialog.getView()).getChildAt(0);
        assertNotNull(code.getDrawable());
    }
}
