package com.android.app.alone.producer;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.util.LogUtil;

import com.android.app.alone.producer.arsc.ArscDecoder;
import com.android.app.alone.producer.arsc.StringBlock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

import appcontext.AppContextHolder;

/**
 * Makes the standalone apk of one installed package. The constructor's a(File, String) finds the
 * source apk and the folders; a(File, int, int, String, String, int, String, boolean) builds the
 * apk, which c() hands out, with a() the standalone package and b() the source package.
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
    private String mTargetPackageName;

    /**
     * A null source is allowed: the installed package's own apk is used; the log prints "null"
     * for it instead of throwing.
     */
    public Producer(File source, String packageName) {
        LogUtil.log("Producer", "Producer: root = "+ (source != null ? source.getAbsolutePath() : "null")+", packageName = "+packageName);
        a(source,packageName);
    }

    /**
     * A null source means the installed package's own apk. The output goes under the app's files
     * folder, one folder per source package.
     */
    private void a(File source, String packageName) {
        Context context = AppContextHolder.getContext();
        mPackageName = packageName;
        mSourcePath = source != null ? source.getAbsolutePath() : null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            mVersionCode = info.versionCode;
            if (mSourcePath == null && info.applicationInfo != null) {
                mSourcePath = info.applicationInfo.sourceDir;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.log("Producer", "a: not installed " + packageName);
        }
        mRootDir = new File(context.getFilesDir(), "producer");
        mOutputDir = new File(mRootDir, packageName);
        mTempDir = new File(mRootDir, "temp");
        mCacheDir = new File(context.getCacheDir(), "producer");
    }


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

    /**
     * The part that the independent (mirror) app names of str share, whatever the clone (see
     * a(String, int)); seed (this phone's id) does not enter into those names. Null without str.
     */
    public static String a(String str, String seed) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        return str + ".m";
    }

    private static native String b(String root, String filename);

    private static native void a(InputStream input, ZipOutputStream zip) throws IOException;

    private static native void a(FileInputStream fis, ZipOutputStream zos) throws IOException;

    /**
     * Repacks the apk at sourcePath into temp as the standalone app target: the manifest's and the
     * resource table's string pools name target instead of the source package and targetName
     * instead of the source's label, and the table's package takes target's name; every other entry
     * is copied as it is. The clone's uid and obb do not enter the apk.
     */
    private void a(String sourcePath, File temp, String target, String targetName, int uid, String label, boolean hasObb) throws IOException {
        Map<String, String> names = new HashMap<>();
        names.put(mPackageName, target);
        names.put(label, targetName);
        try (ZipFile zip = new ZipFile(sourcePath); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                byte[] data;
                try (InputStream in = zip.getInputStream(entry)) {
                    data = IOUtils.toByteArray(in);
                }
                if ("AndroidManifest.xml".equals(entry.getName())) {
                    // a binary xml: its 8-byte header, then its string pool
                    ByteBuffer xml = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                    ((Buffer) xml).position(8);
                    StringBlock pool = StringBlock.read(xml, "Producer");
                    StringBlock renamed = pool.replace(names);
                    ByteBuffer rewritten = ByteBuffer.allocate(data.length - (xml.position() - 8) + renamed.getSize()).order(ByteOrder.LITTLE_ENDIAN);
                    rewritten.put(data, 0, 4).putInt(rewritten.capacity());
                    renamed.write(rewritten);
                    rewritten.put(data, xml.position(), data.length - xml.position());
                    data = rewritten.array();
                } else if ("resources.arsc".equals(entry.getName())) {
                    ArscDecoder table = new ArscDecoder(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                    table.readTableHeader();
                    if (mPackageName.equals(table.readPackageName())) {
                        table.replacePackageName(target);
                    }
                    data = table.encode(names).array();
                }
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
    }


    private static native String d();

    public static native Drawable a(Context context);

    private native void e();

    /**
     * Builds the standalone apk of this package for uid: the engine clones the package into the
     * uid's space, and the source apk, repacked as the standalone package named appName, is the
     * apk to install. The icon, badge, abi and obb are only logged.
     */
    public void a(File iconFile, int iconRes, int badgeRes, String appName, String label, int uid, String abi, boolean hasObb) throws Exception {
        LogUtil.log("Producer", "produce: " + mPackageName + ", uid = " + uid + ", name = " + appName + ", abi = " + abi + ", obb = " + hasObb);
        if (mSourcePath == null || !new File(mSourcePath).isFile()) {
            throw new FileNotFoundException("no apk for " + mPackageName);
        }
        String target = a(mPackageName, uid);
        mOutputDir.mkdirs();
        mTempDir.mkdirs();
        File apk = new File(mOutputDir, target + ".apk");
        File temp = new File(mTempDir, target + ".apk");
        a(mSourcePath, temp, target, appName, uid, label, hasObb);
        if (!temp.renameTo(apk)) {
            temp.delete();
            throw new IOException("can't write " + apk);
        }
        PlatSdk.getInstance().installPackage(AppContextHolder.getContext(), mSourcePath, mPackageName, uid);
        mTargetPackageName = target;
        mApkFile = apk;
    }

    public native void a(Application application, File file, int versionCode, int index, String libName, String encoding, int defaultCompression, String packageName, boolean resign) throws Exception;

    /** The built apk, null before a build. */
    public File c() {
        return mApkFile;
    }

    /** The standalone package of the last build. */
    public String a() {
        return mTargetPackageName;
    }

    /** The source package. */
    public String b() {
        return mPackageName;
    }

    /**
     * Two overloads share a name and differ only in the trailing int. Java picks the overload by
     * argument count, so the extra int must be passed explicitly.
     */
    public static native void a(Context context, String zipName, File outputDir) throws IOException;

    public static native void a(Context context, String zipName, File outputDir, int index) throws IOException;

    @Override
    public String toString() {
        return "Producer{" + mPackageName + ", " + mApkFile + "}";
    }



}
