package com.mibelor.dualaid.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.ad.banner.PhotoManager;
import com.mibelor.dualaid.interstitial.ImageItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stub.server.AccountEndpoints;
import stub.server.LocalServer;

/** Job 10: feedback with a picture is sent from the feedback page and read back in the records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendFeedbackTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        AccountEndpoints.reset();
        // The app's process start (CP) sets up the shared Retrofit client; a plain test application does not.
        RetrofitUtil.INSTANCE.init(null);
    }

    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static synchronized JSONObject kept() {
        return AccountEndpoints.FEEDBACK.isEmpty() ? null : AccountEndpoints.FEEDBACK.get(0);
    }

    /** The picker hands back a picture file that the user chose. */
    private static void choosePicture(Context page) throws IOException {
        File picture = new File(page.getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem chosen = new ImageItem();
        chosen.path = picture.getPath();
        PhotoManager.getInstance().selectImage(0, chosen, true);
        AvatarUtils.getInstance().finishOrigin();
    }

    @Test
    public void feedbackWithAPictureIsSentAndReadBack() throws Exception {
        FeedbackActivity2 page = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        ((EditText) page.findViewById(R.id.et_address)).setText("13800000001");
        ((EditText) page.findViewById(R.id.editTextFeedback)).setText("The clone closes at start");
        assertFalse(page.submitButton.isEnabled());

        // The add tile opens the picture picker; the picker hands back the chosen file.
        LinearLayout pics = page.findViewById(R.id.ll_upload_pic);
        pics.getChildAt(0).findViewById(R.id.iv_upload_pic).performClick();
        choosePicture(page);
        assertEquals(1, page.bitmaps.size());
        assertTrue(page.submitButton.isEnabled());

        page.submitButton.performClick();
        await(() -> kept() != null && kept().optString("pic_names").length() > 0);

        JSONObject entry = kept();
        assertEquals("The clone closes at start", entry.optString("content"));
        assertEquals("13800000001", entry.optString("phoneNum"));
        assertEquals(1, AccountEndpoints.PICTURES.size());
        assertTrue(entry.optString("pic_names").endsWith(AccountEndpoints.PICTURES.keySet().iterator().next()));

        // The page goes on to the records, which read the feedback back from the server.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FeedbackRecordActivity.class.getName(), next.getComponent().getClassName());
        FeedbackRecordActivity records = Robolectric.buildActivity(FeedbackRecordActivity.class, next).setup().get();
        await(() -> records.getRecordCount() == 1);
        android.widget.ListView list = records.findViewById(R.id.lv_feedback_record);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).contains("The clone closes at start"));
    }

    @Test
    public void aChosenPictureOpensInTheViewerThroughTheFileProvider() throws Exception {
        FeedbackActivity2 page = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        LinearLayout pics = page.findViewById(R.id.ll_upload_pic);
        pics.getChildAt(0).findViewById(R.id.iv_upload_pic).performClick();
        shadowOf(page).getNextStartedActivity(); // the picture picker
        choosePicture(page);

        // the add tile, then the picture's tile
        pics.getChildAt(1).findViewById(R.id.iv_upload_pic).performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals(page.getPackageName() + ".ZmFileProvider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
