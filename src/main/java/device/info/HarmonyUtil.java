/*
 * Tells whether a package has a file ending in .hap beside its installed APK. CpuAbiUtil uses this
 * to read the ABI from ApplicationInfo instead of APK contents. The check runs only when
 * isHuaweiDevice and isHarmonyOs both hold, and isHarmonyOs keeps its definite answers in
 * harmonyBrandCache.
 */
package device.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import logging.LogManager;

import java.io.File;
import java.lang.reflect.Method;

/**鸿蒙的helper方法
 *
 */
public class HarmonyUtil {
    public static boolean isHarmonyApp(Context context, String packageName) {
        boolean result = false;
        //判断设备是否运行在鸿蒙系统上
        if (isHuaweiDevice() && isHarmonyOs()) {
            try {
                // Any lookup failure, including an unknown package, leaves the result false.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                result = hasHapFile(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogManager.get("HarmonyOSUtile").info("isHarmonyApp: " + result + ", " + packageName);
        return result;
    }

    public static boolean hasHapFile(ApplicationInfo applicationInfo) {
        String sourceDir = applicationInfo.sourceDir;
        if (TextUtils.isEmpty(sourceDir)) {
            return false;
        }
        File sourceDirFile = new File(sourceDir);
        if (!sourceDirFile.exists()) {
            return false;
        }
        File sourceDirFileParent = sourceDirFile.getParentFile();
        // Only regular files directly in the APK's parent directory are checked; subdirectories
        // are skipped, not searched.
        if (sourceDirFileParent == null || !sourceDirFileParent.exists() || !sourceDirFileParent.isDirectory()) {
            return false;
        }
        File[] files = sourceDirFileParent.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    continue;
                }
                String name = files[i].getName();
                if (name.endsWith(".hap")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * null means not yet decided; once this is set, isHarmonyOs returns it without any reflection.
     */
    public static Boolean harmonyBrandCache = null;

    public static boolean isHarmonyOs() {
        if (harmonyBrandCache != null) {
            return harmonyBrandCache;
        }
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Method method = buildEx.getMethod("getOsBrand");
            ClassLoader classLoader = buildEx.getClassLoader();
            // The brand class must come from a class loader with no parent. Otherwise false is
            // returned without being cached, so the check runs again next time.
            if(classLoader == null || classLoader.getParent() != null){
                return false;
            }
            // getOsBrand is static, so the receiver passed to invoke is ignored. The cached result
            // is whether the returned brand equals the expected literal.
            Object brand = method.invoke(buildEx);
            return harmonyBrandCache = "harmony".equals(brand);
        } catch (ClassNotFoundException e) {
            // A missing class or method is a definite no and is cached.
            harmonyBrandCache = false;
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            harmonyBrandCache = false;
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            // Other failures are not cached; the current cache value, or false, is returned.
            e.printStackTrace();
        }
        return harmonyBrandCache != null ? harmonyBrandCache : false;
    }

    /**
     * Compares the brand and the manufacturer against one vendor string, ignoring case; either
     * match is enough.
     */
    public static boolean isHuaweiDevice() {
        return Build.BRAND.equalsIgnoreCase("huawei") || Build.MANUFACTURER.equalsIgnoreCase("huawei");
    }
}
