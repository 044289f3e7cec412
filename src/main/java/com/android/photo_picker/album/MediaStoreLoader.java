package com.android.photo_picker.album;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.photo_picker.PickerConfig;

import java.util.ArrayList;
import java.util.List;

/** Reads the device's images and videos, newest first, as the config asks for them. */
final class MediaStoreLoader {

    private static final String TAG = "MediaStoreLoader";

    private MediaStoreLoader() {
    }

    static List<MediaMeta> load(Context context, PickerConfig config) {
        List<MediaMeta> result = new ArrayList<>();
        List<String> types = new ArrayList<>();
        if (config.showImage) {
            types.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        if (config.showVideo) {
            types.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        // Neither type wanted: return an empty list without querying.
        if (types.isEmpty()) {
            return result;
        }
        // One placeholder per type; with both types this gives "media_type IN (?,?)".
        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (");
        for (int i = 0; i < types.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MEDIA_TYPE};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projection, selection.toString(), types.toArray(new String[0]),
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 id, 1 data, 2 mime, 3 size, 4
                // media type.
                long id = cursor.getLong(0);
                boolean video = cursor.getInt(4) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                // Each item's uri is built on its own type's collection, not on the Files table
                // the query read.
                Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                result.add(new MediaMeta(id, ContentUris.withAppendedId(base, id), cursor.getString(1),
                        cursor.getString(2), cursor.getLong(3)));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "load: " + e);
        }
        return result;
    }
}
