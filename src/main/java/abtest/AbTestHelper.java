package abtest;

import com.bytedance.applog.AppLog;

/** Whether the user is in the test group of the clone-naming A/B test; off until the service says. */
public class AbTestHelper {

    public static boolean isTestGroup() {
        // Same rule as AbInfo: only a stored Boolean true turns it on, and null stays off.
        Boolean value = AppLog.getAbConfig("isTestGroup", Boolean.FALSE);
        return value != null && value;
    }
}
