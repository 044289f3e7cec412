/*
 * Reports install activation, launches, ad clicks, registration and payment to remote endpoints
 * through RetrofitHelper.postUrl2, running the network calls on ThreadPoolHelper's IO pool. Every
 * request body comes from buildParams, which gathers device, channel and account fields into JSON
 * and encrypts it with AES. handleActivation stores the server's reply and its time in the
 * "touTiaoApi" SpM store, and isReportRequired and the launch checks read them back to decide
 * whether later reports go out. Boolean flags in the same store make several reports one-shot.
 * isDisabled returns true, which stops the activation, registration, payment and launch-count
 * reports and makes isReportRequired false.
 */
package com.galtenor.kxqp.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.WebSettings;

import device.DeviceInfo;

import com.example.bytedancebi.BiManager;
import com.mibelor.dualaid.BaseGameUtil;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.mibelor.dualaid.account.AccountCache;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;

import org.json.JSONException;
import org.json.JSONObject;

import com.mibelor.dualaid.bd.BdVidUtil;
import com.mibelor.dualaid.common.prefs.AppLaunchPrefs;

/**
 * Description 对接字节跳动api工具
 */
public class TouTiaoApi {

    public static boolean isDisabled() {
        return true;
    }

    /**
     * Runs reportRegister on the IO pool; while isDisabled is true it only logs.
     */
    public static void reportRegisterAsync(Context context, String str, ResultCallback callback) {
        LogUtil.info("TouTiaoApiUtil", "pushRegist: " + str);
        if (isDisabled()) return;
        if (!isPushNeeded(context)) {
            return;
        }
        ThreadPoolHelper.executeIo(() -> reportRegister(str, callback));
    }

    public static void reportActivation(Context context) {
        if (isDisabled()) {
            return;
        }
        LogUtil.info("TouTiaoApiUtil", "reportActivation: ");
        // isPushNeeded returns true on every call, so this branch is not taken.
        if (!isPushNeeded(context)) {
            BiManager.setUserAttribute("da_source_channel", "自然");
            return;
        }
        // handleActivation sets active_app once a reply parses, so activation is requested on each
        // call until the server answers.
        if(!SpM.getBoolean(context, "touTiaoApi", "active_app", false)) {
            ThreadPoolHelper.executeIo(() -> handleActivation(context));
        }
    }

    public static void reportAdClickOnce(Context context) {
        boolean clickAdOnce = SpM.getBoolean(context, "touTiaoApi", "click_any_ad_once", false);
        // isReportRequired returns false while isDisabled is true, so checkKs is false and no
        // ad_click report is sent.
        boolean checkKs = !isDisabled() && isReportRequired(context, 1);
        LogUtil.info("TouTiaoApiUtil", "checkAdClickOnce: " + checkKs + ", " + clickAdOnce);
        if (checkKs && !clickAdOnce) {
            // The flag is stored before the asynchronous send, so the report is attempted at most
            // once per preferences store, whatever the request's outcome.
            SpM.putBoolean(context, "touTiaoApi", "click_any_ad_once", true);
            reportKeyActionAsync(context, -1, "ad_click", null);
        }
    }

    public static void reportWlsOnce(Context context) {
        boolean reportWls = SpM.getBoolean(context, "touTiaoApi", "report_wls", false);
        LogUtil.info("TouTiaoApiUtil", "checkReportWLSOnce: " + reportWls);
        // Unlike most reports here, this path does not check isDisabled, so the 1001 action is
        // sent on the first call and the flag blocks any later one.
        if (!reportWls) {
            SpM.putBoolean(context, "touTiaoApi", "report_wls", true);
            reportKeyActionAsync(context, -1, "1001", null);
        }
    }

    public static void reportLaunchSuccess(Context context) {
        if (!isPushNeeded(context)) return;
        boolean checkKsReport = isReportRequired(context, 1);
        boolean launchSuccess = SpM.getBoolean(context, "touTiaoApi", "launch_multi_success", false);
        long activeTime = SpM.getLong(context, "touTiaoApi", "active_app_timestamp", 0);
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day. With no stored activation time the
        // default 0 makes the difference far larger, so checkTime is false.
        boolean checkTime = System.currentTimeMillis() - activeTime < 1000 * 60 * 60 * 24;
        // Available RAM and external storage are summed in MB. Storage counts as 0 without
        // permission, so in that case RAM alone must exceed 100.
        float all = getAvailMemoryMb(context) + getAvailStorageMb(context);
        LogUtil.info("TouTiaoApiUtil", "checkLaunchAppAndSpace: " + launchSuccess + ", " + checkTime + ", " + all);
        if (checkKsReport && checkTime && !launchSuccess && all > 100.0f) {
            SpM.putBoolean(context, "touTiaoApi", "launch_multi_success", true);
            // Sent as pos 5 through reportKeyActionAsync, with no action string.
            reportAction(context, 5);
        }
    }

    public static void reportLaunchCount(Context context) {
        if (isDisabled()) return;
        if (!isPushNeeded(context)) return;
        long activeTime = SpM.getLong(context, "touTiaoApi", "active_app_timestamp", 0);
        int launchCount = SpM.getInt(context, "touTiaoApi", "launch_da_time", 0);
        boolean checkTime = System.currentTimeMillis() - activeTime < 1000 * 60 * 60 * 24;
        boolean checkKs = isReportRequired(context, 1);
        LogUtil.info("TouTiaoApiUtil", "checkLaunchSelfTimes: " + launchCount + ", " + checkTime);
        // Allows at most five pos 4 reports within a day of activation. The counter rises when
        // each report is scheduled, not when it succeeds.
        if (checkKs && checkTime && launchCount < 5) {
            reportAction(context, 4);
            SpM.putInt(context, "touTiaoApi", "launch_da_time", launchCount + 1);
        }
    }

    /**
     * 判断是否需要push
     */
    public static boolean isPushNeeded(Context context) {
        // Returns true on every call, so each isPushNeeded check in this class passes.
        LogUtil.info("TouTiaoApiUtil", "checkNeedPush: ");
        LogUtil.info("TouTiaoApiUtil", "checkNeedPush: true");
        return true;
    }

    /**
     * 根据保存的激活结果判断是否需要上报
     */
    public static boolean isReportRequired(Context context, int type) {
        // Reads the data object that handleActivation saved. If none is stored, or while
        // isDisabled is true, no report is required.
        if (isDisabled()) return false;
        String reportResponse = SpM.getString(context, "touTiaoApi", "report_active_response", "");
        LogUtil.info("TouTiaoApiUtil", "checkKSReportDo: responseData=" + reportResponse);
        if (TextUtils.isEmpty(reportResponse)) {
            return false;
        }
        try {
            JSONObject data = new JSONObject(reportResponse);
            int isReport = data.optInt("is_report");
            int urlType = data.optInt("url_type");
            // Type 1 needs is_report 1 with url_type 1, or any is_report of 2 or more. Type 2
            // needs is_report 1 with url_type 2. For example, is_report 1 with url_type 2 passes
            // only type 2, and missing keys read as 0 and fail both.
            if (type == 1) {
                if (isReport == 1) {
                    return urlType == 1;
                }
                return isReport > 0;
            } else if (type == 2) {
                return isReport == 1 && urlType == 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unknown types and stored text that does not parse also give false.
        return false;
    }

    public static float getAvailMemoryMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes; dividing by 1024 * 1024 as a float gives MB, so 2,147,483,648
        // bytes gives 2048.0.
        return mi.availMem / (1024 * 1024f);
    }

    public static float getAvailStorageMb(Context context) {
        // Without storage permission, or if StatFs fails, storage counts as 0 MB.
        if (!BaseGlobalConfig.hasStoragePermission(context)) {
            return 0f;
        }
        long blockSize;
        long availableBlocks;
        try {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            blockSize = sf.getBlockSizeLong();
            availableBlocks = sf.getAvailableBlocksLong();
        } catch (Exception e) {
            e.printStackTrace();
            return 0f;
        }
        // The block product is computed in long arithmetic before the float division to MB.
        return blockSize * availableBlocks / (1024 * 1024f);
    }

	/**
	 * 激活使用的参数
	 */
	public static String getActivationParams(Context context) {
		return getParamsWithAmount(context, null);
	}

	/**
	 * 固定的mac值
	 */
	public static String getFixedCode(Context context) {
		return "020000000000";
	}

	/**
	 * 获取参数
	 *
	 * @param amount  可为空，不为空时作为pay_amount上传
	 */
	public static String getParamsWithAmount(Context context, String amount) {
		// Passing -1 for pos, ts and ts2 and null for action and val leaves those fields out of
		// the payload.
		return buildParams(context, amount, -1, null, null, -1, -1);
	}

	public static String buildParams(Context context, String amount, int pos, String action, String val, int ts, int ts2) {
		String gameId = AccountCache.getInstance().getRid(context);
		SharedPreferences firstPref = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String uid = firstPref.getString("uid", null);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("androidId", PhoneInfoUser.getAndroidId(context));
			// The mac put has its own catch, so a failure there does not skip the fields after it.
			try {
				jsonObject.put("mac", getFixedCode(context));
			} catch (Exception e) {
				LogUtil.d("TouTiaoApiUtil", "getParams: " + e.getMessage());
			}
			jsonObject.put("os", "0");
			// Milliseconds since the epoch, taken when the payload is built.
			jsonObject.put("timestamp", System.currentTimeMillis());
			jsonObject.put("ua", getUserAgent(context));
			jsonObject.put("brand", DeviceInfo.getBrand());
			jsonObject.put("model", DeviceInfo.getModel());
			jsonObject.put("apiLevel", Build.VERSION.SDK_INT);
			jsonObject.put("release", Build.VERSION.RELEASE);
			jsonObject.put("mainChId", DualaidApkInfoUser.getMainChId(context));
			jsonObject.put("subChId", DualaidApkInfoUser.getSubChId(context));
			jsonObject.put("oaid", DualaidApkInfoUser.getOAID(context));
			jsonObject.put("uqid", BaseGameUtil.getUqID(context));
			jsonObject.put("pkg", context.getPackageName());
			jsonObject.put("apiVer", 1);
			if (!TextUtils.isEmpty(gameId)) jsonObject.put("rid", gameId);
			if (!TextUtils.isEmpty(uid)) jsonObject.put("uid", uid);
			if (!TextUtils.isEmpty(amount)) jsonObject.put("pay_amount", amount);
			if (pos != -1) jsonObject.put("pos", pos);
			if (!TextUtils.isEmpty(action)) jsonObject.put("action", action);
			if (!TextUtils.isEmpty(val)) jsonObject.put("val", val);
			if (ts >= 0) jsonObject.put("ts", ts);
			if (ts2 >= 0) jsonObject.put("ts2", ts2);
			String bdVid = BdVidUtil.getBdVid(context);
			if (!TextUtils.isEmpty(bdVid)) jsonObject.put("bd_vid", bdVid);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String content = AES.encrypt(jsonObject.toString());
		LogUtil.info("TouTiaoApiUtil", "getParams: " + jsonObject + ", " + content);
		return content;
	}

	/**
	 * 获取系统api回来的webviewua
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public static String getUserAgent(Context context) {
		String userAgent;
		try {
			// If the WebView user agent cannot be read, the http.agent system property is used
			// instead. A null or empty result becomes an empty string, so callers never get null.
			userAgent = WebSettings.getDefaultUserAgent(context);
		} catch (Exception e) {
			e.printStackTrace();
			userAgent = System.getProperty("http.agent");
		}
		return TextUtils.isEmpty(userAgent) ? "" : userAgent;
	}

	/**
	 * 上报关键操作
	 *
	 * @param context
	 * @param pos     位置
	 * @param val     值
	 * @param action  行为类型
	 */
	public static void reportKeyAction(String action, Context context, int pos, String val) {
		// Only "open_client" and "open" carry launch counts. For other actions ts and ts2 stay -1,
		// so the limit below never drops them and they are sent without ts fields.
		int ts = -1, ts2 = -1;
		if (TextUtils.equals(action, "open_client")) {
			ts = AppLaunchPrefs.getClientLaunchTimes(context);
			ts2 = AppLaunchPrefs.getClientLaunchTimes2(context);
		} else if (TextUtils.equals(action, "open")) {
			ts = AppLaunchPrefs.getAppLaunchTimes(context);
			ts2 = AppLaunchPrefs.getAppLaunchTimes2(context);
		}
		// Stops reporting once the first count passes 120 or the second passes 100.
		if(ts > 120 || ts2 > 100) return;
		// postUrl2 runs on the current thread; reportKeyActionAsync runs this method on the IO
		// pool.
		String result = RetrofitHelper.postUrl2(CommonData.ACTIVE_URL_NEW, buildParams(context, null, pos, action, val, ts, ts2));
		LogUtil.info("TouTiaoApiUtil", "pushKeyAction: new result = " + result + ", " + pos + ", " + action + ", " + ts + ", " + ts2);
	}

	public static void reportPay(String str, ResultCallback callback) {
		String s = RetrofitHelper.postUrl2(CommonData.PAY_URL, str);
		if (null != callback) {
			// The callback gets whatever postUrl2 returned, on the thread that ran the request.
			callback.onSuccess(s);
		}
	}

	public static void reportRegister(String content, ResultCallback callback) {
	    String result = RetrofitHelper.postUrl2(CommonData.REGISTER_URL, content);
		LogUtil.info("TouTiaoApiUtil", "pushRegist: result = " + result);
		if (null != callback) {
			callback.onSuccess(result);
		}
	}

	public static void handleActivation(Context context) {
		// A non-empty bd_vid is recorded as a BI attribute and as the delivery channel before the
		// activation payload is built, and that payload also carries it as bd_vid.
		String vid = BdVidUtil.getBdVid(context);
		if(!TextUtils.isEmpty(vid)) {
			BiManager.setCommonAttribute("da_bd_vid", vid);
			DualaidApkInfoUser.setToufangChannel(context, vid);
        }
		String content = getActivationParams(context);
		LogUtil.info("TouTiaoApiUtil", "激活 handleActiveApp: content = " + content);
		String result = RetrofitHelper.postUrl2(CommonData.ACTIVATION_URL, content);
		LogUtil.info("TouTiaoApiUtil", "handleActiveApp: result = " + result);
		// An empty reply leaves active_app unset, so reportActivation requests activation again
		// later.
		if (null == result || TextUtils.isEmpty(result)) {
			return;
		}
		try {
			JSONObject resultJson = new JSONObject(result);
			int code = resultJson.optInt("code");
			JSONObject data = resultJson.optJSONObject("data");

			// Any reply that parses as JSON marks activation as done, even when code is not 1.
			SpM.putBoolean(context, "touTiaoApi", "active_app", true);
			// A code other than 1 labels the user with the "自然" channel and stores no response, so
			// isReportRequired stays false.
			if (code != 1) {
				BiManager.setUserAttribute("da_source_channel", "自然");
				return;
			}
			if (null == data) {
				return;
			}
			try {
				int isReport = data.optInt("is_report");
				// is_report 1 labels the user "投放" and adds plat when present; any other value
				// labels the user "自然".
				if (isReport == 1) {
					BiManager.setUserAttribute("da_source_channel", "投放");
					String plat = data.optString("plat");
					if (!TextUtils.isEmpty(plat)) {
						BiManager.setUserAttribute("da_source_channel_plat", plat);
					}
				} else {
					BiManager.setUserAttribute("da_source_channel", "自然");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The timestamp starts the one-day window used by reportLaunchSuccess and
			// reportLaunchCount, and the saved data object is what isReportRequired parses.
			SpM.putLong(context, "touTiaoApi", "active_app_timestamp", System.currentTimeMillis());
			SpM.putString(context, "touTiaoApi", "report_active_response", data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static void reportOpen(Context context, String ct) {
        reportKeyActionAsync(context, -1, "open", ct);
    }

    public static void reportOpenClient(Context context) {
        reportKeyActionAsync(context, -1, "open_client", null);
    }

    /**
     * The action number is sent as pos, with no action string.
     */
    public static void reportAction(Context context, int action) {
        reportKeyActionAsync(context, action, null, null);
    }

    /**
     * @param context 上下文
     * @param pos    位置，-1表示不上传
     * @param action 行为
     * @param val    值
     */
    public static void reportKeyActionAsync(Context context, int pos, String action, String val) {
        LogUtil.info("TouTiaoApiUtil", "pushKeyAction: " + pos + ", " + action + ", " + val);
        // The lambda holds the context until the pooled task runs.
        ThreadPoolHelper.executeIo(() -> reportKeyAction(action, context, pos, val));
	}

	public static void reportPayAsync(Context context, String str, ResultCallback callback) {
		LogUtil.info("TouTiaoApiUtil", "pushRegist: " + str);
		// While isDisabled is true this only logs; the log tag and text are the same as on the
		// register path.
		if (isDisabled()) return;
		if (!isPushNeeded(context)) {
			return;
		}
		ThreadPoolHelper.executeIo(() -> reportPay(str, callback));
	}

	/**
	 * Receives the raw reply string from postUrl2 after a register or pay request.
	 */
	public interface ResultCallback {
		void onSuccess(String result);
	}

}
