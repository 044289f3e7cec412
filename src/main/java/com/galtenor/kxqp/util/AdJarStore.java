package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.baseinterface.Confuseable;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ad platforms' jars that ship in the assets: their stored names, their copy into the app's
 * files and their load into the ad class loader.
 */
public class AdJarStore {

    private static final String TAG = "AdJarStore";

    /** The name under which a jar is stored in the assets and the jar folder. */
    public static String getJarName(String jarName) {
        return jarName;
    }

    /** Copies the jar from the assets (under assetFileName) to target, unless it is there already. */
    public static boolean copyJar(Context context, String jarName, File target, String assetFileName) {
        // An existing target is never overwritten, so a changed asset reaches the device only
        // after the old file is deleted.
        if (target.exists()) {
            return true;
        }
        String asset = assetFileName != null && !assetFileName.isEmpty() ? assetFileName : getJarName(jarName);
        return copyAsset(context, asset, target);
    }

    /** Takes the jar file out of the assets, decoding it when a decoder is given. */
    public static boolean prepareJar(Context context, File jarFile, Confuseable confuseable) {
        String asset = getJarName(jarFile.getName());
        if (confuseable == null) {
            return copyAsset(context, asset, jarFile);
        }
        // The encoded asset goes to a side file first, so the decoder reads and writes different
        // paths; a.jar is decoded from a.jar.tmp.
        File stored = new File(jarFile.getPath() + ".tmp");
        if (!copyAsset(context, asset, stored)) {
            return false;
        }
        confuseable.decode(stored.getPath(), jarFile.getPath());
        stored.delete();
        // The result of decode is not looked at; success means the decoded file exists.
        return jarFile.exists();
    }

    /**
     * Loads the jar at path into the ad class loader ({@link ClassLoaderHolder#classLoader}): the
     * new loader asks the one before it first, so the jars loaded earlier stay reachable.
     */
    public static synchronized boolean loadJar(Context context, String jarName, String path) {
        if (path == null || !new File(path).isFile()) {
            Log.d(TAG, "loadJar: no jar " + jarName + " at " + path);
            return false;
        }
        // Each jar gets its own optimized-dex folder, app_dex_<jarName> in the app's data
        // directory.
        File optimized = context.getDir("dex_" + jarName, Context.MODE_PRIVATE);
        // The shared loader is read and replaced under the class lock, so two loads cannot both
        // chain onto the same parent and lose one jar. Loaders ask their parent first, so a class
        // in an earlier jar wins over the same class in a later one.
        ClassLoader parent = ClassLoaderHolder.classLoader != null
                ? ClassLoaderHolder.classLoader : context.getClassLoader();
        ClassLoaderHolder.classLoader = new DexClassLoader(path, optimized.getPath(), null, parent);
        Log.d(TAG, "loadJar: " + jarName + " from " + path);
        return true;
    }

    private static boolean copyAsset(Context context, String asset, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.d(TAG, "copyAsset: " + asset + " not copied: " + e);
            // A failed copy leaves no partial file, so copyJar's exists check will not take it as
            // done.
            target.delete();
            return false;
        }
    }
}
