package com.galtenor.kxqp.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's server addresses, the keys of the user's saved account values and a few shared
 * switches. Every base URL comes from one setting, the system property {@code dualaid.server}
 * (default http://127.0.0.1:18080/, the local server), so no build points at a fixed host.
 */
public class CommonData {

    /** The server that every base URL below is built on; always ends with "/". */
    public static final String SERVER = serverSetting();

    private static String serverSetting() {
        // Read once when the class loads; a property set later is not seen.
        String server = System.getProperty("dualaid.server", "http://127.0.0.1:18080/");
        return server.endsWith("/") ? server : server + "/";
    }

    /** The host name alone of {@link #SERVER}, for the clients that take a host and a port. */
    private static String serverHost() {
        String host = SERVER.substring(SERVER.indexOf("://") + 3);
        int end = host.indexOf('/');
        if (end >= 0) {
            host = host.substring(0, end);
        }
        int colon = host.indexOf(':');
        // The port is dropped; the clients take their port apart from the host.
        return colon >= 0 ? host.substring(0, colon) : host;
    }

    // ---- base URLs (each ends with "/") ----
    public static final String userIconServerHostUrlSsl = SERVER;
    /**
     * Each base ends with a slash, so callers append paths without a leading one.
     */
    public static final String API_SERVICE_DOMAIN_URL = SERVER + "api/";
    public static final String folderHostUrlSsl = SERVER + "folder/";
    public static final String rdServerHostUrlSsl = SERVER + "rd/";
    public static final String multiOpenServerHostUrlSsl = SERVER + "share/";
    public static final String BASE_STATIC_URL = SERVER + "static/";
    /** Host of the statistics uploads. */
    public static final String staticServerHost = serverHost();
    /** Host of the push socket (port 8888). */
    public static final String PUSH_HOST = serverHost();
    /** Pending push messages of the device (PushClientImpl). */
    public static final String PUSH_PULL_URL = SERVER + "push/pull";
    /** An opened or delivered push. */
    public static final String PUSH_REPORT_URL = SERVER + "push/report";

    // ---- account ----
    public static final String loginUrl = SERVER + "user/login";
    /** The login page's quick register (LoginActivity2), answered in plain JSON. */
    public static final String registerUrl = SERVER + "user/quickRegister";
    public static final String REGISTER_URL = SERVER + "user/register";
    public static final String userInfoUrl = SERVER + "user/info";
    public static final String urluserInfoDown = SERVER + "user/info/down";
    public static final String switchDeviceUrl = SERVER + "user/check";
    public static final String diffloginUidUrl = SERVER + "user/diffLogin";
    public static final String GETBACKPWD_URL = SERVER + "user/getBackPwd";
    public static final String BOUND_PHONE_URL = SERVER + "user/boundPhone";
    public static final String EMAIL_IDENTIFY_URL = SERVER + "user/emailIdentify";
    public static final String BIND_EMAIL_PHONE_URL = SERVER + "user/bindEmailPhone";
    public static final String ACTIVATION_URL = SERVER + "user/activation";
    public static final String ACTIVE_URL_NEW = SERVER + "user/active";
    public static final String USERFEEDBACK_URL = SERVER + "feedback/submit";
    public static final String REDUCTION_FEEDBACK_URL = SERVER + "feedback/reduction";
    public static final String GET_IMAGE_UPLOAD_INFO_URL = SERVER + "feedback/imageUploadInfo";
    public static final String LAZY_SIGN_TOKEN_URL = SERVER + "user/lazySign/token";
    public static final String LAZY_SIGN_SIGN_URL = SERVER + "user/lazySign/sign";
    public static final String LAZY_SIGN_H5_URL = SERVER + "h5/lazySign";

    // ---- pay and VIP ----
    public static String URL_FOR_SIGN = SERVER + "pay/sign";
    /**
     * These pay URLs, with URL_FOR_SIGN above, are not final and can be reassigned; callers read
     * the value current at use.
     */
    public static String URL_FOR_SERVER = SERVER + "pay/notify";
    public static String URL_FOR_CYCLE_PAY = SERVER + "pay/cycle";
    public static final String URL_FOR_CYCLE_PAY_AB = SERVER + "pay/cycleAb";
    public static final String URL_FOR_MARKETING_PAY = SERVER + "pay/marketing";
    public static final String URL_FOR_CLOUD_PAY = SERVER + "pay/cloud";
    public static final String URL_CFG = SERVER + "pay/config";
    public static final String JD_URL_CFG = SERVER + "pay/jdConfig";
    public static final String PAY_URL = SERVER + "pay/order";
    public static final String CHECK_PAY_URL = SERVER + "pay/check";
    public static final String FREE_TRIAL_URL = SERVER + "pay/freeTrial";
    public static final String MARKETING_STRATEGY_URL = SERVER + "pay/marketingStrategy";
    public static final String CLOUD_PRICE_LIST = SERVER + "pay/cloudPriceList";
    public static final String URL_MEMBERSHIP = SERVER + "h5/membership";
    /**
     * The majia variants differ from the plain URLs only by the majia=1 query.
     */
    public static final String URL_MEMBERSHIP_MAJIA = SERVER + "h5/membership?majia=1";
    public static final String ONE_YUAN_GET_VIP_URL = SERVER + "h5/oneYuanVip";
    public static final String ONE_YUAN_GET_VIP_URL_MAJIA = SERVER + "h5/oneYuanVip?majia=1";
    public static final String VIP_RIGHTS_DIALOG_URL = SERVER + "h5/vipRights";
    public static final String CYCLE_RENEW_MANAGER_URL = SERVER + "h5/cycleRenewManager";
    public static final String CYCLE_RENEW_CANCEL_URL = SERVER + "pay/cycleRenewCancel";
    public static final String DEDUCTION_GUIDE_URL = SERVER + "h5/deductionGuide";
    public static final String MY_TICKET_URL = SERVER + "pay/myTicket";
    public static final String AD_AWARD_URL = SERVER + "pay/adAward";

    // ---- app settings, ads and updates ----
    public static final String CHECK_VERSION_URL = SERVER + "app/checkVersion";
    /** The update check of the background update service (answers the newest version). */
    public static final String APP_UPDATE_URL = SERVER + "app/update";
    public static final String CTRLINFO_URL = SERVER + "app/ctrlInfo";
    public static final String ADV_CTRLINFO_URL = SERVER + "app/advCtrlInfo";
    public static final String URL_VM_JAR_CONFIG = SERVER + "app/vmJarConfig";
    /** The list of the dynamic jars (plugins) that the app fetches after it is installed. */
    public static final String DYNAMIC_JAR_LIST_URL = SERVER + "app/dynamicJars";
    public static final String SAVE_ALL_AD_MEDIA_URL = SERVER + "app/saveAdMedia";
    public static final String NEWS_PUSH_SETTING_URL = SERVER + "app/newsPushSetting";
    public static final String GET_OBB_LIST = SERVER + "app/obbList";
    public static final String HOT_PACKAGES_URL = SERVER + "app/hotPackages";
    public static final String SEARCH_URL = SERVER + "app/search";
    public static final String SHARE_URL = SERVER + "share/app";
    public static final String APP_COMMENT_URL = SERVER + "app/comment";
    /** Where the crash reports of the app and its cloned apps go. */
    public static final String CRASH_REPORT_URL = SERVER + "app/crash";

    // ---- pages shown in the web view ----
    public static final String COMMON_QUESTION_URL = SERVER + "h5/commonQuestion";
    public static final String APP_SERVICE_PROTOCOL_URL = SERVER + "h5/serviceProtocol";
    public static final String APP_SERVICE_PROTOCOL_16_URL = SERVER + "h5/serviceProtocol16";
    public static final String PRIVACY_16_URL = SERVER + "h5/privacy16";
    public static final String PRIVACY_SUMMARY_MAJIA_URL = SERVER + "h5/privacySummary?majia=1";
    public static final String GOV_BEIAN_URL = SERVER + "h5/beian";

    // ---- keys of the user's saved account values ----
    public static final String USER_STATUS = "user_status";
    /**
     * These keys name values already saved on devices; renaming one loses what was stored under
     * the old name.
     */
    public static final String USER_PHONENUMBER = "user_phonenumber";
    public static final String USER_NICKNAME = "user_nickname";
    public static final String USER_SEX = "user_sex";
    public static final String USER_BIRTHDAY = "user_birthday";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_JOB = "user_job";
    public static final String USER_CITY = "user_city";
    public static final String USER_PROVINCE = "user_province";
    public static final String USER_HEAD_ICON = "user_head_icon";

    /** Key of the AES text exchanged with the app's server (setting dualaid.aes.key). */
    public static final String AESKey = System.getProperty("dualaid.aes.key", "dualaid-local-k1");

    // ---- switches ----
    public static final boolean DEBUG_PAY_URL = Boolean.getBoolean("dualaid.debug.pay");
    /**
     * Boolean.getBoolean is true only when the property equals "true", ignoring case; both ad
     * switches read the same property.
     */
    public static final boolean DEBUG_AD_LOG = Boolean.getBoolean("dualaid.debug.ad");
    public static final boolean DEBUG_AD_INIT = Boolean.getBoolean("dualaid.debug.ad");

    // ---- values found at run time ----
    public static String WX_APP_ID = "";
    /**
     * Empty until filled at run time; callers must allow for an empty value.
     */
    public static String androidId = "";
    private static String oaid = "";
    /** Package names of the installed apps that the add-app list offers. */
    public static final List<String> installAppList = new ArrayList<>();
    /** Whether the ad SDKs may read location, phone state, the app list and the Android id. */
    private static boolean appInfoReadable = false;

    public static String getOaid() {
        return oaid;
    }

    /**
     * appInfoReadable starts false, so the ad SDKs are kept from these data until it is changed.
     */
    public static boolean canReadAppInfo() {
        return appInfoReadable;
    }
}
