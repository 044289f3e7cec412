/*
 * Runs a reward ad screen on top of the host container. loadAd reads the ad parameters and a
 * cached template for the key and builds an ExposureHelper. parseRewardTemplate then inflates the
 * layout and fills it with a video or an image, a bottom banner and an optional icon. A one-second
 * countdown posted on the AdModel handler drives the reward text; at zero it either asks the user
 * to tap the ad (template type 2) or schedules finish. Taps, banner and dialog buttons and shakes
 * all go through handleClick, which reports the click and pauses the countdown. onPause, onShow
 * and onDestroy pause, resume and release that shared state, and loadAd must run before the other
 * methods because adParam, adTemplate and exposureHelper come only from it.
 */
package app.reward2;

import model.AdModel;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AdCache;
import app.common.AdLogger;

import com.bumptech.glide.Glide;
import com.lormeno.priory.R;
import com.lormeno.priory.bean.DownloadDialogInfo;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.download.DialogListener;
import com.lormeno.priory.download.DownLoadDialogCallback;
import com.lormeno.priory.param.AdParam;
import com.lormeno.priory.splash.AdContainer;
import com.lormeno.priory.webclient.WebViewDialogFragment;

import app.exposure.ExposureHelper;

import controller.AdController;
import controller.AdEventListener;

import videoad.AdTracker;

import app.download.DownloadDialogHelper;

import model.AdCardInfo;
import app.model.AdTemplate;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The countdown, pause, click and reward flags below are read and changed by the countdown
 * runnable, the click handlers and the lifecycle callbacks, so changing one path usually affects
 * the others.
 */
public class RewardAdView extends AdController {
    public final Context context;
    public final ViewGroup container;
    /**
     * Handler wrapper used to post the countdown and animation steps, to send numbered status
     * messages to the host, and to stop or destroy everything on close and destroy.
     */
    public final AdModel handler;
    public SensorManager sensorManager;
    /**
     * Created by registerShakeSensor and unregistered in onDestroy; volatile so a listener
     * assigned on one thread is seen by another.
     */
    public volatile SensorEventListener shakeListener;
    public AdParam adParam;
    public AdContainer adContainer;
    public ImageView volumeButton;
    public ImageView skipCloseView;
    public TextView skipText;
    public ExposureHelper exposureHelper;
    public AdTracker videoPlayer;
    /**
     * Computed in parseRewardTemplate; container taps and the video player's ad click reach
     * handleClick only while this is above zero.
     */
    public int maskValue;
    /**
     * Set by handleClick and onPause. resumeCountdown reposts the runnable only while this is
     * true, which keeps the tick from being posted twice.
     */
    public boolean countdownPaused = false;
    /**
     * Seconds left. It starts at 5 for template type 2 and at 30 otherwise, and assembleVideoView
     * raises it to the video duration when that is longer than 30 and the type is not 2.
     */
    public int countdown;
    /**
     * Makes onClose call handler.stopAll at most once.
     */
    public boolean closed;
    public AdEventListener listener;
    /**
     * Once any click has been handled, later shake-triggered clicks return early; taps are still
     * handled.
     */
    public boolean clickHandled;
    /**
     * Makes scheduleFinish send its delayed message at most once.
     */
    public boolean finishScheduled = false;
    public AdTemplate adTemplate;
    /**
     * Set through setHidden and cleared when the interval dialog finishes animating out; while
     * true, onShow does not resume the countdown or the video.
     */
    public boolean hidden = false;
    public View bottomBanner;
    /**
     * Reset to 0 in setupView and incremented once per countdown tick, not per touch; template
     * type 1 compares it with requiredTaps to open the interval dialog.
     */
    public int tapCount;
    // 1 = sound on, 0 = muted
    public int volumeState = 0;
    /**
     * Selects behaviour: type 2 gets a 5-second countdown, the taller banner variant and a
     * tap-to-claim ending; type 1 opens the interval dialog mid-countdown and swaps the dialog
     * background when the reward is granted.
     */
    public int templateType;
    /**
     * Set when the interval dialog appears or when a type 2 countdown ends. While it is true, the
     * next handleClick marks the reward pending and hides the banner mask.
     */
    public boolean intervalShown = false;
    /**
     * When true, onShow calls switchToIntervalView, which grants the reward and schedules finish.
     */
    public boolean rewardPending;

    /**
     * The boolean is stored inverted: true becomes 0, which the field comment marks as muted, and
     * false becomes 1, sound on.
     */
    public RewardAdView(final Context context, final ViewGroup container, AdModel handler, boolean volumeState) {
        this(context, container, handler);
        // A stored 1 is later reset to 0 by assembleVideoView and flipped back through
        // toggleVolume, so the button icon and the player both switch to sound on.
        this.volumeState = volumeState ? 0 : 1;
    }

    /**
     * Only stores the collaborators. Nothing is loaded or shown until loadAd runs.
     */
    public RewardAdView(Context context, ViewGroup container, AdModel handler) {
        this.context = context;
        this.container = container;
        this.handler = handler;
    }

    @Override
    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Failure is reported through handler message 30001. An empty cache only sends error 71007,
     * while a parse or setup exception also closes the listener.
     */
    @Override
    public void loadAd(String adKey) {
        AdLogger.info("AD_SDK", "loadAdContent");
        adParam = RewardAdManager.getInstance().getAdParam(adKey);
        AdCache adCache = AdCache.getInstance(context);
        String cache = adCache.get(adKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                adTemplate = new AdTemplate(context);
                adTemplate.parse(cache, false);
                // Read once and captured. It decides both whether this listener shows the download
                // dialog and what it returns to ExposureHelper.
                final boolean downloadAlert = adParam.getBooleanParam("download_alert");
                exposureHelper = new ExposureHelper(context, adTemplate, adParam, new DialogListener() {
                    @Override
                    public boolean onShowDownloadDialog(DownloadDialogInfo info, DownLoadDialogCallback downLoadDialogCallback) {
                        if (downloadAlert) {
                            // The caller's callback is passed through, and the extra callback's
                            // onDismiss resumes the countdown that handleClick paused when the
                            // click happened.
                            DownloadDialogHelper.show(context, info, downLoadDialogCallback, new DownLoadDialogCallback() {
                                @Override
                                public void onOpenDetail(int x) {

                                }

                                @Override
                                public void onDismiss() {
                                    resumeCountdown();
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirmDownload() {

                                }
                            });
                        }
                        // Returning the flag tells ExposureHelper whether the dialog was shown
                        // here. When the flag is false, no dialog is shown and false is returned.
                        return downloadAlert;
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onDownloading() {
                    }
                });
                // Must come after exposureHelper is assigned, because the image and video paths it
                // starts call exposureHelper for exposure and clicks.
                parseRewardTemplate();
            } catch (Throwable e) {
                // Catching Throwable also covers a null adParam and a malformed cache string, not
                // only parse errors.
                handler.sendMessage(30001, new AdError(71007));
                AdLogger.info("AD_SDK", "read cache throwable " + e);
                if (listener != null) {
                    listener.onClose();
                }
            }
        } else {
            handler.sendMessage(30001, new AdError(71007));
        }
    }

    /**
     * Derives the mask and template type from the parsed card, sets the countdown, and builds the
     * views. Any failure sends message 30001 with error 70204.
     */
    public final void parseRewardTemplate() {
        try {
            final AdCardInfo cardInfo = adTemplate.cardInfo;
            int baseMask = cardInfo.baseMask;

            // The base mask is doubled, and 1 is added when mode is above 2. For example baseMask
            // 3 and mode 4 give (3 << 1) + 1 = 7; baseMask 0 and mode 1 give 0, so container taps
            // are ignored.
            maskValue = ((baseMask << 1) + ((cardInfo.mode <= 2) ? 0 : 1));

            templateType = cardInfo.templateType;

            // Has to follow the templateType assignment because it reads that field. It also has
            // to precede setupView, since the video path may replace the value with the video
            // duration.
            resetCountdown();

            setupView(cardInfo);

        } catch (Throwable e) {
            AdLogger.error("AD_SDK", "parse reward template error: " + e.getMessage());
            handler.sendMessage(30001, new AdError(70204));
        }

    }

    /**
     * Shows a static image. If the URL is empty it returns without posting the countdown and
     * without sending an error message.
     */
    public void assembleImageView(JSONObject imageInfo, View container) {
        try {
            String imgUrl = imageInfo.optString("url");
            if (TextUtils.isEmpty(imgUrl)) {
                AdLogger.warn("AD_SDK", "image url is empty, show add error");
                return;
            }
            ImageView imageView = container.findViewById(R.id.ifly_splash_img);
            // Landscape images (width greater than height) use FIT_CENTER. If width or height is
            // missing, getInt throws, the exception is swallowed and the layout's own scale type
            // stays.
            try {
                if (imageInfo.getInt("width") > imageInfo.getInt("height")) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            } catch (Exception e) {

            }
            Glide.with(context).load(imgUrl).into(imageView);
            final LinearLayout splashLayout = container.findViewById(R.id.ifly_splash);
            // Clears the splash layout and re-adds the image view, leaving the image as the
            // layout's only child.
            splashLayout.removeAllViews();
            splashLayout.addView(imageView);
            imageView.setVisibility(View.VISIBLE);

            // Waits 500 ms before registering the shake sensor through onStart and checking
            // exposure; a successful exposure sends message 30014.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        onStart();
                        boolean exposureResult = exposureHelper.onExposure(splashLayout);
                        if (exposureResult) {
                            handler.sendEmptyMessage(30014);
                        } else {
                            AdLogger.info("AD_SDK", "splash image ad exposure failed");
                        }
                    } catch (Throwable e) {
                        AdLogger.error("AD_SDK", "image exposure callback error: " + e.getMessage());
                    }
                }
            }, 500);
            // For images the countdown starts at once. The video path starts it only after the
            // video is cached and exposed.
            handler.post(countdownRunnable);
        } catch (Throwable e) {
            AdLogger.error("AD_SDK", "assemble reward image error: " + e.getMessage());
            handler.sendMessage(30001, new AdError(70204));
        }
    }

    /**
     * Restarts the tick only when seconds remain and the countdown was paused. Example: paused at
     * 12, the repost runs immediately and shows 11. At 0 the flag is left set and nothing is
     * posted.
     */
    public void resumeCountdown() {
        if (countdown > 0) {
            if (countdownPaused) {
                handler.post(countdownRunnable);
            }
            countdownPaused = false;
        }
    }

    /**
     * Replaces the container's children with the inflated layout. Video takes precedence over
     * image. With neither, it reports error 70204 and returns before the skip views are bound, so
     * skipText stays null and setSkipText does nothing.
     */
    public void setupView(final AdCardInfo cardInfo) {
        AdContainer innerContainer = (AdContainer) LayoutInflater.from(context).inflate(
                getLayoutId(), null);
        container.removeAllViews();
        container.addView(innerContainer);
        adContainer = innerContainer;
        adContainer.setMask(maskValue);
        innerContainer.setOnClickListener((v) ->
                onContainerClick(innerContainer));
        // Restarts the per-tick counter used by the type 1 interval dialog trigger.
        tapCount = 0;
        JSONObject videoInfo = cardInfo.videoJson;
        JSONObject imageInfo = cardInfo.imageJson;

        if (videoInfo != null) {
            assembleVideoView(videoInfo, innerContainer);

        } else if (imageInfo != null) {
            assembleImageView(imageInfo, innerContainer);
        } else {
            Message msg = new Message();
            msg.what = 30001;
            handler.sendMessage(30001, new AdError(70204));
            return;
        }
        this.skipText = innerContainer.findViewById(R.id.ifly_skip_tv);
        // Removes the pending tick without setting countdownPaused, so resumeCountdown does not
        // repost it; a later onPause and onShow pair does restart it.
        skipText.setOnClickListener((v) -> cancelCountdown(skipText));

        skipCloseView = innerContainer.findViewById(R.id.ifly_skip_close);
        // The close icon only forwards to the listener. The listener is responsible for calling
        // onClose on this view.
        skipCloseView.setOnClickListener((v) -> onSkipCloseClick(skipCloseView));
        // Type 2 uses the taller banner, whose click also grants the reward; the other types use
        // the standard banner.
        if (templateType == 2) {
            showBottomBannerVariant(cardInfo, innerContainer);
        } else {
            showBottomBanner(cardInfo, innerContainer);
        }
        loadAdIcon(innerContainer, cardInfo);
    }

    /**
     * Type 2 counts 5 seconds and every other type counts 30.
     */
    public final void resetCountdown() {
        this.countdown = templateType == 2 ? 5 : 30;
    }

    /**
     * Shows a 140 dp banner pinned to the bottom; at density 3.0 it is 420 px tall. A banner click
     * counts as a tap click, and any failure is only logged, so the ad keeps running without a
     * banner.
     */
    public void showBottomBanner(final AdCardInfo cardInfo, View innerContainer) {
        try {
            int desiredHeightDp = 140;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int desiredHeightPx = (int) (desiredHeightDp * metrics.density);

            bottomBanner = innerContainer.findViewById(R.id.ifly_ad_bottom_banner_frame);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, desiredHeightPx
            );
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBanner.setLayoutParams(params);
            bottomBanner.setVisibility(View.VISIBLE);
            Animation slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.ifly_ad_slide_up);
            bottomBanner.startAnimation(slideUpAnimation);
            ImageView iconView = bottomBanner.findViewById(R.id.icon);
            TextView titleView = bottomBanner.findViewById(R.id.title);
            TextView descView = bottomBanner.findViewById(R.id.desc);
            TextView clickView = bottomBanner.findViewById(R.id.action_button);
            // A missing icon object gives null, which falls back to the fixed default icon URL
            // like an empty string does.
            final String iconUrl = cardInfo.iconInfo != null ? cardInfo.iconInfo.optString("url") : null;
            Glide.with(context).load(TextUtils.isEmpty(iconUrl) ? "https://static.example/v1/ads/pic/default_icon.png" : iconUrl).into(iconView);
            // Download ads show their download title, and all other ads show the plain title.
            titleView.setText(isDownloadAd() ? cardInfo.downloadTitle : cardInfo.title);
            descView.setText(cardInfo.desc);
            bottomBanner.setOnClickListener((v) -> onSkipClick(bottomBanner));
            // Download ads also get the download label on the action button and the developer,
            // version and link rows.
            if (isDownloadAd()) {
                clickView.setText("立即下载");
                bindAppInfo(cardInfo, bottomBanner);
            }
        } catch (Throwable e) {
            AdLogger.error("AD_SDK", "reward ad card load failed :" + e.getMessage());
        }
    }

    /**
     * Shows the small ad icon only when the card carries an icon URL; errors are logged and
     * ignored.
     */
    public final void loadAdIcon(AdContainer innerContainer, AdCardInfo cardInfo) {
        try {
            String iconUrl = cardInfo.iconUrl;
            if (TextUtils.isEmpty(iconUrl)) {
                return;
            }
            TextView splashAdText = innerContainer.findViewById(R.id.ifly_splash_adtext);
            ImageView splashImgIcon = innerContainer.findViewById(R.id.ifly_splash_img_icon);
            splashImgIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(iconUrl).into(splashImgIcon);
        } catch (Throwable e) {
            AdLogger.error("AD_SDK", e.getMessage());
        }
    }

    /**
     * Fills the developer and version rows and binds the three link labels, each of which opens
     * the web dialog with its own URL from the card.
     */
    public void bindAppInfo(AdCardInfo cardInfo, View bottomBannerView) {
        final TextView author = bottomBannerView.findViewById(R.id.author);
        final TextView ver = bottomBannerView.findViewById(R.id.ver);
        author.setText("开发者：" + cardInfo.developer);
        ver.setText("版本号：" + cardInfo.versionName);

        final TextView function = bottomBannerView.findViewById(R.id.function);
        function.setText("功能");
        function.setOnClickListener(v -> onFunctionClick(cardInfo, function));
        final TextView permission = bottomBannerView.findViewById(R.id.permission);
        permission.setText("权限");
        permission.setOnClickListener(v -> onPermissionClick(cardInfo, permission));
        final TextView privacy = bottomBannerView.findViewById(R.id.privacy);
        privacy.setText("隐私");
        privacy.setOnClickListener(v -> onPrivacyClick(cardInfo, privacy));
    }

    private void onFunctionClick(AdCardInfo cardInfo, View function) {
        showWebDialog(cardInfo.functionUrl);
    }

    private void onPermissionClick(AdCardInfo cardInfo, View permission) {
        showWebDialog(cardInfo.permissionUrl);
    }

    private void onPrivacyClick(AdCardInfo cardInfo, View privacy) {
        showWebDialog(cardInfo.privacyUrl);

    }

    public boolean isDownloadAd() {
        boolean result = false;
        try {
            AdCardInfo cardInfo = adTemplate.cardInfo;
            String downloadUrl = cardInfo.downloadUrl;
            // A download ad requires adType 3 and a non-empty downloadUrl. Any exception, such as a
            // missing template, yields false.
            result = cardInfo.adType == 3 && !TextUtils.isEmpty(downloadUrl);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The banner is treated as a tap click, with the touch data recorded by the ad container.
     */
    private void onSkipClick(View bottomBanner) {
        handleClick(false);
    }

    private void onSkipCloseClick(View skipCloseView) {
        if (listener != null)
            listener.onClose();
    }

    /**
     * Removes the pending tick, which stops the countdown where it is.
     */
    private void cancelCountdown(View skipText) {
        handler.removeCallbacks(countdownRunnable);
    }

    /**
     * Each run that is not paused either ticks down or finishes. While seconds remain it
     * decrements, may open the interval dialog, updates the text and reposts itself after 1000 ms.
     * At zero it shows the end state, sends message 30017 and stops reposting. A paused run
     * returns without reposting.
     */
    public final Runnable countdownRunnable = new Runnable() {
        public void run() {
            if (!countdownPaused) {
                try {
                    if (countdown > 0) {
                        countdown--;
                        // tapCount equals the number of earlier ticks. With requiredTaps 5 the
                        // dialog opens on the sixth run, when the countdown drops from 25 to 24.
                        if (templateType == 1 && tapCount == adTemplate.cardInfo.requiredTaps) {
                            listener.onIntervalDialog();
                        }
                        tapCount++;
                        // Type 2 text asks the user to tap the ad after the remaining seconds, and
                        // other types only count down to the reward.
                        String targetText = templateType == 2 ? String.format(Locale.CHINA, "  %d秒后点击广告，即可领取奖励", countdown)
                                : String.format(Locale.CHINA, "  %d秒后即可领取奖励", countdown);
                        setSkipText(targetText);
                        handler.postDelayed(this, 1000);
                    } else {
                        // Type 2 still needs a tap, so it shows the mask and the hand animation
                        // and sets intervalShown, which lets the next click mark the reward
                        // pending. Other types grant the reward and schedule finish.
                        if (templateType == 2) {
                            setSkipText("   点击广告，即可领取奖励");
                            showBannerMask();
                            intervalShown = true;
                        } else {
                            setSkipText("   奖励领取成功");
                            scheduleFinish();
                        }
                        handler.sendEmptyMessage(30017);
                    }
                } catch (Throwable e) {
                    AdLogger.error("AD_SDK", "count runnable error:" + e);
                }
            }
        }
    };

    /**
     * Shows the mask over the bottom banner and starts the hand animation if that view exists.
     * Errors, including a missing banner, are only logged.
     */
    public final void showBannerMask() {
        try {
            View experience = bottomBanner.findViewById(R.id.ifly_ad_bottom_banner_mask);
            experience.setVisibility(View.VISIBLE);
            ImageView handAnim = bottomBanner.findViewById(R.id.ifly_ad_hand_anim);
            if (handAnim != null) {
                showHandPulse(handAnim);
            }

        } catch (Throwable e) {
            AdLogger.error("AD_SDK", "reward ad card show anim failed :" + e.getMessage());
        }
    }


    public final void showHandPulse(ImageView handAnim) {
        handAnim.setVisibility(View.VISIBLE);
        pulse(handAnim);
    }

    /**
     * One cycle of the hand loop: 600 ms growing to 1.1 at full alpha, 150 ms down to 0.9, 150 ms
     * back to 1.1, 400 ms settling at 1.0 and 0.6 alpha, then a 1000 ms pause. That is about 2.3
     * s, after which the cycle repeats.
     */
    public final void pulse(final ImageView handAnim) {
        handAnim.setAlpha(0.8f);
        handAnim.setScaleX(1f);
        handAnim.setScaleY(1f);
        handAnim.animate()
                .alpha(1f)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(600)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> animateScaleDown(handAnim))
                .start();
    }

    private void animateScaleDown(ImageView handAnim) {
        handAnim.animate()
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> animateScaleUp(handAnim))
                .start();
    }

    private void animateScaleUp(ImageView handAnim) {
        handAnim.animate()
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(150)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> animateBounceIn(handAnim))
                .start();
    }

    private void animateBounceIn(ImageView handAnim) {
        handAnim.animate()
                .alpha(0.6f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(400)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(() -> scheduleBlink(handAnim))
                .start();
    }

    private void scheduleBlink(ImageView handAnim) {
        handler.postDelayed(() -> pulseIfVisible(handAnim), 1000);
    }

    /**
     * Ends the loop once the hand view is no longer VISIBLE; otherwise starts the next cycle.
     */
    private void pulseIfVisible(ImageView handAnim) {
        if (handAnim.getVisibility() == View.VISIBLE) {
            pulse(handAnim);
        }
    }


    /**
     * Taps on the ad body count only when the template's mask is above zero.
     */
    private void onContainerClick(final AdContainer innerContainer) {
        if (this.maskValue > 0) {
            handleClick(false);
        }
    }

    /**
     * Central click path for taps, the banner, the reward button and shakes. It reports the click
     * with the touch data, sends the result as message 30013, and stops the countdown with the
     * paused flag set so onShow can resume it.
     */
    public void handleClick(boolean isShake) {
        // Only repeated shakes are dropped; taps after the first click are still reported.
        if (clickHandled && isShake) {
            return;
        }
        // A click while the interval dialog or the tap-to-claim mask is showing earns the reward,
        // which onShow grants later through switchToIntervalView.
        if (intervalShown) {
            rewardPending = true;
            hideBannerMask();
        }
        // Read even for shakes, although shake clicks replace the coordinates with -999
        // placeholders.
        AdContainer.TouchPosition touchPosition = adContainer.getTouchPosition();
        int[] acc = adContainer.getAcc();
        // press type 2 marks a shake-triggered click
        boolean exposureResult = exposureHelper.onClick(adContainer,
                isShake ? 2 : touchPosition.getPressType(),
                isShake ? -999.0F : touchPosition.getDownX(),
                isShake ? -999.0F : touchPosition.getDownY(),
                isShake ? -999.0F : touchPosition.getUpX(),
                isShake ? -999.0F : touchPosition.getUpY(), acc);
        sendClickState(exposureResult);
        clickHandled = true;

        handler.removeCallbacks(countdownRunnable);
        countdownPaused = true;
    }

    public final void sendClickState(boolean exposureResult) {
        handler.sendMessage(30013, exposureResult);
    }

    /**
     * Sends message 30011 after 100 ms. Later calls are ignored because of finishScheduled.
     */
    public final void scheduleFinish() {
        if (finishScheduled) return;
        finishScheduled = true;
        handler.sendEmptyMessageDelayed(30011, 100);
    }

    /**
     * Stops the handler's work only on the first close, while the superclass close runs on every
     * call.
     */
    @Override
    public void onClose() {
        if (!closed) {
            closed = true;
            handler.stopAll();
        }
        super.onClose();
    }

    /**
     * Looks up the sensor service and registers the shake listener only when getExtraInfo returns
     * data. It runs after exposure on both the image and the video paths.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        final JSONObject shakeInfo = getExtraInfo();
        if (shakeInfo != null) {
            registerShakeSensor(shakeInfo);
        }
    }

    /**
     * Registers a shake listener only when the is_shaking_allowed parameter is true, a sensor
     * manager exists and shake info is present.
     */
    public final void registerShakeSensor(JSONObject shakeInfo) {
        boolean isShakingAllowed = adParam
                .getBooleanParam("is_shaking_allowed");
        if (!isShakingAllowed) {
            AdLogger.info("AD_SDK", "sensor manager register refuse because of param");
            return;
        }
        if (sensorManager == null) {
            AdLogger.warn("AD_SDK", "sensor manager is null! ");
            return;
        }
        if (shakeInfo == null) return;
        AdLogger.info("AD_SDK", "registerSensorListener shakeInfo： " + shakeInfo.toString());

        // Threshold in the accelerometer's units (m/s²); it defaults to 10, which is just above
        // the 9.8 that gravity gives a device at rest.
        int acc = shakeInfo.optInt("acc", 10);

        shakeListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    int sensorType = event.sensor.getType();
                    float[] values = event.values;
                    if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                        // Any single axis above the threshold triggers. With threshold 10,
                        // readings (3.0, 12.5, 9.75) trigger on the second axis.
                        if ((Math.abs(values[0]) > acc || Math.abs(values[1]) > acc || Math.abs(values[2]) > acc)) {
                            if (getShakeInfo() != null) {
                                // Values are scaled by 100 and truncated to int, so (3.0, 12.5,
                                // 9.75) is stored as (300, 1250, 975) on the shake info object
                                // supplied by the superclass.
                                final int[] accValues = {(int) (values[0] * 100), (int) (values[1] * 100), (int) (values[2] * 100)};
                                getShakeInfo().setAcc(accValues);
                            }
                            // After the first handled click, clickHandled turns further shake
                            // events into no-ops.
                            handleClick(true);
                        }
                    }
                } catch (Throwable e) {
                    AdLogger.error("AD_SDK", "onSensorChanged" + e.getMessage());
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        sensorManager
                .registerListener(shakeListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The layout that setupView inflates. Its root must be an AdContainer, because the result is
     * cast to AdContainer.
     */
    public int getLayoutId() {
        return R.layout.ifly_ad_reward_template;
    }

    /**
     * Calls loadIntervalView whatever value is passed, so it does more than store the flag.
     */
    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        loadIntervalView();
    }

    /**
     * Releases the video player, then the shake listener, then the handler, and finally calls the
     * superclass.
     */
    @Override
    public void onDestroy() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }

        if ((sensorManager != null) && (shakeListener != null)) {
            sensorManager.unregisterListener(shakeListener);
        }

        if (handler != null) {
            handler.destroy();
        }
        super.onDestroy();
    }

    /**
     * Fills and shows the reward dialog if the layout contains it, and sets intervalShown; with no
     * dialog, nothing happens. A null icon object throws here, and the error is only logged.
     */
    public final void loadIntervalView() {
        try {
            View dialog = container.findViewById(R.id.ifly_ad_reward_dialog);
            if (dialog != null) {
                View bg = dialog.findViewById(R.id.ifly_ad_reward_dialog_bg);
                if (bg != null) {
                    fitBackgroundToWidth(bg, R.drawable.ifly_ad_reward_dialog);
                }
                final ImageView logo = dialog.findViewById(R.id.ifly_ad_reward_dialog_center_logo);
                String iconUrl = adTemplate.cardInfo.iconInfo.optString("url");
                final String finalIconUrl = TextUtils.isEmpty(iconUrl) ? "https://static.example/v1/ads/pic/default_icon.png" : iconUrl;
                Glide.with(context).load(finalIconUrl).into(logo);
                TextView title = dialog.findViewById(R.id.ifly_ad_reward_dialog_center_title);
                title.setText(isDownloadAd() ? adTemplate.cardInfo.downloadTitle : adTemplate.cardInfo.title);
                TextView desc = dialog.findViewById(R.id.ifly_ad_reward_dialog_center_desc);
                desc.setText(adTemplate.cardInfo.desc);

                // The skip button animates the dialog out, which resumes the countdown and the
                // video, and clears intervalShown so the next click no longer marks the reward
                // pending.
                dialog.findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateOut(dialog);
                        intervalShown = false;
                    }
                });
                dialog.findViewById(R.id.ifly_dialog_reward_button).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onRewardButtonClick();
                    }
                });

                // The id matches the dialog itself, so this empty listener makes the dialog
                // consume taps that would otherwise reach the ad container underneath.
                dialog.findViewById(R.id.ifly_ad_reward_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                showWithOvershoot(dialog);
                intervalShown = true;
            }

        } catch (Throwable e) {
            AdLogger.error("AD_SDK", "intervalView load failed :" + e.getMessage());
        }
    }

    /**
     * Goes through handleClick while intervalShown is true, so the reward becomes pending and is
     * granted by the next onShow.
     */
    public final void onRewardButtonClick() {
        handleClick(false);
    }

    public final boolean isHidden() {
        return hidden;
    }

    /**
     * Shows the web page only from an Activity context that is not finishing; any other context
     * does nothing.
     */
    public final void showWebDialog(String url) {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) return;
                FragmentManager fragmentManager = activity.getFragmentManager();
                WebViewDialogFragment dialogFragment = WebViewDialogFragment.newInstance(url);
                dialogFragment.show(fragmentManager, "WebViewDialog");
            }
        } catch (Throwable e) {
            AdLogger.error("AD_SDK", "show reward web dialog error: " + e.getMessage());
        }
    }


    /**
     * Fades in from 0 alpha and 0.7 scale to full size over 300 ms, with a slight overshoot at
     * tension 1.2.
     */
    public final void showWithOvershoot(View dialog) {
        dialog.setVisibility(View.VISIBLE);
        dialog.setAlpha(0f);
        dialog.setScaleX(0.7f);
        dialog.setScaleY(0.7f);

        dialog.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator(1.2f))
                .withStartAction(() -> {
                })
                .start();
    }

    /**
     * Plays the entrance in reverse over 250 ms, then hides the view and resumes playback.
     */
    public final void animateOut(View bgView) {
        bgView.animate()
                .alpha(0f)
                .scaleX(0.7f)
                .scaleY(0.7f)
                .setDuration(250)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> hideAndStop(bgView))
                .start();
    }

    /**
     * Resumes the countdown and the video and clears hidden once the dialog is gone.
     */
    private void hideAndStop(View bgView) {
        bgView.setVisibility(View.GONE);
        resumeCountdown();
        if (videoPlayer != null) videoPlayer.resume();
        hidden = false;
    }

    /**
     * Takes the prepared player for the template key; without one it reports error 71008 and the
     * countdown never starts. Otherwise it sets up loading and volume views, registers callbacks
     * and may stretch the countdown to the video length.
     */
    public void assembleVideoView(JSONObject videoInfo, View innerContainer) {
        try {
            videoPlayer = RewardAdManager.getInstance().getHelper(adTemplate.key);
            if (videoPlayer == null) {
                handler.sendMessage(30001, new AdError(71008));
                return;
            }

            innerContainer.findViewById(R.id.ifly_ad_video_loading).setVisibility(View.VISIBLE);
            volumeButton = innerContainer.findViewById(R.id.ifly_ad_volume_btn);
            volumeButton.setVisibility(View.VISIBLE);
            volumeButton.setOnClickListener((v) -> onVolumeClick(volumeButton));
            // A stored 1 is reset to 0 first, so toggleVolume flips it back to 1, which sets the
            // sound-on icon and unmutes the player.
            if (volumeState == 1) {
                volumeState = 0;
                toggleVolume();
            }
            final boolean downloadAlert = adParam
                    .getBooleanParam("download_alert");
            RewardAdManager.getInstance().setCurrentCallback(adTemplate.key, new RewardAdCallback() {

                @Override
                public void onVideoStart() {
                    // Applies the sound-on state again when playback starts.
                    if (volumeState == 1) {
                        videoPlayer.setMuted(false);
                    }
                }

                // Informs the player, sends message 30016 and shows the end card through
                // endCardRunnable.
                @Override
                public void onVideoComplete() {
                    videoPlayer.onComplete();
                    handler.sendEmptyMessage(30016);
                    if (endCardRunnable != null) {
                        endCardRunnable.run();
                    }
                }

                @Override
                public void onAdClick() {
                    // Video taps follow the same mask rule as container taps.
                    if (maskValue > 0) {
                        handleClick(false);
                    }
                }

                @Override
                public void onVideoCached() {
                    try {
                        if (videoPlayer == null) return;
                        innerContainer.findViewById(R.id.ifly_ad_video_loading).setVisibility(View.INVISIBLE);
                        View videoView = videoPlayer.getVideoView();
                        if (videoView == null) {
                            return;
                        }

                        videoView.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        // Android reports portrait as 1 and landscape as 2. Values above 1 become
                        // 0, so landscape is passed to the player as 0 and portrait stays 1.
                        int orientation = context.getResources()
                                .getConfiguration().orientation;
                        if (orientation > 1) {
                            orientation = 0;
                        }
                        videoPlayer.setOrientation(orientation);
                        final LinearLayout splashLayout = innerContainer.findViewById(R.id.ifly_splash);
                        splashLayout.removeAllViews();
                        splashLayout.addView(videoView);
                        // Starts playback only if it is not already running.
                        if (!videoPlayer.isPlaying()) {
                            videoPlayer.play();
                        }
                        handler.postDelayed(() -> notifyExposed(innerContainer), 500);
                    } catch (Throwable e) {
                        AdLogger.error("AD_SDK", "onVideoCached error:" + e);
                    }
                }

                // Checks exposure, registers the shake sensor through onStart, and starts the
                // countdown; for video this is the only place the countdown starts.
                private void notifyExposed(View innerContainer) {
                    boolean exposureResult = exposureHelper.onExposure(innerContainer);
                    if (exposureResult) handler.sendEmptyMessage(30014);
                    else AdLogger.info("AD_SDK", "reward video ad exposure failed");
                    RewardAdView.this.onStart();
                    handler.post(countdownRunnable);
                }

                @Override
                public boolean onShowDownloadDialog(
                        DownloadDialogInfo downloadPrompt,
                        DownLoadDialogCallback downLoadDialogCallback) {
                    // Pauses the video before the dialog opens, and the dialog's onDismiss resumes
                    // both the countdown and the video.
                    if (downloadAlert) {
                        videoPlayer.pause();
                        DownloadDialogHelper.show(context, downloadPrompt,
                                downLoadDialogCallback, new DownLoadDialogCallback() {

                                    @Override
                                    public void onOpenDetail(int x) {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        resumeCountdown();
                                        if (!videoPlayer.isPlaying()) videoPlayer.resume();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirmDownload() {
                                    }
                                });
                    }
                    return downloadAlert;
                }
            });
            // The duration is used as a count of one-second ticks. For example, 45 makes the
            // countdown 45, while 20 leaves it at 30; type 2 always keeps 5.
            int duration = videoPlayer.getVideoInfo().duration;
            if (duration > 30 && templateType != 2) {
                countdown = duration;
            }
            AdLogger.info("AD_SDK", "start cache video");
        } catch (Throwable e) {
            AdLogger.error("AD_SDK", "assembleVideoView e:" + e.getMessage());
        }
    }

    /**
     * Run when the video completes, to turn the bottom banner into the end card.
     */
    public Runnable endCardRunnable = () -> showEndCardDelayed();

    private void showEndCardDelayed() {
        showEndCard();
    }


    private void onVolumeClick(ImageView volumeButton) {
        if (videoPlayer != null) {
            toggleVolume();
        }
    }

    /**
     * Flips between 0 and 1, updating the button icon and the player's mute state. It needs
     * volumeButton and videoPlayer, which only the video path sets.
     */
    public final void toggleVolume() {
        if (volumeState == 0) {
            volumeButton.setImageResource(R.drawable.ifly_ad_jz_open_volume);
            volumeState = 1;
            videoPlayer.setMuted(false);
        } else if (volumeState == 1) {
            volumeButton.setImageResource(R.drawable.ifly_ad_jz_close_volume);
            volumeState = 0;
            videoPlayer.setMuted(true);
        }
    }

    /**
     * Sizes the dialog background to the screen width minus 20 dp on each side, keeping the
     * drawable's aspect ratio and capping the height at 90% of the screen.
     */
    public final void fitBackgroundToWidth(View bg, int resId) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the bounds, so the drawable's size is read without loading its pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resId, options);

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;

            if (originalWidth <= 0 || originalHeight <= 0) {
                AdLogger.warn("AD_SDK", "Invalid image dimensions for dialog background");
                return;
            }

            float aspectRatio = (float) originalWidth / originalHeight;

            int margin = (int) (20 * metrics.density);
            int maxWidth = screenWidth - margin * 2;
            int targetWidth = maxWidth;
            // Example: screen 1080x2340 at density 3.0 gives a margin of 60 and a width of 960. A
            // 900x1200 image has aspect 0.75 and height 1280, which is under the 2106 cap, so the
            // result is 960x1280.
            int targetHeight = (int) (targetWidth / aspectRatio);

            int maxHeight = (int) (screenHeight * 0.9f);
            // Example: a 300x1000 image (aspect 0.3) would be 3200 high, so the height is capped
            // at 2106 and the width becomes 631.
            if (targetHeight > maxHeight) {
                targetHeight = maxHeight;
                targetWidth = (int) (targetHeight * aspectRatio);
            }

            ViewGroup.LayoutParams params = bg.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
            } else {
                params.width = targetWidth;
                params.height = targetHeight;
            }

            // Centering and side margins are applied only when the parent uses RelativeLayout
            // parameters.
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                relativeParams.setMargins(margin, 0, margin, 0);
            }

            bg.setLayoutParams(params);

            AdLogger.info("AD_SDK", String.format(
                    "Dialog background fit to width: image(%dx%d) -> final(%dx%d), screen(%dx%d)",
                    originalWidth, originalHeight, targetWidth, targetHeight, screenWidth, screenHeight));
        } catch (Throwable e) {
            AdLogger.error("AD_SDK", "Failed to set dialog background aspect ratio: " + e.getMessage());
        }
    }

    /**
     * Type 2 banner: 190 dp tall, using the second icon, title and description views, and showing
     * the second bottom description instead of the first. A click goes to onCardClick, which can
     * also grant the reward.
     */
    public void showBottomBannerVariant(final AdCardInfo cardInfo, View innerContainer) {
        try {
            int desiredHeightDp = 190;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int desiredHeightPx = (int) (desiredHeightDp * metrics.density);

            bottomBanner = innerContainer.findViewById(R.id.ifly_ad_bottom_banner_frame);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, desiredHeightPx
            );
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBanner.setLayoutParams(params);
            bottomBanner.setVisibility(View.VISIBLE);
            Animation slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.ifly_ad_slide_up);
            bottomBanner.startAnimation(slideUpAnimation);
            ImageView iconView = bottomBanner.findViewById(R.id.icon2);
            TextView titleView = bottomBanner.findViewById(R.id.title2);
            TextView descView = bottomBanner.findViewById(R.id.desc2);
            TextView clickView = bottomBanner.findViewById(R.id.action_button);
            final String iconUrl = cardInfo.iconInfo != null ? cardInfo.iconInfo.optString("url") : null;
            Glide.with(context).load(TextUtils.isEmpty(iconUrl) ? "https://static.example/v1/ads/pic/default_icon.png" : iconUrl).into(iconView);
            titleView.setText(isDownloadAd() ? cardInfo.downloadTitle : cardInfo.title);
            descView.setText(cardInfo.desc);
            bottomBanner.setOnClickListener((v) -> onCardClick(bottomBanner));
            if (isDownloadAd()) {
                clickView.setText("立即下载");
                bindAppInfo(cardInfo, bottomBanner);
            }
            bottomBanner.findViewById(R.id.bottom_desc2).setVisibility(View.VISIBLE);
            bottomBanner.findViewById(R.id.bottom_desc).setVisibility(View.GONE);
        } catch (Throwable e) {
            AdLogger.error("AD_SDK", "reward ad card load failed :" + e.getMessage());
        }
    }

    /**
     * A download ad grants the reward right away. For other ads the reward is marked pending only
     * once the countdown has reached zero, and onShow grants it later.
     */
    private void onCardClick(View bottomBanner) {
        handleClick(false);
        hideBannerMask();
        if (isDownloadAd()) {
            scheduleFinish();
            setSkipText("   奖励领取成功");
        } else {
            if (countdown <= 0) {
                rewardPending = true;
            }
        }
    }

    /**
     * Grants the reward: type 1 swaps the dialog background to the achieved image, and all types
     * schedule finish and show the success text.
     */
    public final void switchToIntervalView() {
        AdLogger.info("AD_SDK", "switchIntervalView");
        if (templateType == 1) {
            View dialog = container.findViewById(R.id.ifly_ad_reward_dialog_bg);
            dialog.setBackground(context.getResources().getDrawable(R.drawable.ifly_ad_reward_dialog_achieve));
            fitBackgroundToWidth(dialog, R.drawable.ifly_ad_reward_dialog_achieve);
        }
        scheduleFinish();
        // Zeroing the countdown keeps resumeCountdown from restarting the tick.
        countdown = 0;
        setSkipText("   奖励领取成功");
    }

    public final void hideBannerMask() {
        View experience = bottomBanner.findViewById(R.id.ifly_ad_bottom_banner_mask);
        experience.setVisibility(View.GONE);
    }

    /**
     * Converts the bottom banner into the end card, white and half the screen height; on a 2340 px
     * tall screen it is 1170 px. The description blocks are swapped and the card shows icon, name,
     * description and extra text.
     */
    public void showEndCard() {
        bottomBanner.findViewById(R.id.bottom_desc).setVisibility(View.GONE);
        bottomBanner.findViewById(R.id.bottom_desc2).setVisibility(View.GONE);
        bottomBanner.findViewById(R.id.end_desc).setVisibility(View.VISIBLE);
        bottomBanner.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        RelativeLayout.LayoutParams endCardParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 2
        );
        endCardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBanner.setLayoutParams(endCardParams);
        bottomBanner.findViewById(R.id.end_view_desc).setVisibility(View.VISIBLE);
        ImageView endIcon = bottomBanner.findViewById(R.id.end_icon);
        TextView endName = bottomBanner.findViewById(R.id.end_name);
        TextView endTitle = bottomBanner.findViewById(R.id.end_title);
        TextView endDesc = bottomBanner.findViewById(R.id.end_desc);
        final AdCardInfo cardInfo = adTemplate.cardInfo;
        String iconUrl = null;
        // An exception or an empty URL both end at the default icon, because the finally block
        // checks the value after either path.
        try {
            iconUrl = cardInfo.iconInfo.optString("url");
        } catch (Exception e) {
            iconUrl = null;
        } finally {
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = "https://static.example/v1/ads/pic/default_icon.png";
            }
        }
        Glide.with(context).load(iconUrl).into(endIcon);
        endName.setText(getCardTitle(cardInfo));
        endTitle.setText(cardInfo.desc);
        endDesc.setText(cardInfo.extraDesc);
    }

    public String getCardTitle(AdCardInfo cardInfo) {
        return isDownloadAd() ? cardInfo.downloadTitle : cardInfo.title;
    }

    /**
     * Ignores updates before the skip view is bound, or when setup stopped early, and ignores
     * empty text.
     */
    public void setSkipText(String txt) {
        if (skipText == null) return;
        if (!TextUtils.isEmpty(txt))
            skipText.setText(txt);
    }

    /**
     * Acts only when the countdown is not already paused. It stops the tick and pauses the video,
     * so a second onPause changes nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!countdownPaused) {
            handler.removeCallbacks(countdownRunnable);
            countdownPaused = true;
            if (videoPlayer != null) videoPlayer.pause();
        }
    }

    /**
     * Resumes the countdown and the video unless the view is hidden. A pending reward is then
     * granted whether or not the view is hidden.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (!isHidden()) {
            resumeCountdown();
            if (videoPlayer != null) videoPlayer.resume();
        }
        if (rewardPending) {
            switchToIntervalView();
        }
    }

    /**
     * Modes 2 and 4 return the card's extra JSON, which onStart uses as shake settings. Other
     * modes, or a failure such as a missing template, fall back to the superclass.
     */
    @Override
    public JSONObject getExtraInfo() {
        try {
            final AdCardInfo cardInfo = adTemplate.cardInfo;
            if (cardInfo.mode == 2 || cardInfo.mode == 4) {
                return cardInfo.extraJson;
            }
        } catch (Throwable e) {
        }

        return super.getExtraInfo();
    }
}
