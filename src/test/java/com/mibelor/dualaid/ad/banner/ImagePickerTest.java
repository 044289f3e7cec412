package com.mibelor.dualaid.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** The picture picker (ImageShowActivity) as its callers open it through AvatarUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePickerTest {

    /** A small picture file in the media store; the uri of its row. */
    public static Uri insertImage(Context context, int color) throws IOException {
        File file = new File(context.getCacheDir(), "camera_" + color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** Opens the picker that the caller started; it asks the system for one picture. */
    public static ImageShowActivity openPicker(Activity caller) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ImageShowActivity> controller = Robolectric.buildActivity(ImageShowActivity.class, started).setup();
        return controller.get();
    }

    /** The system picker answers with the uri (null: the user backed out). */
    public static ShadowActivity.IntentForResult answerSystemPicker(ImageShowActivity picker, Uri uri) {
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(picker).receiveResult(request.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    @Test
    public void aFeedbackPictureIsChosenInThePicker() throws Exception {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Uri image = insertImage(page, Color.BLUE);
        LinearLayout pictures = page.findViewById(R.id.ll_upload_pic);
        pictures.getChildAt(0).findViewById(R.id.iv_upload_pic).performClick();

        ImageShowActivity picker = openPicker(page);
        answerSystemPicker(picker, image);

        assertTrue(picker.isFinishing());
        // the picture's tile, then the add tile
        assertEquals(2, pictures.getChildCount());
        View tile = pictures.getChildAt(0);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.iv_upload_pic_del).getVisibility());
        assertNotNull(((android.widget.ImageView) tile.findViewById(R.id.iv_upload_pic)).getDrawable());
    }

    @Test
    public void backingOutOfTheSystemPickerClosesThePickerWithoutAPicture() throws Exception {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        LinearLayout pictures = page.findViewById(R.id.ll_upload_pic);
        pictures.getChildAt(0).findViewById(R.id.iv_upload_pic).performClick();

        ImageShowActivity picker = openPicker(page);
        answerSystemPicker(picker, null);

        assertTrue(picker.isFinishing());
        assertEquals(1, pictures.getChildCount());
    }
}
