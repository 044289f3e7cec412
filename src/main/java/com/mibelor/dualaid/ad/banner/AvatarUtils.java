package com.mibelor.dualaid.ad.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.mibelor.dualaid.interstitial.ImageItem;
import com.mibelor.dualaid.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pictures of the user: the avatar and app icon files, and the picture picker. The picker opens
 * ImageShowActivity, which selects one picture (cropped, original or as shown) into slot 0 of
 * PhotoManager and ends with finishCapture, finishOrigin or finishSelection; the pending callback
 * then gets that picture.
 */
public class AvatarUtils {
    private static final String TAG = "AvatarUtils";

    private static final AvatarUtils INSTANCE = new AvatarUtils();

    /**
     * Only one pick can be pending at a time. Starting another replaces the earlier callback,
     * which then never hears back.
     */
    private Object pendingCallback;

    public interface OnImageLoadListener {
        void onImageLoadFailed(String path);

        void onImageLoadComplete(String path);
    }

    public interface ImageLoadCallback {
        void onImageLoadFailed(String path);

        void onImageLoadComplete(String path);
    }

    public interface PickCallback {
        void onPicked(Bitmap bitmap);

        void onFailed(String msg);
    }

    public static AvatarUtils getInstance() {
        return INSTANCE;
    }

    /** Picks a picture as it is (feedback pictures). */
    public void pickImage(Context context, OnImageLoadListener listener) {
        startPicker(context, listener, false, true);
    }

    /** Picks a picture and crops it (custom app icons). */
    public void pickImage(Context context, PickCallback callback) {
        startPicker(context, callback, true, false);
    }

    /** Picks a picture as it is (feedback pictures). */
    public void selectImage(Context context, ImageLoadCallback callback) {
        startPicker(context, callback, false, true);
    }

    /** Picks a picture, cropped or not, kept at its own size (origin) or not. */
    public void selectImage(Context context, ImageLoadCallback callback, boolean needCrop, boolean origin) {
        startPicker(context, callback, needCrop, origin);
    }

    private void startPicker(Context context, Object callback, boolean needCrop, boolean origin) {
        pendingCallback = callback;
        Intent intent = new Intent(context, ImageShowActivity.class);
        intent.putExtra("needCrop", needCrop);
        intent.putExtra("origin", origin);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, else startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.info(TAG, "startPicker: " + e);
            // If the picker can't start, the callback still gets a failure at once rather than
            // waiting forever.
            deliver(null);
        }
    }

    /** The cropped picture is ready. */
    public void finishCapture() {
        deliver(selectedPath());
    }

    /** The original picture was chosen. */
    public void finishOrigin() {
        deliver(selectedPath());
    }

    /** A picture was chosen as shown; {@code selected} false means none was. */
    public void finishSelection(boolean selected) {
        deliver(selected ? selectedPath() : null);
    }

    /** The path of the picture the picker put in slot 0, or null. */
    private static String selectedPath() {
        ImageItem item = PhotoManager.getInstance().getSelected(0);
        return item != null ? item.path : null;
    }

    private void deliver(String path) {
        Object callback = pendingCallback;
        // The callback is cleared before it is called. A repeated finish call therefore reaches no
        // one, and a new pick started from inside the callback keeps its own callback.
        pendingCallback = null;
        // A path counts only if its file exists. Failure callbacks get the path as it is, which
        // may be null.
        boolean ok = !TextUtils.isEmpty(path) && new File(path).exists();
        if (callback instanceof OnImageLoadListener) {
            if (ok) {
                ((OnImageLoadListener) callback).onImageLoadComplete(path);
            } else {
                ((OnImageLoadListener) callback).onImageLoadFailed(path);
            }
        } else if (callback instanceof ImageLoadCallback) {
            if (ok) {
                ((ImageLoadCallback) callback).onImageLoadComplete(path);
            } else {
                ((ImageLoadCallback) callback).onImageLoadFailed(path);
            }
        } else if (callback instanceof PickCallback) {
            // A PickCallback gets the picture decoded near 144x144 rather than a path. An
            // unreadable file goes to onFailed.
            Bitmap bitmap = ok ? decodeBitmap(path, 144, 144) : null;
            if (bitmap != null) {
                ((PickCallback) callback).onPicked(bitmap);
            } else {
                ((PickCallback) callback).onFailed(path);
            }
        }
    }

    /** Decodes the file at about the given size (never below it), or null when it can't be read. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            // The sample is the largest power of two that keeps both sides at or above the target.
            // For example, 4000x3000 at 1080x1080 gives sample 2, decoding 2000x1500, because 1000
            // < 1080. If the target is not positive or the size is unreadable (-1), the full size
            // is decoded.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        return decodeBitmap(path, width, height);
    }

    /** The part from (x, y) on, scaled to width x height. */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height, int x, int y) {
        int w = bitmap.getWidth() - x;
        int h = bitmap.getHeight() - y;
        // An offset at or beyond the picture's edge returns the input unchanged.
        if (w <= 0 || h <= 0) {
            return bitmap;
        }
        // With no offset there is no copy, and with a matching size the result may be the very
        // input. Callers must not recycle the input while they still use the result.
        Bitmap part = (x == 0 && y == 0) ? bitmap : Bitmap.createBitmap(bitmap, x, y, w, h);
        if (part.getWidth() == width && part.getHeight() == height) {
            return part;
        }
        // The aspect ratio is not kept: the part is stretched to width x height.
        return Bitmap.createScaledBitmap(part, width, height, true);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, int x, int y) {
        return cropBitmap(bitmap, width, height, x, y);
    }

    /** The rotation the camera stored in the picture, in degrees. */
    public static int readPictureDegree(String path) {
        try {
            // Flipped and transposed orientations give 0. So does any read error.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // This returns a new bitmap. The input is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The folder of the avatar files ("usericon" + user id), without a trailing separator. */
    public static String getAvatarDir(Context context) {
        File dir = new File(context.getFilesDir(), "user");
        // The result of mkdirs is ignored, so the path is returned whether or not the folder could
        // be made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The avatar folder, ending in a separator. */
    public static String getUserDir(Context context) {
        return getAvatarDir(context) + File.separator;
    }

    /** Where the cropper writes its output. */
    public static String getCropDir(Context context) {
        File dir = new File(context.getCacheDir(), "crop");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A private folder of that name, ending in a separator. */
    public static String getSaveDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Copies the picture behind the uri into the cache and returns the copy's path, or null. */
    public static String getPrivatePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // A file uri is used in place, with no copy, so the path may lie outside the app's
            // folders.
            return uri.getPath();
        }
        // The name comes from the current time, so each call writes a new file into the crop
        // cache.
        File out = new File(getCropDir(context), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                // The resolver can return a null stream. The result is then null.
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.info(TAG, "getPrivatePath: " + e);
            return null;
        }
    }

    /**
     * A JPEG copy of the picture in the cache of at most maxKb kilobytes (lower quality first, then
     * smaller), or null when the picture can't be read.
     */
    public static File compressImage(Context context, String path, int maxKb) {
        // The picture is decoded no smaller than about 1080 per side, then turned upright by its
        // stored rotation.
        Bitmap bitmap = decodeBitmap(path, 1080, 1080);
        if (bitmap == null) {
            return null;
        }
        bitmap = rotateBitmap(readPictureDegree(path), bitmap);
        // A maxKb of 0 or less means no limit, so one pass at quality 90 is written. For example,
        // maxKb 200 gives a limit of 204800 bytes.
        long limit = maxKb > 0 ? maxKb * 1024L : Long.MAX_VALUE;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > limit) {
            // Quality steps down 90, 70, 50, 30. After that, each round halves both sides until
            // the copy fits. It stops over the limit once a side drops below 64.
            if (quality > 30) {
                quality -= 20;
            } else {
                if (bitmap.getWidth() < 64 || bitmap.getHeight() < 64) {
                    break;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            }
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        // Each call writes a new file in the cache, and deleting it is up to the caller.
        File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bytes.writeTo(os);
            return out;
        } catch (IOException e) {
            LogUtil.info(TAG, "compressImage: " + e);
            return null;
        }
    }

    /** Saves the picture scaled to width x height as PNG file dir + name. */
    public void saveBitmap(Bitmap bitmap, int width, int height, String dir, String name) {
        new File(dir).mkdirs();
        // The picture is always scaled, with no aspect kept. Write errors are only logged; the
        // caller is not told.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        try (OutputStream os = new FileOutputStream(new File(dir, name))) {
            scaled.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            LogUtil.info(TAG, "saveBitmap: " + e);
        }
    }
}
