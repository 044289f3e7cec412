package com.mibelor.dualaid.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.SparseArray;

import com.mibelor.dualaid.interstitial.ImageFolder;
import com.mibelor.dualaid.interstitial.ImageItem;
import com.mibelor.dualaid.shortcut.interstitial.CameraCaptureHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of the picture picker: the folders the scan found, the pictures chosen (by slot) and
 * the file a camera capture goes to. AvatarUtils hands slot 0 to the caller of the picker.
 */
public class PhotoManager {
    /**
     * One state for the whole process; reset() is what separates one picker run from the next.
     */
    private static final PhotoManager INSTANCE = new PhotoManager();

    private final SparseArray<ImageItem> selected = new SparseArray<>();
    private List<ImageFolder> folders = new ArrayList<>();
    /**
     * Weak, so this process-wide manager does not keep a closed picker screen alive.
     */
    private WeakReference<Activity> activity;

    public static PhotoManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the folders and the choices of an earlier picker. */
    public void reset() {
        selected.clear();
        // A new list rather than clear(), because setImages keeps the caller's own list and
        // getFolders hands it out.
        folders = new ArrayList<>();
        activity = null;
    }

    /** The picker screen that works with this state now. */
    public void attach(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /** Puts the picture in the slot, or empties the slot when selected is false. */
    public void selectImage(int index, ImageItem image, boolean selected) {
        if (selected) {
            this.selected.put(index, image);
        } else {
            // Emptying a slot that holds nothing changes nothing.
            this.selected.remove(index);
        }
    }

    /** The picture in the slot, or null. */
    public ImageItem getSelected(int index) {
        return selected.get(index);
    }

    public void setImages(List<ImageFolder> folders) {
        // A null list becomes an empty one, so getFolders never returns null.
        this.folders = folders != null ? folders : new ArrayList<>();
    }

    public List<ImageFolder> getFolders() {
        return folders;
    }

    /** The photo the camera tile of the picker's grid took (CameraCaptureHelper), or null when none was written. */
    public File getTempFile() {
        return CameraCaptureHelper.getInstance().getCapturedFile();
    }

    /** Adds the file to the media store, so that the galleries list it. */
    public static void scanFile(Context context, File file) {
        if (file == null) {
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
