// Stand-in for com.mibelor.dualaid.VmHelper, the app's handle on the cloning engine's VM (the engine
// is not to be had): whether the VM is loaded, loading it, and the calls into the engine's plugins
// (the "ffh" packages that host safe instances). This engine has no plugins: a plugin call or query
// gets no answer (null), and a plugin icon is the app's own icon.
package com.mibelor.dualaid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.mibelor.dualaid.process.VL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VmHelper {

    private static final VmHelper INSTANCE = new VmHelper();
    private static volatile boolean loaded;

    public static VmHelper getInstance() {
        return INSTANCE;
    }

    public static boolean isVmLoaded() {
        return loaded || VL.isVmLoaded();
    }

    /** The stand-in engine is ready as soon as it is asked to load. */
    public void loadVm(Context context) {
        loaded = true;
    }

    public void copyFile(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static Bitmap getPluginIcon(Context context, BitmapDrawable icon, String pkg, int uid) {
        return icon.getBitmap();
    }

    public static Bundle queryPlugin(Context context, String method, String pluginPkg, Bundle extras, boolean wait) {
        return null;
    }

    public static Bundle callPlugin(Context context, String method, String pluginPkg, Intent intent) {
        return null;
    }
}
