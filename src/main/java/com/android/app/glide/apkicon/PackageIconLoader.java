package com.android.app.glide.apkicon;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Lets Glide load a PackageInfo: its icon, through PackageIconFetcher. The key is the package and
 * its version, so an update gets a new icon.
 */
public class PackageIconLoader implements ModelLoader<PackageInfo, Drawable> {

    @Override
    public LoadData<Drawable> buildLoadData(PackageInfo model, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(model.packageName + ":" + model.versionCode + ":" + model.lastUpdateTime),
                new PackageIconFetcher(model));
    }

    @Override
    public boolean handles(PackageInfo model) {
        return model.applicationInfo != null;
    }

    public static class Factory implements ModelLoaderFactory<PackageInfo, Drawable> {
        @Override
        public ModelLoader<PackageInfo, Drawable> build(MultiModelLoaderFactory multiFactory) {
            return new PackageIconLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
