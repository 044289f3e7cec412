/*
 * Shows a splash ad, an interstitial ad, or both for the launch position given in the intent, then
 * hands control to whatever comes next for that position. onCreate reads the "position" and
 * "interstitial_position" extras, where -1 means none. It then either shows the best splash
 * SplashAdLoader already holds or asks it to load one, and it starts the interstitial flow through
 * InterstitialAdManager. Ad callbacks, lifecycle methods and the main-thread handler all read and
 * write one shared set of boolean flags (paused, clicked, home, clickToPay, splashDone and more),
 * and those flags decide when finishSelf runs. finishSelf routes by position to one of these:
 * restart the main entry, call SplashManager's next listener, launch ShortCutActivity, or finish.
 * releaseResources then tears everything down exactly once.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.abtest.AbTestManager;
import com.android.app.alone.AloneManager;
import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AdToPayUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.bean.AdBean;
import com.android.app.content.avds.bean.AdPubConfig;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.splash.SplashAdLoader;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.test.AdTestReporter2;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.example.bytedancebi.UrlProvider;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ShortCutActivity;
import com.mibelor.dualaid.interstitial.AdRewardChecker;
import com.mibelor.dualaid.interstitial.AppProxy;
import com.mibelor.dualaid.interstitial.InsertAdHelper2;
import com.mibelor.dualaid.interstitial.InterstitialAdManager;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.uuu.ATFU;
import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.ui.BaseTransparentFragmentActivity;
import com.galtenor.kxqp.util.ThreadUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/**
 * Implements PageNameProvider so that BI reports, and pullSplashOrInsertAd when handed this
 * activity, label it with getPageName.
 */
public class SplashActivity extends BaseTransparentFragmentActivity implements PageNameProvider {

  private static final String TAG = "SplashActivity";

  /**
   * Codes for the handler below: MSG_TIME_COUNT_DOWN ticks once a second, MSG_RESUME_START_APP is
   * posted 300 ms after each resume, and MSG_INTERSTITIAL_TIME_OUT is posted after the
   * interstitial jump time.
   */
  private static final int MSG_TIME_COUNT_DOWN = 1;
  private static final int MSG_RESUME_START_APP = 2;
  private static final int MSG_TIME_OUT = 3;
  private static final int MSG_INTERSTITIAL_TIME_OUT = 4;
  SharedPreferences prefs;
  private InterstitialAdManager interstitialManager;
  private InterstitialAdManager.InterstitialAdListener interstitialListener;
  /**
   * Taken from the "position" extra, -1 when no splash is wanted; onCreate maps 1 to 5 onto MAIN,
   * APP, SHORT, HOME and SWITCH, and finishSelf routes on the same numbers.
   */
  private int splashPosition;
  /**
   * Taken from the "interstitial_position" extra, -1 when no interstitial is wanted; it uses the
   * same numbering as splashPosition in finishSelf and updateBackground.
   */
  private int interstitialPosition;
  private String fromSource;
  /**
   * Seconds left before the splash closes by itself; prepareCountDown sets it when the ad is shown
   * and each MSG_TIME_COUNT_DOWN tick lowers it by one.
   */
  private int countDown;
  private TextView skipView;
  /**
   * Set in onStop and in the interstitial onLoadStart callback, cleared on resume, onNewIntent and
   * onDismiss; while true, finishSelf will not launch ShortCutActivity.
   */
  private boolean hasStopped;
  /**
   * Key prefix from InitFactory for the "failedcount" and "lasttime" entries that
   * rememberSplashTime writes into the adSwitcher preferences.
   */
  private String splashPref;
  /**
   * gameLib, userId, gameId and vpEnabled are only read for position 2 or 3 and are passed on
   * unchanged to ShortCutActivity by toLaunchApp.
   */
  private String gameLib;
  private int userId;
  private String gameId;
  private boolean vpEnabled;
  private SplashAvd splashAd;

  /**
   * Built when the splash reports "ad shown" (1004) and used by every close, click and show
   * report; it stays null until then, which is why the dismiss and pay-click paths check it.
   */
  private AdBean adInfo;
  /**
   * Set by onHomeOrRecent and cleared by the MSG_RESUME_START_APP step once that step has acted on
   * it.
   */
  private boolean isHome;
  /**
   * Raised by onStop and by the interstitial onLoadStart callback; together with the interstitial
   * platform it decides whether the resume step closes the interstitial.
   */
  private boolean stopAdFlag;
  boolean toLaunchApp = false;

  Context context;
  /**
   * Set when a pay button is clicked or the interstitial onAdClosed callback fires; while true,
   * the countdown will not finish the splash and onHomeOrRecent is not ignored during pause. The
   * resume step then closes the ads.
   */
  private boolean clickToPay;
  /**
   * True when the pay button must wait for the exposure event (1006) so it can be placed next to
   * the ad's own skip text.
   */
  boolean pendingExposure = false;
  /**
   * Set by MSG_INTERSTITIAL_TIME_OUT when the user is away from this screen; the next
   * MSG_RESUME_START_APP then closes the interstitial.
   */
  private boolean interstitialTimeOut;
  /**
   * True only in the layout where the pay button sits next to the skip view; it selects
   * AdRewardChecker.rewardCountDown over the default 7 seconds and adds close reports when the
   * countdown ends.
   */
  private boolean countDownEnabled;
  /**
   * Set by finishSelf(4) when a splash position exists. After that, tryFinish may finish the
   * activity, and a repeat finishSelf(4) with both positions set returns at once.
   */
  private boolean splashDone;
  /**
   * One listener shared by every pay button and by the banner, all routed to onAdToPayClick.
   */
  View.OnClickListener clickListener = this::onAdToPayClick;
  /**
   * Set when position 1 restarts the main entry through AppProxy, so that onStop finishes the
   * activity afterwards.
   */
  private boolean pendingRestart;
  /**
   * Caps the load-cache broadcast at one per activity, counted across both interstitial callbacks
   * that can send it.
   */
  private int insertFinishTimes = 0;
  /**
   * Read by onBackPressed, which ignores back presses for the first 15 seconds.
   */
  private long startTime;
  private TextView payButton;
  private ImageView appLogo;
  private TextView appNameView;
  /**
   * Makes releaseResources run only once, because both finish() and onDestroy call it.
   */
  private boolean hasDestroyed;
  /**
   * True once a splash show has begun; reported as da_ad_has_show and cleared on teardown.
   */
  private boolean adShowing = false;

  /**
   * Bound to the main looper, so every flag change and view update below runs on the UI thread;
   * releaseResources drops all pending messages.
   */
  Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      LogUtil.d(TAG, "handleMessage: msg=" + msg.what);
      switch (msg.what) {
        case MSG_TIME_COUNT_DOWN: {
          // Each tick lowers countDown and reposts itself only while the value stays above zero.
          // For example, 7 gives seven ticks about a second apart, and the chain stops at 0.
          countDown--;
          Log.d(TAG, "handleMessage: MSG_TIME_COUNT_DOWN " + countDown + ", " + adClicked + ", " + paused + ", clickToPay=" + clickToPay + ", " + countDownEnabled);
          // Clearing first keeps a single tick chain alive even if startJumpCountDown already
          // posted one.
          handler.removeMessages(MSG_TIME_COUNT_DOWN);
          if (countDown <= 0) {
            countDown = 0;
          } else {
            handler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);
          }
          if (skipView.getVisibility() == View.VISIBLE && countDown > 0) {
            skipView.setText(getString(R.string.skip_text));
          }
          if (countDown == 0) {
            // At zero the splash closes only when the user has not clicked the ad, left the screen
            // or opened the pay screen; in those cases the resume step handles closing instead.
            if (!adClicked && !paused && !clickToPay) {
              if (countDownEnabled) {
                SplashManager.getInstance().reportCloseClick(adInfo, "\u5173\u95ed\u5e7f\u544a");
                SplashManager.getInstance().reportCloseClick(adInfo, "\u5012\u8ba1\u65f6\u7ed3\u675f");
              }
              finishSelf(4);
            }
          }
          break;
        }
        case MSG_RESUME_START_APP: {
          LogUtil.d(TAG, "handleMessage: MSG_RESUME_START_APP adHasClicked = "
              + adClicked
              + ", interstitialAdHasClicked = "
              + interstitialClicked + ", mIsHome = "
              + isHome + ", clickToPay = "
              + clickToPay + ", "
              + interstitialTimeOut + ", "
              + splashDone);

          int bestAdPlat = getBestInterstitialPlatform();
          // The interstitial platform values 116 and 117 are the ones treated as full-screen here.
          boolean isFullScrAd = bestAdPlat == 116 || bestAdPlat == 117;
          // Acts only when something took the user away: a splash click, a stopped full-screen
          // interstitial, an interstitial click, home or recents, the pay screen, or an
          // interstitial timeout. Without any of these the message does nothing.
          if (adClicked
              || (isFullScrAd && stopAdFlag)
              || interstitialClicked || isHome
              || clickToPay
              || interstitialTimeOut) {

            boolean isJDAd = AvdsFactory.isJDInsertPlat(bestAdPlat);
            // A pay click counts as a reward only when VipChecker reports either of its two
            // states.
            boolean isGetReward = clickToPay
                && (VipChecker.isJL2(context) || VipChecker.isDM2(context));
            clickToPay = false;
            Log.d(TAG, "handleMessage: " + isGetReward + ", mCountDown=" + countDown + ", " + isJDAd + ", " + stopAdFlag);
            // && binds tighter than ||, so this reads as interstitialTimeOut || isGetReward ||
            // ((isFullScrAd || interstitialClicked) && (isJDAd || stopAdFlag)), and only when an
            // interstitial position exists.
            if (interstitialPosition != -1 && (interstitialTimeOut
                || isGetReward
                || (isFullScrAd || interstitialClicked)
                && (isJDAd || stopAdFlag))) {
              if (isJDAd) {
                interstitialClicked = false;
                interstitialManager.destroy();
              }
              if (interstitialTimeOut) {
                if (interstitialManager != null) {
                  interstitialManager.setCloseAdRequested(true);
                }
              }
              // tryFinish runs only when the jump handler did not report the interstitial closed,
              // and it finishes only if there is no splash or the splash is done.
              if (!isInterstitialClosed()) {
                tryFinish();
              }
            }
            // A splash that is still open when the user comes back is reported as closed and
            // finished now.
            if (splashPosition != -1 && !splashDone) {
              SplashManager.getInstance().reportCloseClick(adInfo, "\u5173\u95ed\u5e7f\u544a");
              if (countDown == 0) {
                SplashManager.getInstance()
                    .reportCloseClick(adInfo, "\u5012\u8ba1\u65f6\u7ed3\u675f");
              }
              handler.removeMessages(MSG_TIME_COUNT_DOWN);
              finishSelf(4);
            }
            // Reset so that the next resume does not act on the same click, stop or home event
            // again.
            adClicked = false;
            stopAdFlag = false;
            interstitialClicked = false;
            isHome = false;
          }
          break;
        }
        case MSG_TIME_OUT: {
          Log.e(TAG, "handleMessage: MSG_TIME_OUT load ad time out ");
          // A load timeout sets its flag and closes the splash through the normal type-4 path.
          loadTimedOut = true;
          finishSelf(4);
          break;
        }
        case MSG_INTERSTITIAL_TIME_OUT: {
          LogUtil.d(TAG, "handleMessage: MSG_INTERSTITIAL_TIME_OUT ,"
              + paused + ", " + interstitialClicked + ", " + isHome + ", " + clickToPay);
          // If the user is away (interstitial clicked while paused, home, or pay screen), only the
          // flag is set and MSG_RESUME_START_APP finishes the job; otherwise the interstitial is
          // told to close now.
          if ((interstitialClicked && paused) || isHome || clickToPay) {
            interstitialTimeOut = true;
          } else {
            if (interstitialManager != null) {
              interstitialManager.setCloseAdRequested(true);
            }
            if (!isInterstitialClosed()) {
              tryFinish();
            }
          }
          break;
        }
        default: {
          break;
        }
      }
    }
  };
  private boolean adShown = false;

  private boolean adClicked;
  private boolean interstitialClicked;
  private boolean paused = false;
  private boolean handledAdDismiss;
  private boolean loadTimedOut = false;

  private RelativeLayout bottomView;
  private ToNoAdBtnBean noAdBtnBean;
  private View descriptView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate and setContentView because requestWindowFeature must come before
    // any content is added.
    setupWindow();
    super.onCreate(savedInstanceState);
    startTime = System.currentTimeMillis();
    Log.d(TAG, "onCreate: ");
    context = this;
    clickToPay = false;
    stopAdFlag = false;
    pubConfig = AdConfigUtil.getAdPubConfig(this);
    // Enabled here for this session; finishSelf, onHomeOrRecent and releaseResources switch it off
    // again.
    SplashManager.getInstance().setEnabled(true);
    setContentView(R.layout.kp6);
    prefs = GlobalConfig.getContext().getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
    Intent intent = getIntent();
    // The home/recents listener is registered only outside simple mode, which matches the
    // unregister in releaseResources.
    if (!GlobalConfig.isSimpleMode(this)) {
      SplashLifecycleHelper.register(this, this::onHomeOrRecent);
    }
    isHome = false;
    handledAdDismiss = false;
    countDownEnabled = false;
    splashPosition = intent.getIntExtra("position", -1);
    interstitialPosition = intent.getIntExtra("interstitial_position", -1);
    fromSource = intent.getStringExtra("from");
    Log.d(TAG, "onCreate: intentFrom = " + fromSource);
    //report activity start
    BiReport report = BiReport.builder()
        .putKey("da_activity", getPageName())
        .putKey("da_splash_pos", splashPosition)
        .putKey("da_insert_pos", interstitialPosition);
    // An empty or missing source becomes "other", so every report carries a da_from value.
    if (TextUtils.isEmpty(fromSource)) {
      fromSource = "other";
    }
    report.putKey("da_from", fromSource);
    // Positions 1 and 3 add launch details to the report, and position 3 also records a launch
    // status with SplashManager.
    if (splashPosition == 1 || splashPosition == 3) {
      if (splashPosition == 3) {
        SplashManager.addLaunchStatus();
      }
      report.putKey("da_best_ad", SplashAdLoader.getInstance().getBestSplash() != null ? "da_success" : "da_fail")
          .putKey("da_code_launch", SplashManager.isColdStart() ? 1 : 2)
          .putKey("da_tag", AdStatisticUtil.INSTANCE.getSplashTag())
          .putKey("da_strategy_type",
              (AdControlManager.INSTANCE.getAdStrategyType("splash")));
    }
    report.putKey("da_ui_event_name", "onCreate")
        .apply("da_ui_activity_event");
    Log.d(TAG, "onCreate: splashPosition = " + splashPosition + ", " + interstitialPosition);
    // With no ad to show, tryFinish sees splashPosition -1 and calls finishSelf(-1). No position
    // branch matches, so only the common tail runs and finishIfAlive closes the activity after 200
    // ms. initView is never reached.
    if (splashPosition == -1 && interstitialPosition == -1) {
      tryFinish();
      return;
    }
    initView();
    // updateBackground changes nothing for position 3; the extras that are read here are the ones
    // toLaunchApp forwards.
    if (splashPosition == 3 || splashPosition == 2 || interstitialPosition == 3
        || interstitialPosition == 2) {
      updateBackground(false);
      gameLib = intent.getStringExtra("gamelib");
      userId = intent.getIntExtra("user", 0);
      gameId = intent.getStringExtra("gameid");
      vpEnabled = getIntent().getBooleanExtra("vp", false);
    }

    splashPref = InitFactory.getPref("sl", splashPosition);

    if (splashPosition != -1) {
      // MAIN is the fallback for any splash position outside 1 to 5.
      AdStatisticUtil.AD_POSITION adPosition = AdStatisticUtil.AD_POSITION.MAIN;
      switch (splashPosition) {
        case 1:
          adPosition = AdStatisticUtil.AD_POSITION.MAIN;
          break;
        case 2:
          adPosition = AdStatisticUtil.AD_POSITION.APP;
          break;
        case 3:
          adPosition = AdStatisticUtil.AD_POSITION.SHORT;
          break;
        case 4:
          adPosition = AdStatisticUtil.AD_POSITION.HOME;
          break;
        case 5:
          adPosition = AdStatisticUtil.AD_POSITION.SWITCH;
          break;
        default:
          break;
      }
      final AdStatisticUtil.AD_POSITION adPositionFinal = adPosition;
      splashAd = SplashAdLoader.getInstance().getBestSplash();
      parallelAd = SplashAdLoader.getInstance().getBestParallelAdBean();
      Log.d(TAG, "onCreate: bestSplash = " + splashAd + ", bestParallelAdBean = " + parallelAd);
      // A splash loaded earlier is shown via post, so it runs after onCreate returns and the
      // container is attached; otherwise onAdLoaded runs when loading completes.
      if (splashAd != null) {
        SplashAdLoader.getInstance().setCallback(adCallback);
        adContainer.post(this::showSplashAd);
      } else {
        SplashAdLoader.getInstance().loadSplash(context, splashPosition, avd -> {
          onAdLoaded(adPositionFinal, avd);
        });
      }
    }
    // The interstitial flow starts whether or not there is a splash; it returns at once when
    // interstitialPosition is -1.
    dealInterstitialAd(this);
  }

  /**
   * Reacts to the home or recents key. It is ignored while paused unless the pay screen is open.
   * It reports the event and, for any interstitial position except 5, finishes at once. isHome is
   * always set so that the resume step knows what happened.
   */
  private void onHomeOrRecent() {
    if (paused && !clickToPay) {
      Log.d(TAG, "onCreate: User click home or recent, but current ui is Pause");
      return;
    }
    Log.d(TAG, "User click home or recent, splashPostion = " + adShowing
        + ", insertPosition = " + interstitialPosition);
    if (splashPosition != -1 || interstitialPosition != -1) {
      BiReport report = BiReport.builder()
          .putKey("da_activity", getPageName())
          .putKey("da_splash_pos", splashPosition)
          .putKey("da_insert_pos", interstitialPosition);
      if (splashPosition != -1) {
        String adTag = AdStatisticUtil.INSTANCE.getSplashTag();
        if (!TextUtils.isEmpty(adTag)) {
          report.putKey("da_tag", adTag)
              .putKey("da_strategy_type",
                  (AdControlManager.INSTANCE.getAdStrategyType("splash")));
        }
      }
      if (splashPosition == 1 || splashPosition == 3) {
        report.putKey("da_code_launch", SplashManager.isColdStart() ? 1 : 2);
        if (splashPosition == 1) {
          report.putKey("da_best_ad", SplashAdLoader.getInstance().getBestSplash() != null ? "da_success" : "da_fail")
              .putKey("da_ad_has_show", adShowing ? 1 : 0);
        }
      }
      report.apply("da_ui_home");
      report.putKey("da_ui_event_name", "HomeClick")
          .apply("da_ui_activity_event");
      if (interstitialPosition != 5) {
        Log.d(TAG, "finish001");
        if (interstitialPosition != -1) {
          // Called for the side effect of handleJumpAd on the best interstitial; the result is not
          // used.
          isInterstitialClosed();
        }
        finish();

        SplashManager.getInstance().setEnabled(false);
      }
    }
    isHome = true;
    //for switch strategy
    if (interstitialPosition != 5) {
      overridePendingTransition(0, 0);
    }
  }

  /**
   * Receives SplashAdLoader events. dismissHandled is kept per callback object, so the close
   * reports are sent only on the first dismiss with adInfo present, even though the skip button
   * dismisses through here as well.
   */
  private final CallBackForAdAction adCallback = new CallBackForAdAction() {
    boolean dismissHandled;

    @Override
    public void onHandle(int code, Map<String, Object> data) {
      onSplashResult(code, data);
    }

    @Override
    public void onRemember() {
      rememberSplashTime();
    }

    @Override
    public void onAdDismiss(int type) {
      Log.d(TAG, "setCallBackForAdParallel onAdDismiss: " + type);
      int adSource = getBestAdPlatform();
      // For platforms 70, 72 and 79, a dismiss after a click neither closes nor reports; the later
      // resume step closes the splash because adClicked is true.
      if ((adSource == 70 || adSource == 72 || adSource == 79)
          && adClicked) {
        // ignore the dismiss of these platforms after a click
      } else {
        if (adInfo != null && !dismissHandled) {
          dismissHandled = true;
          SplashManager.getInstance().reportCloseClick(adInfo, "\u5173\u95ed\u5e7f\u544a");
          // Type 3 and type 2 add a second, cause-specific report; type 1, which comes from the
          // skip view, sends only the general close report.
          if (type == 3) {
            SplashManager.getInstance()
                .reportCloseClick(adInfo, "\u89c6\u9891\u64ad\u653e\u9519\u8bef");
          }
          if (type == 2) {
            SplashManager.getInstance()
                .reportCloseClick(adInfo, "\u5012\u8ba1\u65f6\u7ed3\u675f");
          }
        }
        onSplashDismiss();
      }
    }
  };

  /**
   * Shows a splash that was loaded before onCreate. It stops if the activity is already finishing,
   * because the posted call can arrive late. A failed show is treated as a dismiss, and
   * onLoadAdSuccess still runs, which closes the splash only for platform 50.
   */
  private void showSplashAd() {
    if (isFinishing()) {
      return;
    }
    adShowing = true;
    updateBackground(true);
    boolean showSplashAdSuccess = SplashAdLoader.getInstance().showSplash(this, adContainer);
    if (!showSplashAdSuccess) {
      onSplashDismiss();
    }
    if (splashAd != null) {
      onLoadAdSuccess();
    }
  }

  /**
   * Load callback. It uploads action 2 when an ad arrived, or action 5 when none arrived but a
   * splash tag exists, and nothing when both are missing. The upload happens before the finishing
   * check, so it is recorded even if the activity is already closing. A null ad then goes straight
   * to onSplashDismiss.
   */
  private void onAdLoaded(AdStatisticUtil.AD_POSITION finalAdPosition, SplashAvd splashAvd) {
    Log.d(TAG, "onCreate: call ad: " + splashAvd + ", " + AdStatisticUtil.INSTANCE.getSplashTag());
    splashAd = splashAvd;
    if (splashAvd != null) {
      parallelAd = SplashAdLoader.getInstance().getBestParallelAdBean();
      AdStatisticUtil.uploadSplashAction(context, finalAdPosition,
          AdStatisticUtil.INSTANCE.getSplashTag(),
          2);
    } else if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
      AdStatisticUtil.uploadSplashAction(context, finalAdPosition,
          AdStatisticUtil.INSTANCE.getSplashTag(),
          5);
    }
    if (isFinishing()) {
      return;
    }
    updateBackground(true);
    if (splashAvd != null) {
      SplashAdLoader.getInstance().setCallback(adCallback);
      splashAvd.setContext(SplashActivity.this);
      boolean showSplashAdSuccess = SplashAdLoader.getInstance().showSplash(SplashActivity.this, adContainer);
      if (!showSplashAdSuccess) {
        onSplashDismiss();
      }
      if (splashAvd != null) {
        adShowing = true;
        onLoadAdSuccess();
      }
    } else {
      onSplashDismiss();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    LogUtil.d(TAG, "onNewIntent: splashPosition = "
        + splashPosition + ", mInsertPosition = " + interstitialPosition);
    hasStopped = false;
    BiReport report = BiReport.builder()
        .putKey("da_activity", getPageName())
        .putKey("da_splash_pos", splashPosition)
        .putKey("da_insert_pos", interstitialPosition);
    if (splashPosition != -1) {
      String adTag = AdStatisticUtil.INSTANCE.getSplashTag();
      if (!TextUtils.isEmpty(adTag)) {
        report.putKey("da_tag", adTag)
            .putKey("da_strategy_type",
                (AdControlManager.INSTANCE.getAdStrategyType("splash")));
      }
    }
    if (splashPosition == 1 || splashPosition == 3) {
      report.putKey("da_code_launch", SplashManager.isColdStart() ? 1 : 2);
      if (splashPosition == 1) {
        report.putKey("da_best_ad", SplashAdLoader.getInstance().getBestSplash() != null ? "da_success" : "da_fail")
            .putKey("da_ad_has_show", adShowing ? 1 : 0);
      }
    }
    report.putKey("da_ui_event_name", "onNewIntent")
        .apply("da_ui_activity_event");
    if (interstitialPosition == 3) {
      tryFinish();
    }
  }

  /**
   * Acts only for positions 2 or 4 (splash or interstitial) and splash position 5. When MJBManager
   * reports a changed background, the whole root is shown or hidden. Otherwise the drawable is
   * swapped by the AB flag, or cleared to 0 when no ad is shown, and the logo follows. For
   * example, splash 4 with adShown false clears the background and hides the logo.
   */
  private void updateBackground(boolean adShown) {
    Log.d(TAG, "checkAppBgShow: " + adShown + ", " + splashPosition + ", " + interstitialPosition);
    if (splashPosition == 2
        || interstitialPosition == 2
        || splashPosition == 4
        || interstitialPosition == 4
        || splashPosition == 5) {
      boolean hasChangeBg = MJBManager.hasChangeBg();
      if (hasChangeBg) {
        rootView.setVisibility(adShown ? View.VISIBLE : View.GONE);
      } else {
        rootView.setBackgroundResource(adShown ? (AbTestManager.isJL5Enabled() ? R.drawable.gc : R.drawable.xx8) : 0);
        if (logoView != null) {
          logoView.setVisibility(adShown ? View.VISIBLE : View.GONE);
        }
        if (interstitialPosition == 5) {
          if (!adShown) {
            rootView.setVisibility(View.GONE);
          }
        }
      }
    }
  }

  /**
   * Returns whatever handleJumpAd says about the manager's best interstitial, or false when no
   * interstitial manager exists.
   */
  private boolean isInterstitialClosed() {
    boolean isClose;
    if (interstitialManager != null) {
      isClose = interstitialManager.handleJumpAd(interstitialManager.getBestInsertAd());
    } else {
      isClose = false;
    }
    Log.d(TAG, "handleInterstitialJumpAd: isClose = " + isClose);
    return isClose;
  }

  private View rootView;
  private ViewGroup splashContainer;
  private ViewGroup adContainer;
  private AdPubConfig pubConfig;

  /**
   * The logo view is looked up only when a record exists and the JL5 variant is off, so logoView
   * may stay null; updateBackground checks for that.
   */
  private void initView() {
    Log.d(TAG, "initView: ");
    rootView = findViewById(R.id.rl_root);
    boolean hasRecord = MJBManager.hasRecord();
    if (hasRecord) {
      if (AbTestManager.isJL5Enabled()) {
        rootView.setBackgroundResource(R.drawable.gc);
      } else {
        rootView.setBackgroundResource(R.drawable.xx8);
        logoView = (ImageView) findViewById(R.id.iv_splash_logo);
        if (splashPosition != 2 && interstitialPosition != 2) {
          logoView.setVisibility(View.VISIBLE);
        }
      }
    }
    skipView = (TextView) findViewById(R.id.tv_jump);
    skipView.setOnClickListener(this::onSkipClick);
    splashContainer = (ViewGroup) findViewById(R.id.splash_container);
    splashContainer.setVisibility(View.VISIBLE);
    adContainer = (ViewGroup) findViewById(R.id.adsRl);
    bottomView = (RelativeLayout) findViewById(R.id.splashBottomView);
  }

  /**
   * Skipping follows the same path as an ad dismiss of type 1.
   */
  private void onSkipClick(View view) {
    adCallback.onAdDismiss(1);
  }

  /**
   * Builds the pay area below the ad. Splash positions 4 and 5 are looked up in the config under 8
   * and 13. The bean's own splash position then picks the layout: style 1 with 3 gives the bottom
   * button, style 2 tries a banner, and anything else gives the outside button.
   */
  private void initBottomView() {
    Log.d(TAG, "checkSplashBottomView: ");
    int splashPos = splashPosition;
    if (splashPos == 4) {
      splashPos = 8;
    } else if (splashPos == 5) {
      splashPos = 13;
    }
    noAdBtnBean = AdConfigUtil.getNoAdBtnBean(splashPos);
    if (noAdBtnBean != null) {
      int splashPosTemp = noAdBtnBean.getSplashPos();
      int btnStyle = noAdBtnBean.getBtnStyle();
      if (btnStyle == 1 && splashPosTemp == 3) {
        LayoutInflater.from(this)
            .inflate(R.layout.cr, bottomView);
        payButton = (TextView) findViewById(R.id.bottom_btn_ad_to_pay);
        setBtnAdToPay(noAdBtnBean, payButton);
      } else {
        if (btnStyle == 2 && bindBannerPayView(noAdBtnBean)) {
          // When a banner is bound, the logo, app-name and description views are not looked up on
          // this path; updateAppInfoView null-checks them.
          return;
        }
        inflateOutsideBtn();
      }
    } else {
      inflateOutsideBtn();
    }
    appLogo = (ImageView) findViewById(R.id.iv_logo);
    appNameView = (TextView) findViewById(R.id.tv_app_name);
    descriptView = findViewById(R.id.tv_descript);
  }

  private void inflateOutsideBtn() {
    LayoutInflater.from(this)
        .inflate(R.layout.cq, bottomView);
    payButton = (TextView) findViewById(R.id.outside_btn_ad_to_pay);
    bottomView.setGravity(Gravity.CENTER);
  }

  /**
   * Returns true when bean position 3 or 2 inflates a banner layout; any other value returns false
   * and the caller falls back to the outside button. Position 3 leaves payButton untouched.
   * Color.parseColor throws if a configured color string cannot be parsed.
   */
  private boolean bindBannerPayView(ToNoAdBtnBean noAdBtnBean) {
    boolean hasBindView = true;
    int splashPos = noAdBtnBean.getSplashPos();
    switch (splashPos) {
      case 3: {
        LayoutInflater.from(this).inflate(R.layout.no_ad_banner_2, bottomView);
        TextView bannerTitle = (TextView) findViewById(R.id.banner_ad_to_pay_title);
        TextView bannerSubTitle = (TextView) findViewById(R.id.banner_ad_to_pay_sub_title);
        View bannerArrow = findViewById(R.id.banner_ad_to_pay_arrow);
        View btnArrow = findViewById(R.id.banner_arrow);
        bannerArrow.setBackground(AdToPayUtil.getWhiteArrowDrawable(context));
        btnArrow.setBackground(AdToPayUtil.getBtnServerDrawable(noAdBtnBean,
            DensityUtil2.dp2px(context, 19.0F), 1));
        bannerTitle.setText(noAdBtnBean.getBannerStr());
        bannerSubTitle.setText(noAdBtnBean.getBannerStrSub());
        bannerTitle.setTextColor(Color.parseColor(noAdBtnBean.getBannerStrColor()));
        bannerSubTitle.setTextColor(Color.parseColor(noAdBtnBean.getBannerStrColor()));
        if (noAdBtnBean.getBtnAct() == 2) {
          AdToPayUtil.scaleAnimation(btnArrow);
        }
        break;
      }
      case 2: {
        LayoutInflater.from(this).inflate(R.layout.no_ad_banner_1, bottomView);
        payButton = (TextView) findViewById(R.id.bottom_btn_ad_to_pay);
        TextView bannerTitle = (TextView) findViewById(R.id.banner_ad_to_pay_title);
        bannerTitle.setText(noAdBtnBean.getBannerStr());
        bannerTitle.setTextColor(Color.parseColor(noAdBtnBean.getBannerStrColor()));
        Drawable drawable = context.getResources().getDrawable(R.drawable.mk6);
        int dp15 = DensityUtil2.dp2px(context, 15.0F);
        drawable.setBounds(0, 0, dp15, dp15);
        bannerTitle.setCompoundDrawables(drawable, null, null, null);
        setBtnAdToPay(noAdBtnBean, payButton, 18);
        break;
      }
      default:
        hasBindView = false;
        break;
    }
    if (hasBindView) {
      bottomView.setGravity(Gravity.CENTER);
      View bannerView = findViewById(R.id.banner_ad_to_pay);
      if (bannerView != null) {
        bannerView.setOnClickListener(clickListener);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(DensityUtil2.dp2px(context, 12.0F));
        // Both colors present gives a left-to-right gradient, a start color alone gives a solid
        // fill, and neither leaves the drawable without a fill.
        if (!TextUtils.isEmpty(noAdBtnBean.getBannerColor())
            && !TextUtils.isEmpty(noAdBtnBean.getBannerColorEnd())) {
          int[] bgColors =
              {Color.parseColor(noAdBtnBean.getBannerColor()), Color.parseColor(noAdBtnBean.getBannerColorEnd())};
          bg.setColors(bgColors);
          bg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
          bg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        } else if (!TextUtils.isEmpty(noAdBtnBean.getBannerColor())) {
          bg.setColor(Color.parseColor(noAdBtnBean.getBannerColor()));
        }
        bannerView.setBackground(bg);
      }
    }
    return hasBindView;
  }

  /**
   * clickToPay is set before the pay screen starts, so the countdown and pause handling wait for
   * the return. In simple mode there is no home listener, and a main-position splash closes itself
   * 500 ms after the pay screen opens.
   */
  private void onAdToPayClick(View view) {
    clickToPay = true;
    if (adInfo != null) {
      SplashManager.getInstance().reportEvent(adInfo, "da_ad_event_click");
    }
    Intent intent = GameUtil.createPayIntent(this);
    if (splashPosition == 3 || interstitialPosition == 3) {
      intent.putExtra("from", "shortcut");
    }
    intent.putExtra("ad_position", splashPosition);
    intent.putExtra("ad_type", 4);
    startActivity(intent);
    if (GlobalConfig.isSimpleMode(context)) {
      if (splashPosition == 1) {
        handler.postDelayed(this::finishSplashDelayed, 500);
      }
    }
  }

  private void finishSplashDelayed() {
    finishSelf(4);
  }

  /**
   * When paused, closing is deferred through handledAdDismiss, and resumeSplash completes it;
   * otherwise the splash is finished now.
   */
  private void onSplashDismiss() {
    Log.d(TAG, "handleSplashDismiss: " + paused);
    handler.removeMessages(MSG_TIME_COUNT_DOWN);
    if (!paused) {
      finishSelf(4);
      handledAdDismiss = false;
    } else {
      // handled again in onResume
      handledAdDismiss = true;
    }
  }

  /**
   * Handles splash status codes. data must hold an "adPlat" value that parses as an int, or
   * Integer.parseInt throws. The price is win_price when it is all digits, otherwise price, and
   * price_param when price is empty or "null". For example, win_price "120" gives "120", while a
   * missing win_price becomes "null", fails the digit test, and falls through to price.
   */
  private void onSplashResult(int code, Map<String, Object> data) {
    LogUtil.d(TAG, "handleSplashResult: " + code + ", " + data);
    int adPlatform = Integer.parseInt(String.valueOf(data.get("adPlat")));
    String adId = String.valueOf(data.get("adId"));
    String tag = String.valueOf(data.get("tag"));
    Object priceObj = data.get("price");
    Object pricePObj = data.get("price_param");
    Object winPriceObj = data.get("win_price");
    LogUtil.d(TAG, "handleSplashResult: " + adPlatform + ", " + adId + ", " + code
        + ", tag = " + tag + ", priceObj = " + priceObj
        + ", winPrice = " + winPriceObj + ", pricePObj = " + pricePObj);
    String price = "";
    if (!TextUtils.isEmpty(String.valueOf(winPriceObj))
        && TextUtils.isDigitsOnly(String.valueOf(winPriceObj))) {
      price = String.valueOf(winPriceObj);
    } else {
      price = String.valueOf(priceObj);
    }
    if (TextUtils.isEmpty(price) || price.equalsIgnoreCase("null")) {
      price = String.valueOf(pricePObj);
    }
    if (code == 1004) {
      LogUtil.d(TAG, "handleSplashResult: price = " + price);
    }
    // Platforms at 1000 and above are reported on a worker thread; a missing parallel bean counts
    // as "now".
    if (adPlatform >= 1000) {
      Log.d(TAG, "handleSplashResult: s2s = " + parallelAd);
      ParallelAdBean bestBean = parallelAd;
      boolean isNow = bestBean == null || bestBean.getIs_now();
      final boolean isNowFinal = isNow;
      ThreadUtil.execute(() -> reportAdEvent(code, data, isNowFinal));
    }
    boolean showBtnAdToPay = false;
    switch (code) {
      // load success
      case 1001:
        onLoadAdSuccess();
        break;
      // Codes 1002 and 1003 close the splash through the type-4 path.
      case 1002:
      case 1003: {
        finishSelf(4);
        break;
      }
      // ad shown
      case 1004: {
        pendingExposure = false;
        initBottomView();
        if (adPlatform == 100) {
          skipView.setVisibility(View.VISIBLE);
        }
        adInfo = new AdBean(splashPosition, adPlatform, adId, price, tag);
        if (noAdBtnBean != null) {
          int splashPos = noAdBtnBean.getSplashPos();
          int btnStyle = noAdBtnBean.getBtnStyle();
          adInfo.setBtnStyle(btnStyle);
          // With style 1 and bean position 2 there are three placements: the own pay button beside
          // the skip view for platform 100, or platform 31 when show_jump is false; a button
          // placed after exposure for 17 and 93; otherwise a button inside the ad view.
          if (btnStyle == 1 && splashPos == 2) {
            Object o = data.get("show_jump");
            // A missing show_jump counts as true, and any value present is cast to Boolean.
            boolean isShowBtn = o == null || (Boolean) o;
            if ((adPlatform == 31 && !isShowBtn)
                || adPlatform == 100) {
              skipView.setVisibility(View.VISIBLE);
              payButton.setVisibility(View.VISIBLE);
              setBtnAdToPay(noAdBtnBean, payButton);
              countDownEnabled = true;
              showBtnAdToPay = true;
            } else if (adPlatform == 17
                || adPlatform == 93) {
              // button is placed on exposure, next to the skip text
              pendingExposure = true;
            } else {
              Object adViewObj = data.get("adView");
              ViewGroup adView =
                  adViewObj != null ? (ViewGroup) adViewObj : null;
              Log.d(TAG, "handleSplashStatistic: noAdBtnBean=" + noAdBtnBean + ", " + adView);
              if (adView != null) {
                TextView view = (TextView) adView.findViewById(R.id.btn_ad_to_pay);
                setBtnAdToPay(noAdBtnBean, view);
                showBtnAdToPay = true;
              }
            }
          } else if (splashPos == 3 || (btnStyle == 2 && splashPos != 1)) {
            showBtnAdToPay = true;
          }
        }
        // After a show: record the show time, fill in the app info, and start the countdown.
        rememberSplashTime();
        updateAppInfoView();
        prepareCountDown();

        adShown = true;
        if (ATFU.isAdDebugEnabled(context)) {
          DebugToast.show(context, "\u5f00\u5c4f-\u5e73\u53f0:" + adPlatform + ", Id:" + adId + ", tag: " + tag + ", " + AdControlManager.INSTANCE.getAdStrategyType("splash") + ", price = " + price);
        }
        break;
      }
      // ad click
      case 1005: {
        // Click statistics and the deep-link leave watcher are registered only on the first click;
        // adClicked stays true until the resume step clears it.
        if (!adClicked) {
          AdAwakeStatisticUtil.INSTANCE.click(this, adPlatform, adId);
          if (adPlatform >= 1000) {
            AdAwakeStatisticUtil.INSTANCE.checkDeepLinkLeaveApp(this, data, adInfo, new LifeCycleUtil.ActivityCycleListener() {
              @Override
              public void onActivityPaused(Activity activity) {
                SplashManager.getInstance().reportDeeplinkLeave(adInfo, data, false);
              }

              @Override
              public void onActivityStopped(Activity activity) {
                SplashManager.getInstance().reportDeeplinkLeave(adInfo, data, true);
              }

              @Override
              public void onActivityCreated(Activity activity) {
              }

              @Override
              public void onActivityDestroyed(Activity activity) {
              }

              @Override
              public void onActivityResumed(Activity activity) {
              }

              @Override
              public void onActivityStarted(Activity activity) {
              }
            });
          }
        }
        adClicked = true;
        break;
      }
      // ad exposure
      case 1006: {
        // Finds the ad's skip text and puts the pay button to its left. rightMargin is screenWidth
        // - x + 40, so on a 1080 px screen with the text at x 900 the margin is 220 px, which
        // leaves the button's right edge 40 px left of the text, aligned to its top. If the text
        // is not found, the button is still shown at its default place.
        if (noAdBtnBean != null && pendingExposure) {
          if (adPlatform == 17
              || adPlatform == 93) {
            Object adViewObj = data.get("adView");
            ViewGroup adView = adViewObj != null ? (ViewGroup) adViewObj : null;
            if (adView != null) {
              TextView textView = findSkipTextView(adView);
              if (textView != null) {
                int[] location = new int[2];
                textView.getLocationInWindow(location);
                if (location[0] > 0) {
                  Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashResult: location=" + Arrays.toString(location) + ", " + textView.getWidth() + ", " + DensityUtil2.getScreenWidth(context));
                  payButton.setVisibility(View.VISIBLE);
                  RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) payButton.getLayoutParams();
                  lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                  lp.rightMargin = DensityUtil2.getScreenWidth(context) - location[0] + 40;
                  lp.topMargin = location[1];
                }
              }
              Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashStatistic: textView=" + textView);
            }
            setBtnAdToPay(noAdBtnBean, payButton);
            showBtnAdToPay = true;
          }
        }
        break;
      }
      default:
        break;
    }
    LogUtil.d(TAG, "handleSplashResult: showBtnAdToPay=" + showBtnAdToPay);
    // The show report is sent 100 ms later through ThreadUtil rather than inline.
    if (showBtnAdToPay) {
      ThreadUtil.postDelayed(this::reportAdShow, 100);
    }
  }

  private void reportAdEvent(int code, Map<String, Object> data, boolean isNow) {
    SplashManager.getInstance().reportSplashEvent(this, code, data, splashPosition, isNow);
  }

  private void reportAdShow() {
    SplashManager.getInstance().reportEvent(adInfo, "da_ad_event_show");
  }

  /**
   * Same as the three-argument form with a 12 dp corner radius.
   */
  private void setBtnAdToPay(ToNoAdBtnBean bannerBean, TextView btnAdToPay) {
    setBtnAdToPay(bannerBean, btnAdToPay, 12);
  }

  /**
   * Does nothing when either the bean or the view is null. The color rules are the same as the
   * banner's, and the text color is parsed from getStrColor without an empty check.
   */
  private void setBtnAdToPay(ToNoAdBtnBean bannerBean, TextView btnAdToPay, int cornerDP) {
    if (bannerBean != null && btnAdToPay != null) {
      Log.d(TAG, "setBtnAdToPay: " + btnAdToPay + ", " + bannerBean);
      btnAdToPay.setVisibility(View.VISIBLE);
      btnAdToPay.setText(bannerBean.getBtnStr());
      GradientDrawable bg = new GradientDrawable();
      bg.setShape(GradientDrawable.RECTANGLE);
      bg.setCornerRadius(DensityUtil2.dp2px(context, cornerDP));
      if (!TextUtils.isEmpty(bannerBean.getBtnColor())
          && !TextUtils.isEmpty(bannerBean.getBtnColorEnd())) {
        int[] bgColors =
            {Color.parseColor(bannerBean.getBtnColor()), Color.parseColor(bannerBean.getBtnColorEnd())};
        bg.setColors(bgColors);
        bg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
      } else if (!TextUtils.isEmpty(bannerBean.getBtnColor())) {
        bg.setColor(Color.parseColor(bannerBean.getBtnColor()));
      }
      btnAdToPay.setBackground(bg);
      btnAdToPay.setTextColor(Color.parseColor(bannerBean.getStrColor()));
      btnAdToPay.setOnClickListener(clickListener);

      if (bannerBean.getBtnAct() == 2) {
        AdToPayUtil.scaleAnimation(btnAdToPay);
      }
    }
  }

  /**
   * Depth-first search in child order that returns the first TextView whose text contains the
   * fixed marker string, or null when none matches.
   */
  private TextView findSkipTextView(ViewGroup adView) {
    int childCount = adView.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View childAt = adView.getChildAt(i);
      Log.d(TAG, "findTextViewWithSkipText: child=" + childAt);
      if (childAt instanceof ViewGroup) {
        TextView childTextView = findSkipTextView((ViewGroup) childAt);
        if (childTextView != null) {
          return childTextView;
        }
      } else if (childAt instanceof TextView) {
        TextView textView = (TextView) childAt;
        if (textView.getText().toString().contains("\u8df3\u8fc7")) {
          return textView;
        }
      }
    }
    return null;
  }

  /**
   * Only platform 50 acts here: its show time is recorded and the splash closes at once; for every
   * other platform this does nothing.
   */
  private void onLoadAdSuccess() {
    Log.d(TAG, "handleLoadAdSuccess: ");
    int adSource = getBestAdPlatform();
    if (adSource == 50) {
      Log.d(TAG, "xiaomi ad");
      rememberSplashTime();
      finishSelf(4);
    }
  }

  /**
   * Resets the failure count and stamps the last-show time under splashPref, then writes two keys
   * in adSwitcherTime. Position 1 writes "lasttime" and "main_splash_lasttime", position 2 writes
   * "icon_lasttime" and "shortcut_splash_lasttime", and position 3 writes "shortcut_lasttime" and
   * "shortcut_splash_lasttime".
   */
  private void rememberSplashTime() {
    LogUtil.d(TAG, "rememberSplashTime: pref = " + splashPref);
    prefs.edit().putInt(splashPref + "failedcount", 0).apply();
    prefs.edit().putLong(splashPref + "lasttime", System.currentTimeMillis()).apply();
    SharedPreferences prefs2 =
        GlobalConfig.getContext().getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
    long currentTimeMillis = System.currentTimeMillis();
    String lastTimeTag = "lasttime";
    String splashTimeTag = "shortcut_splash_lasttime";
    switch (splashPosition) {
      case 1: {
        splashTimeTag = "main_splash_lasttime";
        break;
      }
      case 2:
        lastTimeTag = "icon_lasttime";
        break;
      case 3:
        lastTimeTag = "shortcut_lasttime";
        break;
      case 4:
        lastTimeTag = "home_lasttime";
        splashTimeTag = "home_splash_lasttime";
        break;
      case 5:
        lastTimeTag = "switch_lasttime";
        splashTimeTag = "switch_splash_lasttime";
        break;
      default:
        break;
    }
    Log.d(TAG, "rememberSplashTime: lastTimeKey = " + lastTimeTag + ", " + splashPosition);
    prefs2.edit().putLong(lastTimeTag, currentTimeMillis).apply();
    prefs2.edit().putLong(splashTimeTag, currentTimeMillis).apply();
  }

  /**
   * Lets interstitial paths finish the activity only when no splash exists or the splash has
   * already ended, so an interstitial that completes early waits for the splash.
   */
  private void tryFinish() {
    LogUtil.logDebug(TAG, "finishSelf: mSplashDone = "
        + splashDone + ", splashPosition = " + splashPosition);
    if (splashPosition == -1 || splashDone) {
      finishSelf(-1);
    }
  }

  /**
   * Type 4 ends the splash and lets a waiting interstitial take over; -1, from tryFinish, goes
   * straight to the exit. Positions are checked in the order 1, 2, 3, 4, 5, matching either splash
   * or interstitial from 2 onward.
   */
  private void finishSelf(int type) {
    LogUtil.d(TAG, "finishSelf: adHasClicked = "
        + adClicked + ", toLaunchApp = " + toLaunchApp + ", hasOnPause = " + paused
        + ", splashPosition = " + splashPosition
        + ", mInsertPosition = " + interstitialPosition
        + ", mSplashDone = " + splashDone
        + ", adType = " + type);
    if (type == 4) {
      splashContainer.setVisibility(View.GONE);
    }
    if (type == 4) {
      // With both ads present and the splash already ended, a repeat type-4 call stops here.
      if (splashPosition != -1 && interstitialPosition != -1 && splashDone) {
        return;
      }
    }
    if (splashPosition != -1 && type == 4) {
      splashDone = true;
      // Platform 50 splashes are not destroyed here or in releaseResources.
      if (splashAd != null && getBestAdPlatform() != 50) {
        splashAd.destory();
      }
      AdShakeManager.getInstance(context).destroy();
    }
    if (splashPosition == 1) {
      Intent lastIntent = getIntent();
      if (lastIntent == null) {
        lastIntent = new Intent();
      }
      // With start type 1, the main entry is restarted with the original intent and pendingRestart
      // makes onStop finish afterwards.
      if (pubConfig != null && pubConfig.getStartMainType() == 1) {
        new AppProxy().onIntentReceived(context, lastIntent);
        // finished in onStop
        pendingRestart = true;
      } else {
        Log.d(TAG, "finish003");
        finish();
      }
    } else if (splashPosition == 2 || interstitialPosition == 2) {
      // On a type-4 call, isContinueShowInsert can keep the activity open for the interstitial.
      // Returning skips the common tail, so the enabled flag and the delayed finish are not
      // applied yet.
      if (type != -1 && interstitialPosition == 2) {
        boolean isContinueShowInsert = isContinueShowInsert();
        if (isContinueShowInsert) {
          return;
        }
      }
      updateBackground(false);
      SplashManager.NextListener nextListener = SplashManager.getInstance().getListener();
      if (nextListener != null) {
        SplashManager.getInstance().setListener(null);
        nextListener.handleNex();
      }
    } else if (splashPosition == 3 || interstitialPosition == 3) {
      if (type != -1 && interstitialPosition == 3) {
        boolean isContinueShowInsert = isContinueShowInsert();
        if (isContinueShowInsert) {
          return;
        }
      }
      Log.d(TAG, "finishSelf: toLaunchApp=" + toLaunchApp + ", mHasStop=" + hasStopped);
      // ShortCutActivity is launched at most once, and never while the activity is stopped.
      if (!toLaunchApp && !hasStopped) {
        toLaunchApp = true;
        toLaunchApp();
      }
    } else if (splashPosition == 4 || interstitialPosition == 4) {
      updateBackground(false);
      if (type != -1 && interstitialPosition == 4) {
        boolean isContinueShowInsert = isContinueShowInsert();
        if (isContinueShowInsert) {
          return;
        }
      }
      finish();
    } else if (splashPosition == 5 || interstitialPosition == 5) {
      updateBackground(false);
      if (type != -1 && interstitialPosition == 5) {
        boolean isContinueShowInsert = isContinueShowInsert();
        if (isContinueShowInsert) {
          return;
        }
      }
      finish();
    }
    // Common tail: disable the splash, suppress the exit animation, and post finishIfAlive after
    // 200 ms as a final close for any path that did not call finish.
    SplashManager.getInstance().setEnabled(false);
    overridePendingTransition(0, 0);
    handler.postDelayed(this::finishIfAlive, 200);
  }

  private void finishIfAlive() {
    if (!isFinishing()) {
      Log.d(TAG, "finish004");
      finish();
    }
  }

  /**
   * True means the activity stays open for the interstitial. It is false with no splash or no
   * manager, and also false for users VipChecker marks with either state, through the final
   * return. Status 0 only flags the manager to show, 2 gives false, any unknown status gives true,
   * and status 1 with an ad shows it now and queues a test report after 5 s.
   */
  private boolean isContinueShowInsert() {
    if (splashPosition != -1 && interstitialManager != null) {
      if (!VipChecker.isJL2(context) && !VipChecker.isDM2(context)) {
        int insertStrategyStatus = interstitialManager.getInsertStatus();
        Log.d(TAG, "isContinueShowInsert: insertStrategyStatus = " + insertStrategyStatus);
        switch (insertStrategyStatus) {
          case 0: {
            if (interstitialManager != null) {
              interstitialManager.setShowInterstitialAd(true);
            }
            return true;
          }
          case 2: {
            return false;
          }
          case 1: {
            if (interstitialManager.getBestInsertAd() == null) {
              return !splashDone;
            } else {
              ThreadUtil.postDelayed(SplashActivity::preloadInsertAd, 5000);
              interstitialManager.setAdListener(interstitialListener);
              interstitialManager.showInterstitialAd(this, interstitialPosition);
              return true;
            }
          }
          default:
            return true;
        }
      }
    } else {
      return false;
    }
    return false;
  }

  private static void preloadInsertAd() {
    AdTestReporter2.getInstance().report();
  }

  /**
   * In alone mode with a "mirror" source, or when MJBManager reports a changed background, only
   * RESULT_OK is set; otherwise ShortCutActivity is started with the forwarded game extras.
   */
  private void toLaunchApp() {
    Log.d(TAG, "toLaunchApp: " + userId + ", " + gameLib);
    if (AloneManager.INSTANCE.isEnabled()) {
      String from = getIntent().getStringExtra("from");
      Log.d(TAG, "toLaunchApp: from=" + from);
      if (TextUtils.equals(from, "mirror")) {
        setResult(RESULT_OK);
        return;
      }
    }
    if (MJBManager.hasChangeBg()) {
      setResult(RESULT_OK);
    } else {
      Intent intent = new Intent(context, ShortCutActivity.class);
      intent.putExtra("user", userId);
      intent.putExtra("gamelib", gameLib);
      intent.putExtra("gameid", gameId);
      intent.putExtra("vp", vpEnabled);
      intent.putExtra("from", "SplashActivity");
      startActivity(intent);
    }
  }

  /**
   * Creates the interstitial manager and its listener. Without a splash, the interstitial is
   * flagged to show at once. The callbacks only set the shared flags (paused, hasStopped,
   * stopAdFlag, interstitialClicked, clickToPay), schedule the timeout, or call resumeSplash and
   * tryFinish.
   */
  private void dealInterstitialAd(Activity activity) {
    Log.d(TAG, "dealInterstitialAvd: " + interstitialPosition);
    if (interstitialPosition == -1) {
      return;
    }
    interstitialManager = new InterstitialAdManager();
    if (splashPosition == -1) {
      interstitialManager.setShowInterstitialAd(true);
    }
    interstitialListener = new InterstitialAdManager.InterstitialAdListener() {
      @Override
      public void onAdReady(ParallelAdBean bestParallelAd, InterstitialAvd bestInsertAd) {
        Log.d(TAG, "onInsertAdFinish: interstitialAdManager finish, mSplashDone = "
            + splashDone + ", splashPosition = "
            + splashPosition + ", onInsertAdFinishTimes = "
            + insertFinishTimes + ", " + bestInsertAd);
        if (interstitialPosition == 2) {
          // A missing interstitial at position 2 sends the load-cache broadcast, whose action is
          // built from the package name, at most once.
          if (insertFinishTimes < 1 && bestInsertAd == null) {
            insertFinishTimes++;
            Log.d(TAG, "onInsertAdFinish: sendBroadcast ACTION_LOAD_CACHE");
            Intent intent =
                new Intent(context.getPackageName() + ".action.load.insert.cache");
            context.sendBroadcast(intent);
          }
        }
        if (bestInsertAd != null) {
          return;
        }
        // Skips once releaseResources has run.
        if (hasDestroyed) {
          return;
        }
        if (splashPosition == -1 || splashDone) {
          tryFinish();
        }
      }

      @Override
      public void onLoadComplete(Activity activity) {
        Log.d(TAG, "onResume: interstitialAdManager resume");
        // This callback runs the same resume logic as onResume.
        resumeSplash();
      }

      @Override
      public void onShowAd(Activity activity) {
        Log.d(TAG, "onPause: interstitialAdManager pause");
        paused = true;
      }

      @Override
      public void onLoadStart(Activity activity, int adPlatform) {
        Log.d(TAG, "onStop: interstitialAdManager adPlat = "
            + adPlatform + ", interstitialAdHasClicked = "
            + interstitialClicked);
        hasStopped = true;
        stopAdFlag = true;
      }

      @Override
      public void onDismiss(Activity activity) {
        Log.d(TAG, "onDestory: interstitialAdManager destory: "
            + activity.getComponentName().getClassName());
        hasStopped = false;
      }

      @Override
      public void onNoAdResult(ParallelAdBean parallelAd, InterstitialAvd splashAvd) {
        Log.d(TAG, "onAdShow: interstitialAdManager show: "
            + interstitialPosition + ", splashPosition = "
            + splashPosition + ", onInsertAdFinishTimes = "
            + insertFinishTimes + ", mSplashDone = "
            + splashDone + ", bestInsertAd = " + splashAvd
            + ", bestParallelAdBean = " + parallelAd);
        if (isFinishing()) {
          return;
        }

        if (interstitialPosition == 2) {
          if (insertFinishTimes < 1 && splashAvd != null) {
            insertFinishTimes++;
            Log.d(TAG, "onAdShow: sendBroadcast ACTION_LOAD_CACHE");
            Intent intent =
                new Intent(context.getPackageName() + ".action.load.insert.cache");
            context.sendBroadcast(intent);
          }
        }

        InsertAdHelper2.release();
        // Position 4 hides the background only when an interstitial exists; every other position
        // shows it.
        if (interstitialPosition == 4) {
          if (splashAvd != null) {
            updateBackground(false);
          }
        } else {
          updateBackground(true);
        }
        // Here parallelAd is the callback parameter, which hides the field of the same name.
        if (parallelAd == null || splashAvd == null) {
          if (splashPosition == -1 || splashDone) {
            tryFinish();
          }
        }
      }

      @Override
      public void onAdError(int error, String adId) {
        Log.d(TAG, "onAdClick: interstitialAdManager click: " + error + ", adId = " + adId);
        interstitialClicked = true;
      }

      @Override
      public void onAdStart() {
        long interstitialJumpTime = interstitialManager.getInterstitialJumpTime();
        // A jump time of 0 means no interstitial timeout is scheduled.
        if (interstitialJumpTime != 0) {
          handler.sendEmptyMessageDelayed(MSG_INTERSTITIAL_TIME_OUT, interstitialJumpTime);
        }
      }

      @Override
      public void onAdClosed() {
        clickToPay = true;
      }
    };
    interstitialManager.setAdListener(interstitialListener);
    interstitialManager.initInsertParallel(activity, interstitialPosition);
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumeSplash();
    if (interstitialManager != null) {
      interstitialManager.onResume();
    }
    AdShakeManager.getInstance(context).resume();
  }

  /**
   * Shared by onResume and the interstitial onLoadComplete callback. A dismiss that was deferred
   * while paused is completed now. Otherwise the ads are resumed and MSG_RESUME_START_APP is
   * posted after 300 ms, so the flags set while away are handled once the screen is back.
   */
  private void resumeSplash() {
    Log.d(TAG, "onResume: adHasClicked = "
        + adClicked + ", mHasHandleAdDismiss " + handledAdDismiss
        + ", mSplashDone = " + splashDone + ", " + clickToPay + ", " + stopAdFlag);
    paused = false;
    hasStopped = false;
    if (clickToPay) {
      stopAdFlag = false;
    }
    if (handledAdDismiss && !splashDone) {
      clickToPay = false;
      stopAdFlag = false;
      onSplashDismiss();
    } else {
      if (splashAd != null) {
        splashAd.onResume();
      }
      if (SplashAdLoader.getInstance() != null && SplashAdLoader.getInstance().getBestSplash() != null) {
        SplashAdLoader.getInstance().getBestSplash().onResume();
      }
      handler.sendEmptyMessageDelayed(MSG_RESUME_START_APP, 300);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    LogUtil.d(TAG, "onPause: adHasClicked = " + adClicked);
    AdShakeManager.getInstance(context).pause();
    // A pause within 300 ms of a resume cancels the pending resume step, so it runs only after a
    // resume that lasts.
    handler.removeMessages(MSG_RESUME_START_APP);
    paused = true;
    if (splashAd != null) {
      splashAd.onPause();
    }
    if (interstitialManager != null) {
      interstitialManager.onPause();
    }
    if (SplashAdLoader.getInstance() != null && SplashAdLoader.getInstance().getBestSplash() != null) {
      SplashAdLoader.getInstance().getBestSplash().onPause();
    }
  }

  /**
   * Source of the best loaded splash, or -1 when there is none.
   */
  private int getBestAdPlatform() {
    int adSource = -1;
    if (SplashAdLoader.getInstance() != null && SplashAdLoader.getInstance().getBestSplash() != null) {
      adSource = SplashAdLoader.getInstance().getBestSplash().getAd_source();
    }
    Log.d(TAG, "getBestAdPlat: adSource=" + adSource);
    return adSource;
  }

  /**
   * Platform of the interstitial manager's best parallel ad, or -1 when there is no manager or no
   * ad.
   */
  private int getBestInterstitialPlatform() {
    int adSource = -1;
    if (interstitialManager != null) {
      ParallelAdBean bestParallelAd = interstitialManager.getBestParallelAd();
      if (bestParallelAd != null) {
        adSource = bestParallelAd.getAdPlat();
      }
    }
    Log.d(TAG, "getBestInterstitialAdPlat: adSource=" + adSource);
    return adSource;
  }

  @Override
  protected void onStop() {
    // Exceptions from super.onStop are printed and otherwise ignored.
    try {
      super.onStop();
    } catch (Exception e) {
      e.printStackTrace();
    }
    int adSource = getBestInterstitialPlatform();
    // For an interstitial on platform 31, stopping sets hasStopped only after a splash click,
    // home, or interstitial click; in every other case it is set.
    if (interstitialPosition == -1 || adSource != 31) {
      hasStopped = true;
    } else {
      if (adClicked || isHome || interstitialClicked) {
        hasStopped = true;
      }
    }
    stopAdFlag = true;
    Log.d(TAG, "onStop: " + adSource);
    // The activity finishes 200 ms after stopping only when finishSelf restarted the main entry.
    if (pubConfig != null
        && pubConfig.getStartMainType() == 1
        && pendingRestart) {
      ThreadUtil.postDelayed(this::finishOnStop, 200);
    }
  }

  private void finishOnStop() {
    Log.d(TAG, "onStop: hasStartMain finish");
    finish();
  }


  /**
   * The first tick comes one second after the call.
   */
  private void startJumpCountDown() {
    Log.d(TAG, "jumpTimeStart: " + countDown);
    if (skipView.getVisibility() == View.VISIBLE) {
      skipView.setText(getString(R.string.skip_text));
    }
    handler.removeMessages(MSG_TIME_COUNT_DOWN);
    handler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);
  }

  @Override
  public void onBackPressed() {
    Log.d(TAG, "onBackPressed: adHasShow = "
        + adShown + ", adHasClicked = " + adClicked
        + ", " + interstitialPosition);
    BiReport.builder()
        .putKey("da_activity", getPageName())
        .putKey("da_splash_pos", splashPosition)
        .putKey("da_insert_pos", interstitialPosition)
        .putKey("da_ui_event_name", "onBackPressed")
        .apply("da_ui_activity_event");
    // Back presses in the first 15 seconds are reported and then ignored; abs covers a clock that
    // moved backwards.
    if (Math.abs(System.currentTimeMillis() - startTime) < 15000) {
      Log.d(TAG, "onBackPressed: in 15s");
      return;
    }
    finishSelf(4);
    super.onBackPressed();
  }

  @Override
  @Deprecated
  public void finish() {
    super.finish();
    Log.d(TAG, "finish: ");
    releaseResources();
  }

  /**
   * Opens the main-position splash with no transition animation.
   */
  public static void launchSplash(Activity context) {
    Log.d(TAG, "enterSplashActivity: loadSplash in Launcher and show in Main " + context);
    Intent intent = new Intent(context, SplashActivity.class);
    intent.putExtra("position", 1);
    intent.putExtra("from", "main");
    context.startActivity(intent);
    context.overridePendingTransition(0, 0);
  }

  /**
   * If countDownEnabled is false, the splash lasts 7 ticks, so it closes itself after about 7
   * seconds unless the user leaves or clicks.
   */
  private void prepareCountDown() {
    int userType = AdRewardChecker.rewardCountDown;
    countDown = countDownEnabled ? userType : 7;
    startJumpCountDown();
  }

  /**
   * Positions 1 and 4 show the app's own name and icon and hide the description; every other
   * position shows the description.
   */
  private void updateAppInfoView() {
    if (bottomView != null) {
      bottomView.setVisibility(View.VISIBLE);
    }
    switch (splashPosition) {
      case 1:
      case 4: {
        if (descriptView != null) {
          descriptView.setVisibility(View.GONE);
        }
        if (appNameView != null) {
          appNameView.setText(R.string.app_name);
        }
        if (appLogo != null) {
          appLogo.setImageResource(R.drawable.icon);
        }
        break;
      }
      default:
        if (descriptView != null) {
          descriptView.setVisibility(View.VISIBLE);
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy: " + splashAd);
    releaseResources();
  }

  /**
   * Disables the splash, unregisters the home listener, destroys the splash ad (except platform
   * 50), drops all handler messages, and destroys the interstitial manager and the loader.
   */
  private void releaseResources() {
    Log.d(TAG, "destroy: mHasDestroy=" + hasDestroyed);
    if (hasDestroyed) {
      return;
    }
    SplashManager.getInstance().setEnabled(false);
    hasDestroyed = true;
    adShowing = false;
    if (!GlobalConfig.isSimpleMode(this)) {
      SplashLifecycleHelper.unregister(this);
    }
    if (splashAd != null && getBestAdPlatform() != 50) {
      splashAd.destory();
    }
    handler.removeCallbacksAndMessages(null);
    if (interstitialManager != null) {
      interstitialManager.destroy();
    }
    SplashAdLoader.getInstance().destroy();
  }

  private ParallelAdBean parallelAd;
  private ImageView logoView;

  /**
   * On Android P and later, layoutInDisplayCutoutMode is set to 1 through reflection, and failures
   * are only printed. The decor view is then made fullscreen and stable, with a transparent status
   * bar on Lollipop and later.
   */
  private void setupWindow() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    Window window = getWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams attrs = window.getAttributes();
      try {
        Class<?> params = attrs.getClass();
        Field layoutInDisplayCutoutMode = params.getDeclaredField("layoutInDisplayCutoutMode");
        layoutInDisplayCutoutMode.setAccessible(true);
        layoutInDisplayCutoutMode.set(attrs, 1);
        window.setAttributes(attrs);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (Build.VERSION.SDK_INT >= 16) {
      ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
      int option = View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      decorView.setSystemUiVisibility(option);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
      }
    }
  }

  /**
   * Only position 4 checks the splash time, so position 5 can open only an interstitial. For
   * example, position 5 with interstitial time allowed runs insertRunnable and starts with
   * interstitial_position 5 and "from" set to "switch". When either check passes, context must be
   * an Activity or the cast throws.
   */
  public static void pullSplashOrInsertAd(Context context, int position, Runnable insertRunnable) {
    Log.d(TAG, "pullSplashOrInsertAd: position = " + position);
    SplashManager.addLaunchStatus();
    String uiInfo = "\u672a\u77e5";
    if (position == 4) {
      String uiName = uiInfo;
      String url = null;
      try {
        // The page name comes from the context as PageNameProvider, or from the Activity class
        // name when that is empty; the URL comes from the context as UrlProvider.
        if (context instanceof PageNameProvider) {
          PageNameProvider provider = (PageNameProvider) context;
          if (provider != null) {
            uiName = provider.getPageName();
          }
        }
        if (context instanceof UrlProvider) {
          UrlProvider provider = (UrlProvider) context;
          if (provider != null) {
            url = provider.getUrl();
          }
        }
        if (TextUtils.isEmpty(uiName)) {
          if (context instanceof Activity) {
            Activity activity = (Activity) context;
            uiName = activity.getClass().getName();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      LogUtil.d(TAG, "pullSplashOrInsertAd: uiName = " + uiName + ", url = " + url);
      BiReport.builder()
          .putKey("da_activity", uiName)
          .putKey("da_ui_event_name", "homeBack")
          .putKey("da_url", url)
          .apply("da_ui_activity_event");
      uiInfo = "home";
    } else if (position == 5) {
      uiInfo = "switch";
    }
    Intent intent = new Intent(context, SplashActivity.class);
    boolean timeIsOk1 = false;
    if (position == 4) {
      timeIsOk1 = SplashManager.getInstance().isTimeOk(context, position);
    }
    boolean timeIsOk2 = false;
    boolean timeIsOk = timeIsOk1;
    if (timeIsOk) {
      intent.putExtra("position", position);
    }
    timeIsOk2 = InterstitialAdManager.isInsertTimeOkForPosition(context, position);
    if (timeIsOk2) {
      if (insertRunnable != null) {
        insertRunnable.run();
      }
      intent.putExtra("interstitial_position", position);
    }
    Log.d(TAG, "pullSplashOrInsertAd: timeIsOk = "
        + timeIsOk + ", " + timeIsOk2 + ", " + uiInfo);
    if (timeIsOk || timeIsOk2) {
      intent.putExtra("from", uiInfo);
      try {
        // A failed start is printed, and the transition override below still runs.
        context.startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
      Activity activity = (Activity) context;
      activity.overridePendingTransition(0, 0);
    }
  }

  @Override
  public String getPageName() {
    return "\u5f00\u5c4f\u9875\u9762";
  }
}
