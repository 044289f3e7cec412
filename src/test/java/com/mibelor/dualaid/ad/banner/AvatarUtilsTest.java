package com.mibelor.dualaid.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The picture picker hands the chosen picture to the waiting listener, or tells it none came. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvatarUtilsTest {

    private String completed;
    private String failed = "-";

    private final AvatarUtils.OnImageLoadListener listener = new AvatarUtils.OnImageLoadListener() {
        @Override
        public void onImageLoadFailed(String path) {
            failed = path;
        }

        @Override
        public void onImageLoadComplete(String path) {
            completed = path;
        }
    };

    @Test
    public void pickedPictureReachesTheListenerOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getCacheDir(), "p.jpg");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            os.write(1);
        }

        AvatarUtils.getInstance().pickImage(activity, listener);
        Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mibelor.dualaid.ad.banner.ImageShowActivity", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("origin", false));

        AvatarUtils.getInstance().selectedPath = picture.getAbsolutePath();
        AvatarUtils.getInstance().finishOrigin();
        assertEquals(picture.getAbsolutePath(), completed);

        // The callback is used once: a second finish reaches no one.
        completed = null;
        AvatarUtils.getInstance().finishOrigin();
        assertNull(completed);
    }

    @Test
    public void noSelectionIsAFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AvatarUtils.getInstance().pickImage(activity, listener);
        AvatarUtils.getInstance().finishSelection(false);
        assertNull(completed);
        assertNull(failed);
    }

    @Test
    public void unreadablePictureIsNotCompressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertNull(AvatarUtils.compressImage(activity, "/nonexistent/x.jpg", 100));
    }
}
