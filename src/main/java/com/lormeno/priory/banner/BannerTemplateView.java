/*
 * Renders an image banner into a host container, sizing itself from the container width and the
 * image aspect ratio, then layering on an ad mark, a close button and, for some interaction types,
 * a shake prompt backed by the accelerometer. showInContainer either renders at once or waits for
 * the container's first layout with a positive width, with a three-second fallback. Once Glide
 * delivers a non-GIF image, overlays are added, onShow fires and exposure tracking starts.
 * Exposure tracking pairs a pre-draw listener with a 300 ms poll until two thirds of the view is
 * visible. Taps and shakes report through AdListener.onClick and BannerEventListener.onClick, and
 * the destroyed flag makes every callback a no-op after destroy.
 */
package com.lormeno.priory.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AdLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lormeno.priory.R;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.param.AdParam;

import listener.AdListener;

import model.AdCardInfo;

/**
 * Banner template ad View.
 *
 * This view renders image-only banner ads, attaches AdListener callbacks and AdParam-related
 * feature switches such as shaking, and notifies BannerEventListener for custom banner
 * business callbacks.
 */
public class BannerTemplateView extends FrameLayout {

    /**
     * Light gray shared by this view and the image view background, so areas a FIT_CENTER image
     * leaves uncovered show the same color.
     */
    public static final int backgroundColor = Color.rgb(245, 245, 245);

    /**
     * Any of these four collaborators may be null; each use site checks before calling, and
     * missing ad data surfaces as an error at render time.
     */
    public final AdCardInfo adData;
    public final AdListener adListener;
    public final AdParam adParam;
    public final BannerEventListener eventListener;
    /**
     * Fetched once in the constructor; a null value only disables shake detection.
     */
    public final SensorManager sensorManager;
    /**
     * Bound to the main looper so the exposure poll and the size fallback run on the UI thread;
     * destroy clears all of its pending work.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by showInContainer and cleared by destroy; render returns and the size fallback fails
     * when it is null.
     */
    public ViewGroup container;
    public ImageView imageView;
    /**
     * Created only once the image is ready, so setCloseButtonVisible may run before it exists.
     */
    public TextView closeButton;
    /**
     * Non-null only while registered; unregisterSensorListener nulls it so a second unregister is
     * skipped.
     */
    public SensorEventListener sensorListener;
    /**
     * Set once by destroy and never reset; the click, sensor, render and exposure paths check it
     * and do nothing afterwards.
     */
    public boolean destroyed;
    /**
     * Keeps overlays from being added twice if Glide reports a ready resource more than once.
     */
    public boolean overlaysAdded;
    /**
     * Latched true by the first qualifying exposure check, which also stops the 300 ms poll from
     * rescheduling.
     */
    public boolean exposed;
    /**
     * Ensures a shake click is reported at most once per view.
     */
    public boolean shakeTriggered;
    /**
     * Remembered so a visibility chosen before the close button exists is applied when
     * addCloseView creates it.
     */
    public boolean closeButtonVisible = true;
    /**
     * Position of the last ACTION_DOWN, captured in onTouchEvent and reported as both the press
     * and release position of a tap.
     */
    public float downX;
    public float downY;
    /**
     * Reused by each checkExposure call to receive the on-screen rectangle.
     */
    public final Rect visibleRect = new Rect();
    /**
     * Registered by waitSize on the container's observer; it ignores layouts while the width is
     * still zero and removes itself before rendering, so this path renders at most once.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                if (container == null || container.getWidth() <= 0) {
                    return;
                }
                removeSizeListener();
                render(container.getWidth(), container.getHeight());
            } catch (Throwable e) {
                logError("onGlobalLayout", e);
                fail(new AdError(71012, "banner layout failed"));
            }
        }
    };
    /**
     * Polls every 300 ms and reschedules itself only while the view is neither destroyed nor
     * exposed; the pre-draw listener covers changes between polls.
     */
    public final Runnable exposureRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                checkExposure();
                if (!destroyed && !exposed) {
                    handler.postDelayed(this, 300);
                }
            } catch (Throwable e) {
                logError("mExposureRunnable run", e);
            }
        }
    };
    /**
     * Runs the exposure check before every frame; returning true lets the draw go ahead.
     */
    public final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            try {
                checkExposure();
            } catch (Throwable e) {
                logError("onPreDraw", e);
            }
            return true;
        }
    };

    /**
     * Create banner template view.
     */
    public BannerTemplateView(Context context, AdCardInfo adData, AdListener adListener, AdParam adParam,
            BannerEventListener eventListener) {
        super(context);
        this.adData = adData;
        this.adListener = adListener;
        this.adParam = adParam;
        this.eventListener = eventListener;
        // getSystemService may return null here; registerSensorListener checks for that before
        // use.
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        try {
            setBackgroundColor(backgroundColor);
            // Clickable so onTouchEvent consumes the touch sequence and the click listener set in
            // buildViews fires.
            setClickable(true);
        } catch (Throwable e) {
            logError("constructor", e);
        }
    }

    /**
     * Show banner view into the given container. If the container has no valid size, wait for
     * its first layout and render there.
     */
    public void showInContainer(ViewGroup container) {
        try {
            AdLogger.d("ACME_AD_SDK", "banner view show in container");
            this.container = container;
            // A null container is reported as an error instead of being waited on.
            if (container == null) {
                fail(new AdError(71010, "banner container is null"));
                return;
            }
            // A positive width means the container is already laid out; otherwise rendering is
            // deferred to its first usable layout.
            if (container.getWidth() > 0) {
                render(container.getWidth(), container.getHeight());
            } else {
                waitSize();
            }
        } catch (Throwable e) {
            logError("showInContainer", e);
            fail(new AdError(71012, "banner show failed"));
        }
    }

    /**
     * Destroy banner view and stop exposure-related tasks.
     */
    public void destroy(boolean fromClose) {
        try {
            // Repeated calls return here, so both the close path and host teardown may call
            // destroy.
            if (destroyed) {
                return;
            }
            AdLogger.d("ACME_AD_SDK", "banner view destroy, fromClose=" + fromClose);
            destroyed = true;
            // A null token drops every pending runnable, including the exposure poll and the
            // three-second size fallback.
            handler.removeCallbacksAndMessages(null);
            unregisterSensorListener();
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            try {
                // Clearing the image view cancels any pending Glide request, so its listener does
                // not fire after destruction.
                Glide.with(getContext()).clear(imageView);
            } catch (Throwable glideError) {
                logError("destroy clear image", glideError);
            }
            // Detaches from whichever parent currently holds this view, falling back to the stored
            // container when there is no ViewGroup parent.
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                parent.removeView(this);
            } else if (container != null) {
                container.removeView(this);
            }
            removeAllViews();
            container = null;
        } catch (Throwable e) {
            logError("destroy", e);
        }
    }

    /**
     * Configure whether the close button is visible.
     */
    public void setCloseButtonVisible(boolean visible) {
        try {
            AdLogger.d("ACME_AD_SDK", "banner view set close button visible=" + visible);
            // Stored even when the button does not exist yet, so its later creation honors this
            // choice.
            closeButtonVisible = visible;
            if (closeButton != null) {
                closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable e) {
            logError("setCloseButtonVisible", e);
        }
    }

    public final void waitSize() {
        try {
            if (container == null) {
                fail(new AdError(71010, "banner container is null"));
                return;
            }
            // The layout listener renders on the first layout with a positive width and then
            // removes itself.
            container.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            // Fallback in case the container never reports a usable size
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stops if destroyed, or if render already attached this view to the
                        // container through the layout listener.
                        if (destroyed || getParent() != null) {
                            return;
                        }
                        // Removes the layout listener so a late layout cannot render again after
                        // the fallback has decided.
                        removeSizeListener();
                        if (container != null && container.getWidth() > 0) {
                            render(container.getWidth(), container.getHeight());
                        } else {
                            fail(new AdError(71010, "banner container width is invalid"));
                        }
                    } catch (Throwable e) {
                        logError("waitForContainerSize run", e);
                        fail(new AdError(71012, "banner size wait failed"));
                    }
                }
            }, 3000);
        } catch (Throwable e) {
            logError("waitForContainerSize", e);
            fail(new AdError(71012, "banner size wait failed"));
        }
    }

    public final void removeSizeListener() {
        try {
            if (container == null) {
                return;
            }
            ViewTreeObserver observer = container.getViewTreeObserver();
            // ViewTreeObserver methods throw IllegalStateException on a dead observer, so removal
            // is attempted only on a live one.
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(globalLayoutListener);
            }
        } catch (Throwable e) {
            logError("removeSizeListener", e);
        }
    }

    public final void render(int width, int height) {
        try {
            // A late layout callback or fallback after destroy, or after the container was
            // cleared, does nothing.
            if (destroyed || container == null) {
                return;
            }
            // Each missing piece of image data reports its own error and stops before any view is
            // built.
            if (adData == null || adData.imageData == null) {
                fail(new AdError(71011, "banner image data is empty"));
                return;
            }
            String imageUrl = adData.imageData.optString("url");
            if (TextUtils.isEmpty(imageUrl)) {
                fail(new AdError(71007, "banner image url is empty"));
                return;
            }
            int imageWidth = adData.imageData.optInt("width");
            int imageHeight = adData.imageData.optInt("height");
            if (imageWidth <= 0 || imageHeight <= 0) {
                fail(new AdError(71011, "banner image size is invalid"));
                return;
            }
            // Height follows the image aspect ratio at the container width and is never below the
            // container's minimum height.
            int bannerHeight = resolveHeight(width, imageWidth, imageHeight);
            buildViews(imageWidth, imageHeight, bannerHeight);
            // Clears whatever the container held, so the banner becomes its only child at the full
            // container width.
            container.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, bannerHeight);
            container.addView(this, lp);
            // Overlays, onShow and exposure tracking wait for the image-ready callback set up in
            // loadImage.
            loadImage(imageUrl);
        } catch (Throwable e) {
            logError("render", e);
            fail(new AdError(71012, "banner render failed"));
        }
    }

    /**
     * Scales the image height by width / imageWidth using integer division, then raises it to the
     * container minimum; e.g. width 1080 with a 640x100 image gives 1080*100/640 = 168. On any
     * exception it returns 50 dp instead.
     */
    public final int resolveHeight(int width, int imageWidth, int imageHeight) {
        try {
            int minHeight = container != null ? container.getMinimumHeight() : 0;
            return Math.max(width * imageHeight / imageWidth, minHeight);
        } catch (Throwable e) {
            logError("resolveHeight", e);
            return Math.max(dp(50), 1);
        }
    }

    /**
     * Rebuilds the image view from scratch and installs the tap handler on the whole banner, not
     * on the image.
     */
    public final void buildViews(int imageWidth, int imageHeight, int bannerHeight) {
        try {
            removeAllViews();
            imageView = new ImageView(getContext());
            imageView.setBackground(new ColorDrawable(backgroundColor));
            // Wider-than-tall images are stretched to fill the banner exactly; square or tall
            // images keep their aspect ratio inside it, with the gray background around them.
            if (imageWidth > imageHeight) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (destroyed) {
                            return;
                        }
                        // Taps send an all-zero shake array and type 1, while onShakeClick sends
                        // type 2 with -999 coordinates.
                        int shakeData[] = new int[3];
                        if (adListener != null) {
                            // The recorded down position is sent as both the press and the release
                            // coordinates.
                            adListener.onClick(BannerTemplateView.this, 1, downX, downY, downX, downY, shakeData);
                        }
                        if (eventListener != null) {
                            eventListener.onClick();
                        }
                    } catch (Throwable e) {
                        logError("onClick", e);
                    }
                }
            });
        } catch (Throwable e) {
            logError("buildViews", e);
            fail(new AdError(71012, "banner build view failed"));
        }
    }

    public final void loadImage(String url) {
        try {
            Glide.with(getContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                boolean isFirstResource) {
                            try {
                                fail(new AdError(71007, "banner image load failed"));
                            } catch (Throwable error) {
                                logError("onLoadFailed", error);
                            }
                            // Returning false lets Glide carry on with its normal failure handling
                            // on the target after the error is reported.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                DataSource dataSource, boolean isFirstResource) {
                            try {
                                // GIF images are rejected; returning true keeps Glide from setting
                                // the drawable into the image view, and no overlays, onShow or
                                // exposure follow.
                                if (resource instanceof GifDrawable) {
                                    fail(new AdError(71007, "gif banner is not supported"));
                                    return true;
                                }
                                // The banner's current height sizes every overlay element.
                                addOverlays(getHeight());
                                if (eventListener != null) {
                                    eventListener.onShow();
                                }
                                startExposureCheck();
                            } catch (Throwable error) {
                                logError("onResourceReady", error);
                            }
                            // Returning false lets Glide set the drawable into the image view as
                            // usual.
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Throwable e) {
            logError("loadImage", e);
            fail(new AdError(71007, "banner image load failed"));
        }
    }

    public final void addOverlays(int bannerHeight) {
        try {
            if (destroyed || overlaysAdded) {
                return;
            }
            // Set before building, so a failure partway through is not retried by a later call.
            overlaysAdded = true;
            addAdMark(bannerHeight);
            addCloseView(bannerHeight);
            // Shake prompt and sensor only for interaction types 2 and 4; registerSensorListener
            // can still refuse by parameter.
            if (isShakeInteraction()) {
                addShakeViews(bannerHeight);
                registerSensorListener();
            }
        } catch (Throwable e) {
            logError("addOverlays", e);
        }
    }

    public final void addAdMark(int bannerHeight) {
        try {
            // Mark height is 18% of the banner height, clamped to 12–18 dp; e.g. 168 px at density
            // 2 gives (int)(30.24 + 0.5) = 30, inside 24–36 px.
            int markHeight = scaleToRange(bannerHeight, dp(18), 0.18f, dp(12));
            int margin = getEdgeMargin(bannerHeight);
            // Horizontal padding is a quarter of the mark height, at least 3 dp; with a 30 px mark
            // at density 2 that is max(6, 7) = 7.
            int padding = Math.max(dp(3), markHeight / 4);
            LinearLayout markLayout = new LinearLayout(getContext());
            markLayout.setGravity(Gravity.CENTER_VERTICAL);
            markLayout.setOrientation(LinearLayout.HORIZONTAL);
            markLayout.setPadding(padding, 0, padding, 0);
            markLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
            String iconUrl = adData != null ? adData.iconUrl : "";
            // The icon appears only when an icon URL is present and sits before the label text,
            // with a height 4 dp under the mark height but at least 9 dp.
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageView iconView = new ImageView(getContext());
                iconView.setAdjustViewBounds(true);
                LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        Math.max(dp(9), markHeight - dp(4)));
                markLayout.addView(iconView, iconLp);
                Glide.with(getContext()).load(iconUrl).into(iconView);
            }
            TextView textView = new TextView(getContext());
            textView.setText("广告");
            textView.setTextColor(Color.WHITE);
            // Marks at the 12 dp minimum get smaller label text.
            textView.setTextSize(markHeight <= dp(12) ? 8 : 10);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            markLayout.addView(textView, textLp);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, markHeight);
            // Anchored to the bottom-left corner, inset by the shared edge margin.
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            lp.leftMargin = margin;
            lp.bottomMargin = margin;
            addView(markLayout, lp);
        } catch (Throwable e) {
            logError("addAdMark", e);
        }
    }

    public final void addCloseView(int bannerHeight) {
        try {
            // Close size is 22% of the banner height, clamped to 16–28 dp; e.g. 168 px at density
            // 2 gives (int)(36.96 + 0.5) = 37, inside 32–56 px.
            int closeHight = scaleToRange(bannerHeight, dp(28), 0.22f, dp(16));
            closeButton = new TextView(getContext());
            closeButton.setText("×");
            closeButton.setTextColor(Color.WHITE);
            closeButton.setTextSize(closeHight <= dp(20) ? 14 : 18);
            closeButton.setGravity(Gravity.CENTER);
            closeButton.setBackgroundColor(Color.argb(150, 0, 0, 0));
            // Applies the visibility stored by setCloseButtonVisible.
            closeButton.setVisibility(closeButtonVisible ? View.VISIBLE : View.GONE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The button does not destroy the view itself; it only notifies the event
                        // listener.
                        if (destroyed || eventListener == null) {
                            return;
                        }
                        eventListener.onClose();
                    } catch (Throwable e) {
                        logError("close onClick", e);
                    }
                }
            });
            LayoutParams closeLp = new LayoutParams(closeHight, closeHight);
            // A square placed in the top-right corner with no margin.
            closeLp.gravity = Gravity.RIGHT | Gravity.TOP;
            addView(closeButton, closeLp);
        } catch (Throwable e) {
            logError("addCloseView", e);
        }
    }

    public final void addShakeViews(int bannerHeight) {
        try {
            // Shake icon is 36% of the banner height, clamped to 18–44 dp, centered over the
            // image, with padding of one sixth of its size and at least 4 dp.
            int shakeSize = scaleToRange(bannerHeight, dp(44), 0.36f, dp(18));
            ImageView shakeView = new ImageView(getContext());
            shakeView.setImageResource(R.drawable.ifly_ad_splash_tip_shake);
            shakeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            shakeView.setBackgroundResource(R.drawable.ifly_ad_bg_circle);
            int padding = Math.max(dp(4), shakeSize / 6);
            shakeView.setPadding(padding, padding, padding, padding);
            LayoutParams shakeLp = new LayoutParams(shakeSize, shakeSize);
            shakeLp.gravity = Gravity.CENTER;
            addView(shakeView, shakeLp);
            // Setting text size with a plain number uses sp, so the tip shrinks to 7 sp on banners
            // 45 dp tall or less.
            int textSize = bannerHeight <= dp(45) ? 7 : 9;
            int margin = getEdgeMargin(bannerHeight);
            TextView tipView = new TextView(getContext());
            tipView.setText("摇一摇或者点击查看详情");
            tipView.setTextColor(Color.WHITE);
            tipView.setTextSize(textSize);
            tipView.setGravity(Gravity.CENTER);
            tipView.setPadding(dp(4), 0, dp(4), 0);
            tipView.setBackgroundColor(Color.argb(150, 0, 0, 0));
            // Tip height is 20% of the banner height, clamped to 12–20 dp, in the bottom-right
            // corner with the same edge margin as the ad mark.
            LayoutParams tipLp = new LayoutParams(LayoutParams.WRAP_CONTENT, scaleToRange(bannerHeight, dp(20), 0.2f, dp(12)));
            tipLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            tipLp.rightMargin = margin;
            tipLp.bottomMargin = margin;
            addView(tipView, tipLp);
        } catch (Throwable e) {
            logError("addShakeViews", e);
        }
    }

    public final void registerSensorListener() {
        try {
            // Registration is refused when adParam exists and reports is_shaking_allowed as false;
            // a null adParam does not block it.
            if (adParam != null && !adParam.getBooleanParam("is_shaking_allowed")) {
                AdLogger.d("ACME_AD_SDK", "banner sensor manager register refuse because of param");
                return;
            }
            if (sensorManager == null) {
                AdLogger.w("ACME_AD_SDK", "banner sensor manager is null");
                return;
            }
            // Shake detection needs a sensor configuration, whose acc value, 10 by default, is the
            // per-axis threshold.
            if (adData == null || adData.sensorConfig == null) {
                return;
            }
            // Accelerometer values are in m/s², and gravity alone puts about 9.8 on the vertical
            // axis, so the default threshold needs motion beyond resting gravity on some axis.
            final int accuracy = adData.sensorConfig.optInt("acc", 10);
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    try {
                        // Ignores events after destroy or a prior shake, and events that are not
                        // full three-axis accelerometer readings.
                        if (destroyed || shakeTriggered || event == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER
                                || event.values == null || event.values.length < 3) {
                            return;
                        }
                        // Any single axis past the threshold triggers; readings are sent scaled by
                        // 100 and truncated, so 12.345 becomes 1234.
                        if (Math.abs(event.values[0]) > accuracy || Math.abs(event.values[1]) > accuracy
                                || Math.abs(event.values[2]) > accuracy) {
                            int[] data = new int[3];
                            data[0] = (int) (event.values[0] * 100);
                            data[1] = (int) (event.values[1] * 100);
                            data[2] = (int) (event.values[2] * 100);
                            onShakeClick(data);
                        }
                    } catch (Throwable e) {
                        logError("onSensorChanged", e);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // Without an accelerometer the listener is built but never registered.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Throwable e) {
            logError("registerSensorListener", e);
        }
    }

    public final void unregisterSensorListener() {
        try {
            if (sensorManager != null && sensorListener != null) {
                sensorManager.unregisterListener(sensorListener);
                sensorListener = null;
            }
        } catch (Throwable e) {
            logError("unregisterSensorListener", e);
        }
    }

    public final boolean isShakeInteraction() {
        try {
            // interaction types 2 and 4 use the shake interaction
            return adData != null && (adData.interactionType == 2
                    || adData.interactionType == 4);
        } catch (Throwable e) {
            logError("isShakeInteraction", e);
            return false;
        }
    }

    public final void onShakeClick(int[] shakeData) {
        try {
            if (shakeTriggered) {
                return;
            }
            shakeTriggered = true;
            if (adListener != null) {
                // Shake clicks report type 2 with -999 for every coordinate, plus the scaled
                // accelerometer readings.
                adListener.onClick(this, 2, -999, -999, -999, -999, shakeData);
            }
            if (eventListener != null) {
                eventListener.onClick();
            }
            // The sensor is released after the first shake, since later shakes are ignored anyway.
            unregisterSensorListener();
        } catch (Throwable e) {
            logError("onShakeClick", e);
        }
    }

    public final void startExposureCheck() {
        try {
            // The pre-draw listener checks on each frame and the posted runnable polls every 300
            // ms; both stop acting once exposed is set.
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            handler.post(exposureRunnable);
        } catch (Throwable e) {
            logError("startExposureCheck", e);
        }
    }

    public final void checkExposure() {
        try {
            // Rejects a view that cannot be on screen: unsized, not attached to a window, hidden
            // in its hierarchy or fully transparent.
            if (destroyed || exposed || getWidth() <= 0 || getHeight() <= 0 || getWindowToken() == null
                    || !isShown() || getAlpha() <= 0) {
                return;
            }
            // getGlobalVisibleRect returns false when no part of the view is visible.
            if (!getGlobalVisibleRect(visibleRect)) {
                return;
            }
            // counts as exposed once at least two thirds of the view is visible
            int visibleArea = Math.max(0, visibleRect.width()) * Math.max(0, visibleRect.height());
            int totalArea = getWidth() * getHeight();
            // Compares in integers to avoid fractions; e.g. a 300x100 view with 300x67 visible
            // gives 60300 ≥ 60000 and counts, while 300x66 gives 59400 and does not.
            if (totalArea <= 0 || visibleArea * 3 < totalArea * 2) {
                return;
            }
            // Latched before the callback, so exposure is not checked again even if adListener
            // declines it.
            exposed = true;
            // eventListener.onExposure fires only when adListener is present and returns true.
            if (adListener != null && adListener.onExposure(this)) {
                if (eventListener != null) {
                    eventListener.onExposure();
                }
            }
        } catch (Throwable e) {
            logError("checkExposure", e);
        }
    }

    /**
     * Rounds heightPx * ratio to the nearest pixel, then clamps it so the minimum wins over the
     * maximum; e.g. 100 px at ratio 0.18 gives 18, raised to a 24 px minimum.
     */
    public final int scaleToRange(int heightPx, int maxValue, float ratio, int minValue) {
        int value = (int) (heightPx * ratio + 0.5f);
        try {
            return Math.max(minValue, Math.min(maxValue, value));
        } catch (Throwable e) {
            logError("scaleByBannerHeight", e);
            return minValue;
        }
    }

    public final int getEdgeMargin(int bannerHeight) {
        // A quarter of the ad mark height, at least 2 dp, so the mark and the shake tip sit the
        // same distance from the edges.
        return Math.max(dp(2), scaleToRange(bannerHeight, dp(18), 0.18f, dp(12)) / 4);
    }

    /**
     * Converts dp to pixels with rounding; at density 2.0, dp(18) is (int)36.5 = 36. On failure
     * the raw dp value comes back as pixels.
     */
    public final int dp(int dp) {
        try {
            float scale = getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        } catch (Throwable e) {
            logError("dp", e);
            return dp;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Only the press position is recorded; super still detects the click and dispatches it
            // to the click listener.
            if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            return super.onTouchEvent(event);
        } catch (Throwable e) {
            logError("onTouchEvent", e);
            // Returning true after an exception keeps the gesture consumed.
            return true;
        }
    }

    public final void fail(AdError error) {
        try {
            AdLogger.e("ACME_AD_SDK", "banner render failed:" + error.getErrorDescription());
            // Every failure is logged and forwarded to onError, which may happen more than once
            // for one view.
            if (eventListener != null) {
                eventListener.onError(error);
            }
        } catch (Throwable e) {
            logError("fail", e);
        }
    }

    public final void logError(String tag, Throwable e) {
        try {
            // Only the message is logged, so an exception without a message logs as "null".
            AdLogger.e("ACME_AD_SDK", "banner " + tag + ":" + e.getMessage());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Banner related custom listener. Intended for APP business callbacks such as exposure/close.
     */
    public interface BannerEventListener {

        /**
         * Called after a non-GIF image is ready and the overlays are added.
         */
        void onShow();

        /**
         * Called at most once, after the view is at least two-thirds visible and
         * adListener.onExposure returns true.
         */
        void onExposure();

        /**
         * Called after each tap on the banner and after the first shake.
         */
        void onClick();

        /**
         * Called when the close button is tapped; the view does not remove itself at this point.
         */
        void onClose();

        /**
         * Receives each failure reported through fail.
         */
        void onError(AdError error);
    }
}
