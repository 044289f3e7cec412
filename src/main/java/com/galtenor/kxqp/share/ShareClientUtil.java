/*
 * Backs the share-to-friends feature. getShareInfo parses the server's share JSON into a
 * ShareInfo, and saveData stores its meaningful fields in the "alipay" preferences under keys
 * suffixed with the user's rid. checkAppActiveDateCount counts distinct local days of use.
 * checkNeedShowDialogForShareClient weighs that count against past dialog shows and cancels to
 * decide whether the home share dialog should appear. showDialogForShareClient updates those same
 * counters in "app_use_time_file" and reports each show, click and cancel to AdStatistics.
 * launchIntent opens the share screen, and fetchToServerForShareInfo posts an AES-encrypted
 * request to the share URL.
 */
package com.galtenor.kxqp.share;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.util.AdStatistics;
import com.mibelor.dualaid.interstitial.ShareHelper;
import com.mibelor.dualaid.interstitial.ShareInfo;
import com.mibelor.dualaid.account.HttpClient;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.util.SpUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.CommonData;

import java.util.TimeZone;

import org.json.JSONObject;

/**
 * <p>描述:分享给微信/qq好友或者qq空间工具类</p>
 */
public class ShareClientUtil {

    /**
     * Sent as the "from" extra in launchIntent; the two ints below are the values of its
     * "share_for" extra.
     */
    public static final String CLIENT_SHARE = "client_share";
    public static final int CLIENT_SHARE_FOR_MAIN = 0;
    public static final int CLIENT_SHARE_FOR_VIP_PAY = 1;

    // 日志输出已关闭
    private static void log(Object object) {
    }

    /**
     * Never returns null. Empty input, a JSON error or a missing "sharepay" field yields a
     * ShareInfo holding only its defaults. optString returns a nested object as JSON text, so
     * "sharepay" parses whether it is nested or string-encoded.
     */
    public static ShareInfo getShareInfo(String result) {

        ShareInfo mShareObj = new ShareInfo();

        boolean isShow = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.length() > 0) {
                    String sharepay = json.optString("sharepay");
                    if (!TextUtils.isEmpty(sharepay)) {
                        JSONObject shareObj = new JSONObject(sharepay);
                        String code = shareObj.optString("code");
                        String isin = shareObj.optString("isin");
                        String snum = shareObj.optString("snum");
                        String shareMsg = shareObj.optString("msg");

                        // sign defaults to -1, which saveData treats as "no value"; the other ints
                        // default to 0.
                        int sign = shareObj.optInt("sign", -1);
                        int shareTime = shareObj.optInt("time");
                        int update = shareObj.optInt("update");
                        int result1 = shareObj.optInt("result", 0);
                        int couponTime = shareObj.optInt("remaining", 0);
                        int couponNum = shareObj.optInt("couponNum", 0);
                        int version = shareObj.optInt("version", 0);
                        Log.d("ShareClientUtil", "shareMsg:" + shareMsg);
                        mShareObj.setSign(sign);
                        mShareObj.setTime(shareTime);
                        mShareObj.setUpdate(update);
                        mShareObj.setResult(result1);
                        if (!TextUtils.isEmpty(code)) {
                            mShareObj.setShareCode(code);
                        }
                        if (!TextUtils.isEmpty(isin)) {
                            // Only "1" means show; any other non-empty value sets share to false,
                            // and an empty value leaves the ShareInfo default.
                            if (isin.equals("1")) {
                                isShow = true;
                            }
                            mShareObj.setShare(isShow);
                        }
                        if (!TextUtils.isEmpty(snum)) {
                            mShareObj.setShareNum(snum);
                        }
                        // sign + "" always has at least one digit, so a successful parse always
                        // sets the sign string, as "-1" when the field is missing.
                        if (!TextUtils.isEmpty(sign + "")) {
                            mShareObj.setSignString(sign + "");
                        }
                        mShareObj.setRemaining(couponTime);
                        mShareObj.setCouponNum(couponNum);
                        mShareObj.setVersion(version);
                    }
                }
            } catch (Exception e) {
                // The exception is only printed, and the object is returned with whatever was set
                // before it.
                e.printStackTrace();
            }
        }
        return mShareObj;
    }

    /**
     * Does nothing for a null ShareInfo. Only positive counts, non-empty codes and a sign other
     * than -1 are written, so a field the server omits keeps its stored value; each put commits on
     * its own.
     */
    public static void saveData(Context context, ShareInfo mSharePayObj) {
        int share_num = 0;
        SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        if (mSharePayObj != null) {
            SharedPreferences.Editor editor = sp.edit();
            String share_num_str = mSharePayObj.getShareNum();
            // The text "null" is skipped. A null or non-numeric string reaches parseInt, throws
            // NumberFormatException and is caught, leaving 0, which is not saved.
            if (!"null".equalsIgnoreCase(share_num_str)) {
                try {
                    share_num = Integer.parseInt(share_num_str);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            String currentUser = SpHelper.getInstance().getRid(context);
            // A rid stored as the text "null" becomes empty, so keys fall back to plain names like
            // "share_num"; with rid "42" the key is "share_num42".
            if (!TextUtils.isEmpty(currentUser)
                    && TextUtils.equals(currentUser, "null")) {
                currentUser = "";
            }
            if (share_num > 0) {
                editor.putInt("share_num" + currentUser, share_num).commit();
            }
            String share_code = mSharePayObj.getShareCode();
            if (!TextUtils.isEmpty(share_code)) {
                editor.putString("share_code" + currentUser, share_code).commit();
            }
            int share_time = mSharePayObj.getTime();
            if (share_time > 0) {
                editor.putInt("share_time" + currentUser, share_time).commit();
            }
            int share_sign = mSharePayObj.getSign();
            // -1 is the parse default, so a real sign of 0 is still stored.
            if (share_sign != -1) {
                editor.putInt("share_sign" + currentUser, share_sign).commit();
            }
            int update = mSharePayObj.getUpdate();
            Log.d("ShareClientUtil", "update = " + update);
            if (update > 0) {
                editor.putInt("share_update" + currentUser, update).commit();
            }
        }
    }

    /**
     * Increments the active-day count at most once per local calendar day. The first call always
     * counts because the stored boundary defaults to 0, and then it stores the next local midnight
     * as the new boundary.
     */
    public static void checkAppActiveDateCount(final Context context) {
        long tomorrowZero = SpUtil.getLong(context, "app_use_time_file", "app_active_date_tomorrow_zero", 0L);
        long currentTime = System.currentTimeMillis();
        boolean isValidTime = currentTime > tomorrowZero;
        log("checkAppActiveDateCount: isValidTime=" + isValidTime + ", tomorrowZero=" + tomorrowZero);
        if (isValidTime) {
            int appActiveDateCount = SpUtil.getInt(context, "app_use_time_file", "app_active_date_count", 0);
            SpUtil.putInt(context, "app_use_time_file", "app_active_date_count", appActiveDateCount + 1);

            // Finds the next local midnight. With an offset of 28,800,000 ms (UTC+8) at 10:00
            // local time, (currentTime + offset) % 86,400,000 = 36,000,000; subtracting that gives
            // local midnight today, and adding 86,400,000 gives tomorrow's.
            tomorrowZero = currentTime - ((currentTime + TimeZone.getDefault().getRawOffset()) % (1000 * 60 * 60 * 24)) + (1000 * 60 * 60 * 24);
            SpUtil.putLong(context, "app_use_time_file", "app_active_date_tomorrow_zero", tomorrowZero);
        }
    }

    public static boolean checkNeedShowDialogForShareClient(final Context context) {
        int appActiveCount = SpUtil.getInt(context, "app_use_time_file", "app_active_date_count", 0);
        log("checkNeedShowDialogForShareClient: appActivtCount=" + appActiveCount);

        boolean userCancel = SpUtil.getBoolean(context, "app_use_time_file", "user_cancel_client_share", false);
        int showDialogCount = SpUtil.getInt(context, "app_use_time_file", "show_share_dialog_count", 0);

        // Below 7 active days this returns false. From 7 to 14 days the dialog shows only if it
        // has never been shown; showDialogCount counts home-page shows only.
        if (appActiveCount >= 7 && appActiveCount < 15 && showDialogCount == 0) {
            return true;
        } else if (appActiveCount >= 15 && appActiveCount < 30) {
            if (showDialogCount == 0){
                return true;
            }
            // For example, on day 20 with one earlier show, this is true only if that dialog was
            // cancelled.
            return showDialogCount == 1 && userCancel;
        } else if (appActiveCount >= 30 && ((showDialogCount == 0) || (showDialogCount <= 3 && userCancel))) {
            // From day 30 a cancelled dialog may come back until four shows are recorded; the
            // cancel flag is cleared here, so it must be cancelled again to earn the next show.
            SpUtil.putBoolean(context, "app_use_time_file", "user_cancel_client_share", false);
            return true;
        }

        return false;
    }

    /**
     * The title depends on forVipPay and only the right "share" button is shown. Only the home
     * variant (forVipPay false) updates the show count and the cancel flag; the VIP variant just
     * reports its events with business IDs 5–7 instead of 1–3.
     */
    public static void showDialogForShareClient(final Context context, final boolean forVipPay) {
        String title = ResourceUtil.getString(context, forVipPay ? "pay_over_success" : "share");
        String text = ResourceUtil.getString(context, "share_client_to_friend") + "\n";
        String positive = ResourceUtil.getString(context, "share_to_friend");
        Dialog dialog = new DialogHelper.Builder()
                .setTitle(title)
                .setMessage(text)
                .setShowLeftButton(false)
                .setRightButtonText(positive)
                .setClickListener(new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClickLeft(final Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(final Dialog dialog) {
                        // Dismisses only if still showing, then launches the share screen.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        launchIntent(context, forVipPay);

                        if (!forVipPay) {
                            // Clicking share clears the cancel flag, so later checks do not treat
                            // this show as declined.
                            SpUtil.putBoolean(context, "app_use_time_file", "user_cancel_client_share", false);

                            AdStatistics.getInstance().builder().setDescription("首页分享弹窗中'分享给朋友'的点击次数").setDuration(20 * 60 * 60).setBusinessId(2).build().report(context);
                        } else {
                            AdStatistics.getInstance().builder().setDescription("付费成功后分享弹窗中'分享给朋友'的点击次数").setDuration(20 * 60 * 60).setBusinessId(6).build().report(context);
                        }

                    }
                })
                .create(context);
        log("showDialogForShareClient: dialog=" + dialog + ", " + dialog.isShowing());
        // A touch outside the dialog counts as a cancel and runs the listener below, which marks
        // the home dialog as declined.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                log("onCancel: dialog=" + dialog);
                if (!forVipPay) {
                    SpUtil.putBoolean(context, "app_use_time_file", "user_cancel_client_share", true);

                    AdStatistics.getInstance().builder().setDescription("首页分享弹窗关闭按钮的点击次数").setDuration(20 * 60 * 60).setBusinessId(3).build().report(context);
                } else {
                    AdStatistics.getInstance().builder().setDescription("付费成功后分享弹窗关闭按钮的点击次数").setDuration(20 * 60 * 60).setBusinessId(7).build().report(context);
                }
            }
        });
        // The dialog is shown only if not already showing. Only home shows raise the count, so VIP
        // pay dialogs leave the home thresholds alone.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            if (!forVipPay) {
                int showDialogCount = SpUtil.getInt(context, "app_use_time_file", "show_share_dialog_count", 0);
                SpUtil.putInt(context, "app_use_time_file", "show_share_dialog_count", showDialogCount + 1);
                AdStatistics.getInstance().builder().setDescription("首页分享弹窗展示次数").setDuration(20 * 60 * 60).setBusinessId(1).build().report(context);
            } else {
                AdStatistics.getInstance().builder().setDescription("付费成功后分享弹窗展示次数").setDuration(20 * 60 * 60).setBusinessId(5).build().report(context);
            }
        }
    }

    /**
     * Starts an explicit component in this app's package with the "from" and "share_for" extras.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it, and any exception from
     * startActivity is caught and printed.
     */
    public static void launchIntent(Context context, boolean forVipPay) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setComponent(new ComponentName(context.getPackageName(), "com.mibelor.dualaid.kdj12uy67dywd"));
        intent.putExtra("from", CLIENT_SHARE);
        intent.putExtra("share_for", forVipPay ? CLIENT_SHARE_FOR_VIP_PAY : CLIENT_SHARE_FOR_MAIN);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request JSON through ShareHelper and logs it in plain text before encryption. The
     * encrypted string is the whole POST body, and the server's answer reaches the caller's
     * callback.
     */
    public static void fetchToServerForShareInfo(Context context, HttpClient.HttpCallback callback) {
        String data = "1";

        ShareHelper shareHelper = ShareHelper.getInstance();
        // The same data value is passed both to buildShareInfo and to toJson.
        String codeUcenter = shareHelper.buildShareInfo(context, data).toJson(data);
        Log.d("ShareClientUtil", "fetchToServerForShareInfo: postJson = " + codeUcenter);
        codeUcenter = AES.encryptString(codeUcenter);
        HttpClient mHttpUtil = HttpClient.getInstance();
        mHttpUtil.post(CommonData.SHARE_URL, codeUcenter, callback);
    }
}
