/*
 * Wraps one native ad from an external ad SDK behind the NativeAvdChild contract, covering
 * loading, rendering into an inflated layout, showing it and reporting bidding results. A caller
 * first invokes the three-argument applyNativeAd, which stores the id, context and callback and
 * starts loadAd2; the SDK load listener keeps the first returned ad in adData along with its ECPM
 * in price. renderAd then fills the layout from adData, binds click, compliance and media views,
 * and calls showAd once the main image finishes loading or the media view starts playing. Every
 * outcome reaches the caller only as numeric codes passed to AvdCallBackImp.onHandle. destroy
 * sends a loss report unless a win or loss has already been sent, then releases the SDK objects.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.NativeAvdChild;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceComplianceInfo;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.INativeComplianceListener;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OppoNativeAd extends NativeAvdChild {
    /**
     * Inner container from the inflated layout, looked up by the "ad_container" id; renderAd
     * assigns it but never reads it again.
     */
    public NativeAdvanceContainer outerContainer;
    /**
     * SDK loader created fresh on each loadAd2 call; destroy calls destroyAd on it and clears it.
     */
    public NativeAdvanceAd nativeAd;
    public ViewGroup flNative;
    /**
     * ECPM of the loaded ad, read in onAdSuccess; it is reported as our price in win and loss
     * notices, and destroy uses it to pick the loss reason.
     */
    public int price;
    /**
     * Placement id, taken from the "adId" entry of the map passed to applyNativeAd; it is still
     * null while the constructor runs.
     */
    public String adId;
    /**
     * Root view inflated by renderAd; showAd hands it to the callback under "ad_view", and the SDK
     * binds interactions to it.
     */
    public NativeAdvanceContainer adContainer;
    /**
     * Main picture URL: set first from the first icon file, then overridden by the first image
     * file when that URL is non-empty.
     */
    public String imageUrl;
    public ImageView logoView;
    public Button mAdvBut;
    public TextView adButton;
    public TextView advTitleBottom;
    public RelativeLayout rlBottomContent;
    public TextView advDecBottom;

    //以下信息在合规控件使用
    public TextView appNameView;
    public TextView developerNameView;
    public TextView versionNameView;
    public View privacyView;
    public View permissionView;
    public View appDescView;

    /**
     * First ad of the last successful load; null before loading and after destroy, and most
     * methods treat null as "nothing to show".
     */
    public INativeAdvanceData adData;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Marks this child as supporting the new callback style and pre-rendering, and falls back to
     * the application context when the parent left context unset.
     */
    public OppoNativeAd(AvdsFactory rootFactory) {
        super(rootFactory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        if (context == null) {// 兜底处理
            context = rootFactory.getApplictionContext();
        }
        AvdLogUtil.logd("OppoNative", "context: " + context + ", " + adId + ", " + this);
    }

    /**
     * Placement ids arrive through the applyNativeAd map instead, so this has no effect.
     */
    @Override
    public void setPlaceId(int id) {
    }

    /**
     * Loading only starts through the three-argument overload; this one does nothing.
     */
    @Override
    public void applyNativeAd(Context context, AvdCallBack callback) {
    }

    @Override
    public void onPause() {
        AvdLogUtil.logd("OppoNative", "onPause: , " + this);
    }

    @Override
    public void onResume() {
        AvdLogUtil.logd("OppoNative", "onResume: , " + this);
    }

    /**
     * Sets hasDestroyed, then reports a loss if an ad is held: reason 2 when price is 0 or less,
     * otherwise 1. For example, price 0 gives reason 2. reportLoss sends nothing if renderAd
     * already sent a win notice. The ad data is released before the loader is destroyed, and both
     * references are cleared so that a second destroy call does nothing.
     */
    @Override
    public void destroy() {
        AvdLogUtil.logd("OppoNative", "destroy:" + adData + "-" + nativeAd + ", " + this);
        hasDestroyed = true;
        if (adData != null) {
            reportLoss(price, price <= 0 ? 2 : 1);
            adData.release();
            adData = null;
        }

        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
    }


    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }


    /**
     * Called by the bidding side with the winning price; it forwards to reportLoss, which sends at
     * most one notice per instance.
     */
    @Override
    public void sendLossNotification(int winprice, int loss_reason, String adnId) {
        AvdLogUtil.logd("OppoNative", "sendLossNotification: price = " + winprice + ", reason = " + loss_reason + ", adnId = " + adnId + ", mVNativeAd = " + adData + ", " + this);
        reportLoss(winprice, loss_reason);
    }


    /**
     * The shared sendBiddingNotification flag keeps win and loss notices mutually exclusive and
     * single: the first notice sets it, and every later reportLoss is skipped. It also does
     * nothing while adData is null.
     */
    public final void reportLoss(int winprice, int loss_reason) {
        AvdLogUtil.logd("OppoNative", "lossNotification: " + sendBiddingNotification + ", " + winprice + ", " + loss_reason + ", " + adId + ", " + adData + ", " + this);
        if (adData != null && !sendBiddingNotification) {
            sendBiddingNotification = true;
            OppoBiddingUtil.notifyRankLoss(adData, loss_reason, winprice, price);
        }
    }

    @Override
    public void registerForViewInteraction(View interactionView, List<View> clickableViews) {
    }

    @Override
    public void unRegisterForViewInteraction(View interactionView,
                                      List<View> clickableViews) {
    }


    /**
     * Resets mRenderSuccess so a new load never inherits a finished render, then requests ads from
     * the SDK. Results arrive asynchronously in the listener below, and all of them are routed
     * through callback.
     */
    public void loadAd2() {
        mRenderSuccess = false;
        nativeAd = new NativeAdvanceAd(context, adId, new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> response) {
                AvdLogUtil.logd("OppoNative", "onAdSuccess: " + response + ", " + rootFactory.getAdPlatId());
                if(callback instanceof AvdCallBackImp) {
                    AvdCallBackImp backImp = (AvdCallBackImp) callback;
                    if (response != null && response.size() > 0) {
                        adData = response.get(0);
                        String extra = adData.getExtra();
                        price = adData.getECPM();
                        AvdLogUtil.logd("OppoNative", "onAdSuccess: extra = " + extra + ", ecpm = " + price + ", " + adId + ", " + rootFactory.getAdPlatId() + ", " + adData.isAdValid() + ", " + adData.getCreativeType());
                        if (adData.isAdValid()) {
                            // Records the load time, which cacheDiffTime later measures against.
                            setLoadSuccessTime();
                            Map<String, Object> map2 = new HashMap<>();
                            map2.put("ad_id", adId);
                            map2.put("adPlat", rootFactory.getAdPlatId());
                            map2.put("price", price);
                            backImp.onHandle(101, map2);
                            backImp.onHandle(109, map2);
                        } else {
                            handleError(-2, "ad is not valid");
                        }
                    } else {
                        handleError(-1, "ads is null");
                    }
                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                AvdLogUtil.logd("OppoNative", "onAdFailed: " + code + ", " + msg + ", " + rootFactory.getAdPlatId() + ", " + this);
                handleError(code, msg);
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Substitutes a fixed text for a null or empty message, then sends 105 with the id, message
     * and code. The error is only logged when callback is not an AvdCallBackImp.
     */
    public void handleError(int code, String msg) {
        AvdLogUtil.logd("OppoNative", "onError: " + msg + ", " + code + ", " + this);
        if (TextUtils.isEmpty(msg))
            msg = "empty error info";
        if (callback instanceof AvdCallBackImp) {
            AvdCallBackImp back = (AvdCallBackImp) callback;
            Map<String, Object> map = new HashMap<>();
            map.put("ad_id", adId);
            map.put("ERROR_MSG", msg);
            map.put("ERROR_CODE", code);
            back.onHandle(105, map);
        }
    }

    /**
     * Requires a loaded adData and reports -1 without one. The steps run in order: switch the
     * context to the activity and inflate the layout; fill text, image and compliance views;
     * attach interaction listeners; send the win notice; bind the container; and bind a media view
     * for creative types 13 and 16. The ad is shown later, from an image or media callback. Any
     * exception is only logged, so neither 102 nor 105 is sent from that path.
     */
    @Override
    public void renderAd(Activity activity) {
        AvdLogUtil.logd("OppoNative", "renderAd: " + adData + "-" + nativeAd + ", " + activity + ", " + rootFactory.getAdPlatId() + ", " + this);
        if (adData == null) {
            handleError(-1, "ads is null");
            return;
        }
        setContext(activity);
        // showAd fires only while this flag is set, and showAd clears it. Whichever arrives first,
        // the image load or the media playback start, therefore triggers the single show.
        mNeedShowAd = true;
        try {
            AvdLogUtil.logd("OppoNative", "renderAd: b_CLOSE_BUTTON= " + adData.canIUse("nativeCloseBtn")
                    + ", \nb_PRIVACY_COMPONENT= " + adData.canIUse("nativePrivacyComponent")
                    + ", \nb_NATIVE_AD_BUTTON= " + adData.canIUse("nativeAdButton"));

            // The inflated root must be a NativeAdvanceContainer, or the cast throws into the
            // catch below. The later id lookups are made in the layout named by this resource.
            adContainer = (NativeAdvanceContainer) LayoutInflater.from(context)
                    .inflate(ObtainData.idOfLayout("bd_nativead_oppo", context), null);
            outerContainer = adContainer.findViewById(ObtainData.idOfId("ad_container", context));
            flNative = adContainer.findViewById(ObtainData.idOfId("fl_native", context));
            mAdvBut = adContainer.findViewById(ObtainData.idOfId("adv_but_bottom", context));
            adButton = adContainer.findViewById(ObtainData.idOfId("ad_but", context));
            logoView = adContainer.findViewById(ObtainData.idOfId("iv_ad_logo", context));
            if (adButton != null) {
                adButton.setText("OPPO广告");
                adButton.setTextSize(12);
                // 获取LayoutParams 设置addRule
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) adButton.getLayoutParams();
                layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            rlBottomContent = adContainer.findViewById(ObtainData.idOfId("rl_bottom_content", context));
            advTitleBottom = adContainer.findViewById(ObtainData.idOfId("adv_title_bottom", context));
            advDecBottom = adContainer.findViewById(ObtainData.idOfId("adv_dec_bottom", context));

            // 获取title和desc
            ad_title = adData.getTitle(); //广告标题,即主标题内容
            ad_body = adData.getDesc(); //广告描述,即副标题内容
            // 按钮的文字
            String clickBnText = adData.getClickBnText();
            // For example, an empty title with the button text "Install" shows "Install" as the
            // title line.
            if (TextUtils.isEmpty(ad_title) && !TextUtils.isEmpty(clickBnText)) {
                //若标题为空，则换成 clickBnText 显示
                ad_title = clickBnText;
            }
            AvdLogUtil.logd("OppoNative", "renderAd: title = " + ad_title + ", desc = " + ad_body + ", clickBnText = " + clickBnText + ", mAdvBut = " + mAdvBut);

            List<INativeAdFile> iconFiles = adData.getIconFiles();
            if (iconFiles != null && iconFiles.size() > 0) {
                this.imageUrl = iconFiles.get(0).getUrl();
                for (INativeAdFile iconFile : iconFiles) {
                    AvdLogUtil.logd("OppoNative", "renderAd: iconFile = " + iconFile.getUrl());
                }
            }

            // An image counts as vertical only when it is strictly taller than wide. For example,
            // 720x1280 is vertical, while 1280x720 and square images are not.
            boolean isVertical = false;
            List<INativeAdFile> imgFiles = adData.getImgFiles();
            if (imgFiles != null && imgFiles.size() > 0) {
                String imgUrl = imgFiles.get(0).getUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    imageUrl = imgUrl;
                    int h = imgFiles.get(0).getHeight();
                    int w = imgFiles.get(0).getWidth();
                    if (h > w) {
                        isVertical = true;
                    }
                } else {
                    AvdLogUtil.loge("OppoNative", "renderAd: imgUrl is empty");
                }
                for (INativeAdFile imgFile : imgFiles) {
                    AvdLogUtil.logd("OppoNative", "renderAd: imgFile = " + imgFile.getUrl());
                }
            } else {
                AvdLogUtil.loge("OppoNative", "renderAd: imgUrl is empty");
            }

            // The logo bitmap is stored in mAdLogo when loaded; a failed load is only logged and
            // does not block rendering.
            final INativeAdFile logoFile = adData.getLogoFile();
            if (logoFile != null && logoView != null) {
                logoView.setVisibility(View.VISIBLE);
                AvdLogUtil.logd("OppoNative", "renderAd: logoFile = " + logoFile.getUrl());
                GlideReflectingUtil.setImageDrawable(context, logoFile.getUrl(), logoView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        AvdLogUtil.logd("OppoNative", "onLoadingComplete: " + logoFile.getUrl());
                        mAdLogo = bitmap;
                    }

                    @Override
                    public void onLoadingFailed() {
                        AvdLogUtil.logd("OppoNative", "onLoadingFailed: " + logoFile.getUrl());
                    }
                });
            }
            // Must run before the button text is chosen below, because it sets isApp, which
            // selects the download or see string.
            handleAppInfo(activity);

            if (rlBottomContent != null) {
                rlBottomContent.setVisibility(View.VISIBLE);
            }
            if (advTitleBottom != null) {
                advTitleBottom.setText(ad_title);
            }
            if (advDecBottom != null) {
                advDecBottom.setText(ad_body);
            }
            // The SDK button text wins. Otherwise a string resource is picked by isApp, which
            // handleAppInfo set just above.
            if (mAdvBut != null) {
                if (!TextUtils.isEmpty(clickBnText)) {
                    mAdvBut.setText(clickBnText);
                } else {
                    mAdvBut.setText(ObtainData.idOfString(isApp ? "ad_click_download" : "ad_click_see", context));
                }
            }

            AvdLogUtil.logd("OppoNative", "renderAd: ad_title = " + ad_title + ", desc=" + ad_body + ",isApp=" + isApp +
                    ", " + adData.getCreativeType() + ", " + isVertical);
            // Display reports 107 and a click reports 103, each with the ad id. Errors raised
            // during interaction go through handleError and become 105.
            adData.setInteractListener(new INativeAdvanceInteractListener() {
                @Override
                public void onShow() {
                    // 广告展示
                    AvdLogUtil.logd("OppoNative", "setInteractListener onShow: 广告平台展示：" + adId + ", " + rootFactory.getAdPlatId());
                    if(callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                        Map<String, Object> map2 = new HashMap<>();
                        map2.put("ad_id", adId);
                        callbackImp.onHandle(107, map2);
                    }
                }

                @Override
                public void onClick() {
                    // 广告点击
                    AvdLogUtil.logd("OppoNative", "setInteractListener onClick: 广告点击：" + adId + ", " + rootFactory.getAdPlatId());
                    if(callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                        Map<String, Object> map2 = new HashMap<>();
                        map2.put("ad_id", adId);
                        callbackImp.onHandle(103, map2);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    AvdLogUtil.logd("OppoNative", "setInteractListeneronError: " + code + ", " + msg + ", " + rootFactory.getAdPlatId());
                    handleError(code, msg);
                }
            });
            // A vertical image is drawn centred over a blurred copy of itself in flNative, while
            // any other image is stretched with FIT_XY to fill the frame. Without an image URL
            // nothing is added here, and only the media path can trigger showAd.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageView view = new ImageView(context);
                if (isVertical) {
                    GlideReflectingUtil.loadAsBlurBackground(context, imageUrl, flNative);
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                flNative.addView(view, layoutParams);
                if (imageUrl != null) {
                    GlideReflectingUtil.setImageDrawable(context, imageUrl, view, new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(Bitmap bitmap) {
                            AvdLogUtil.logd("OppoNative", "onLoadingComplete: " + bitmap + ", " + (bitmap != null ? bitmap.isRecycled() : null) + ", " + imageUrl + ", " + rootFactory.getAdPlatId());
                            // Rendering succeeds only if a show is still pending; a load that
                            // finishes after the show just leaves the view without the bitmap. A
                            // failed load reports -1 instead.
                            if (mNeedShowAd) {
                                mRenderSuccess = true;
                                view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                                showAd();
                            }
                        }

                        @Override
                        public void onLoadingFailed() {
                            handleError(-1, "onLoadingFailed");
                        }
                    });
                }
            }

            // flNative is always clickable. The bottom text area and the button are added only
            // when the layout contains them.
            List<View> clickViewList = new ArrayList<>();
            if (rlBottomContent != null) {
                clickViewList.add(rlBottomContent);
            }
            clickViewList.add(flNative);
            if (mAdvBut != null) {
                clickViewList.add(mAdvBut);
            }
            AvdLogUtil.logd("OppoNative", "renderAd: bindToView = " + adContainer);
            Map<String, Object> interactionDataMap = new HashMap<>();
            //设置是否需要显示交互型广告的可交互控件（下载提示、关闭按钮和跳过按钮等）
            interactionDataMap.put("isShowInteractiveComponent", 1);

            // Marking the notice as sent before notifyRankWin means a later destroy or
            // sendLossNotification will not also report a loss for this ad.
            sendBiddingNotification = true;
            OppoBiddingUtil.notifyRankWin(adData, price);
            // Binding uses the application context, not the activity, while compliance and media
            // binding use the activity and its application context respectively.
            adData.bindToView(activity.getApplicationContext(), adContainer, interactionDataMap, clickViewList, null);

            //处理视频显示
            if (adData.getCreativeType() == 13 || adData.getCreativeType() == 16) {
                // The media view must exist in the layout for these creative types; a missing view
                // throws into the catch and stops rendering.
                MediaView vv_video = adContainer.findViewById(ObtainData.idOfId("vv_video", context));
                AvdLogUtil.logd("OppoNative", "renderAd: show Video View, " + vv_video);
                vv_video.setVisibility(View.VISIBLE);
                adData.bindMediaView(activity.getApplicationContext(), vv_video, new INativeAdvanceMediaListener() {
                    @Override
                    public void onVideoPlayComplete() {
                        AvdLogUtil.logd("OppoNative", "MobListener=> onVideoPlayComplete");
                    }

                    @Override
                    public void onVideoPlayError(int code, String msg) {
                        AvdLogUtil.logd("OppoNative", "MobListener=> onVideoPlayError :" + "code = " + code + ",msg = " + msg);
                    }

                    @Override
                    public void onVideoPlayStart() {
                        AvdLogUtil.logd("OppoNative", "MobListener=> onVideoPlayStart " + mNeedShowAd);
                        // Playback start counts as a successful render, just as an image load
                        // does, and triggers the single pending show.
                        if (mNeedShowAd) {
                            mRenderSuccess = true;
                            showAd();
                        }
                    }
                });
            }
        } catch (Exception e) {
            AvdLogUtil.loge("OppoNative", "renderAd: has exception = " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Clears mNeedShowAd and delivers 102 with the container, id and title, so the caller can
     * attach the view. When callback is not an AvdCallBackImp, the flag stays set and nothing is
     * delivered.
     */
    @Override
    public void showAd() {
        AvdLogUtil.logd("OppoNative", "showAd: mRenderSuccess=" + mRenderSuccess + ", mNeedShowAd = " + mNeedShowAd + "-" + adData + ", " + nativeAd + ", " + this);
        if(callback instanceof AvdCallBackImp) {
            mNeedShowAd = false;
            AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
            Map<String, Object> map2 = new HashMap<>();
            map2.put("ad_view", adContainer);
            map2.put("ad_id", adId);
            map2.put("ad_title", ad_title);
            callbackImp.onHandle(102, map2);
        }
    }

    /**
     * Acts only when context is an Activity and callback is non-null; otherwise it returns
     * silently with nothing loaded. The placement id is read from map "adId" through
     * String.valueOf, so any type is accepted, and a missing entry keeps the previous adId. The
     * method sends 100 before starting the load.
     */
    @Override
    public void applyNativeAd(Context context, AvdCallBack callback,
                       Map<String, Object> map) {
        AvdLogUtil.logd("OppoNative", "applyNativeAd " + callback + ", context=" + context + ", " + this);
        if (context instanceof Activity && callback != null) {
            if (map != null) {
                Object ids = map.get("adId");
                if (ids != null) {
                    adId = String.valueOf(ids);
                }
            }
            setContext(context);
            setCallback(callback);
            if(callback instanceof AvdCallBackImp) {
                AvdCallBackImp backImp = (AvdCallBackImp) callback;
                Map<String, Object> map2 = new HashMap<>();
                map2.put("ad_id", adId);
                backImp.onHandle(100, map2);
            }
            AvdLogUtil.logd("OppoNative", "applyNativeAd: NativeId = " + adId + ", " + this);
            loadAd2();
        }
    }

    /**
     * Readiness depends only on a held, still valid ad; the cache age from cacheDiffTime is
     * computed just for the log line.
     */
    @Override
    public boolean cacheCanUse() {
        //缓存
        long diff = cacheDiffTime();
        boolean isReady = adData != null && adData.isAdValid();
        AvdLogUtil.logd("OppoNative", "cacheCanUse: " + diff + ", " + adData + ", " + adId + ", isReady = " + isReady + ", " + this);
        return isReady;
    }


    @Override
    public boolean isValidOfNative() {
        return false;
    }

    //处理app信息（合规控件）
    public final void handleAppInfo(Activity activity) {
        final INativeAdvanceComplianceInfo complianceInfo = adData.getComplianceInfo();
        if (complianceInfo != null) {
            isApp = true;
            AvdLogUtil.logd("OppoNative", "handleAppAd: " + complianceInfo.getAppName() + ", " + complianceInfo.getAppVersion() + ", " + complianceInfo.getDeveloperName());
            LinearLayout ll_app_info = adContainer.findViewById(ObtainData.idOfId("ll_app_info_oppo_layout", context));
            appNameView = ll_app_info.findViewById(ObtainData.idOfId("tv_app_name", context));
            appNameView.setText(complianceInfo.getAppName());
            developerNameView = ll_app_info.findViewById(ObtainData.idOfId("tv_developer_name", context));
            developerNameView.setText(complianceInfo.getDeveloperName());
            versionNameView = ll_app_info.findViewById(ObtainData.idOfId("tv_version_name", context));
            versionNameView.setText(complianceInfo.getAppVersion());
            privacyView = ll_app_info.findViewById(ObtainData.idOfId("tv_privacy_name", context));
            permissionView = ll_app_info.findViewById(ObtainData.idOfId("tv_permission_name", context));
            appDescView = ll_app_info.findViewById(ObtainData.idOfId("tv_app_desc_name", context));

            ll_app_info.setVisibility(View.VISIBLE);
            AvdLogUtil.logd("OppoNative", "handleAppAd: ll_app_info_oppo_layout = " + ll_app_info + ", " + ll_app_info.getVisibility());
            // Each argument pairs a view list with a listener for that compliance entry; the
            // listeners only log clicks and closes.
            adData.bindToComplianceView(activity, new LinkedList<View>() {{
                add(privacyView);
            }}, new INativeComplianceListener() {
                @Override
                public void onClick(final View view) {
                    AvdLogUtil.logd("OppoNative", "onClick: privacy");
                }

                @Override
                public void onClose() {
                    AvdLogUtil.logd("OppoNative", "onClose: privacy");
                }
            }, new LinkedList<View>() {{
                add(permissionView);
            }}, new INativeComplianceListener() {
                @Override
                public void onClick(final View view) {
                    AvdLogUtil.logd("OppoNative", "onClick: permission");
                }

                @Override
                public void onClose() {
                    AvdLogUtil.logd("OppoNative", "onClose: permission");
                }

            }, new LinkedList<View>() {{
                add(appDescView);
            }}, new INativeComplianceListener() {
                @Override
                public void onClick(final View view) {
                    AvdLogUtil.logd("OppoNative", "onClick: app_desc_name");
                }

                @Override
                public void onClose() {
                    AvdLogUtil.logd("OppoNative", "onClose: app_desc_name");
                }
            });
        }
    }

}
