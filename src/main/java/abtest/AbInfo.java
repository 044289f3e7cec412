package abtest;

import android.text.TextUtils;

import com.android.abtest.AbTestManager;
import com.bytedance.applog.AppLog;

import java.util.List;

/**
 * The A/B switches that the screens ask about. Each switch is a remote A/B config value under the
 * switch's own name, off until the A/B service turns it on.
 */
public class AbInfo {

    /**
     * A switch is on only when the config holds Boolean true; a missing key gives the FALSE
     * default, and the null check keeps a null value from failing when it is unboxed.
     */
    private static boolean isOn(String key) {
        Boolean value = AppLog.getAbConfig(key, Boolean.FALSE);
        return value != null && value;
    }

    /** Whether the missing-splash path may fall back to a reward ad. */
    public static boolean check() {
        return isOn("check");
    }

    public static boolean isFreeOneTrialEnabled() {
        return isOn("isFreeOneTrialEnabled");
    }

    public static boolean isGuideMessageEnabled() {
        return isOn("isGuideMessageEnabled");
    }

    public static boolean showVideoBadge() {
        return isOn("showVideoBadge");
    }

    public static boolean keepLeftButton() {
        return isOn("keepLeftButton");
    }

    public static boolean isTrialLimited() {
        return isOn("isTrialLimited");
    }

    public static boolean isTrialDisabled() {
        return isOn("isTrialDisabled");
    }

    public static boolean isRewardEnabled() {
        return isOn("isRewardEnabled");
    }

    public static boolean isOneDayTrial() {
        return isOn("isOneDayTrial");
    }

    public static boolean isOrderDiscountEnabled() {
        return isOn("isOrderDiscountEnabled");
    }

    public static boolean isKg1() {
        return isOn("isKg1");
    }

    public static boolean isKg2() {
        return isOn("isKg2");
    }

    public static boolean isKg2Alt() {
        return isOn("isKg2Alt");
    }

    public static boolean isJw5() {
        return isOn("isJw5");
    }

    public static boolean isJw6() {
        return isOn("isJw6");
    }

    public static boolean isJw6Alt() {
        return isOn("isJw6Alt");
    }

    /** The A/B groups that the user is in. */
    public static List<String> getAllAbInfo() {
        // The groups come straight from the A/B manager; this class adds nothing to them.
        return AbTestManager.getAbKeyList();
    }

    /** The user's A/B groups as one text, for logs and feedback. */
    public static String getAbInfo() {
        // Joined by commas with no spaces, so groups a and b give "a,b"; an empty list gives an
        // empty text.
        return TextUtils.join(",", getAllAbInfo());
    }

    public static String getInfo() {
        // Prefixed for log lines, so groups a and b give "abInfo=a,b".
        return "abInfo=" + getAbInfo();
    }
}
