/*
 * Decides whether the app may read the list of other installed apps, and asks for that access when
 * it is needed. The answer combines an OEM secure setting, the
 * "com.android.permission.GET_INSTALLED_APPS" permission, a stored agreement flag and, on
 * restricted phones, a real scan of installed packages. The permission counts only when a system
 * app defines it as dangerous. Permission and application lookups are kept in two static maps that
 * are never cleared, so a result holds for the life of the process.
 * checkRequestAppInstallPermission either requests the permission through the activity or reports
 * success to its callback at once.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.mibelor.dualaid.account.AppListScanner;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;

import java.util.HashMap;
import java.util.Map;

public class AppInstallPermissionUtil {
    /**
     * Keyed by permission name. It stores the raw PackageManager result before the
     * dangerous/system filter, so getPermissionInfo2 applies that filter again on every cache hit.
     * Names that fail to resolve are not stored and are looked up again on each call.
     */
    public static Map<String, PermissionInfo> permissionInfoCache = new HashMap<>();
    /**
     * Keyed by the package that defines a permission. Failed lookups are not stored, so they are
     * retried.
     */
    public static Map<String, ApplicationInfo> applicationInfoCache = new HashMap<>();

    /**
     * Below Android M this is always false. From M on it is true when the OEM setting is positive
     * or when a system app defines the permission as dangerous. For example, a setting of 0 with
     * no such permission gives false.
     */
    public static boolean isAppInstallPermissionRuntime(Context context) {
        boolean runtimePermissionEnabled = isRuntimePermissionEnable(context);
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = runtimePermissionEnabled || getPermissionInfo2(context, "com.android.permission.GET_INSTALLED_APPS") != null;
        } else {
            result = false;
        }
        LogUtil.info("BasePermissionUtil", "appInstallPermissionIsRunntime: " + result);
        return result;
    }

    public static boolean hasAppInstallPermission(Context context) {
        return checkHasAppInstallPermission(context, true);
    }

    /**
     * Starts at true, and later checks overwrite it in order: the stored agreement flag, then the
     * restricted-phone scan, then the vendor-specific permission check, so the last step that
     * applies wins. isInstalledAppChoice is only logged. An exception in the vendor step keeps the
     * value the earlier steps produced.
     */
    public static boolean checkHasAppInstallPermission(Context context, boolean isInstalledAppChoice) {
        LogUtil.info("BasePermissionUtil", "checkHasAppInstallPermission: " + isInstalledAppChoice);
        boolean isRuntime = isAppInstallPermissionRuntime(context);
        boolean hasPermission = true;
        // shouldCheckAgreement returns true in every case, so only the runtime test decides
        // whether the agreement flag is read.
        if (!isRuntime && shouldCheckAgreement(context)) {
            boolean flag = getCanGetInstalledAppsFlag(context);
            LogUtil.info("BasePermissionUtil", "checkHasAppInstallPermission: agree = " + flag);
            hasPermission = flag;
        }
        // On restricted phones the scan replaces any answer taken from the agreement flag.
        if (PhoneInfoUser.isRestrictedAppListPhone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = hasOtherInstalledAppPermission(context);
        }
        try {
            boolean isVivoPhone = PhoneInfoUser.isVivoPhone();
            LogUtil.info("BasePermissionUtil", "checkHasAppInstallPermission: vivoPhone = "
                    + isVivoPhone + "hasPermission = " + hasPermission);
            // 检测vivo手机
            if (isVivoPhone) {
                // On vivo phones this branch can only turn the result to false, which happens when
                // the OEM setting is on and the permission is not granted.
                boolean installed_apps_runtime_permission_enable = isRuntimePermissionEnable(context);
                if (installed_apps_runtime_permission_enable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !hasRuntimeAppInstallPermission(context)) {
                    hasPermission = false;
                }
            } else {
                // On other phones from M on, an enabled OEM setting makes the runtime grant the
                // whole answer. Without that setting, the grant decides only when a system app
                // defines the permission as dangerous; otherwise the earlier value stands.
                boolean installed_apps_runtime_permission_enable = isRuntimePermissionEnable(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (installed_apps_runtime_permission_enable) {
                        hasPermission = hasRuntimeAppInstallPermission(context);
                    } else {
                        PermissionInfo pi = getPermissionInfo2(context, "com.android.permission.GET_INSTALLED_APPS");
                        if (pi != null) {
                            ApplicationInfo ai = getCachedApplicationInfo(context, pi);
                            LogUtil.info("BasePermissionUtil", "checkHasAppInstallPermission: pi = " + pi + ", ai = " + ai + ", packageName = " + pi.packageName);
                            // Masking with PROTECTION_MASK_BASE drops the flag bits. For example,
                            // a protectionLevel of 0x21 masks to 0x1, the dangerous level.
                            if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) ==
                                    PermissionInfo.PROTECTION_DANGEROUS
                                    && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            ) {
                                hasPermission = context.checkSelfPermission("com.android.permission.GET_INSTALLED_APPS") == PackageManager.PERMISSION_GRANTED;
                            }
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debug("BasePermissionUtil", "checkHasAppInstallPermission: has exception = " + e.getMessage());
        } catch (Exception e) {
            LogUtil.debug("BasePermissionUtil", "checkHasAppInstallPermission: has exception = " + e.getMessage());
        }
        LogUtil.info("BasePermissionUtil", "checkHasAppInstallPermission: hasPermission = " + hasPermission);
        return hasPermission;
    }

    /**
     * Always returns true.
     */
    public static boolean shouldCheckAgreement(Context context) {
        boolean shouldCheck = true;
        return shouldCheck;

    }

    /**
     * 检查是否具备安装列表的运行时权限
     */
    public static boolean hasRuntimeAppInstallPermission(Context context) {
        // Checks the SDK level first because Context.checkSelfPermission exists only from M on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission("com.android.permission.GET_INSTALLED_APPS") == PackageManager.PERMISSION_GRANTED;
    }

    // 能获取到除自身外的非排除应用即视为有权限
    public static boolean hasOtherInstalledAppPermission(Context context) {
        // Stops at the first match instead of scanning the whole list. A list that holds only this
        // app and excluded apps gives false.
        for (PackageInfo packageInfo : AppListScanner.getInstalledPackages()) {
            if (TextUtils.equals(context.getPackageName(), packageInfo.packageName)) {
                continue;
            }
            if (AppListScanner.isExcludedApp(packageInfo.applicationInfo, false)) {
                continue;
            }
            LogUtil.info("BasePermissionUtil", "checkHasAppInstallPermission: " + packageInfo.packageName);
            return true;
        }
        return false;
    }

    /**
     * Stores the callback in the static callback field, replacing any earlier one. When a system
     * app defines the permission as dangerous and it is not yet granted, the method requests it
     * with request code 5 and does not call the callback here. In every other case, including
     * lookup errors, onPermissionGranted runs before the method returns.
     */
    public static void checkRequestAppInstallPermission(Context context, AppInstallPermissionCallback appInstallPermissionCallback) {
        LogUtil.info("BasePermissionUtil", "checkRequestAppInstallPermission: ");
        callback = appInstallPermissionCallback;
        boolean needCallBack = true;
        try {
            PermissionInfo pi = getPermissionInfo2(context, "com.android.permission.GET_INSTALLED_APPS");
            if (pi != null) {
                ApplicationInfo ai = getCachedApplicationInfo(context, pi);
                LogUtil.info("BasePermissionUtil", "checkRequestAppInstallPermission: pi = " + pi + ", ai = " + ai);
                if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) ==
                        PermissionInfo.PROTECTION_DANGEROUS &&
                        (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.checkSelfPermission("com.android.permission.GET_INSTALLED_APPS") != PackageManager.PERMISSION_GRANTED) {
                            // The cast needs context to be an Activity. Any other Context throws
                            // ClassCastException, which is caught and ends in onPermissionGranted.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{"com.android.permission.GET_INSTALLED_APPS"}, 5);
                            needCallBack = false;
                        }
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debug("BasePermissionUtil", "checkRequestAppInstallPermission: has exception = " + e.getMessage());
        } catch (Exception e) {
            LogUtil.debug("BasePermissionUtil", "checkRequestAppInstallPermission: has exception = " + e.getMessage());
        }
        if (needCallBack && callback != null) {
            callback.onPermissionGranted();
        }
    }

    /**
     * The value passed as the preference default is true when the current APK version is above the
     * first installed version. For example, first 100 and current 105 give true, while equal
     * versions give false.
     */
    public static boolean getCanGetInstalledAppsFlag(Context context) {
        boolean awsdkIsFscl = DualaidApkInfoUser.getCurrentApkVersion(context) > DualaidApkInfoUser.getFirstApkVersion(context);
        return SpM.getBoolean(context, "app_info", "can_get_installed_apps", awsdkIsFscl);
    }

    /**
     * Returns the permission only when its base protection level is dangerous and its defining
     * package has FLAG_SYSTEM. Otherwise, or when the name is not defined, it returns null.
     */
    public static PermissionInfo getPermissionInfo2(Context context, String name) {
        PermissionInfo pi = null;
        try {
            if (permissionInfoCache.containsKey(name)) {
                pi = permissionInfoCache.get(name);
            } else {
                LogUtil.info("BasePermissionUtil", "real-app, getPermissionInfo: " + name);
                pi = context.getPackageManager().getPermissionInfo(name, 0);
                if (pi != null) {
                    permissionInfoCache.put(name, pi);
                }
            }
            if (pi != null) {
                ApplicationInfo ai = getCachedApplicationInfo(context, pi);
                LogUtil.info("BasePermissionUtil", "getPermissionInfo: pi = " + pi + ", ai = " + ai + ", pi.packageName = " + pi.packageName);
                if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) !=
                        PermissionInfo.PROTECTION_DANGEROUS
                        || (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    pi = null;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debug("BasePermissionUtil", "getPermissionInfo: has exception = " + e.getMessage());
        } catch (Exception e) {
            LogUtil.debug("BasePermissionUtil", "getPermissionInfo: has exception = " + e.getMessage());
        }
        LogUtil.info("BasePermissionUtil", "getPermissionInfo: " + name + ", " + pi);
        return pi;
    }

    /**
     * Although it declares NameNotFoundException, it catches every lookup error itself, returns
     * null and caches nothing, so the next call tries again.
     */
    @Nullable
    public static ApplicationInfo getCachedApplicationInfo(Context context, PermissionInfo pi) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = null;
        if (applicationInfoCache.containsKey(pi.packageName)) {
            ai = applicationInfoCache.get(pi.packageName);
        } else {
            try {
                ai = context.getPackageManager().getApplicationInfo(pi.packageName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ai != null) {
                applicationInfoCache.put(pi.packageName, ai);
            }
        }
        return ai;
    }

    /**
     * A null context or a missing setting gives false. Any positive value gives true, not only 1:
     * for example, 2 gives true and -1 gives false.
     */
    public static boolean isRuntimePermissionEnable(Context context) {
        if (context == null) {
            return false;
        }
        int installed_apps_runtime_permission_enable = getOemRuntimePermissionEnable(context);
        LogUtil.info("BasePermissionUtil", "isRuntimePermissionEnable: oem_installed_apps_runtime_permission_enable = " + installed_apps_runtime_permission_enable);
        if (installed_apps_runtime_permission_enable > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns 0 when the secure setting is absent.
     */
    public static int getOemRuntimePermissionEnable(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "oem_installed_apps_runtime_permission_enable", 0);
    }

    public interface AppInstallPermissionCallback {
        void onPermissionDenied();

        void onPermissionGranted();
    }

    /**
     * Holds the callback from the latest checkRequestAppInstallPermission call. It stays set after
     * use.
     */
    public static AppInstallPermissionCallback callback;
}
