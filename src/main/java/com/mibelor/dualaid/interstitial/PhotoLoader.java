/*
 * Queries external images from MediaStore through a LoaderManager and groups the rows into
 * ImageFolder lists. The constructor starts loader 0 for every image, or loader 1 for paths
 * containing a given string. onCreateLoader builds the matching CursorLoader, and onLoadFinished
 * rebuilds the shared folders list and prepends a folder holding every kept image. The result goes
 * into FolderCache and to the FolderCallback, and on API 28 and later each item also gets a
 * content Uri built from its _ID.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询图片列表信息.
 */
public class PhotoLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Other code reads these columns by position: index 1 is the file path used for filtering and
     * grouping, and index 6 is the date used for newest-first order. Reordering this array changes
     * both queries.
     */
    private final String[] projection = new String[] {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID
    };

    public interface FolderCallback {
        void onFoldersLoaded(List<ImageFolder> folders);
    }

    private FragmentActivity activity;
    /**
     * Reused across loads: onLoadFinished clears and refills this same list before handing it out.
     */
    private ArrayList<ImageFolder> folders = new ArrayList<>();

    private FolderCallback callback;

    public PhotoLoader(FragmentActivity activity, String path, FolderCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The loader id encodes the mode: 0 for all images, 1 for a path filter passed in the
        // Bundle. initLoader reuses an existing loader with the same id instead of creating a new
        // one.
        LoaderManager loader = LoaderManager.getInstance(activity);
        if (path == null) {
            loader.initLoader(0, null, this);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            loader.initLoader(1, bundle, this);
        }
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == 0) {
            cursorLoader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    projection[6] + " DESC");
        }
        if (id == 1) {
            // The filter is a substring LIKE on the file path, so "DCIM" matches any path
            // containing it. args must be non-null here, and any id other than 0 or 1 yields a
            // null loader.
            String path = args.getString("path");
            cursorLoader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    projection[1] + " like ?", new String[] {"%" + path + "%"}, projection[6] + " DESC");
        }
        return cursorLoader;
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        folders.clear();
        Cursor cursor = data;
        int deviceVersion = Build.VERSION.SDK_INT;
        Log.d("ImageDataSource", "onLoadFinished: " + deviceVersion + ", " + data);
        // On API 28 and later the loader's cursor is replaced by a fresh query with the loader's
        // own filter and order (the id 1 path filter, the DESC order).
        if (deviceVersion >= 28) {
            loadPhotoUris(activity.getApplicationContext());
            CursorLoader cursorLoader = (CursorLoader) loader;
            cursor = activity.getApplicationContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, cursorLoader.getSelection(),
                    cursorLoader.getSelectionArgs(), cursorLoader.getSortOrder());
        }
        if (cursor != null) {
            cursor.moveToFirst();
            // The moveToNext inside this log message advances the cursor, which is why the
            // position is reset below before the loop.
            Log.d("ImageDataSource", "onLoadFinished: data size = " + cursor.getColumnCount()+
                    ", " + cursor.getCount() + ", " + cursor.moveToNext());
            // 回到第一条之前，遍历全部记录
            cursor.moveToPosition(-1);
            ArrayList<ImageItem> images = new ArrayList<>();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));
                int width = cursor.getInt(cursor.getColumnIndexOrThrow(projection[3]));
                int height = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(projection[5]));
                long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(projection[6]));
                Uri contentUri = null;
                if (deviceVersion >= 28) {
                    // For example, _ID 42 gives the external images Uri followed by /42. Below API
                    // 28, uri stays null.
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // 通过_id构成图片所对应的Uri
                    contentUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + id);
                }
                ImageItem imageItem = new ImageItem();
                imageItem.name = name;
                imageItem.path = path;
                imageItem.uri = contentUri;
                imageItem.size = size;
                imageItem.width = width;
                imageItem.height = height;
                imageItem.mimeType = mimeType;
                imageItem.dateAdded = dateAdded;
                // Rows with no MIME type, or a type ending in gif such as image/gif, are dropped
                // entirely. Kept rows join the all-images list even when they have no parent
                // folder.
                if (mimeType != null && !mimeType.endsWith("gif")) {
                    images.add(imageItem);
                    File imageFile = new File(path);
                    File folderFile = imageFile.getParentFile();
                    if (folderFile == null) {
                        continue;
                    }
                    ImageFolder folder = new ImageFolder();
                    folder.name = folderFile.getName();
                    folder.path = folderFile.getAbsolutePath();
                    // Matching relies on ImageFolder's equals through contains and indexOf. The
                    // first image seen for a folder becomes its cover, which under the
                    // date-descending order is its newest.
                    if (!folders.contains(folder)) {
                        ArrayList<ImageItem> imageList = new ArrayList<>();
                        imageList.add(imageItem);
                        folder.cover = imageItem;
                        folder.images = imageList;
                        folders.add(folder);
                    } else {
                        ImageFolder f = folders.get(folders.indexOf(folder));
                        f.images.add(imageItem);
                    }
                }
            }
            int count = cursor.getCount();
            int imageSize = images.size();
            Log.d("ImageDataSource", "onLoadFinished: count = " + count + ", " + imageSize);
            // The all-images folder is added only when at least one image survives the filter. It
            // goes at index 0, with the newest kept image as its cover.
            if (count > 0 && imageSize > 0) {
                ImageFolder allImagesFolder = new ImageFolder();
                allImagesFolder.name = "全部图片";
                allImagesFolder.path = "/";
                allImagesFolder.cover = images.get(0);
                allImagesFolder.images = images;
                folders.add(0, allImagesFolder);
            }
            // Only the cursor this method queried itself is closed; the cursor passed in belongs
            // to the loader.
            if (cursor != data) {
                cursor.close();
            }
        }
        // This also runs when the cursor is null, so the cache and callback then receive an empty
        // list.
        FolderCache.getInstance().setFolders(folders);
        callback.onFoldersLoaded(folders);
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Builds a content Uri for every image _ID in the external store, in the provider's default
     * order, and closes its cursor before returning.
     */
    public static List<Uri> loadPhotoUris(Context context) {
        Log.d("ImageDataSource", "loadPhotoFiles start: ");
        List<Uri> photoUris = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Images.Media._ID
                },
                null,
                null,
                null
        );
        Log.d("ImageDataSource", "loadPhotoFiles: " + cursor.getCount());
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            // 通过_id构成图片所对应的Uri
            Uri photoUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + id);
            Log.d("ImageDataSource", "loadPhotoFiles: " + photoUri);
            photoUris.add(photoUri);
        }
        cursor.close();
        Log.d("ImageDataSource", "loadPhotoFiles: end");
        return photoUris;
    }

}
