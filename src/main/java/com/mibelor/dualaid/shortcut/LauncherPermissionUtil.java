/*
 * Looks up which launcher package and activity show the shortcut-permission screen on this device,
 * using an embedded JSON table searched first by the given model key and then by the lowercased
 * brand. isActivityInPkg lets a caller check that such a component resolves on the device before
 * starting it. getDeviceTier separately turns brand and model into one key and ranks it against
 * two fixed lists. The methods share only static data and need no call order.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.GameUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherPermissionUtil {

    /**
     * Flat JSON object whose keys are a prefix (brand_model or brand alone) joined by "_" to one
     * of the two suffixes below; getPermissionInfo searches this raw text before parsing it.
     */
    private static String permissionConfig = "{\n" +
            "    \"oppo_oppor11_permissionActivity\": \"com.oppo.launcher.shortcut.ShortcutSettingsActivity\",\n" +
            "    \"oppo_oppor11_permissionPkgName\": \"com.oppo.launcher\",\n" +
            "    \"vivo_vivox7_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox7_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"vivo_vivox9s_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox9s_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"vivo_vivox9_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox9_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"vivo_vivoy51a_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivoy51a_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"vivo_vivox21a_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox21a_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"oppo_permissionActivity\": \"com.oppo.launcher.shortcut.ShortcutSettingsActivity\",\n" +
            "    \"oppo_permissionPkgName\": \"com.oppo.launcher\"\n" +
            "}";

    /**
     * Suffixes appended after "<prefix>_" to form the two lookup keys, e.g. "x_permissionPkgName"
     * and "x_permissionActivity".
     */
    private static String pkgNameKey = "permissionPkgName";
    private static String activityKey = "permissionActivity";

    /***拿到该手机需要申请权限的信息*/
    public static PermissionInfo getPermissionInfo(String model) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        //配置中没有该model时改用手机的品牌名称，仍然没有则返回null
        if (!permissionConfig.contains(model)) {
            //拿取手机的品牌名称
            model = PhoneInfoUser.getBrand().toLowerCase();
            // The check is a substring search over the whole JSON text, not a key lookup, so any
            // prefix found anywhere in the text passes; the brand is lowercased but spaces are
            // kept.
            if (!permissionConfig.contains(model)) {
                return null;
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(permissionConfig);
            // optString returns an empty string for a missing key, so a prefix that passed the
            // substring check but has no matching key yields an info object with only the model
            // set.
            String pkgName = jsonObject.optString(model + "_" + pkgNameKey);
            String activity = jsonObject.optString(model + "_" + activityKey);
            PermissionInfo permissionInfo = new PermissionInfo();
            if (!TextUtils.isEmpty(pkgName)) {
                permissionInfo.setPkgName(pkgName);
            }
            if (!TextUtils.isEmpty(activity)) {
                permissionInfo.setActivity(activity);
            }
            // The stored model is the prefix that matched, which is the brand when the fallback
            // was taken.
            permissionInfo.setModel(model);
            return permissionInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds an explicit intent for pkgName/activity and asks the package manager to resolve it;
     * the result reflects only whether that component exists, not whether it can be started.
     */
    public static boolean isActivityInPkg(Context context, String pkgName, String activity) {
        PackageManager localPackageManager = context.getApplicationContext().getPackageManager();
        try {
            Intent localIntent = new Intent();
            localIntent.setClassName(pkgName, activity);
            if (localIntent.resolveActivityInfo(localPackageManager, localIntent.getFlags()) == null) {
                return false;
            }
            Log.v("PhoneUtil", "isExitstActivityInPkg:exist " + activity);
            return true;
        } catch (Exception e) {
            // Any exception, such as from a null package or class name, is logged and treated as
            // "not present".
            Log.e("PhoneUtil", "exception = " + e.getMessage());
            return false;
        }
    }

    /**
     * Entries must be in the normalized form built by getDeviceTier: lowercase, brand and model
     * joined by "_", no spaces.
     */
    public static final String[] firstTierDevices = new String[]{
            "vivo_vivox5max+",
            "oppo_a31c",
    };

    public static final String[] secondTierDevices = new String[]{

            "vivo_vivox3f",
            "oppo_oppor7",
            "oppo_oppor9",
            "smartisan_od103",
    };

    //返回0表示第一档机型，1表示第二档机型，-1表示不在列表中
    public static int getDeviceTier() {
        List<String> tHighList = Arrays.asList(firstTierDevices);
        List<String> tNormalList = Arrays.asList(secondTierDevices);
        GameUtil.getInstance();

        // For a brand "Abc" and model "Def 9" this gives "abc_def9"; removing every space makes
        // the result match the list entries however the model spaces its name.
        String deviceType = (PhoneInfoUser.getBrand() + "_" + PhoneInfoUser.getModel())
                .toString().trim().toLowerCase().replace(" ", "");

        //判定当前机型属于哪一档
        if (tHighList.contains(deviceType)) {
            // The first-tier list is checked first, so a key present in both lists counts as tier
            // 0.
            return 0;
        } else if (tNormalList.contains(deviceType)) {
            return 1;
        } else {
            return -1;
        }
    }
}
