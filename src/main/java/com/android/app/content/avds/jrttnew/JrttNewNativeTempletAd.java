/*
 * Requests one template feed ad from the TTAdSdk, renders it, places the rendered view in an
 * inflated container and reports each stage to the host's callback. The constructor settles the
 * slot id and statistics data. applyNativeAd stores the callback and context, sends two start
 * codes and calls loadAd. loadAd builds an AdSlot sized to the screen width in dp; when the ad
 * loads it records the request id, attaches listeners through bindExpressAd, reports the ad type
 * and starts rendering. If the SDK manager is not available yet, a main-thread handler polls until
 * it is, then either loads the ad or reports a failure.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.util.AvdLogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包名: com.android.app.content.avds.jrttnew.JrttNewNativeTempletAd
 * 描述: 头条穿山甲 ，模版信息流广告
 */
public class JrttNewNativeTempletAd extends NativeAvd {
    /**
     * Default slot id. It is kept when the inherited isAward flag is set; otherwise the
     * constructor replaces it with a value from adParams or AvdIdManager.
     */
    private String adId = "915259195";

    /**
     * A new instance is created from the manager on every loadAd call.
     */
    private TTAdNative adNative;
    /**
     * Holds the first ad of the latest successful load and is what destroy() releases. It stays
     * null until a load returns ads.
     */
    private TTNativeExpressAd expressAd;

    /**
     * Statistics payload sent under "tongji_data" with every callback. The constructor may replace
     * it with one built from the factory's plat id, and it always receives the resolved bannerId.
     */
    private Avds_TongjiData tongjiData = new Avds_TongjiData(1, 49);

    /**
     * Resolves adId in this order: the isAward default, a non-empty "adId" entry in adParams, then
     * AvdIdManager with a fallback id. For example, {"adId": 123} yields "123" through
     * String.valueOf. With no entry and a plat id of 7, tongjiData becomes (1, 7) and the id is
     * looked up for plat 7.
     */
    public JrttNewNativeTempletAd(AvdsFactory factory, Map<String, Object> adParams) {
        super(factory);
        AvdLogUtil.logd("JrttNewNativeTempletAd", "JrttNewNativeTempletAd: this = " + this);
        isSupportNewCallBack = true;
        // Keeps any context already set by the superclass; otherwise it falls back to the
        // application context, which the AvdIdManager lookup below needs.
        if (context == null) {
            context = factory.getApplictionContext();
        }
        AvdLogUtil.logd("JrttNewNativeTempletAd", "context: " + context);
        if (isAward) {
            adId = "915259195";
        } else {
            String adIdT = null;
            if (adParams != null) {
                // Any non-null value is turned into text, so numeric ids also work. A missing key
                // or null value leaves adIdT null and leads to the fallback.
                adIdT = adParams.get("adId") == null ? null : String.valueOf(adParams.get("adId"));
            }
            if (TextUtils.isEmpty(adIdT)) {
                AvdLogUtil.logd("JrttNewNativeTempletAd", "JrttNewNativeAd: adPlat = " + tongjiData.supplier);
                // Only a positive plat id replaces the default statistics data; zero or a negative
                // value keeps it.
                if (factory != null && factory.getAdPlatId() > 0) {
                    AvdLogUtil.logd("JrttNewNativeTempletAd", "JrttNewSplashAd: rootFactory.getAdPlatId() = " + factory.getAdPlatId());
                    tongjiData = new Avds_TongjiData(1, factory.getAdPlatId());
                }
                adId = AvdIdManager.getBannerId(context, factory.getAdPlatId(), "945101247");
            } else {
                adId = adIdT;
            }
        }
        // The statistics data and the inherited bannerId both carry the resolved id.
        tongjiData.bannerId = adId;
        bannerId = adId;
        AvdLogUtil.logd("JrttNewNativeTempletAd", "JrttNewNativeAd: bannerId = " + bannerId + ", " + factory.getAdPlatId());
    }

    /**
     * Stores the callback and context before anything else, because every later listener reads
     * these fields. New-style callbacks receive code 100 and then 106, each with the statistics
     * data and the ad id, before the request starts. Other callback types get nothing here.
     */
    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack) {
        this.callback = callBack;
        setContext(context);
        if (callBack != null && callBack instanceof AvdCallBackImp) {
            AvdCallBackImp callbackChange = (AvdCallBackImp) this.callback;
            Map<String, Object> callbackMap = new HashMap<>();
            callbackMap.put("tongji_data", tongjiData);
            callbackMap.put("ad_id", adId);
            callbackChange.onHandle(100, callbackMap);
        }
        AvdLogUtil.logd("JrttNewNativeTempletAd", "applyNativeAd: jrttNewNativeId = " + adId);
        if (callBack != null && callBack instanceof AvdCallBackImp) {
            AvdCallBackImp callbackChange = (AvdCallBackImp) this.callback;
            Map<String, Object> callbackMap = new HashMap<>();
            callbackMap.put("tongji_data", tongjiData);
            callbackMap.put("ad_id", adId);
            callbackChange.onHandle(106, callbackMap);
        }
        loadAd(context);
    }

    /**
     * Placement ids are ignored; the slot id comes only from the constructor.
     */
    @Override
    public void setPlaceId(int placeId) {

    }

    /**
     * Releases the loaded SDK ad if there is one and does nothing before a load succeeds.
     */
    @Override
    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    /**
     * Does nothing here; clicks are reported through the interaction listener set in
     * bindExpressAd.
     */
    @Override
    public void registerForViewInteraction(View containerView, List<View> clickableViews) {

    }

    @Override
    public void unRegisterForViewInteraction(View containerView, List<View> clickableViews) {

    }

    /**
     * Returns false whatever the load state.
     */
    @Override
    public boolean isValidOfNative() {
        return false;
    }

    /**
     * Relies on AdEcpmUtil.getAdManager() returning a manager. A null result hands the request to
     * the handler, which retries later, instead of reporting a failure.
     */
    private void loadAd(final Context contexts) {
        final TTAdManager ttAdManager = AdEcpmUtil.getAdManager();
        if (ttAdManager != null) {
            adNative = ttAdManager.createAdNative(contexts);

            // The slot width is the screen width converted to dp. For example, 1080 px at density
            // 3.0 gives 1080 / 3 + 0.5 = 360.5, which becomes 360 dp.
            int widthPx = getScreenWidth(contexts);
            int widthDp = pxToDp(contexts, widthPx);
            AvdLogUtil.logd("JrttNewNativeTempletAd", "applyNativeAd: with = " + widthDp + ", " + widthPx);

            //创建广告请求参数AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    //广告位id
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    //请求广告数量为1条
                    .setAdCount(1)
                    //期望模板广告view的size,单位dp，宽度为屏幕宽度，高度为0则自适应
                    .setExpressViewAcceptedSize(widthDp, 0)
                    .setImageAcceptedSize(640, 320)
                    .build();
            //请求广告，对请求回调的广告作渲染处理
            adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                // Load failures are passed on as "code_message"; for example, code 7 with message
                // "fail" becomes "7_fail". handleError then clears the callback.
                @Override
                public void onError(int code, String message) {
                    AvdLogUtil.logd("JrttNewNativeTempletAd", "onError: " + code + ", " + message);
                    handleError(code + "_" + message);
                }

                // Only index 0 is used, and any further ads in the list are ignored.
                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // An empty or null result is reported as an error, so the host gets a failure
                    // callback to act on.
                    if (ads == null || ads.size() == 0) {
                        handleError("no ad");
                        return;
                    }
                    // Replaces the ad held in the field that destroy() acts on.
                    expressAd = ads.get(0);
                    Map<String, Object> expressAdInfo = expressAd.getMediaExtraInfo();
                    AvdLogUtil.logd("JrttNewNativeTempletAd", "onNativeExpressAdLoad: mediaExtraInfo = " + expressAdInfo);
                    if (null != expressAdInfo && !expressAdInfo.isEmpty()) {
                        if (expressAdInfo.containsKey("request_id")) {
                            String requestId =  String.valueOf(expressAdInfo.get("request_id"));
                            if (!TextUtils.isEmpty(requestId)) {
                                setAd_request_id(requestId);
                            }
                        }
                    }
                    // bindExpressAd runs before render() so that the render success and failure
                    // listeners are already in place when rendering starts.
                    bindExpressAd(expressAd);
                    // The image mode is reported with code 104 before render() is called, so the
                    // host learns the type before the view exists.
                    int adType = expressAd.getImageMode();
                    AvdLogUtil.logd("JrttNewNativeTempletAd", "onNativeExpressAdLoad: imageMode = " + adType);
                    // 视频类图片模式(5、15)上报为2，其余上报为1
                    if (adType == 5 || adType == 15) {
                        reportAdType(2);
                    } else {
                        reportAdType(1);
                    }
                    // The rendered view is not returned here; it arrives through onRenderSuccess,
                    // or a failure arrives through onRenderFail.
                    expressAd.render(); //调用render开始渲染广告

                    // Codes 101 and then 109 go out right after render() is requested, each with
                    // the request id stored above. The view itself is sent separately, with code
                    // 102.
                    if (callback != null && callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callbackChange = (AvdCallBackImp) callback;
                        Map<String, Object> callbackMap = new HashMap<>();
                        callbackMap.put("tongji_data", tongjiData);
                        callbackMap.put("ad_id", adId);
                        callbackMap.put("ad_request_id",  getAd_request_id());
                        callbackChange.onHandle(101, callbackMap);
                    }

                    if (callback != null && callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callbackChange = (AvdCallBackImp) callback;
                        Map<String, Object> callbackMap = new HashMap<>();
                        callbackMap.put("tongji_data", tongjiData);
                        callbackMap.put("ad_id", adId);
                        callbackMap.put("ad_request_id",  getAd_request_id());
                        callbackChange.onHandle(109, callbackMap);
                    }

                }
            });
        } else {
            //SDK尚未就绪，延迟后重试
            handler.removeMessages(3);
            // The removeMessages call just before this keeps at most one retry queued, so repeated
            // calls still lead to a single check after 200 ms.
            handler.sendEmptyMessageDelayed(3, 200);
        }
    }

    /**
     * Attaches an interaction listener that turns show, click and render events into callback
     * codes, and a download listener for download-type ads only. When called from the load
     * listener, the parameter and the field refer to the same ad.
     */
    private void bindExpressAd(final TTNativeExpressAd expressAd) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            // New-style callbacks receive code 103 with the request id. Any other non-null
            // callback gets onAdclick with the statistics data.
            @Override
            public void onAdClicked(View view, int type) {
                AvdLogUtil.logd("JrttNewNativeTempletAd", "onAdClicked: " + view + ", type = " + type);
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callbackChange = (AvdCallBackImp) callback;
                        Map<String, Object> callbackMap = new HashMap<>();
                        callbackMap.put("tongji_data", tongjiData);
                        callbackMap.put("ad_id", adId);
                        callbackMap.put("ad_request_id",  getAd_request_id());
                        callbackChange.onHandle(103, callbackMap);
                    } else {
                        callback.onAdclick(JrttNewNativeTempletAd.this.tongjiData);
                    }
                }
            }

            // Exposure is reported only to new-style callbacks, as code 107. A plain or null
            // callback receives nothing, because the instanceof check fails.
            @Override
            public void onAdShow(View view, int type) {
                AvdLogUtil.logd("JrttNewNativeTempletAd", "onAdShow: " + view + ", " + type);
                if (callback instanceof AvdCallBackImp) {
                    AvdLogUtil.logd("JrttNewNativeTempletAd", "onADExposure: ");
                    AvdCallBackImp callbackChange = (AvdCallBackImp) callback;
                    Map<String, Object> callbackMap = new HashMap<>();
                    callbackMap.put("tongji_data", tongjiData);
                    callbackMap.put("ad_id", adId);
                    callbackMap.put("ad_request_id",  getAd_request_id());
                    callbackChange.onHandle(107, callbackMap);
                }
            }

            // Uses the same "code_message" format as a load failure, so the host cannot tell
            // render errors from load errors by format alone.
            @Override
            public void onRenderFail(View view, String message, int code) {
                AvdLogUtil.loge("JrttNewNativeTempletAd", "onRenderFail: " + view + ", " + message + ", " + code);
                handleError(code + "_" + message);
            }

            // Inflates the "bd_nativead_templet" layout with the context stored by applyNativeAd,
            // hides its "ad_but" view and adds the SDK view into "fl_native" at full width and
            // content height.
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AvdLogUtil.logd("JrttNewNativeTempletAd", "onRenderSuccess: " + view + ", " + width + ", " + height);
                //渲染成功，将模板广告view放入布局后回调
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                ViewGroup templatAdcontainer = (ViewGroup) layoutInflater.inflate(ObtainData.idOfLayout("bd_nativead_templet", context), null);
                FrameLayout adFlNative = (FrameLayout) templatAdcontainer.findViewById(ObtainData.idOfId("fl_native", context));
                View adBut = templatAdcontainer.findViewById(ObtainData.idOfId("ad_but", context));
                adBut.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParamsT = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adFlNative.addView(view, layoutParamsT);

                // The size is cut to int, so 359.7 becomes 359. ad_title is the inherited field,
                // sent as it stands. Plain callbacks receive the same container through
                // onAdLoaded.
                if (callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callbackChange = (AvdCallBackImp) callback;
                    Map<String, Object> callbackMap = new HashMap<>();
                    callbackMap.put("ad_view", templatAdcontainer);
                    callbackMap.put("tongji_data", tongjiData);
                    callbackMap.put("ad_id", adId);
                    callbackMap.put("ad_title", ad_title);
                    callbackMap.put("width", (int)width);
                    callbackMap.put("height", (int)height);
                    callbackMap.put("ad_request_id",  getAd_request_id());
                    callbackChange.onHandle(102, callbackMap);
                } else if (callback != null) {
                    callback.onAdLoaded(templatAdcontainer, tongjiData);
                }

            }
        });
        // 仅下载类广告(交互类型4)设置下载监听
        if (expressAd.getInteractionType() != 4) {
            return;
        }
        //设置下载监听器
        expressAd.setDownloadListener(new TTAppDownloadListener() {

            // Download states are only logged; no callback code is sent for any of them.
            @Override
            public void onIdle() {
                AvdLogUtil.logd("JrttNewNativeTempletAd", "onIdle: ");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                AvdLogUtil.logd("JrttNewNativeTempletAd", "onDownloadActive: " + totalBytes + ", " + currBytes + ", " + fileName + ", " + appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                AvdLogUtil.logd("JrttNewNativeTempletAd", "onDownloadPaused: " + totalBytes + ", " + currBytes + ", " + fileName + ", " + appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                AvdLogUtil.logd("JrttNewNativeTempletAd", "onDownloadFailed: " + totalBytes + ", " + currBytes + ", " + fileName + ", " + appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AvdLogUtil.logd("JrttNewNativeTempletAd", "onDownloadFinished: " + totalBytes + ", " + fileName + ", " + appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AvdLogUtil.logd("JrttNewNativeTempletAd", "onInstalled: " + fileName + ", " + appName);
            }
        });
    }

    /**
     * Bound to the main looper, so the retries, and the loadAd call they trigger, run on the main
     * thread. Only message 3 is handled; any other message is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Re-queues itself every 200 ms for as long as the manager stays null. Once the
                // manager exists, isInitSuccess decides between loading with the stored context
                // and reporting "init failed".
                case 3:
                    //判断初始化状态，如果有初始化完成才能加载广告
                    TTAdManager ttAdManager = AdEcpmUtil.getAdManager();
                    if (ttAdManager == null) {
                        removeMessages(3);
                        sendEmptyMessageDelayed(3, 200);
                    } else {
                        boolean result = TTAdSdk.isInitSuccess();
                        AvdLogUtil.logd("JrttNewNativeTempletAd", "MSG_SDK_INITIALIZING: initSuccess=" + result);
                        if (result) {
                            loadAd(context);
                        } else {
                            handleError("init failed");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Sends code 104 with ad_type to new-style callbacks only. The load listener passes 2 for
     * image modes 5 and 15 and 1 for any other mode.
     */
    public void reportAdType(int adType) {
        if (callback != null && callback instanceof AvdCallBackImp) {
            AvdCallBackImp callbackChange = (AvdCallBackImp) callback;
            Map<String, Object> callbackMap = new HashMap<>();
            callbackMap.put("tongji_data", tongjiData);
            callbackMap.put("ad_id", adId);
            callbackMap.put("ad_type", adType);
            callbackMap.put("ad_request_id",  getAd_request_id());
            callbackChange.onHandle(104, callbackMap);
        }
    }

    /**
     * Replaces an empty or null message so the host never receives an empty ERROR_MSG. ERROR_CODE
     * is fixed at -1 for both callback styles.
     */
    public void handleError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            AvdLogUtil.logd("JrttNewNativeTempletAd", "error info is empty");
            msg = "empty error info";
        }

        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callbackChange = (AvdCallBackImp) callback;
                Map<String, Object> callbackMap = new HashMap<>();
                callbackMap.put("tongji_data", tongjiData);
                callbackMap.put("ad_id", adId);
                callbackMap.put("ERROR_MSG", msg);
                callbackMap.put("ERROR_CODE", -1);
                callbackMap.put("ad_request_id",  getAd_request_id());
                callbackChange.onHandle(105, callbackMap);
            } else {
                if (callback != null) {
                    callback.onError(msg, -1);
                }
            }
        }
        // After this, only the first failure is delivered. Later show, click or render events from
        // this ad reach no one until applyNativeAd sets a new callback.
        callback = null;
    }

    /**
     * 获取设备的屏幕宽度
     */
    public static int getScreenWidth(Context context){
        // Reads the default display's metrics, so the result is the current width in raw pixels,
        // which pxToDp then converts for the slot.
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Divides by density and adds 0.5 before the int cast, which rounds to the nearest whole
     * number. For example, 1080 px at density 2.75 gives 392.73 + 0.5 = 393.23, which becomes 393.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
