/*
 * Decides whether an installed app's native code matches the bitness of the current process.
 * resolveArmAbi scans the app's APK files for native libraries and encodes what it finds as bits:
 * 1 for 32-bit ARM, 2 for arm64 and 0 when none were found. A value of 3 is then narrowed by
 * reading the package's use32bitAbi flag through the hidden PackageParser. isArm64 and isArm32
 * interpret that value against is64BitProcess, while is64BitDevice makes checkArmMatch return true
 * at once on devices without 64-bit ABIs. Results are cached in static fields: per package name
 * for the ABI value, and once per process for the bitness.
 */
package device.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import logging.LogManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CpuAbiUtil {

    /**
     * Installed APK path last used for each package; a cached value in armCache is reused only
     * while the current installed path still equals this entry.
     */
    public static Map<String, String> apkPathCache = new HashMap<>();

    /**
     * Final ABI value per package, after the use32bitAbi narrowing; written only together with
     * apkPathCache.
     */
    public static Map<String, Integer> armCache = new HashMap<>();

    /**
     * Set through setContext and read by isArm32.
     */
    public static Context appContext;

    /**
     * Once true, is64BitProcess returns the stored answer without checking again, including a
     * false left by a failed check.
     */
    public static boolean is64BitResolved = false;
    public static boolean is64BitProcess = false;

    public static void log(String msg) {
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static boolean matchesArm(Context context, String packageName) {
        return checkArmMatch(context, packageName, null);
    }

    /**
     * A 64-bit process asks isArm64Match and a 32-bit process asks isArm32Match, so the answer is
     * whether the app fits the bitness this process runs in.
     */
    public static boolean checkArmMatch(Context context, String packageName, String sourceDir) {
        //如果是32位设备直接返回true
        if (!is64BitDevice(context)) {
            return true;
        }
        boolean result;
        if (isAbi64()) {//64位进程判断
            result = isArm64Match(context, packageName, sourceDir);
        } else {//32位进程判断
            result = isArm32Match(context, packageName, sourceDir);
        }
        log("checkArmMatch: result = " + result + ", " + isAbi64() + ", " + packageName + ", " + sourceDir);
        return result;
    }

    public static boolean isArm64Match(Context context, String packageName, String sourceDir) {
        int checkArmResult = resolveArmAbi(context, packageName, sourceDir);
        return isArm64(checkArmResult);
    }

    /**
     * Reads the bit value from resolveArmAbi: 2 and 3 give true, 1 gives false, and 0 gives true
     * only in a 64-bit process.
     */
    public static boolean isArm64(int arm) {
        boolean result;
        if (arm == 0 && isAbi64()) {//没有 so 时取当前进程
            result = true;
        } else if (arm == 3) {//两个都包含
            result = true;
        } else {//取arm64位
            result = (arm & 2) == 2;
        }
        LogManager.get("CpuAbiUtil").info("checkIsArm64: " + arm + ", " + isAbi64() + ", result = " + result);
        return result;
    }

    public static boolean isArm32Match(Context context, String packageName, String sourceDir) {
        int checkArmResult = resolveArmAbi(context, packageName, sourceDir);
        return isArm32(checkArmResult);
    }

    /**
     * True on a 32-bit device or when the value is exactly 1; on a 64-bit device, 0, 2 and 3 all
     * give false.
     */
    public static boolean isArm32(int arm) {
        //如果是32位设备
        boolean is32BitDevice = !is64BitDevice(appContext);
        //如果应用只包含32位的 so，则arm值为1
        boolean noBothInclude = arm == 1;
        boolean result = is32BitDevice || noBothInclude;
        LogManager.get("CpuAbiUtil").info("checkIsArm32: " + arm + ", " + isAbi64());
        return result;
    }

    /**
     * 检测应用包含的 so 架构：1 为32位，2 为64位，3 为两者都有
     * 先检测apk源路径中的lib包中的so文件，来检测apk的位数
     * 两者都有时再检测apk的 use32bitAbi 属性
     */
    public static int resolveArmAbi(Context context, String packageName, String sourceDir) {
        log("checkArm: " + packageName + ", " + sourceDir);
        // Without a context or package name the value is 0, which isArm64 treats as the process's
        // own bitness.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return 0;
        }
        boolean appInstalled = false;//只有从系统查到安装路径，并且可以从路径中读到文件时才缓存
        // The installed path is looked up only when no path was passed, so a caller-supplied path
        // never reads or writes the cache.
        if (TextUtils.isEmpty(sourceDir) && !TextUtils.isEmpty(sourceDir = getSourceDir(context, packageName))) {
            File sourceDirFile= new File(sourceDir);
            appInstalled = sourceDirFile.exists();
        }
        log("checkArm: appInstalled = " + appInstalled + ", " + apkPathCache.get(packageName) + ", " + sourceDir);
        //完全匹配cache
        if (appInstalled && TextUtils.equals(apkPathCache.get(packageName), sourceDir)
                && armCache.get(packageName) != null) {
            // Cache hit: the same package was resolved from the same installed path before.
            Integer arm = armCache.get(packageName);
            log("checkArm: arm = " + arm + ", " + packageName);
            return arm;
        }
        int arm = 0;
        LogManager.get("CpuAbiUtil").info("checkArm: apkPath = " + sourceDir);
        if (!TextUtils.isEmpty(sourceDir)) {
            File file = new File(sourceDir);
            log("checkArm: file.exists = " + file.exists() + ", " + sourceDir);
            if (file.exists()) {
                // A path that contains the calling app's own package name never takes the
                // ApplicationInfo route.
                boolean isHarmonyApp = !sourceDir.contains(context.getPackageName()) && HarmonyUtil.isHarmonyApp(context, packageName);//路径不属于本应用，并且是鸿蒙应用
                log("checkArm: harmonyApp = " + isHarmonyApp);
                if (isHarmonyApp) {
                    arm = armFromAppInfo(context, packageName, arm);
                } else {
                    // sourceDir may be the APK or its directory. All .apk files in the directory,
                    // or beside the package's installed APK, base and splits, are OR-ed together:
                    // for example, 1 from one APK and 2 from another give 3. Any other APK file is
                    // scanned alone, as is the given file when none are listed.
                    File packageFile = file.isFile() && TextUtils.equals(sourceDir, getSourceDir(context, packageName))
                            ? file.getParentFile() : file;
                    // When sourceDir is the package's installed APK itself, its parent directory
                    // is listed so that split APKs beside it are included.
                    log("checkArm: packageDir: " + packageFile.getAbsolutePath());
                    File[] apkFiles = packageFile.listFiles((dir, name) -> isApkFile(dir, name));
                    if (apkFiles != null && apkFiles.length > 0) {
                        //合并安装目录下所有 apk 中的 so 架构
                        for (File apkFile : apkFiles) {
                            arm |= armFromApk(context, packageName, apkFile);
                        }
                    } else {
                        arm = armFromApk(context, packageName, file);
                    }
                }
            }
        }
        //同时包含32位和64位时，按 use32bitAbi 判断
        if (arm == 3) {
            // Only the mixed case is narrowed: the result becomes 1 if the package's use32bitAbi
            // flag is set, otherwise it stays 3.
            arm = only32BitAbi(packageName, sourceDir);
        }
        log("checkArm: result = " + arm);
        // Caching is keyed on the installed path, so an install at a new path forces a rescan.
        if (appInstalled) {
            armCache.put(packageName, arm);
            apkPathCache.put(packageName, sourceDir);
        }
        return arm;
    }

    public static boolean isApkFile(File file, String name1) {
        return name1.endsWith(".apk");
    }

    /**
     * Marks 2 for arm64-v8a libraries and 1 for armeabi or armeabi-v7a ones under lib/. Other ABI
     * folders add nothing, so an APK with only other ABIs yields 0.
     */
    public static int armFromApk(Context context, String packageName, File apkFile) {
        if (apkFile == null) {
            return 0;
        }
        int arm = 0;
        ZipFile file = null;
        Enumeration entries;
        ZipEntry zipEntry;
        String name;
        log("checkArmWithApk: " + apkFile);
        try {
            LogManager.get("CpuAbiUtil").info("checkArmWithApk: zipFile start");
            file = new ZipFile(apkFile);
            entries = file.entries();
            LogManager.get("CpuAbiUtil").info("checkArmWithApk: entries = " + entries);
            while (entries.hasMoreElements()) {
                zipEntry = (ZipEntry) entries.nextElement();
                name = zipEntry.getName();
                if (name.endsWith("so")) {//需要支持多包so情况
                    if (name.startsWith("lib/")) {
                        if (name.startsWith("lib/arm64-v8a/lib")) {
                            arm = arm | 2;
                        }
                        if (name.startsWith("lib/armeabi/lib") || name.startsWith("lib/armeabi-v7a/lib")) {
                            arm = arm | 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // If opening or reading the APK fails, the bits found so far are kept and the
            // installed nativeLibraryDir may add more.
            e.printStackTrace();

            //读取 apk 出错时，改用 ApplicationInfo
            arm = armFromAppInfo(context, packageName, arm);

            LogManager.get("CpuAbiUtil").warn("checkArmWithApk: has exception = " + e.getMessage());
        } finally {
            LogManager.get("CpuAbiUtil").info("checkArmWithApk: finally");
            // Closed in every case once opened, including after a failure.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        log("checkArmWithApk: result = " + arm);
        return arm;
    }

    /**
     * ORs into the passed value a bit chosen from the suffix of nativeLibraryDir. On any lookup
     * failure the passed value is returned unchanged.
     */
    public static int armFromAppInfo(Context context, String packageName, int arm) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            String nativeLibraryDir = applicationInfo.nativeLibraryDir;
            LogManager.get("CpuAbiUtil").info("checkArmWithApplicationInfo: nativeLibraryDir = " + nativeLibraryDir);
            if (!TextUtils.isEmpty(nativeLibraryDir)) {
                //以 /lib/arm64 结尾表示64位
                if (nativeLibraryDir.endsWith("/lib/arm64")) {
                    arm = arm | 2;
                }
                //以 /lib/arm 结尾表示32位
                if (nativeLibraryDir.endsWith("/lib/arm")) {
                    arm = arm | 1;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogManager.get("CpuAbiUtil").info("checkArmWithApplicationInfo: " + arm);
        return arm;
    }

    /**
     * Returns null when the package is not installed or the lookup fails.
     */
    public static String getSourceDir(Context context, String packageName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return applicationInfo.sourceDir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检测是否使用了32位
     */
    public static int only32BitAbi(String packageName, String sourceDir) {
        int only32BitAbi = 3;//如果抛出异常，没有32位的优先走64位
        try {
            // Class methods are themselves fetched and invoked by reflection to reach
            // PackageParser and its Package class; any failure along the way leaves the default 3.
            Class classClazz = Class.class;
            Method forName = classClazz.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = classClazz.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Method getDeclaredField = classClazz.getDeclaredMethod("getDeclaredField", String.class);

            String packageParserClassName = "android.content.pm.PackageParser";
            Class<?> packageParserClass = (Class<?>) forName.invoke(null,packageParserClassName);

            String packageParserPackageClassName = "android.content.pm.PackageParser$Package";
            Class<?> packageParserPackageClass =(Class<?>) forName.invoke(null,packageParserPackageClassName);

            log("checkOnlyUse32bitAbi: className = " + packageParserClass);
            log("checkOnlyUse32bitAbi: packageClass = " + packageParserPackageClass);
            Method parsePackageMethod = (Method) getDeclaredMethod.invoke(packageParserClass
                    ,"parsePackage",new Class[]{File.class, int.class});
            log("checkOnlyUse32bitAbi: parsePackageMethod = " + parsePackageMethod);
            // With no path nothing is parsed and the result stays 3.
            if (!TextUtils.isEmpty(sourceDir)) {
                String packageName1 = "base.apk";
                File file = new File(sourceDir);
                // A directory is taken to hold base.apk; either way, it is the APK's parent
                // directory that gets parsed.
                if (file.isDirectory()) {
                    file = new File(sourceDir + File.separator + packageName1);
                }
                log("checkOnlyUse32bitAbi: " + file);
                File parentFile = file.getParentFile();
                log("checkOnlyUse32bitAbi: " + parentFile);

                // parsePackage runs on a fresh PackageParser instance with flags 0.
                Object invoke = parsePackageMethod.invoke(packageParserClass.newInstance(), parentFile, 0);
                log("checkOnlyUse32bitAbi: invoke = " + invoke);
                boolean isArm64 = false;
                try {
                    // If the field cannot be read, the flag stays false and the result stays 3.
                    Field use32bitAbi = (Field) getDeclaredField.invoke(packageParserPackageClass, "use32bitAbi");
                    log("checkOnlyUse32bitAbi: use32bitAbi = " + use32bitAbi);
                    isArm64 = use32bitAbi.getBoolean(invoke);
                    log("use32bitAbi, " + packageName + ", isArm64: " + invoke + ", " + isArm64);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // A true use32bitAbi flag gives 1, so the package is then treated as having 32-bit
                // code only.
                if (isArm64) {
                    only32BitAbi = 1;
                } else {
                    only32BitAbi = 3;
                }
            }
        } catch (Exception e) {
            LogManager.get("CpuAbiUtil").warn("checkOnlyUse32bitAbi: exception " + e.getMessage());
        }
        return only32BitAbi;
    }

    /**
     * 当前进程是否为64位
     */
    public static boolean isAbi64() {
        log("checkIsAbi64: start ");
        boolean isArm64 = is64BitProcess();
        log("checkIsAbi64: end = " + isArm64);
        return isArm64;
    }

    /**
     * 是否是64位进程
     */
    public static boolean is64BitProcess() {
        // The resolved answer is reused after the first completed pass.
        if (is64BitResolved) {
            log("is64BitProcess: " + is64BitProcess);
            return is64BitProcess;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        String[] SUPPORTED_64_BIT_ABIS = Build.SUPPORTED_64_BIT_ABIS;
        // This early return does not set is64BitResolved, so the check repeats on the next call.
        if (SUPPORTED_64_BIT_ABIS == null) {
            return false;
        }
        // API 23 and up ask Process.is64Bit, and older versions reach VMRuntime.is64Bit by
        // reflection. A failure in either leaves false, which is then cached below.
        if (sdkInt >= Build.VERSION_CODES.M) {
            try {
                is64BitProcess = Process.is64Bit();
                log("is64BitProcess: >= M " + is64BitProcess);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Class<?> VMRuntime = Class.forName("dalvik.system.VMRuntime");
                Method getRuntime = VMRuntime.getDeclaredMethod("getRuntime");
                Method is64Bit = VMRuntime.getDeclaredMethod("is64Bit");
                // getRuntime() 是静态方法，所以传null；is64Bit() 在返回的运行时实例上调用
                Object invoke = getRuntime.invoke(null);
                is64BitProcess = (Boolean) is64Bit.invoke(invoke);
                log("is64BitProcess: < M " + is64BitProcess);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        log("is64BitProcess: is64BitForResult = " + is64BitProcess);
        is64BitResolved = true;
        return is64BitProcess;
    }

    /**
     * 是否是64位设备
     */
    public static boolean is64BitDevice(Context context) {
        //从物理设备中检测cup信息
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        // Only an exact arm64-v8a entry in SUPPORTED_ABIS counts here; failing that, any non-empty
        // 64-bit ABI list in the system property is enough.
        boolean isSupport64 = false;
        String name = "arm64-v8a";
        if (supportedAbis != null && supportedAbis.length > 0) {
            for (String abi : supportedAbis) {
                if (TextUtils.equals(abi, name)) {
                    isSupport64 = true;
                    LogManager.get("CpuAbiUtil").info("isIs64Phone: support " + abi);
                    break;
                }
            }
        }
        if (!isSupport64) {//检测系统属性中的64位abi列表
            String abilist64 = getSystemProperty("ro.product.cpu.abilist64");
            log("isIs64Phone: abi64 = " + abilist64);
            if (!TextUtils.isEmpty(abilist64)) {
                isSupport64 = true;
            }
        }
        log("isIs64Phone: " + isSupport64);
        return isSupport64;
    }

    public static String getSystemProperty(String key) {
        try {
            @SuppressLint("PrivateApi")
            Class<?> classType = Class.forName("android.os.SystemProperties");
            @SuppressLint("DiscouragedPrivateApi")
            Method getMethod = classType.getDeclaredMethod("get", String.class, String.class);

            getMethod.setAccessible(true);//设置允许访问
            // Returns the property text, or an empty result when the value is unset or null or the
            // reflective call fails.
            String abi = (String) getMethod.invoke(null, key, "");
            if (abi == null) {
                abi = "";
            }
            return abi;
        } catch (Exception e) {
            LogManager.get("CpuAbiUtil").warn("getStringFromSystemProperties: " + e.getMessage());
        }
        return "";
    }


}
