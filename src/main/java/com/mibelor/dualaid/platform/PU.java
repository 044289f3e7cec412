/*
 * Answers pay and membership questions from saved values. isVip and isSuperVip compare a saved
 * validity time with the clock, isSubscribed reads a saved flag, and isPaid combines a saved
 * pay-success flag with the VIP checks; most other checks are aliases of these or return
 * constants. The class also parses order JSON into PayOrder or OrderItem lists, works out the
 * price after a running random coupon, detects installed packages, formats times and forwards to
 * AES. All state is static and shared by the whole process: preferences is set only by init, and
 * currentOrderId is cleared by refreshStatus and resetPayState.
 */
package com.mibelor.dualaid.platform;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.mibelor.dualaid.account.OrderItem;
import com.galtenor.kxqp.util.DialogHelper;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.util.enc.AES;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PU {
    public static int count;

    public static long duration;

    public static boolean showDialog = true;
    public static boolean enabled;
    public static int retryTimes = 0;
    public static boolean autoRenew = true;

    /**
     * 62 characters: digits, then lowercase, then uppercase, so index 10 is 'a' and index 36 is
     * 'A'.
     */
    public static char[] BASE62_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Standard Java signature-algorithm name for RSA over a SHA-256 digest.
     */
    public static String signAlgorithm = "SHA256WithRSA";
    /**
     * Null until init has run.
     */
    public static SharedPreferences preferences;
    public static long lastRequestTime = 0L;
    public static boolean requesting = false;
    public static String payInfo = "";
    public static String cachedInfo = null;

    /**
     * The methods from here down to z are declared native. A call to one of them throws
     * UnsatisfiedLinkError unless a library that provides it has been loaded.
     */
    public static native String A(Context context);

    public static native String B(Context context);

    public static native View C(Context context, OrderItem orderItem, boolean isMain);

    public static native String D(Context context, OrderItem orderItem);

    public static native int E(Context context);

    public static native String F(String text);

    public static native String G(long timestamp);

    public static native String H(Context context);

    public static native String I(Context context);

    public static native String J(Context context);

    public static native Spanned K(Context context, int drawableId, String text);

    public static native String L(Context context);

    public static native String M(Context context);

    public static native String N(String text);

    public static native List<OrderItem> O(String ordersJson);

    public static native List<OrderItem> P(String ordersJson, String type);

    public static native void Q(OrderItem orderItem, Context context);

    public static native boolean R(String id);

    public static native void S(Dialog dialog, String msg, String url, TextView payImgView, View view);

    public static native void T(Dialog dialog, String msg, String url, TextView payImgView, DialogHelper.Callback callback, View view);

    public static native void U(Context context, String value);

    public static native void V(Context context, String value);

    public static native void W(Context context, String value);

    public static native void X(Context context);

    public static native void Y(int status);

    public static native void Z(Context context, boolean enable);

    public static native void a(Dialog dialog, String msg, String url, TextView payImgView, View view);

    public static native void a0(String text);

    public static native void b(Dialog dialog, String msg, String url, TextView payImgView, DialogHelper.Callback callback, View view);

    public static native void b0(Context context, OrderItem orderItem, DialogHelper.Callback callback);

    public static native void c(String message);

    public static native void c0(Context context);

    public static native boolean d(Context context);

    public static native void d0(Context context);

    public static native boolean e(Context context, String value);

    public static native void e0(Context context, boolean enable);

    public static native void f(Context context, OrderItem orderItem, View view);

    public static native void f0(Context context, String value);

    public static native boolean g(Context context);

    public static native boolean g0(String signAlgorithm, String signature, String publicKey, String data);

    public static native boolean h(Context context, boolean force);

    public static native boolean h0(Context context);

    public static native boolean i(Context context, boolean force, boolean isFree);

    public static native int j(Context context);

    public static native boolean k(Context context);

    public static native int l(Context context, OrderItem orderItem);

    public static native boolean m(Context context);

    @Deprecated
    public static native boolean n(Context context);

    public static native boolean o(Context context);

    public static native boolean p(Context context);

    public static native boolean q(Context context, boolean defaultValue);

    public static native void r();

    public static native void s(Context context);

    public static native void t(String message);

    public static native String u(String key, String value);

    public static native String v(String first, String second, String third);

    public static native String w(String key, String value);

    public static native String x(String text);

    public static native String y(String key, String value);

    public static native String z(String text);

    // The named forms that the callers use. The pay state comes from what the server confirmed
    // and the app saved: a paid order ("pay_pre_use_file"), a VIP validity time ("alipay") or a
    // running subscription ("USERINFO"); with none of these every check refuses.

    /** The signed-in user's id from the last user-info answer (UserUtil), null after log-out. */
    public static String currentOrderId;

    /**
     * Package names checked by isAlipayAvailable and isWechatAvailable through isInstalled.
     */
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static boolean isVip(Context context) {
        // With no saved time the default 0 is in the past, so the answer is false. A saved time of
        // 1,700,000,000,000 ms against a clock of 1,699,000,000,000 ms gives true.
        return context != null
                && SpM.getLong(context, "alipay", "vip_validity_time", 0L) > System.currentTimeMillis();
    }

    public static boolean isVip(Context context, boolean includeSuper) {
        // With includeSuper false this is the same as isVip(context); the super check runs only
        // when the plain one fails.
        return isVip(context) || (includeSuper && isSuperVip(context));
    }

    public static boolean isSuperVip(Context context) {
        // Reads its own validity time and does not fall back to the plain VIP time.
        return context != null
                && SpM.getLong(context, "alipay", "svip_validity_time", 0L) > System.currentTimeMillis();
    }

    public static boolean isAlipayVip(Context context) {
        return isVip(context);
    }

    /** A VIP time runs, from a payment here or from the membership that the server reported. */
    public static boolean isVipUser(Context context) {
        // Short-circuit order: VipChecker is consulted only when neither locally saved time is
        // still running.
        return isVip(context) || isSuperVip(context) || VipChecker.isVipUser(context);
    }

    public static boolean isVipMember(Context context) {
        return isVipUser(context);
    }

    /** A paid order was confirmed, or a VIP time runs. */
    public static boolean isPaid(Context context) {
        return context != null
                && (SpM.getBoolean(context, "pay_pre_use_file", "user_pay_success", false) || isVipUser(context));
    }

    /**
     * hasPaid, isPayUser, isPaidUser, hasPaidRights, isPaying, hasPendingPay and isUnlocked all
     * return isPaid, so a change to isPaid changes each of them.
     */
    public static boolean hasPaid(Context context) {
        return isPaid(context);
    }

    public static boolean isPayUser(Context context) {
        return isPaid(context);
    }

    public static boolean isPaidUser(Context context) {
        return isPaid(context);
    }

    public static boolean hasPaidRights(Context context) {
        return isPaid(context);
    }

    public static boolean hasMembership(Context context) {
        // Unlike isPaid, this also counts a running subscription. A subscribed user with no pay
        // flag and no VIP time therefore has membership while isPaid is false.
        return isVipUser(context) || isSubscribed(context);
    }

    public static boolean isPaying(Context context) {
        return isPaid(context);
    }

    public static boolean hasPendingPay(Context context) {
        return isPaid(context);
    }

    public static boolean isSubscribed(Context context) {
        // Only a saved value of exactly 1 counts. A missing key reads as 0. This key is separate
        // from the cycle_payment_status read by isWithinCyclePayment.
        return context != null && SpM.getInt(context, "USERINFO", "has_cycle_payment", 0) == 1;
    }

    public static boolean isElveTix(Context context) {
        // Both names forward to isSubscribed.
        return isSubscribed(context);
    }

    public static boolean isElveTixEnabled(Context context) {
        return isSubscribed(context);
    }

    /** A trial is granted by the server only; without one nothing is granted here. */
    public static boolean isTrial(Context context) {
        // These trial and free-pay checks return false for any arguments.
        return false;
    }

    public static boolean isTrialVip(Context context) {
        return false;
    }

    public static boolean isTrialUnlocked(Context context) {
        return false;
    }

    public static boolean tryGrantTrial(Context context, boolean show) {
        return false;
    }

    public static boolean isFreePay(Context context, boolean check) {
        return false;
    }

    public static boolean checkFreePay(Context context) {
        return false;
    }

    public static boolean checkFreePay(Context context, boolean check) {
        return false;
    }

    public static boolean isLocked(Context context) {
        // Exact negation of isPaid, so a null context counts as locked.
        return !isPaid(context);
    }

    public static boolean isUnlocked(Context context) {
        return isPaid(context);
    }

    public static boolean isVipChannel(Context context) {
        // This and the three methods after it return fixed values whatever the context or
        // argument.
        return false;
    }

    public static boolean isFromWuXianTab(Context context) {
        return false;
    }

    public static boolean isInsertAdDisabled(int adPosition) {
        return false;
    }

    public static boolean showSpaceNumber(Context context) {
        return true;
    }

    public static boolean isUidBadgeEnabled(Context context) {
        return true;
    }

    public static boolean isAlipayAvailable(Context context) {
        return isInstalled(context, ALIPAY_PACKAGE);
    }

    public static boolean isWechatAvailable(Context context) {
        return isInstalled(context, WECHAT_PACKAGE);
    }

    private static boolean isInstalled(Context context, String pkg) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that case maps to false. Other exceptions pass through, and a null context throws
        // NullPointerException.
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setCanPay(Context context, boolean canPay) {
        SpM.putBoolean(context, "hf_pay_switch", "can_pay", canPay);
    }

    public static void clearRandomCoupon(Context context) {
        // Only the discount is removed. getPayPrice then reads the default discount of 0, so
        // prices stay unchanged even while the end time is running.
        SpM.remove(context, "random_coupon", "coupon_discount");
    }

    public static void init(Context context) {
        // Must run before anything reads preferences, which stays null until then.
        preferences = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
    }

    /** After sign-in the pay state is read again from the server's answers; the local one goes. */
    public static void refreshStatus(Context context) {
        // Only the id is cleared. Saved flags and validity times stay, so the checks above answer
        // as before.
        currentOrderId = null;
    }

    public static void onLoginSuccess(Context context) {
        refreshStatus(context);
    }

    public static void onRegisterSuccess(Context context) {
        refreshStatus(context);
    }

    public static void resetPayState(Context context) {
        currentOrderId = null;
        // Only the pay-success flag goes. VIP times and the subscription flag stay, so isPaid can
        // still be true through isVipUser.
        SpM.remove(context, "pay_pre_use_file", "user_pay_success");
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null for ANDROID_ID; callers then get "" rather than null.
        return id == null ? "" : id;
    }

    public static String getAid(Context context) {
        return getAndroidId(context);
    }

    public static String getDateTime(long time) {
        // A new formatter per call keeps this usable from any thread, since SimpleDateFormat is
        // not thread-safe. Output follows the default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    public static String encrypt(String data, String key) {
        return AES.encrypt(data, key);
    }

    /** The orders of the pay page as the app keeps them (a JSON text), "" when none are kept. */
    public static String getOrderInfo(Context context) {
        // "" is returned when nothing was ever saved.
        return SpM.getString(context, "pay_order", "order_info", "");
    }

    /** The pay types' settings ("paySwitch") as the app keeps them (a JSON text), "" when none are kept. */
    public static String getPayConfig(Context context) {
        return SpM.getString(context, "pay_order", "pay_config", "");
    }

    /** Keeps the id of the order that was just paid. */
    public static void saveOrder(com.mibelor.dualaid.shortcut.PayOrder order, Context context) {
        // Only the order id is kept, and order must not be null.
        SpM.putString(context, "pay_order", "paid_order_id", order.getOrderId());
    }

    /**
     * The orders in the array under the key of the JSON text (each object's fields named as the
     * order's), or null when the text holds none.
     */
    public static List<com.mibelor.dualaid.shortcut.PayOrder> parseOrders(String ordersJson, String key) {
        // Null or empty text gives null. A missing key or invalid JSON also gives null, but an
        // empty array gives an empty list. Entries that are not objects are skipped, and missing
        // fields become "". With key "list", {"list":[{"orderId":"7","currentPrice":"9.9"},3]}
        // gives one order with id "7" and price "9.9", and every other field "".
        if (ordersJson == null || ordersJson.isEmpty()) {
            return null;
        }
        try {
            org.json.JSONArray array = new org.json.JSONObject(ordersJson).optJSONArray(key);
            if (array == null) {
                return null;
            }
            List<com.mibelor.dualaid.shortcut.PayOrder> orders = new java.util.ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                com.mibelor.dualaid.shortcut.PayOrder order = new com.mibelor.dualaid.shortcut.PayOrder();
                order.setOrderId(o.optString("orderId"));
                order.setOrderName(o.optString("orderName"));
                order.setOrderTitle(o.optString("orderTitle"));
                order.setOrderSubTitle(o.optString("orderSubTitle"));
                order.setOrderContent(o.optString("orderContent"));
                order.setOrderDesc(o.optString("orderDesc"));
                order.setOrderType(o.optString("orderType"));
                order.setCurrentPrice(o.optString("currentPrice"));
                order.setOldPrice(o.optString("oldPrice"));
                order.setOrderTime(o.optString("orderTime"));
                order.setOrderUnit(o.optString("orderUnit"));
                orders.add(order);
            }
            return orders;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The orders under the key of the JSON text as the member page's items (id, name, price, the
     * price before the offer, pay type, labels), or null when the text holds none.
     */
    public static List<OrderItem> parseOrderItems(String ordersJson, String key) {
        if (ordersJson == null || ordersJson.isEmpty()) {
            return null;
        }
        try {
            org.json.JSONArray array = new org.json.JSONObject(ordersJson).optJSONArray(key);
            if (array == null) {
                return null;
            }
            List<OrderItem> orders = new java.util.ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                OrderItem order = new OrderItem();
                order.setId(o.optString("orderId"));
                order.setName(o.optString("orderName"));
                // The JSON names map onto different item fields. oldPrice becomes the sale price,
                // orderDesc the unit price, orderType the pay type and orderTitle the superscript.
                // Missing fields become "".
                order.setPrice(o.optString("currentPrice"));
                order.setSalePrice(o.optString("oldPrice"));
                order.setUnitPrice(o.optString("orderDesc"));
                order.setPayType(o.optString("orderType"));
                order.setShowType(o.optString("showType"));
                order.setSubtitle(o.optString("orderSubTitle"));
                order.setSuperscript(o.optString("orderTitle"));
                orders.add(order);
            }
            return orders;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The price to pay for the offer: its current price less the discount of the user's random
     * coupon while that coupon runs ("random_coupon"), never below 0, with at most two decimals.
     */
    public static String getPayPrice(Context context, com.mibelor.dualaid.shortcut.OrderItem item) {
        // The item here is the shortcut package's OrderItem, not the imported account OrderItem.
        float price;
        try {
            // A price that is not a number is returned as given. A null price makes parseFloat
            // throw NullPointerException, which is also caught, so null comes back.
            price = Float.parseFloat(item.getCurrentPrice());
        } catch (RuntimeException e) {
            return item.getCurrentPrice();
        }
        SharedPreferences coupon = SpM.e(context, "random_coupon");
        // The discount applies only while the saved end time is later than now. Price "30" with
        // discount 5.5 gives 24.5; with discount 40 the result is held at 0.
        if (coupon.getLong("coupon_end_time", 0L) > System.currentTimeMillis()) {
            price = Math.max(0f, price - coupon.getFloat("coupon_discount", 0f));
        }
        // The US symbols make the separator always '.'. The pattern drops trailing zeros and
        // rounds to two decimals, so 24.5f gives "24.5" and 19.999f gives "20".
        return new java.text.DecimalFormat("#.##", java.text.DecimalFormatSymbols.getInstance(Locale.US)).format(price);
    }

    public static String decrypt(String data, String key, String charset) {
        // decrypt and decryptData forward to the same AES.decrypt call.
        return AES.decrypt(data, key);
    }

    public static String decryptData(String data, String key, String charset) {
        return AES.decrypt(data, key);
    }

    public static String decodeBody(String data, String charset) {
        return AES.decryptResponse(data);
    }

    /**
     * VIP of the cleaner product: held as "cleaner_vip" in user_phone_info, which only a paid
     * cleaner order sets.
     */
    public static boolean isCleanerVip(Context context) {
        // false when the flag was never saved.
        return SpM.getBoolean(context, "user_phone_info", "cleaner_vip", false);
    }

    /** A monthly subscription runs: the server's cycle_payment_status kept in "USERINFO" is 1. */
    public static boolean isWithinCyclePayment(Context context) {
        return context != null && SpM.getInt(context, "USERINFO", "cycle_payment_status", 0) == 1;
    }

    /**
     * The renewing offer of the renew manager page: the item's name and price, or null when there
     * is no item to offer.
     */
    public static View createElveTixView(Context context, OrderItem orderItem, boolean isMain) {
        // Callers get null, not an empty view, when there is no item.
        if (orderItem == null) {
            return null;
        }
        TextView view = new TextView(context);
        // Creation and later refreshes go through the same method, so the text always has the same
        // form.
        refreshElveTixView(context, orderItem, view);
        return view;
    }

    /** Shows the item's name and price again in a view made by createElveTixView. */
    public static void refreshElveTixView(Context context, OrderItem orderItem, View view) {
        if (orderItem == null || !(view instanceof TextView)) {
            return;
        }
        // The sale price (oldPrice in parseOrderItems) wins over the price. Name "Monthly" with
        // sale price "30" and price "25" shows "Monthly  30". With both prices null only the name
        // is shown.
        String price = orderItem.getSalePrice() != null ? orderItem.getSalePrice() : orderItem.getPrice();
        ((TextView) view).setText(orderItem.getName() + (price != null ? "  " + price : ""));
    }
}
