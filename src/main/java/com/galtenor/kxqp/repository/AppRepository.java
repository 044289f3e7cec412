package com.galtenor.kxqp.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The icons of the cloned apps, read from the icon files the app saved and kept once read.
 */
public class AppRepository {

    private static AppRepository instance;
    private final Map<String, Bitmap> icons = new HashMap<>();

    private AppRepository() {
    }

    public static synchronized AppRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }

    /** The icon saved at iconPath, or null when there is none. */
    public synchronized Bitmap getIcon(String iconPath) {
        if (TextUtils.isEmpty(iconPath)) {
            return null;
        }
        Bitmap icon = icons.get(iconPath);
        if (icon == null) {
            icon = BitmapFactory.decodeFile(iconPath);
            if (icon != null) {
                icons.put(iconPath, icon);
            }
        }
        return icon;
    }
}
