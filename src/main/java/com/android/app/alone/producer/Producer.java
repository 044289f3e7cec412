package com.android.app.alone.producer;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mibelor.dualaid.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipOutputStream;

/**
 * Fields are only declared here; any reads or writes of them happen in the native methods.
 */
public class Producer {
    private File mOutputDir;
    private File mTempDir;
    private File mApkFile;
    private File mRootDir;
    private String mSourcePath;
    private String mPackageName;
    private int mVersionCode;
    private File mCacheDir;

    /**
     * A null source is allowed through to the native setup; the log prints "null" for it instead
     * of throwing.
     */
    public Producer(File source, String packageName) {
        LogUtil.log("Producer", "Producer: root = "+ (source != null ? source.getAbsolutePath() : "null")+", packageName = "+packageName);
        // All construction work happens in the native a(File, String). This class only declares
        // the native entry points.
        a(source,packageName);
    }

    private native void a(File source, String packageName);


    public static native boolean a(Context context, String packageName);

    /**
     * The package name of the independent (mirror) app made from a package for one clone (uid):
     * the source package with a key hashed from the package and the uid as its last segment, so
     * each clone of a package gets its own stable name. Null without a package name.
     */
    public static String a(String str, int index) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        return str + ".m" + Integer.toHexString((str + "_" + index).hashCode());
    }

    private static native String a(int type);

    public static native String a(Context context, String packageName, int versionCode, String baseSignature);

    private static native String a(String seed);

    public static native String a(String root, String folder);

    private static native String b(String root, String filename);

    private static native void a(InputStream input, ZipOutputStream zip) throws IOException;

    private static native void a(FileInputStream fis, ZipOutputStream zos) throws IOException;

    private native void a(String sourcePath, File temp, String target, String targetName, int method, String encoding, boolean padding) throws IOException;


    private static native String d();

    public static native Drawable a(Context context);

    private native void e();

    public native void a(File apkFile, int compression, int index, String targetName, String encoding, int defaultCompression, String packageName, boolean enableFix) throws Exception;

    public native void a(Application application, File file, int versionCode, int index, String libName, String encoding, int defaultCompression, String packageName, boolean resign) throws Exception;

    public native File c();

    public native String a();

    public native String b();

    /**
     * Two overloads share a name and differ only in the trailing int. Java picks the overload by
     * argument count, so the extra int must be passed explicitly.
     */
    public static native void a(Context context, String zipName, File outputDir) throws IOException;

    public static native void a(Context context, String zipName, File outputDir, int index) throws IOException;

    @Override
    public native String toString();



}
