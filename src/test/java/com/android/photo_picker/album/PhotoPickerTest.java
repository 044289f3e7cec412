package com.android.photo_picker.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.photo_picker.PickerConfig;
import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Photo picker: the device's media are listed, a tap picks one, Done hands it to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoPickerTest {

    /** The device's media store, holding one image and one video. */
    public static class FakeMediaStore extends ContentProvider {
        /** Where the image is (a test that reads the picked file puts one there). */
        public static String imagePath = "/sdcard/DCIM/a.jpg";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (projection.length != 5) {
                return cursor; // no thumbnails kept
            }
            cursor.addRow(new Object[]{11L, imagePath, "image/jpeg", 1234L, 1});
            cursor.addRow(new Object[]{12L, "/sdcard/DCIM/b.mp4", "video/mp4", 5678L, 3});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts the picker for pictures and videos from host, as the app's callers do. */
    private static PickerActivity startPicker(Activity host, PickCallback callback) {
        PickerConfig config = PickerConfig.builder().build();
        config.selectOptions().mediaType(1).spanCount(3).showVideo(true).showImage(true).apply();
        PhotoPicker.with(host).config(config).start(callback);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PickerActivity.class, next).setup().get();
    }

    /** The picker's grid once its media load has filled it. */
    private static RecyclerView loadedGrid(PickerActivity picker) throws InterruptedException {
        RecyclerView grid = picker.findViewById(R.id.picker_grid);
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    @Test
    public void pickedVideoReachesCallbackOnDone() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<ArrayList<MediaMeta>> picked = new AtomicReference<>();
        PickerActivity picker = startPicker(host, picked::set);
        RecyclerView grid = loadedGrid(picker);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 1600);

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        TextView done = picker.findViewById(R.id.picker_confirm);
        assertEquals("Done (1)", done.getText().toString());
        done.performClick();

        assertNotNull(picked.get());
        assertEquals(1, picked.get().size());
        MediaMeta video = picked.get().get(0);
        assertEquals("/sdcard/DCIM/b.mp4", video.getPath());
        assertEquals(5678L, video.size);
        assertTrue(video.isVideo());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void mediaListWithTheMediaPermissionsOfNewerAndroid() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PickerActivity picker = startPicker(host, media -> { });
        RecyclerView grid = loadedGrid(picker);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void aFullSizePhotoIsShownAtTheSizeOfItsCell() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Bitmap photo = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 11),
                () -> new ByteArrayInputStream(jpeg.toByteArray()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PickerActivity picker = startPicker(host, media -> { });
        RecyclerView grid = loadedGrid(picker);
        ImageView cell = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picker_item_image);
        for (int i = 0; i < 250 && cell.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(cell.getDrawable());
        assertTrue(cell.getDrawable().getIntrinsicWidth() + " > " + cell.getWidth(),
                cell.getDrawable().getIntrinsicWidth() <= cell.getWidth());
    }
}
