package com.android.app.glide.apkicon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;
import com.bumptech.glide.module.GlideModule;
import com.mibelor.dualaid.GameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Registers the package icon loading with Glide (named in the manifest): a PackageInfo loads as
 * its icon, and asFile() of it gives the icon as a PNG file (the mirror producer badges that file
 * into the standalone app's icon).
 */
public class PackageIconGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append() places these after Glide's own components, so built-in loaders for the same
        // types are tried first.
        registry.append(PackageInfo.class, Drawable.class, new PackageIconLoader.Factory());
        // Icon files go under the cache directory, which the system may clear at any time.
        registry.append(Drawable.class, File.class, new IconFileDecoder(new File(context.getCacheDir(), "package_icons")));
    }

    /** Writes an icon into a PNG file of its own under dir. */
    private static class IconFileDecoder implements ResourceDecoder<Drawable, File> {
        private final File dir;

        IconFileDecoder(File dir) {
            this.dir = dir;
        }

        @Override
        public boolean handles(Drawable source, Options options) {
            // Every Drawable is accepted, whatever the options.
            return true;
        }

        @Override
        public Resource<File> decode(Drawable source, int width, int height, Options options) throws IOException {
            // The result of mkdirs() is not checked. If the directory is still missing,
            // createTempFile throws IOException.
            dir.mkdirs();
            // Temp file names are unique, so decodes running at the same time never share a file.
            File file = File.createTempFile("icon", ".png", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 is ignored. A false result becomes an
                // IOException, and the stream is closed either way.
                if (!GameUtil.drawableToBitmap(source).compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("can't write " + file);
                }
            }
            return new FileResource(file);
        }
    }
}
