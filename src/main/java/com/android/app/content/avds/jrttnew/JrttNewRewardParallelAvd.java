/*
 * Loads a TTAdSdk reward video as one bidder in a parallel request and reports the outcome and any
 * bidding price to the parallel callback. It shows the ad only when a caller later picks it
 * through showAd. applyReward takes the code id from the "adId" map entry, reports 1000 and calls
 * requestRewardAd, which retries every 200 ms through sdkCheckHandler until the ad manager exists.
 * On load, the ad's request_id and price are read from its media extra info and sent with status
 * 1001, and the listeners attached there forward show, click, completion, reward and close events.
 * isValid and showAd compare the ad's expiration timestamp with the clock before showing.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.util.AvdLogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JrttNewRewardParallelAvd extends RewardAvd {

	/**
	 * Read from the "price" entry of the loaded ad and reported only when above zero. It is never
	 * reset between loads, so an ad without a price keeps the earlier value.
	 */
	public int biddingPrice;
	public String adId;
	public TTRewardVideoAd rewardVideoAd;

	public JrttNewRewardParallelAvd(AvdsFactory factory) {
		super(factory);
		AvdLogUtil.logd("JrttNewRewardParallelA", "JrttNewRewardParallelAvd: ");
	}

	@Override
	public void applyReward(Context context, AvdParallelCallBack callBack, Map<String, Object> context1) {
		AvdLogUtil.logd("JrttNewRewardParallelA", "applyReward: ");
		setContext(context);
		setCallback(callBack);
		// A missing map or missing "adId" entry leaves the previous adId in place; the call stops
		// with an error only when adId is still null or empty.
		if (context1 != null) {
			Object adIdValue = context1.get("adId");
			if (adIdValue != null) {
				adId = String.valueOf(adIdValue);
			}
		}
		if (TextUtils.isEmpty(adId)) {
			notifyError("rewardAdId is empty");
			return;
		}
		// The 1000 status goes directly to the callBack argument, while later events use
		// parallelCallBack.
		if (callBack != null) {
			Map<String, Object> dataMap = new HashMap<>();
			dataMap.put("adId", adId);
			dataMap.put("adPlat", rootFactory.getAdPlatId());
			callBack.onAdHandle(1000, dataMap);
		}
		requestRewardAd();
	}

	// 等待 SDK 初始化完成后再请求广告
	public final Handler sdkCheckHandler = new Handler(Looper.getMainLooper()){
		// Same retry loop as requestRewardAd's null-manager branch. Message 3 reschedules itself
		// 200 ms later until the manager exists, then requests the ad if TTAdSdk reports success,
		// or reports "init failed" through notifyError.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				TTAdManager ttAdManager = JrttNewAdManagerHolder.getAdManager();
				AvdLogUtil.logd("JrttNewRewardParallelA", "handleMessage: ttAdManager=" + ttAdManager);
				if (ttAdManager == null) {
					removeMessages(3);
					sendEmptyMessageDelayed(3,
							200);
					return;
				}
				boolean initSuccess =TTAdSdk.isInitSuccess();
				AvdLogUtil.logd("JrttNewRewardParallelA", "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
				if (initSuccess){
					requestRewardAd();
				}else {
					notifyError("init failed");
				}
			}
		}
	};

	public final void requestRewardAd() {
		AvdLogUtil.logd("JrttNewRewardParallelA", "toServer: " + adId);
		TTAdManager ttAdManager = JrttNewAdManagerHolder.getAdManager();
		if (ttAdManager == null) {
			sdkCheckHandler.removeMessages(3);
			sdkCheckHandler.sendEmptyMessageDelayed(3, 200);
			return;
		}
		// The ad native is built from the application context, while the screen metrics below
		// still come from the stored context.
		TTAdNative mTTAdNative = ttAdManager.createAdNative(context.getApplicationContext());

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = manager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		defaultDisplay.getMetrics(metrics);

		// Height keeps a 1080x1920 portrait ratio: a 1440 px wide screen asks for 2560 px, and the
		// cast drops any fraction.
		float ad_h = metrics.widthPixels * (1920F/1080F);
		int ad_h_int = (int) ad_h;

		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(adId)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setImageAcceptedSize(metrics.widthPixels, ad_h_int)// 竖屏
				.setUserID("")
				.setOrientation(1)
				.build();
		//请求广告，调用激励视频广告异步请求接口
		mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int i, String s) {
				AvdLogUtil.logd("JrttNewRewardParallelA", "onError: i = " + i + ", s = " + s);
				notifyError(s);
			}

			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				AvdLogUtil.logd("JrttNewRewardParallelA", "onRewardVideoAdLoad: ");
				// Stored before the callback is told, so that isValid and showAd called from
				// within onAdHandle already see this ad.
				rewardVideoAd = ad;

				//取出广告的 request_id
				Map<String, Object> mediaExtraInfo = ad.getMediaExtraInfo();
				// request_id is stored only when the extra info has that key and its string form
				// is not empty; every later event sends it as ad_request_id.
				if (mediaExtraInfo != null
						&& !mediaExtraInfo.isEmpty()
						&& mediaExtraInfo.containsKey("request_id")){
					String requestId = String.valueOf(mediaExtraInfo.get("request_id"));
					if (!TextUtils.isEmpty(requestId)){
						setAd_request_id(requestId);
					}
				}

				if (parallelCallBack != null){
					Map<String, Object> dataMap = new HashMap<>();
					dataMap.put("adId", adId);
					dataMap.put("adPlat", rootFactory.getAdPlatId());
					AvdLogUtil.logd("JrttNewRewardParallelA", "onFullScreenVideoAdLoad: mediaExtraInfo = " + mediaExtraInfo);
					// Integer.parseInt needs the price as a whole number; a value such as "12.5"
					// throws NumberFormatException out of this callback.
					if (mediaExtraInfo != null && mediaExtraInfo.containsKey("price")){
						biddingPrice = Integer.parseInt(String.valueOf(mediaExtraInfo.get("price")));
					}
					AvdLogUtil.logd("JrttNewRewardParallelA", "onRewardVideoAdLoad: biddingPrice = " + biddingPrice);
					// A zero or negative price leaves the "price" key out of the 1001 data.
					if (biddingPrice > 0){
						dataMap.put("price", biddingPrice);
					}
					dataMap.put("ad_request_id", getAd_request_id());
					parallelCallBack.onAdHandle(1001, dataMap);
				}
				rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
					@Override
					public void onAdShow() {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onAdShow: ");
						if (parallelCallBack != null){
							Map<String, Object> dataMap = new HashMap<>();
							dataMap.put("adId", adId);
							dataMap.put("adPlat", rootFactory.getAdPlatId());
							dataMap.put("ad_request_id", getAd_request_id());
							// The SDK's own show event goes out as 1006, separate from the 1004
							// that showAd sends before starting playback.
							parallelCallBack.onAdHandle(1006, dataMap);
						}
					}

					@Override
					public void onAdVideoBarClick() {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onAdVideoBarClick: ");
						if (parallelCallBack != null){
							Map<String, Object> dataMap = new HashMap<>();
							dataMap.put("adId", adId);
							dataMap.put("adPlat", rootFactory.getAdPlatId());
							dataMap.put("ad_request_id", getAd_request_id());
							parallelCallBack.onAdHandle(1005, dataMap);
						}
					}

					@Override
					public void onAdClose() {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onAdClose: ");
						// The callback is read into a local once so the null check and the call
						// use the same reference; destroy afterwards only logs.
						AvdSplashCallBackImp adCallBack = parallelCallBack;
						if (adCallBack != null) {
							adCallBack.onAdDismissed(0);
						}
						destroy();
					}

					@Override
					public void onVideoComplete() {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onVideoComplete: ");
						if (parallelCallBack != null){
							Map<String, Object> dataMap = new HashMap<>();
							dataMap.put("adId", adId);
							dataMap.put("adPlat", rootFactory.getAdPlatId());
							// Sends the flag last stored by onRewardArrived, so its value depends
							// on whether that callback has already run for this ad.
							dataMap.put("adReward",isAdRewardValid);
							dataMap.put("ad_request_id", getAd_request_id());
							parallelCallBack.onAdHandle(1010, dataMap);
						}
					}

					@Override
					public void onVideoError() {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onVideoError: ");
						// A playback error is reported as 1002 with the message "onVideoError".
						notifyError("onVideoError");
					}

					@Override
					public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onRewardVerify: " + b + ", " + i + ", " + s + ", " + i1 + ", " + s1);
					}

					@Override
					public void onRewardArrived(boolean isAdRewardValid, int rewardType, Bundle bundle) {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onRewardArrived: isRewardValid = " + isAdRewardValid + ", rewardType = " + rewardType + ", extraInfo = " + bundle);
						// Qualified with the outer class because the parameter shadows the field
						// that onVideoComplete and onSkippedVideo read.
						JrttNewRewardParallelAvd.this.isAdRewardValid = isAdRewardValid;
						if (parallelCallBack != null){
							Map<String, Object> dataMap = new HashMap<>();
							dataMap.put("adId", adId);
							dataMap.put("adPlat", rootFactory.getAdPlatId());
							dataMap.put("adReward",true);
							if (biddingPrice > 0){
								dataMap.put("price", biddingPrice);
							}
							dataMap.put("ad_request_id", getAd_request_id());
							parallelCallBack.onAdHandle(1011, dataMap);
						}
						// The bundle's contents are only logged, one line per key and value.
						if (bundle != null){
							Set<String> keySet = bundle.keySet();
							if (keySet != null && !keySet.isEmpty()){
								for (String key : keySet){
									AvdLogUtil.logd("JrttNewRewardParallelA", "onRewardArrived: key = " + key + ", value = " + bundle.get(key));
								}
							}
						}
					}

					@Override
					public void onSkippedVideo() {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onSkippedVideo: " + isAdRewardValid);
					}

				});

				rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
					@Override
					public void onIdle() {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onIdle: ");
					}

					@Override
					public void onDownloadActive(long l, long l1, String s, String s1) {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onDownloadActive: " + l + ", " + l1 + ", " + s + ", " + s1);
					}

					@Override
					public void onDownloadPaused(long l, long l1, String s, String s1) {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onDownloadPaused: " + l + ", " + l1 + ", " + s + ", " + s1);
					}

					@Override
					public void onDownloadFailed(long l, long l1, String s, String s1) {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onDownloadFailed: " + l + ", " + l1 + ", " + s + ", " + s1);
					}

					@Override
					public void onDownloadFinished(long l1, String s, String s1) {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onDownloadFinished: " + l1 + ", " + s + ", " + s1);
					}

					@Override
					public void onInstalled(String s, String s1) {
						AvdLogUtil.logd("JrttNewRewardParallelA", "onInstalled: " + s + ", " + s1);
					}
				});
			}

			@Override
			public void onRewardVideoCached() {
				AvdLogUtil.logd("JrttNewRewardParallelA", "onRewardVideoCached: ");
			}

			@Override
			public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
				AvdLogUtil.logd("JrttNewRewardParallelA", "onRewardVideoCached: ");
			}
		});
	}

	public final void destroy(){
		AvdLogUtil.logd("JrttNewRewardParallelA", "destroy: ");
	}

	/**
	 * Errors are logged at error level and sent only to parallelCallBack as status 1002, together
	 * with errorMsg and ad_request_id.
	 */
	public final void notifyError(String error) {
		AvdLogUtil.loge("JrttNewRewardParallelA", "error: " + error);
		AvdSplashCallBackImp adCallBack = parallelCallBack;
		if (adCallBack != null) {
			Map<String, Object> err = new HashMap<>();
			err.put("adId", adId);
			err.put("adPlat", rootFactory.getAdPlatId());
			err.put("errorMsg", error);
			err.put("ad_request_id", getAd_request_id());
			adCallBack.onAdHandle(1002, err);
		}
	}

	@Override
	public boolean isValid() {
		AvdLogUtil.logd("JrttNewRewardParallelA", "isValid: " + rewardVideoAd);
		// An ad counts as valid while the clock is before its expiration timestamp; with no ad
		// loaded, the base class decides.
		if (rewardVideoAd != null){
			long expirationTimestamp = rewardVideoAd.getExpirationTimestamp();
			boolean isValid = System.currentTimeMillis() < expirationTimestamp;
			AvdLogUtil.logd("JrttNewRewardParallelA", "isValid: isValid = " + isValid);
			return isValid;
		}
		return super.isValid();
	}

	@Override
	public boolean showAd(Activity activity) {
		AvdLogUtil.logd("JrttNewRewardParallelA", "showAd: " + activity);
		// For a valid ad, 1004 is reported before showRewardVideoAd and true is returned. A null
		// or expired ad reports "ad is expired" and returns whatever the base showAd returns.
		if (rewardVideoAd != null){
			boolean isValid = isValid();
			AvdLogUtil.logd("JrttNewRewardParallelA", "showAd: isValid = " + isValid);
			if (isValid){
				if (parallelCallBack != null){
					Map<String, Object> dataMap = new HashMap<>();
					dataMap.put("adId", adId);
					dataMap.put("adPlat", rootFactory.getAdPlatId());
					dataMap.put("ad_request_id", getAd_request_id());
					parallelCallBack.onAdHandle(1004, dataMap);
				}
				rewardVideoAd.showRewardVideoAd(activity);
				return true;
			}
		}
		notifyError("ad is expired");
		return super.showAd(activity);
	}
}
