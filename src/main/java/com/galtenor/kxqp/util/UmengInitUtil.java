/*
 * Starts the Umeng SDK in two steps. initUmeng pre-initialises it unconditionally, and
 * initIfAgreed runs the full init only after PermissionUtil reports user consent. Both steps pass
 * the package name and the channel key from getChannelKey.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Supplier;

import com.mibelor.dualaid.ProcessChecker;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.other3rd.module.umeng.util.UmengUtil;

public class UmengInitUtil {
	private static String preInitInfo() {
		return "preInit: processName = " + ProcessChecker.getProcessName();
	}

	public static void initUmeng(Context context) {
		// logDeferred takes a Supplier so the message is built only if logging runs; its body is
		// empty, so the message never is.
		logDeferred(() -> preInitInfo());
		UmengUtil.preInit(context, context.getPackageName(), getChannelKey(context));
	}

	/**
	 * VM processes get the package name plus "-vm"; other processes get the main and sub channel
	 * ids joined by a dash, so 3 and 52 give "3-52".
	 */
	public static String getChannelKey(Context context) {
		String channelKey;
		if (ProcessChecker.isVmProcess()) {
			channelKey = context.getPackageName() + "-vm";
		} else {
			channelKey = DualaidApkInfoUser.getMainChId(context) + "-"
					+ DualaidApkInfoUser.getSubChId(context);
		}
		return channelKey;
	}

	public static void initIfAgreed(Context context) {
		boolean userAgree = PermissionUtil.hasUserAgreed(context);
		Log.d("UmengAgentUtil", "initCheck: userAgree = " + userAgree);
		if (userAgree) {
			UmengUtil.init(context, context.getPackageName(), getChannelKey(context));
		}
	}

	// Debug logging disabled for Umeng
	public static void logDeferred(Supplier<String> message) {}
}
