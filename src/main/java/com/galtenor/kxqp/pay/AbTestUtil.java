package com.galtenor.kxqp.pay;

import android.content.Context;
import android.util.Log;

import app.discount.PangolinDiscountBean;

/**
 * The discount test group that the server put this user in, read from the saved discount offer
 * (see {@link PayHelper}).
 */
public class AbTestUtil {

    private static final String TAG = "AbTestUtil";

    public static PangolinDiscountBean getDiscountBean(Context context) {
        return PayHelper.getDiscount(context);
    }

    /** Whether a discount offer is switched on for this user. */
    public static boolean isDiscountActive(Context context) {
        PangolinDiscountBean bean = getDiscountBean(context);
        // Only a switch of exactly 1 counts as on; no saved offer counts as off.
        return bean != null && bean.getSwitch() == 1;
    }

    /** The user's test group, "" when the server gave none. */
    public static String getDiscountStrategyGroup(Context context) {
        PangolinDiscountBean bean = getDiscountBean(context);
        return bean == null || bean.getGroup() == null ? "" : bean.getGroup();
    }

    /** Whether the user is in the test's second group ("B"). */
    public static boolean isVersionB(Context context) {
        // Case is ignored, so "b" counts too; a missing group gives "" and so is never B.
        return "B".equalsIgnoreCase(getDiscountStrategyGroup(context));
    }

    /** Notes what the user did with the discount dialog: 1 shown, 2 used, 3 closed. */
    public static void reportDialogAction(Context context, int action) {
        // Only logged here; the action is not sent anywhere else.
        Log.d(TAG, "reportDialogAction: group = " + getDiscountStrategyGroup(context) + ", action = " + action);
    }
}
