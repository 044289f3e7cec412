package com.mibelor.dualaid.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.interstitial.ImageItem;
import com.mibelor.dualaid.shortcut.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

    /** Stands for the media store: the picture rows that the test put in. */
    public static class MediaRows extends ContentProvider {
        static final List<ContentValues> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> rows = new ArrayList<>(ROWS);
            if (order != null && order.endsWith(" DESC")) {
                String column = order.substring(0, order.length() - " DESC".length());
                rows.sort((a, b) -> Long.compare(b.getAsLong(column), a.getAsLong(column)));
            }
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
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

    /** Has the picker load the media store, as it does once it may read the storage; its grid once filled. */
    private static GridView loadedGrid(ImageShowActivity picker) throws InterruptedException {
        picker.init();
        GridView grid = picker.findViewById(R.id.gv_image_show);
        long end = System.currentTimeMillis() + 5000;
        while (grid.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return grid;
    }

    private static void addRow(Context context, String folder, String name, String mimeType) throws IOException {
        File file = new File(new File(context.getCacheDir(), folder), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media._ID, MediaRows.ROWS.size() + 1);
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.SIZE, file.length());
        row.put(MediaStore.Images.Media.WIDTH, 20);
        row.put(MediaStore.Images.Media.HEIGHT, 20);
        row.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        row.put(MediaStore.Images.Media.DATE_ADDED, MediaRows.ROWS.size());
        MediaRows.ROWS.add(row);
    }

    @Test
    public void belowAndroid13ThePickerListsTheMediaStoreByFolderAndHandsOnTheTappedPicture() throws Exception {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        MediaRows.ROWS.clear();
        addRow(page, "Camera", "a.png", "image/png");
        addRow(page, "Screenshots", "b.png", "image/png");
        addRow(page, "Screenshots", "c.gif", "image/gif");
        Robolectric.setupContentProvider(MediaRows.class, "media");
        LinearLayout pictures = page.findViewById(R.id.ll_upload_pic);
        pictures.getChildAt(0).findViewById(R.id.iv_upload_pic).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        ImageShowActivity picker = Robolectric.buildActivity(ImageShowActivity.class, started).setup().visible().get();

        // what the picker does below Android 13
        GridView grid = loadedGrid(picker);
        // the camera tile, then all pictures (the GIF left out); then each folder, newest first
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(page.getString(R.string.user_all_images, 2),
                ((TextView) picker.findViewById(R.id.tv_folder_select)).getText().toString());
        picker.findViewById(R.id.tv_folder_select).performClick();
        ListView folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_image_folder);
        assertEquals(3, folders.getAdapter().getCount());
        View row = folders.getAdapter().getView(1, null, folders);
        assertEquals("Screenshots (1)", ((TextView) row.findViewById(R.id.tv_item)).getText().toString());

        View first = grid.getAdapter().getView(1, null, grid);
        first.findViewById(R.id.iv_icon).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(2, pictures.getChildCount());
    }

    @Test
    public void thePickerListsTheNewestPictureFirst() throws Exception {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        MediaRows.ROWS.clear();
        addRow(page, "Camera", "older.png", "image/png");
        addRow(page, "Camera", "newer.png", "image/png");
        Robolectric.setupContentProvider(MediaRows.class, "media");
        LinearLayout pictures = page.findViewById(R.id.ll_upload_pic);
        pictures.getChildAt(0).findViewById(R.id.iv_upload_pic).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        ImageShowActivity picker = Robolectric.buildActivity(ImageShowActivity.class, started).setup().visible().get();

        GridView grid = loadedGrid(picker);
        // after the camera tile, the pictures newest first
        assertEquals("newer.png", ((ImageItem) grid.getAdapter().getItem(1)).name);
        assertEquals("older.png", ((ImageItem) grid.getAdapter().getItem(2)).name);
    }

    @Test
    public void theCameraTileTakesAPhotoThatTheCallerGets() throws Exception {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        MediaRows.ROWS.clear();
        Robolectric.setupContentProvider(MediaRows.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        LinearLayout pictures = page.findViewById(R.id.ll_upload_pic);
        pictures.getChildAt(0).findViewById(R.id.iv_upload_pic).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        ImageShowActivity picker = Robolectric.buildActivity(ImageShowActivity.class, started).setup().visible().get();
        shadowOf(picker).getNextStartedActivityForResult(); // the system picker, not used here
        GridView grid = loadedGrid(picker);

        grid.getAdapter().getView(0, null, grid).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1001, camera.requestCode);
        // the camera writes its photo where the intent says
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(new File(picker.getCacheDir(), "camera"), output.getLastPathSegment());
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picker.isFinishing());
        assertEquals(2, pictures.getChildCount());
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
