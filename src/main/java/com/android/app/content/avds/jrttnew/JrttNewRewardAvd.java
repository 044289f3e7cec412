/*
 * Requests one portrait reward video through TTAdSdk and relays its life-cycle to an
 * AvdRewardCallBack as numeric status codes. A caller enters through one of the applyReward
 * overloads. They store the context, callback and position, then call loadRewardAd. If the ad
 * manager is still null, sdkCheckHandler retries every 200 ms on the main looper until it exists.
 * On a successful load, listeners are attached and the ad is shown at once when showWhenLoaded is
 * set; otherwise a later showReward call shows it. Most events go through notifyStatus or
 * notifyError, which tag them with the reward id and the platform id.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdRewardCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.util.AvdLogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.HashMap;
import java.util.Map;

public class JrttNewRewardAvd extends RewardAvd {
	/**
	 * When true, onRewardVideoAdLoad shows the ad as soon as it arrives. The Prams overload sets
	 * it, and so does a showReward call made before loading finishes; a "pos" entry in the map
	 * overload clears it.
	 */
	public boolean showWhenLoaded;

	public String positionId;
	public String rewardId;

	public TTAdNative adNative;

	public TTRewardVideoAd rewardVideoAd;

	public Avds_TongjiData tongjiData = new Avds_TongjiData(8, 31);


	public JrttNewRewardAvd(AvdsFactory factory) {
		super(factory);
		AvdLogUtil.logd("JrttNewRewardAd", "JrttNewRewardAd: ");
	}

	@Override
	public void applyReward(Activity activity, Prams adPrams, AvdRewardCallBack callBacks) {
		AvdLogUtil.logd("JrttNewRewardAd", "applyReward: ");
		positionId = adPrams.getPositionId();
		this.showWhenLoaded = true;
		applyReward(activity, callBacks, null);
	}

	// 等待 SDK 初始化完成后再请求广告
	public final Handler sdkCheckHandler = new Handler(Looper.getMainLooper()) {
		// Message 3 is the retry posted by loadRewardAd. While the ad manager is null it
		// reschedules itself 200 ms later, removing any pending copy first so only one retry is
		// queued. Once the manager exists it loads if TTAdSdk reports success, or otherwise sends
		// "init failed" with code -1 through callback.onError rather than notifyError.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				TTAdManager ttAdManager = JrttNewAdManagerHolder.getAdManager();
				if (ttAdManager == null) {
					removeMessages(3);
					sendEmptyMessageDelayed(3,
							200);
					return;
				}
				boolean initSuccess =TTAdSdk.isInitSuccess();
				AvdLogUtil.logd("JrttNewRewardAd", "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
				if (initSuccess){
					loadRewardAd();
				}else {
					callback.onError("init failed", -1);
				}
			}
		}
	};

	public final void loadRewardAd() {
		// Clearing the old ad first means a showReward call made during this load defers through
		// showWhenLoaded instead of showing the previous ad.
		rewardVideoAd = null;
		TTAdManager ttAdManager = JrttNewAdManagerHolder.getAdManager();
		// removeMessages before sendEmptyMessageDelayed keeps repeated calls from stacking several
		// retries.
		if (ttAdManager == null) {
			sdkCheckHandler.removeMessages(3);
			sdkCheckHandler.sendEmptyMessageDelayed(3,
					200);
			return;
		}
		adNative = ttAdManager.createAdNative(context);

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = manager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		defaultDisplay.getMetrics(metrics);

		// The position id comes from adPrams or the "pos" map entry, and the resulting rewardId is
		// also what notifyStatus and notifyError report as adId.
		rewardId = AvdIdManager.getRewardId(context,
				31, positionId);

		// The requested height keeps a 1080x1920 portrait ratio from the screen width: a width of
		// 1080 px gives 1920 and a width of 720 px gives 1280, and the cast drops any fraction.
		float ad_h = metrics.widthPixels * (1920F/1080F);
		int ad_h_int = (int) ad_h;
		AvdLogUtil.logd("JrttNewRewardAd", "applyReward: rewardId = " + rewardId + ", " +
				metrics.widthPixels + ", " + metrics.heightPixels + ", " + ad_h_int);

		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(rewardId)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setImageAcceptedSize(metrics.widthPixels, ad_h_int)// 竖屏
				.setUserID("")
				.setOrientation(1)
				.build();
		// Status 1000 is sent before the asynchronous request; a successful load then sends 1001,
		// and a load error arrives as 1002 through notifyError.
		notifyStatus(1000);
		//请求广告，调用激励视频广告异步请求接口
		adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				AvdLogUtil.logd("JrttNewRewardAd", "onError: message = " + message + " code = " + code);
				notifyError(message, code);
			}

			@Override
			public void onRewardVideoCached() {
				AvdLogUtil.logd("JrttNewRewardAd", "onRewardVideoCached: ");
			}

			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				AvdLogUtil.logd("JrttNewRewardAd", "请求成功 onRewardVideoAdLoad: " + ad);
				notifyStatus(1001);
				// Stored before the listeners are attached, so that showReward, whether called
				// below or by a later caller, finds it non-null.
				rewardVideoAd = ad;

				rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
					// Per-ad flag written by onRewardVerify and read by onAdClose; each loaded ad
					// gets a new listener that starts at false.
					public boolean rewardVerified = false;
					@Override
					public void onAdShow() {
						AvdLogUtil.logd("JrttNewRewardAd", "onAdShow: ");
						notifyStatus(1004);
					}

					@Override
					public void onAdVideoBarClick() {
						AvdLogUtil.logd("JrttNewRewardAd", "onAdClick: 点击");
						notifyStatus(1005);
					}

					@Override
					public void onAdClose() {
						AvdLogUtil.logd("JrttNewRewardAd", "onAdClose: " + rewardVerified);
						//广告关闭
						if (callback != null) {
							if (rewardVerified){
								notifyStatus(1007);
							}else {
								notifyError("onAdClose not rewardVerify", -2);
							}
						}
					}

					@Override
					public void onVideoComplete() {
						AvdLogUtil.logd("JrttNewRewardAd", "onVideoComplete: 获得奖励" + rewardVerified);
						notifyStatus(1008);
					}

					@Override
					public void onVideoError() {
						AvdLogUtil.logd("JrttNewRewardAd", "onVideoError: ");
					}

					@Override
					public void onRewardVerify(boolean rewardVerify, int rewardAmount,
							String rewardName, int errorCode, String errorMsg) {
						AvdLogUtil.logd("JrttNewRewardAd", "onRewardVerify: " + "rewardVerify = " +
								rewardVerify + " rewardAmount = " + rewardAmount + " rewardName = " +
								rewardName + ", errorCode = " + errorCode + ", errorMsg = " + errorMsg);
						this.rewardVerified = rewardVerify;
						notifyStatus(1006);
					}

					@Override
					public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
						AvdLogUtil.logd("JrttNewRewardAd", "onRewardArrived: " + isRewardValid +
								", " + rewardType + ", " + extraInfo);
					}

					@Override
					public void onSkippedVideo() {
						AvdLogUtil.logd("JrttNewRewardAd", "onSkippedVideo: ");
					}

				});
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
					@Override
					public void onIdle() {
						AvdLogUtil.logd("JrttNewRewardAd", "onIdle: ");
					}

					@Override
					public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
						AvdLogUtil.logd("JrttNewRewardAd", "onDownloadActive: ");
					}

					@Override
					public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
						AvdLogUtil.logd("JrttNewRewardAd", "onDownloadPaused: ");
					}

					@Override
					public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
						AvdLogUtil.logd("JrttNewRewardAd", "onDownloadFailed: ");
					}

					@Override
					public void onDownloadFinished(long totalBytes, String fileName, String appName) {
						AvdLogUtil.logd("JrttNewRewardAd", "onDownloadFinished: ");
					}

					@Override
					public void onInstalled(String fileName, String appName) {
						AvdLogUtil.logd("JrttNewRewardAd", "onInstalled: ");
					}
				});
				// Covers both the Prams path and a showReward call that arrived before the ad
				// finished loading.
				if (showWhenLoaded) {
						showReward();
				}
			}

			@Override
			public void onRewardVideoCached(TTRewardVideoAd ad) {
				AvdLogUtil.logd("JrttNewRewardAd", "onRewardVideoCached: " + ad);
			}
		});
	}

	@Override
	public void showReward() {
		AvdLogUtil.logd("JrttNewRewardAd", "showReward: mRewardVideoAd=" + rewardVideoAd);
		// Showing is posted to the main-looper handler so it runs on the UI thread; with no ad
		// yet, setting the flag makes onRewardVideoAdLoad show it later.
		if (rewardVideoAd != null){
			sdkCheckHandler.post(this::showRewardVideo);
		}else {
			showWhenLoaded = true;
		}
	}

	private void showRewardVideo() {
		// context is cast to Activity, so it must be the Activity passed to applyReward, or the
		// cast throws ClassCastException.
		rewardVideoAd.showRewardVideoAd((Activity) context, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
	}

	@Override
	public void applyReward(Activity activity, AvdRewardCallBack callBacks, Map<String, Object> contex) {
		AvdLogUtil.logd("JrttNewRewardAd", "applyReward: ");
		setContext(activity);

		setCallback(callBacks);
		// A non-null "pos" entry both sets the position and switches to load-only, so the caller
		// must call showReward afterwards; without it the existing flag and position are kept.
		if (contex != null) {
			Object posId = contex.get("pos");
			if (posId != null) {
				positionId = String.valueOf(posId);
				showWhenLoaded = false;
			}
		}
		loadRewardAd();
	}

	public final void notifyStatus(int show_ad_load) {
		// instanceof is false for a null callback, so nothing is sent before setCallback runs.
		if (callback instanceof AvdRewardCallBack) {
			Map<String, Object> dataMap = new HashMap<>();
			dataMap.put("adId", rewardId);
			dataMap.put("adPlat", rootFactory.getAdPlatId());
			((AvdRewardCallBack) callback).onAdHandle(show_ad_load, dataMap);
		}
	}
	public final void notifyError(String error, int errorCode) {
		// Errors go out as status 1002, with errorCode and errorMsg added to the usual adId and
		// adPlat entries.
		if (callback instanceof AvdRewardCallBack) {
			Map<String, Object> dataMap = new HashMap<>();
			dataMap.put("adId", rewardId);
			dataMap.put("adPlat", rootFactory.getAdPlatId());
			dataMap.put("errorCode", errorCode);
			dataMap.put("errorMsg", error);
			((AvdRewardCallBack) callback).onAdHandle(1002, dataMap);
		}
	}
}
