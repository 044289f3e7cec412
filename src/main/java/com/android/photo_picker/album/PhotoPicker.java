package com.android.photo_picker.album;

import android.app.Activity;
import android.content.Intent;

import com.android.photo_picker.PickerConfig;

/**
 * Opens the picker screen: PhotoPicker.with(activity).config(config).imageLoader(loader).start(callback).
 * One picker runs at a time; its config, loader and callback are held here until it closes.
 */
public final class PhotoPicker {

    /**
     * Static so that PickerActivity can reach them. A second start() replaces the first one's
     * callback.
     */
    static PickerConfig config;
    static ImageLoader imageLoader;
    static PickCallback callback;

    private final Activity activity;
    private PickerConfig pickerConfig;
    private ImageLoader loader;

    private PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public static PhotoPicker with(Activity activity) {
        return new PhotoPicker(activity);
    }

    public PhotoPicker config(PickerConfig pickerConfig) {
        this.pickerConfig = pickerConfig;
        return this;
    }

    public PhotoPicker imageLoader(ImageLoader loader) {
        this.loader = loader;
        return this;
    }

    public void start(PickCallback pickCallback) {
        // Without a config, the picker uses the builder's defaults.
        config = pickerConfig != null ? pickerConfig : PickerConfig.builder().build();
        imageLoader = loader;
        callback = pickCallback;
        activity.startActivity(new Intent(activity, PickerActivity.class));
    }

    /** The picker closed: the picked items go to the callback (none when it was cancelled). */
    static void finish(java.util.ArrayList<MediaMeta> picked) {
        // The callback is cleared before it is called, so a second finish does nothing.
        PickCallback cb = callback;
        callback = null;
        // A null list means the picker was cancelled. The callback is then dropped without being
        // told.
        if (cb != null && picked != null) {
            cb.onPicked(picked);
        }
    }
}
