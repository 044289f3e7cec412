/*
 * Loads a native feed ad through the SDK class JADFeed and passes the rendered view to the host ad
 * framework. applyNativeAd stores the context and callback, sends event 100 and calls
 * loadNativeAd, which sizes a JADSlot in dp and registers a listener that reports load, exposure,
 * click and render results. renderAd has to run before showAd can display anything, because it
 * inflates the template whose container receives the rendered view. Callbacks of type
 * AvdCallBackImp get coded onHandle events whose bundle holds tongjiData and adId; other callbacks
 * get onAdLoaded, onAdclick and onError instead. Every failure path goes through handleError,
 * which cancels the pending timeout and destroys the feed.
 */
package ad.jd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeAvdChild;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.util.AvdLogUtil;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.feed.JADFeed;
import com.jd.ad.sdk.feed.JADFeedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JdNativeAvd extends NativeAvdChild {
    private static final String TAG = "JingDongNativeAvd";
    /**
     * The what-code of timeout messages on timeoutHandler; handleError and onLoadSuccess remove
     * pending ones so a timeout cannot report a second result after one has already arrived.
     */
    private static final int HANDLE_TIME_OUT = 100;
    /**
     * Fallback slot id passed to AvdIdManager.getBannerId when no adId is supplied; it is public
     * and static, so changing it affects every instance created afterwards.
     */
    public static String defaultSlotId = "9071";

    /**
     * Slot id sent in every JADSlot and every callback bundle; the constructor sets it and
     * applyNativeAd may replace it.
     */
    public String adId;
    /**
     * Assigned as soon as loadNativeAd starts, before the ad has loaded; cacheCanUse and destroy
     * both check it.
     */
    public JADFeed feed;
    /**
     * The SDK's rendered ad, stored by onRenderSuccess and placed into nativeContainer by showAd.
     */
    public View renderedView;

    public ViewGroup nativeContainer;
    public Button bottomButton;
    public TextView titleView;
    public TextView descView;
    public RelativeLayout bottomContent;
    public ViewGroup adRootView;

    public Avds_TongjiData tongjiData = new Avds_TongjiData(1, 70);

    /**
     * Falls back to the factory's application context when the parent left context unset.
     * tongjiData.bannerId is set only here, so an adId supplied later to applyNativeAd changes the
     * bundles' ad_id but not this field.
     */
    public JdNativeAvd(AvdsFactory factory, Map<String, Object> map) {
        super(factory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        if (context == null) {
            context = rootFactory.getApplictionContext();
        }

        // A missing key leaves adId unset, so the fallback id below is used in that
        // case.
        if (map != null && map.get("adId") != null) {
            adId = String.valueOf(map.get("adId"));
        }
        // An empty string from the map counts as missing as well, because TextUtils.isEmpty
        // rejects both null and empty text.
        if (TextUtils.isEmpty(adId)) {
            adId = AvdIdManager.getBannerId(context, 70, defaultSlotId);
        }
        tongjiData.bannerId = adId;
        AvdLogUtil.logd(TAG, "context: " + context + ", " + adId);
    }

    @Override
    public void setPlaceId(int i) {
    }

    @Override
    public boolean isValidOfNative() {
        return false;
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callback, Map<String, Object> map) {
        AvdLogUtil.logd(TAG, "apply MeiShuNativeAvd " + callback + ",context=" + context);

        // Returns without any callback event when the context is not an Activity or no callback is
        // given, so the caller hears nothing about such a request.
        if ((!(context instanceof Activity)) || callback == null) {
            return;
        }

        // Parallel loading is flagged only when the map carries an adId; the two-argument overload
        // sets it to false before delegating with a null map.
        if (map != null) {
            Object placeObj = map.get("adId");
            if (placeObj != null) {
                adId = String.valueOf(placeObj);
                supportParallel = true;
            }
        }
        setContext(context);
        setCallback(callback);
        // Event 100 goes out before the request is made and carries the adId resolved so far.
        if (callback instanceof AvdCallBackImp) {
            AvdCallBackImp callbackImp = (AvdCallBackImp) this.callback;
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("tongji_data", tongjiData);
            bundle.put("ad_id", adId);
            callbackImp.onHandle(100, bundle);
        }

        AvdLogUtil.logd(TAG, "applyNativeAd: meiShuNativeId = " + adId);
        // Any exception or Error from building the slot or starting the load becomes an ordinary
        // failure report through handleError instead of reaching the caller.
        try {
            loadNativeAd();
        } catch (Error err) {
            err.printStackTrace();
            handleError(err.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
            handleError(t.getMessage());
        }
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callback) {
        supportParallel = false;
        applyNativeAd(context, callback, null);
    }

    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);

        // The Activity replaces the stored context so inflateAdLayout uses it; this has to happen
        // before showAd, whose nativeContainer comes from that inflation.
        setContext(activity);
        inflateAdLayout();
    }

    @Override
    public void showAd() {
        super.showAd();

        AvdLogUtil.logd(TAG, "showAd: " + mRenderSuccess + ", " + renderedView);
        // Does nothing until rendering has succeeded; onRenderSuccess calls showAd again when
        // mNeedShowAd is true, so a show that was requested early is completed once the view
        // arrives.
        if (mRenderSuccess && renderedView != null) {
            // Clearing first keeps a repeated showAd from adding the same view twice. The caller
            // receives adRootView, the whole template that wraps the rendered view, not
            // renderedView itself.
            nativeContainer.removeAllViews();
            nativeContainer.addView(renderedView);
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                Map<String, Object> bundle = new HashMap<>();
                bundle.put("ad_view", adRootView);
                bundle.put("tongji_data", tongjiData);
                bundle.put("ad_id", adId);
                bundle.put("ad_title", ad_title);
                callbackImp.onHandle(102, bundle);
            } else {
                callback.onAdLoaded(adRootView, tongjiData);
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean cacheCanUse() {
        // Usable only while feed exists and cacheDiffTime() is below 3,600,000 (60*60*1000). feed
        // is set as soon as loadNativeAd starts, so a request that has not yet succeeded still
        // passes the null test.
        long timeDiff = cacheDiffTime();
        boolean canUse = feed != null && timeDiff < 60 * 60 * 1000;
        AvdLogUtil.logd(TAG, "cacheCanUse: " + timeDiff + ", " + feed + ", " + canUse);
        return canUse;
    }

    @Override
    public void destroy() {
        AvdLogUtil.logd(TAG, "destroy:");
        // Releases the SDK feed; handleError calls this at the end of every failure.
        if (feed != null) {
            feed.destroy();
        }
    }

    @Override
    public void registerForViewInteraction(View nativeView, List<View> clickViews) {

    }

    @Override
    public void unRegisterForViewInteraction(View nativeView, List<View> clickViews) {

    }

    /**
     * Only AvdCallBackImp callbacks receive the ad type, as event 104; the success path of
     * loadNativeAd sends it with the value 1.
     */
    public final void reportAdType(int adType) {
        if (callback == null || !(callback instanceof AvdCallBackImp)) {
            return;
        }

        AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("tongji_data", tongjiData);
        bundle.put("ad_id", adId);
        bundle.put("ad_type", adType);
        callbackImp.onHandle(104, bundle);
    }

    /**
     * Resource ids are looked up by name through ObtainData, so the layout and view ids must exist
     * under these names in the host app. Inflating with a null parent gives a detached root, which
     * showAd later hands to the callback.
     */
    public final void inflateAdLayout() {
        adRootView = (ViewGroup) LayoutInflater.from(context).inflate(ObtainData.idOfLayout("bd_nativead_templet", context), null);
        nativeContainer = adRootView.findViewById(ObtainData.idOfId("fl_native", context));
        bottomButton = adRootView.findViewById(ObtainData.idOfId("adv_but_bottom", context));
        bottomContent = adRootView.findViewById(ObtainData.idOfId("rl_bottom_content", context));
        titleView = adRootView.findViewById(ObtainData.idOfId("adv_title_bottom", context));
        descView = adRootView.findViewById(ObtainData.idOfId("adv_dec_bottom", context));
    }

    /**
     * Removes any pending timeout first so it cannot trigger a second report. It then puts
     * placeholder text in place of an empty message, reports the failure (event 105 with
     * ERROR_CODE -1, or onError with -1) and finally destroys the feed.
     */
    public void handleError(String error) {
        timeoutHandler.removeMessages(HANDLE_TIME_OUT);
        if (TextUtils.isEmpty(error)) {
            AvdLogUtil.logd(TAG, "error info is empty");
            error = "empty error info";
        }

        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callback = (AvdCallBackImp) this.callback;
                Map<String, Object> bundle = new HashMap<>();
                bundle.put("tongji_data", tongjiData);
                bundle.put("ad_id", adId);
                bundle.put("ERROR_MSG", error);
                bundle.put("ERROR_CODE", -1);
                callback.onHandle(105, bundle);
            } else {
                callback.onError(error, -1);
            }
        }
        destroy();
    }

    /**
     * Converts pixels to dp, rounding to the nearest value: 1080 px at density 3.0 gives 360.0 +
     * 0.5 = 360.5, which is truncated to 360.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Bound to the main looper, so a timeout is handled on the UI thread whichever thread posted
     * the message.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_TIME_OUT) {
                handleError("Jingdong request ad out of time!!!");
            }
        }
    };

    public void loadNativeAd() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is the full screen width in dp; height is a fixed dp value chosen by the host
        // package name, with 185 as the default.
        int width = pxToDp(context, dm.widthPixels);
        int height;
        String packageName = context.getPackageName();
        if (TextUtils.equals(packageName, "com.mibelor.dualaid")) {
            height = 225;
        } else {
            height = 185;
        }

        // Checked after the first branch, so this package gets 112 whatever that branch picked.
        if (TextUtils.equals(packageName, "com.mibelor.maid")) {
            height = 112;
        }

        // Width is clamped between 1.2x and 1.8x of the height, after subtracting the side margin
        int temp = (int) Math.min(height * 1.8, Math.max(height * 1.2,
                width - (!TextUtils.equals(packageName, "com.mibelor.dualaid")
                        && !TextUtils.equals(packageName, "com.galtenor.dualaid") ? 24 : 0)));
        AvdLogUtil.logd(TAG, "toServer: " + temp + ", " + width);
        // Worked example for the default package on a screen 360 dp wide: height 185, width 360 -
        // 24 = 336, raised to at least 222 (185 * 1.2) and capped at 333 (185 * 1.8), so the slot
        // requests 333 x 185.
        JADSlot slot = new JADSlot.Builder()
                .setSlotID(adId)
                .setSize(temp, height)
                .setCloseButtonHidden(true)
                .build();

        feed = new JADFeed(context, slot);
        // The listener is called later by the SDK and reads feed, callback and adId through this
        // instance, so it uses the values current at callback time, not those at request time.
        feed.loadAd(new JADFeedListener() {
            @Override
            public void onLoadSuccess() {
                AvdLogUtil.logd(TAG, "onLoadSuccess: ");
                // Cancels the timeout so a slow success is not followed by a timeout failure.
                timeoutHandler.removeMessages(HANDLE_TIME_OUT);
                int price = 0;
                if (feed != null) {
                    // The price is added to the bundle only when it is positive, so a zero price
                    // leaves the key out.
                    price = feed.getExtra().getPrice();
                    AvdLogUtil.logd(TAG, "onLoadSuccess: " + price);
                }
                setLoadSuccessTime();
                // A successful load sends three events in this order: 101 with the optional price,
                // then 109, then 104 from reportAdType(1).
                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callback = (AvdCallBackImp) JdNativeAvd.this.callback;
                    Map<String, Object> bundle = new HashMap<>();
                    bundle.put("tongji_data", tongjiData);
                    bundle.put("ad_id", adId);
                    if (price > 0) {
                        bundle.put("price", price);
                    }
                    callback.onHandle(101, bundle);
                }

                if (callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                    Map<String, Object> bundle = new HashMap<>();
                    bundle.put("tongji_data", tongjiData);
                    bundle.put("ad_id", adId);
                    callbackImp.onHandle(109, bundle);
                }
                reportAdType(1);
            }

            @Override
            public void onLoadFailure(int errorCode, String s1) {
                AvdLogUtil.logd(TAG, "onLoadFailure: " + errorCode + ", " + s1);
                // The code and message are joined as code:message; for example, code 5 with
                // message "no ad" becomes "5:no ad".
                handleError(errorCode + ":" + s1);
            }

            @Override
            public void onExposure() {
                AvdLogUtil.logd(TAG, "onExposure: ");
                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callback = (AvdCallBackImp) JdNativeAvd.this.callback;
                    Map<String, Object> bundle = new HashMap<>();
                    bundle.put("tongji_data", tongjiData);
                    bundle.put("ad_id", adId);
                    callback.onHandle(107, bundle);
                }
            }

            @Override
            public void onClick() {
                AvdLogUtil.logd(TAG, "onClick: ");
                // Callbacks that are not AvdCallBackImp get onAdclick instead of event 103.
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                        Map<String, Object> bundle = new HashMap<>();
                        bundle.put("tongji_data", tongjiData);
                        bundle.put("ad_id", adId);
                        callbackImp.onHandle(103, bundle);
                    } else {
                        callback.onAdclick(tongjiData);
                    }
                }
            }

            @Override
            public void onClose() {
                // Closing is only logged; no callback event is sent.
                AvdLogUtil.logd(TAG, "onClose: ");
            }

            @Override
            public void onRenderSuccess(View view) {
                AvdLogUtil.logd(TAG, "onRenderSuccess: ");
                // Stores the view and marks rendering as done before deciding whether to show,
                // because showAd checks both.
                renderedView = view;

                mRenderSuccess = true;
                if (mNeedShowAd) {
                    showAd();
                }
            }

            @Override
            public void onRenderFailure(int errorCode, String s1) {
                AvdLogUtil.logd(TAG, "onRenderFailure: " + errorCode + ", " + s1);
                // A render failure is handled like a load failure, so it also destroys the feed
                // through handleError.
                handleError(errorCode + ":" + s1);
            }
        });
        // Event 106 is sent right after loadAd returns, independent of the results the listener
        // reports.
        if (callback != null && callback instanceof AvdCallBackImp) {
            AvdCallBackImp callback = (AvdCallBackImp) this.callback;
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("tongji_data", tongjiData);
            bundle.put("ad_id", adId);
            callback.onHandle(106, bundle);

        }
    }
}
