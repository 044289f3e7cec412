/*
 * Looks up app labels, icons and source and native-library paths for installed apps and APK files,
 * either from the platform or, when enabled, through a static call(int, Object[]) method found by
 * reflection, with bundled JSON configs as a fallback. init must run first: it stores the context
 * and flags and, when enabled, resolves the method, opens the cache preferences, loads the
 * pre-config map at once and loads the common-config map one second later. In enabled mode each
 * getter first tries invokeCall with its own request code. When that gives nothing usable, it
 * falls back to cached paths, the config maps, the package name or a default icon name.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.bean.PackageInfoBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PackageInfoUtil {
    private static final String TAG = "PackageInfoUtil";
    /**
     * Only init sets this, and only when enabled; otherwise it stays null.
     */
    private static SharedPreferences cachePrefs;
    /**
     * Maps a package name to its config entry, loaded from pre_config_apps.json during init and
     * checked before commonConfigInfos.
     */
    private static Map<String, PackageInfoBean> preConfigInfos = new HashMap<>();
    /**
     * Stays empty until the delayed load in init runs, so until then lookups fall through to
     * package names and the default icon name.
     */
    private static Map<String, PackageInfoBean> commonConfigInfos = new HashMap<>();
    private static Context appContext;
    /**
     * Null when lookup failed or was never tried.
     */
    private static Method callMethod;
    private static boolean enabled = false;
    /**
     * Even when callMethod is found, invokeCall only uses it while this is true.
     */
    private static boolean hookEnabled;

    /**
     * 初始化
     * @param enabled 是否启用PackageInfoUtil的功能, true启用, false不启用. 即使为true, 但如果PackageInfoHelper不存在, 也不会执行hook逻辑
     * @param hookEnabled 是否启用hook. 若hookEnabled为false, 且enabled为true, 则不执行hook功能, 返回配置里的参数
     */
    public static void init(Context context, boolean enabled, boolean hookEnabled) {
        appContext = context;
        PackageInfoUtil.enabled = enabled;
        // When disabled, hookEnabled, cachePrefs and both config maps are left as they are, and
        // the getters use the platform paths.
        if(!enabled) {
            return;
        }

        PackageInfoUtil.hookEnabled = hookEnabled;
        if(hookEnabled) {
            callMethod = lookupCallMethod();
        }
        cachePrefs = appContext.getSharedPreferences("apk_download_info", Context.MODE_PRIVATE);
        String json = readAssetText(appContext, "pre_config_apps.json");
        preConfigInfos = parseJson(json, new TypeToken<Map<String, PackageInfoBean>>() {}.getType());
        // The common config is parsed after a 1000 ms delay, and its entries are not seen until
        // the empty map is replaced.
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                String json2 = readAssetText(appContext, "common_config_apps.json");
                commonConfigInfos = parseJson(json2, new TypeToken<Map<String, PackageInfoBean>>() {}.getType());
                LogUtil.debug(TAG, "commonPackageInfoMap size : " + commonConfigInfos.size());
            }
        }, 1000L);
    }

    public static boolean isReady() {
        // True when disabled, or when the hook is on and its method was found; for example,
        // enabled with hookEnabled false gives false.
        return !enabled || (hookEnabled && callMethod != null);
    }

    public static boolean hasCallMethod() {
        return callMethod != null;
    }

    public static boolean setHookEnabled(boolean enabled) {
        // Returns whether the flag changed. Enabling looks up the method only if none is cached,
        // and disabling keeps it.
        if(hookEnabled == enabled) {
            return false;
        }

        if(enabled && callMethod == null) {
            callMethod = lookupCallMethod();
        }

        hookEnabled = enabled;
        return true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getNativeLibraryDir(ApplicationInfo applicationInfo) {
        if(applicationInfo == null) {
            return null;
        }

        if(isEnabled()) {
            // Falls back to the field both when disabled and when the call returns nothing or a
            // non-String.
            Object object = invokeCall(1006, applicationInfo);
            if(object instanceof String) {
                return (String) object;
            }
        }
        return applicationInfo.nativeLibraryDir;
    }

    public static String getSourceDir(PackageInfo info) {
        return info != null ? getSourceDir(info.applicationInfo) : null;
    }

    public static String getSourceDir(ApplicationInfo applicationInfo) {
        if(applicationInfo == null) {
            return null;
        }

        if(isEnabled()) {
            // Enabled mode never reads sourceDir: a non-String result falls back to the path
            // cached under the package name, which may be null.
            Object object = invokeCall(1000, applicationInfo);
            return object instanceof String ? (String)object :
                    cachePrefs.getString(applicationInfo.packageName, null);
        } else {
            return applicationInfo.sourceDir;
        }
    }

    public static String getDownloadedApkPath(String packageName) {
        // There is no enabled check, because cachePrefs is only non-null after an enabled init and
        // invokeCall returns null unless the hook is on.
        if(TextUtils.isEmpty(packageName) || cachePrefs == null) {
            return null;
        }

        Object o = invokeCall(1001, packageName);
        return o instanceof String ? (String)o : 
                cachePrefs.getString(packageName, null);
    }

    public static String getAppLabel(Context context, ApplicationInfo applicationInfo) {
        if(context == null || applicationInfo == null) {
            return null;
        } else {
            // Always asks PackageManager, whatever the enabled flag says.
            return applicationInfo.loadLabel(context.getPackageManager()).toString();
        }
    }

    /**
     * 返回app的应用名, 当其它逻辑失败时, 返回package的名称
     */
    public static String getAppLabel(ResolveInfo resolveInfo, PackageManager pm) {
        if(resolveInfo == null || pm == null) {
            return null;
        } else if(isEnabled()) {
            // The resolved package name may be null, and getAppName then returns null.
            return getAppName(getResolvePackageName(resolveInfo));
        } else {
            return resolveInfo.loadLabel(pm).toString();
        }
    }

    /**
     * 返回app的应用名, 当其它逻辑失败时, 返回package的名称
     */
    public static String getAppLabel(ApplicationInfo appInfo, PackageManager pm) {
        if(appInfo == null || pm == null) {
            return null;
        } else if(isEnabled()) {
            return getAppName(appInfo);
        } else {
            return appInfo.loadLabel(pm).toString();
        }
    }

    private static String getResolvePackageName(ResolveInfo resolveInfo) {
        // Prefers resolvePackageName, then the activity's package, then the service's package.
        if(!TextUtils.isEmpty(resolveInfo.resolvePackageName)) {
            return resolveInfo.resolvePackageName;
        }
        if(resolveInfo.activityInfo != null) {
            return resolveInfo.activityInfo.packageName;
        }
        return resolveInfo.serviceInfo != null ? resolveInfo.serviceInfo.packageName : null;
    }

    /**
     * 返回app的应用名, 当其它逻辑失败时, 返回package的名称
     */
    private static String getAppName(String packageName) {
        if(TextUtils.isEmpty(packageName)) { return null; }

        // Lookup order is hook result, pre-config, common config, then the package name; for
        // example, an unknown package with no hook returns its own name.
        Object o = invokeCall(1003, packageName);
        if(o instanceof String) {
            return (String)o;
        }

        PackageInfoBean infoBean = preConfigInfos.get(packageName);
        if(infoBean == null) {
            infoBean = commonConfigInfos.get(packageName);
        }
        return infoBean != null && !TextUtils.isEmpty(infoBean.appName) ? infoBean.appName : packageName;
    }

    /**
     * 返回app的应用名, 当其它逻辑失败时, 返回package的名称
     */
    private static String getAppName(ApplicationInfo appInfo) {
        if(appInfo == null || TextUtils.isEmpty(appInfo.packageName)) { return null; }
        // Follows the same order as the String variant, but the hook gets the whole
        // ApplicationInfo under a different request code.
        Object object = invokeCall(1002, appInfo);
        if(object instanceof String) {
            return (String)object;
        }

        PackageInfoBean infoBean = preConfigInfos.get(appInfo.packageName);
        if(infoBean == null) {
            infoBean = commonConfigInfos.get(appInfo.packageName);
        }

        return infoBean != null && !TextUtils.isEmpty(infoBean.appName) ? infoBean.appName : appInfo.packageName;
    }

    /**
     * Get the app icon based on the packageName
     * @return  if no app is found, null will be returned
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        if(context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // An unknown package makes getApplicationInfo throw NameNotFoundException, which
            // becomes null.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            return getAppIcon(appInfo, pm);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 返回app图标, 当返回null时, 则返回默认的图标
     */
    public static Drawable getAppIcon(ResolveInfo resolveInfo, PackageManager pm) {
        if(resolveInfo == null || pm == null) {
            return null;
        } else if(isEnabled()) {
            // In enabled mode the PackageManager is only null-checked, never used.
            Drawable result = loadIconDrawable(getResolvePackageName(resolveInfo));
            return result;
        } else {
            return resolveInfo.loadIcon(pm);
        }
    }

    /**
     * 返回app图标, 当返回null时, 则返回默认的图标
     */
    public static Drawable getAppIcon(ApplicationInfo appInfo, PackageManager pm) {
        if(appInfo == null || pm == null) {
            return null;
        } else if(isEnabled()) {
            Drawable result = loadIconDrawable(appInfo);
            return result;
        } else {
            return appInfo.loadIcon(pm);
        }
    }

    /**
     * 返回app图标, 当返回null时, 则返回默认的图标
     */
    private static Drawable loadIconDrawable(String packageName) {
        if(TextUtils.isEmpty(packageName)) {return null;}

        Object o = invokeCall(1005, packageName);
        if(o instanceof Drawable) {
            return (Drawable)o;
        }

        PackageInfoBean infoBean = preConfigInfos.get(packageName);
        if(infoBean == null) {
            infoBean = commonConfigInfos.get(packageName);
        }
        // Without a configured icon name, the resource named icon_default is requested from
        // appContext.
        String iconName = infoBean != null && !TextUtils.isEmpty(infoBean.iconName) ? infoBean.iconName : "icon_default";
        return ResourceUtil.getDrawable(appContext, iconName);
    }

    /**
     * 返回app图标, 当返回null时, 则返回默认的图标
     */
    private static Drawable loadIconDrawable(ApplicationInfo appInfo) {
        if(appInfo == null || TextUtils.isEmpty(appInfo.packageName)) {
            return null;
        }

        // The fallback mirrors the String variant and relies on the appContext set by init.
        Object object = invokeCall(1004, appInfo);
        if(object instanceof Drawable) {
            return (Drawable)object;
        }
        PackageInfoBean infoBean = preConfigInfos.get(appInfo.packageName);
        if(infoBean == null) {
            infoBean = commonConfigInfos.get(appInfo.packageName);
        }
        String iconName = infoBean != null && !TextUtils.isEmpty(infoBean.iconName) ? infoBean.iconName : "icon_default";
        return ResourceUtil.getDrawable(appContext, iconName);
    }

    /**
     * 获取apk的app应用名
     * @param apkPath apk的本地路径
     */
    public static String getArchiveAppLabel(Context context, String apkPath) {
        ApplicationInfo applicationInfo = getArchiveAppInfo(context, apkPath);
        if(applicationInfo != null) {
            return getAppLabel(applicationInfo, context.getPackageManager());
        } else {
            // Unlike the icon and package-name variants, a failed parse gives an empty string
            // rather than null.
            return "";
        }
    }

    /**
     * 获取apk的app图标
     * @param apkPath apk的本地路径
     */
    public static Drawable getArchiveAppIcon(Context context, String apkPath) {
        ApplicationInfo applicationInfo = getArchiveAppInfo(context, apkPath);
        return applicationInfo == null ? null : getAppIcon(applicationInfo, context.getPackageManager());
    }

    /**
     * 获取apk的包名
     * @param apkPath apk的本地路径
     */
    public static String getArchivePackageName(Context context, String apkPath) {
        ApplicationInfo applicationInfo = getArchiveAppInfo(context, apkPath);
        return applicationInfo == null ? null : applicationInfo.packageName;
    }

    /**
     * 获取apk的ApplicationInfo
     * @param apkPath apk的本地路径
     */
    public static ApplicationInfo getArchiveAppInfo(Context context, String apkPath) {
        PackageInfo mPackageInfo = getArchivePackageInfo(context, apkPath);
        ApplicationInfo applicationInfo = mPackageInfo != null ? mPackageInfo.applicationInfo : null;
        if(applicationInfo == null) {
            return null;
        }

        // In disabled mode the paths point at the archive so that loadLabel and loadIcon on this
        // object can read its resources; this changes the returned object.
        if(!isEnabled()) {
            applicationInfo.sourceDir = apkPath;
            applicationInfo.publicSourceDir = apkPath;
        }
        return applicationInfo;
    }

    /**
     * 获取apk的PackageInfo
     * @param apkPath apk的本地路径
     */
    public static PackageInfo getArchivePackageInfo(Context context, String apkPath) {
        if(context == null || TextUtils.isEmpty(apkPath)) {
            return null;
        }

        PackageInfo result = null;
        try {
            PackageManager pm = context.getPackageManager();
            // An exception and an unparseable file both end as null.
            result = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch(Exception e) {}

        return result;
    }

    public static String getIconName(String packageName) {
        if(!isEnabled()) {
            return "default_icon";
        }

        if(TextUtils.isEmpty(packageName)) {
            return "icon_default";
        }

        // Only the pre-config map is checked here, not commonConfigInfos.
        PackageInfoBean infoBean = preConfigInfos.get(packageName);
        if(infoBean != null && !TextUtils.isEmpty(infoBean.iconName)) {
            return infoBean.iconName;
        }
        return "icon_default";
    }

    /**
     * 调用call()方法
     * @param param1 入参1
     * @return  成功获取时返回非null值, 否则返回null
     */
    private static Object invokeCall(int what, ApplicationInfo param1) {
        // appContext always comes first in the parameter array, followed by the single argument.
        return invokeCall(what, new Object[]{appContext, param1});
    }

    /**
     * 调用call()方法
     * @param param1 入参1
     * @return  成功获取时返回非null值, 否则返回null
     */
    private static Object invokeCall(int what, String param1) {
        return invokeCall(what, new Object[]{appContext, param1});
    }

    /**
     * 调用call()方法
     * @return  成功获取时返回非null值, 否则返回null
     */
    private static Object invokeCall(int what, Object[] params) {
        Object result = null;
        try {
            // 仅在找到call()方法且启用hook时调用
            if(callMethod != null && hookEnabled) {
                // what is boxed to Integer and params goes as one Object[] argument, matching
                // call(int, Object[]); the receiver is null because the method is static.
                result = callMethod.invoke(null,
                        what,
                        params);
            }
        } catch (Exception e) {
            // Any failure leaves result null, which callers treat as the signal to use their
            // fallback.
            Log.d(TAG, "failed in invokeCall : " + e.getMessage());
        }

        return result;
    }

    /**
     * 查找call()方法. 若找到, 则返回; 若未找到, 则返回null
     */
    private static Method lookupCallMethod() {
        Method result = null;
        try {
            // getMethod only finds public methods; a missing class or method leaves result null,
            // and the hook then stays inactive.
            Class<?> clazz = ReflectUtil.classForName("com.android.app.packageInfo.PackageInfoHelper");
            if(clazz != null) {
                result = clazz.getMethod("call", int.class, Object[].class);
            }
        } catch (Exception e) {
            Log.d(TAG, "failed in getMethod : " + e.getMessage());
        }

        LogUtil.debug(TAG, "getCallMethod result : " + (result == null ? false : true));
        return result;
    }

    private static <T> T parseJson(String json, Type type) {
        try {
            // Empty input or a parse exception gives a new empty HashMap, so the maps stay usable.
            // The cast is unchecked.
            if(!TextUtils.isEmpty(json)) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                return gson.fromJson(json, type);
            }
        } catch (Exception e) {
        }

        return (T)new HashMap<>();
    }

    private static String readAssetText(Context context, String fileName) {
        BufferedInputStream bis = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            bis = new BufferedInputStream(is);
            // available() is taken as the whole asset size; a zero size or a short single read
            // gives null instead of partial text.
            int length = bis.available();
            if (length <= 0) {
                return null;
            }

            byte[] buffer = new byte[length];
            if (bis.read(buffer) != length) {
                return null;
            }

            // Decodes with the platform default charset.
            return new String(buffer);
        } catch (Exception e) {
            return null;
        } finally {
            // Closing the buffered stream also closes the asset stream, and errors from close are
            // ignored.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
