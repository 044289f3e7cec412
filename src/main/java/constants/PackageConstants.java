package constants;

import java.util.Collections;
import java.util.Set;

/**
 * Package names and keys that the app compares against. The names whose value the code does not
 * show (they sit in the app's numbered string table, which lived in the missing native library)
 * are null here: they match no package.
 */
public class PackageConstants {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String MM_PACKAGE = WECHAT_PACKAGE;
    public static final String WECHAT = WECHAT_PACKAGE;
    /** WeChat's package, whose ".opensdk." classes are matched by prefix. */
    public static final String PACKAGE_NAME = WECHAT_PACKAGE;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_LITE_PACKAGE = "com.tencent.qqlite";
    public static final String HUAWEI_MARKET_PACKAGE = "com.huawei.appmarket";
    public static final String KEY_FILTER_JD_WEB = "filter_jd_web";

    public static final String MAIN_PACKAGE = null;
    public static final String MAIN_SECOND_PACKAGE = null;
    public static final String SYSTEM_PACKAGE = null;
    public static final String SYSTEM_SECOND_PACKAGE = null;
    public static final String SYSTEM_THIRD_PACKAGE = null;
    public static final String SYSTEM_SEVENTH_PACKAGE = null;
    public static final String SHARED_SECOND_PACKAGE = null;
    public static final String KNOWN_FOURTH_PACKAGE = null;
    public static final String KNOWN_SIXTH_PACKAGE = null;
    public static final String KNOWN_SEVENTH_PACKAGE = null;
    public static final String KNOWN_THIRTEENTH_PACKAGE = null;
    public static final String KNOWN_FOURTEENTH_PACKAGE = null;
    public static final String KNOWN_SIXTEENTH_PACKAGE = null;
    public static final String KNOWN_NINETEENTH_PACKAGE = null;
    public static final String DEFAULT_PACKAGE = null;
    public static final String DEFAULT_THIRD_PACKAGE = null;
    public static final String[] DEFAULT_PACKAGES = new String[0];
    public static final String UNBLOCK_ACCOUNT_PACKAGE = null;
    public static final String LIMITED_PACKAGE = null;
    public static final String MTC = null;
    public static final String ZHUOYITONG = null;
    public static final String EXCLUDED_PACKAGE = null;
    public static final String CLOUD_PHONE_PACKAGE = null;
    public static final Set<String> EXTERNAL_STORAGE_PACKAGES = Collections.emptySet();
    /** Unknown, so no package name ends with it. */
    public static final String EXTERNAL_STORAGE_PACKAGE_SUFFIX = "\u0000";

    /**
     * An entry of the numbered string table. The table was held by the missing native library,
     * so no entry is known: null.
     */
    public static String get(int index) {
        return null;
    }
}
