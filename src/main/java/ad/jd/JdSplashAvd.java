/*
 * Loads a full-screen splash ad through the SDK class JADSplash and reports its progress to an
 * AvdSplashCallBackImp as onAdHandle events whose bundles carry adId and adPlat 70. setPlaceId
 * stores the position; applySplashAd then resolves the slot id, sends event 1000 and starts
 * loadSplashAd. The listener keeps the price from onLoadSuccess and the view from onRenderSuccess,
 * which also sends event 1001. showAd attaches the stored view and sends 1004, while exposure,
 * click and close map to 1006, 1005 and onAdDismissed. Failures go through reportError as event
 * 1002, and destory releases the SDK object and drops the callback.
 */
package ad.jd;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.util.AvdLogUtil;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.splash.JADSplash;
import com.jd.ad.sdk.splash.JADSplashListener;

import java.util.HashMap;
import java.util.Map;

public class JdSplashAvd extends SplashAvd {
    private static final String TAG = "JingdongSplashAvd";

    /**
     * Starts empty so that the fallback in applySplashAd runs on first use; once set it persists,
     * so a later apply without an adId in values reuses it instead of the position-based fallback.
     */
    public String adId = "";
    /**
     * Set through setPlaceId; applySplashAd chooses its fallback id from it, with 6 and 5 having
     * their own keys and every other value using the main key.
     */
    public int splashPosition;
    public ViewGroup splashContainer;
    public JADSplash splashAd;
    /**
     * 保存渲染的展示VIew
     */
    public View splashView;
    /**
     * Filled in by onLoadSuccess and read by onRenderSuccess, which adds it to the 1001 bundle
     * only when it is positive.
     */
    public int price;

    public Avds_TongjiData tongjiData = new Avds_TongjiData(4, 70);

    /**
     * Falls back to the factory's application context when none was set; applySplashAd later
     * replaces it with the context it receives.
     */
    public JdSplashAvd(AvdsFactory rootFactory) {
        super(rootFactory);

        isSupportNewCallBack = true;
        supportPreRender = true;

        if (context == null) {
            context = rootFactory.getApplictionContext();
        }
    }

    @Override
    public void setPlaceId(int placeIdInt) {
        splashPosition = placeIdInt;
    }

    @Override
    public void applySplashAd(Context activity, AvdSplashCallBack callBack, ViewGroup container) {
        applySplashAd(activity, callBack, container, null);
    }

    /**
     * Sends event 1002 with the message only to an AvdSplashCallBackImp; other callbacks are not
     * told of the failure, and nothing is destroyed here.
     */
    public final void reportError(String error) {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("adId", adId);
            bundle.put("adPlat", 70);
            bundle.put("errorMsg", error);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, bundle);
            AvdLogUtil.logd(TAG, "onErrorWithFailed: set callback null ");
        }
    }

    public final void loadSplashAd() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The slot is the screen size in dp with 80 taken off the height: a 1080 x 2400 px screen
        // at density 3.0 gives 360 x 800 dp, so the request is 360 x 720. Width comes from the
        // resource display metrics, while height uses the real display size.
        int width = pxToDp(context, dm.widthPixels);
        int height = getScreenHeightDp(context);
        AvdLogUtil.logd(TAG, "toServer: " + width + ", " + height);
        JADSlot slot = new JADSlot.Builder()
                .setSlotID(adId)
                .setSize(width, height - 80)
                .setTolerateTime(3.5f)
                .setSkipTime(5)
                .setSkipButtonHidden(false)
                .build();

        // splashAd is assigned before loadAd, so the listener can read its extra data in
        // onLoadSuccess, and from this point cacheCanUse treats the ad as present.
        splashAd = new JADSplash(context, slot);
        splashAd.loadAd(new JADSplashListener() {
            @Override
            public void onLoadSuccess() {
                AvdLogUtil.logd(TAG, "onLoadSuccess: ");
                // The splashAd check covers the case where destory has already cleared it; the
                // second check guards against a missing extra object.
                if (splashAd != null && splashAd.getJADExtra() != null) {
                    price = splashAd.getJADExtra().getPrice();
                    AvdLogUtil.logd(TAG, "onAdLoadSuccess: price = " + price);
                }
            }

            @Override
            public void onLoadFailure(int errorCode, String s1) {
                AvdLogUtil.logd(TAG, "onLoadFailure: " + errorCode + ", " + s1);
                reportError(errorCode + ":" + s1);
            }

            @Override
            public void onExposure() {
                AvdLogUtil.logd(TAG, "onExposure: ");
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> bundle = new HashMap<>();
                    bundle.put("adId", adId);
                    bundle.put("adPlat", 70);
                    bundle.put("adView", splashContainer);

                    ((AvdSplashCallBackImp) callBack).onAdHandle(1006, bundle);
                }
            }

            @Override
            public void onClick() {
                AvdLogUtil.logd(TAG, "onClick: ");
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> bundle = new HashMap<>();
                    bundle.put("adId", adId);
                    bundle.put("adPlat", 70);

                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, bundle);
                }
            }

            @Override
            public void onClose() {
                AvdLogUtil.logd(TAG, "onClose: ");
                // Dismissal is sent to any callback type, not only AvdSplashCallBackImp, and is
                // skipped only once destory has cleared the callback.
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
            }

            @Override
            public void onRenderSuccess(View view) {
                AvdLogUtil.logd(TAG, "onRenderSuccess: " + view);
                // Rendering, not loading, marks the ad as ready: the view is kept for showAd and
                // the load time is stamped here before event 1001 goes out.
                splashView = view;
                setLoadSuccessTime();
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> bundle = new HashMap<>();
                    bundle.put("adId", adId);
                    bundle.put("adPlat", 70);
                    bundle.put("adView", splashContainer);
                    if (price > 0) {
                        bundle.put("price", price);
                    }
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1001, bundle);
                }
            }

            @Override
            public void onRenderFailure(int errorCode, String s1) {
                AvdLogUtil.logd(TAG, "onRenderFailure: " + errorCode + ", " + s1);
                reportError(errorCode + ":" + s1);
            }
        });
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public boolean cacheCanUse() {
        // Usable only while splashAd exists and cacheDiffTime() is below 3,600,000 (60*60*1000);
        // destory sets splashAd to null, so a destroyed ad always fails this check.
        long timeDiff = cacheDiffTime();
        boolean canUse = splashAd != null && timeDiff < 60 * 60 * 1000;
        AvdLogUtil.logd(TAG, "cacheCanUse: " + timeDiff + ", " + canUse);
        return canUse;
    }

    @Override
    public void destory() {
        AvdLogUtil.logd(TAG, "destory: mJadSplash=" + splashAd);
        // Clearing the callback means any listener event that still arrives afterwards skips its
        // report, because each handler checks callBack first.
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
        setCallBack(null);
    }

    @Override
    public void showAd(ViewGroup adContaine) {
        super.showAd(adContaine);

        AvdLogUtil.logd(TAG, "showAd: " + adContaine + ", " + splashView);
        // A null argument falls back to the container given to applySplashAd; the view is attached
        // only if onRenderSuccess has stored one.
        if (adContaine == null) {
            adContaine = splashContainer;
        }

        if (splashView != null) {
            adContaine.removeAllViews();
            adContaine.addView(splashView);
        }

        // Event 1004 is sent whether or not a view was attached, and its adView is always the
        // container from applySplashAd, even when a different container was passed in.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("adId", adId);
            bundle.put("adPlat", 70);
            bundle.put("adView", splashContainer);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1004, bundle);
        }
    }

    @Override
    public void applySplashAd(Context activity, AvdSplashCallBack callBack, ViewGroup container, Map<String, Object> values) {
        AvdLogUtil.logd(TAG, "applySplashAd: splashPosition=" + splashPosition);
        setContext(activity);
        setCallBack(callBack);

        // An adId in values overrides any earlier id; otherwise the current field value is kept,
        // and only an empty one triggers the position-based lookup with 9070 as the default.
        if (values != null) {
            Object placeObj = values.get("adId");
            if (placeObj != null) {
                adId = String.valueOf(placeObj);
            }
        }
        if (TextUtils.isEmpty(adId)) {
            switch (splashPosition) {
                case 6: {
                    adId = AvdIdManager.getSplashId(activity, 70, "shortcut", "9070");
                    break;
                }
                case 5: {
                    adId = AvdIdManager.getSplashId(activity, 70, "app", "9070");
                    break;
                }
                default: {
                    adId = AvdIdManager.getSplashId(activity, 70, "main", "9070");
                    break;
                }
            }
        }

        // splashId is refreshed on every apply, so the tracking data follows the id that is
        // actually requested.
        tongjiData.splashId = adId;
        AvdLogUtil.logd(TAG, "jingdongSplashId = " + adId);
        splashContainer = container;

        AvdLogUtil.logd(TAG, "applySplashAd: jingdongSplashId = " + adId);
        // Event 1000 is sent with the resolved id before loading starts.
        if (this.callBack != null && this.callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("adId", adId);
            bundle.put("adPlat", 70);

            ((AvdSplashCallBackImp) this.callBack).onAdHandle(1000, bundle);
        }

        // Exceptions and Errors thrown while building the slot or starting the load are reported
        // as event 1002 instead of reaching the caller.
        try {
            loadSplashAd();
        } catch (Error err) {
            err.printStackTrace();
            reportError(err.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
            reportError(t.getMessage());
        }
    }

    /**
     * getRealMetrics gives the full physical display height, including the system bar areas, which
     * is then converted to dp the same way as the width.
     */
    public static int getScreenHeightDp(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return pxToDp(context, dm.heightPixels);
    }
}
