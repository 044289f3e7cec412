package com.galtenor.kxqp.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's image loading (GlideUtil over Glide): a picture file lands in the image view of a
 * screen, and a screen that is already closed starts no load.
 */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class GlideUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes an 8×8 PNG into the temporary folder, which the rule deletes after each test.
     */
    private File picture() throws Exception {
        File file = tmp.newFile("icon.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pictureFileLandsInTheImageView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);

        GlideUtil.loadAsBitMap(activity, picture(), 0, view);
        // Glide decodes on background threads and sets the result on the main thread. So this
        // idles the main looper for up to 100 rounds of 50 ms until a drawable lands.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull(view.getDrawable());
    }

    @Test
    public void closedScreenStartsNoLoad() throws Exception {
        // The activity is run through to destroy before any load is asked for.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy().get();
        ImageView view = new ImageView(activity);

        GlideUtil.loadAsBitMap(activity, picture(), 0, view);
        // A single idle is enough, because the check is that nothing was set, not that a load
        // completed.
        ShadowLooper.idleMainLooper();
        assertNull(view.getDrawable());
    }
}
