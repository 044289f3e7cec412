/*
 * Watches system-dialog broadcasts and every activity lifecycle event in the app to decide when to
 * show a "returned from home" interstitial or splash ad, and to report cold and warm client
 * launches. A static initializer registers lifecycle callbacks that keep class-name lists of
 * started, resumed, paused and ad-eligible activities in shared static state. onReceive marks a
 * home press and markOnStop marks a stop, in either order; once both have happened, checkHomeAd is
 * set. A later resume of the same eligible activity consumes that flag to show an ad and clears it
 * through resetHomeAd. The started list going empty and then non-empty drives launch tracking
 * against a persisted background timestamp and a configurable timeout.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.nuser.NUserHelper;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.GUB;
import com.mibelor.dualaid.ProcessChecker;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.interstitial.AppProxy;
import com.mibelor.dualaid.interstitial.InsertAdHelper2;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.util.TouTiaoReporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class HomeKeyEventReceiver extends BroadcastReceiver {

    /**
     * Formatted date of the last reported launch; a start on a different day counts as a new warm
     * launch even inside the timeout.
     */
    private static String launchDate;


    /**
     * The flag set here is read in handleResumed, where it can classify a MainActivity resume as a
     * return from another app. It is cleared when MainActivity is created or after a resume has
     * been handled.
     */
    public static void setLaunchAppSuccess(boolean launchAppSuccess1) {
        Log.d("HomeKeyEventReceiver", "setLaunchAppSuccess: " + launchAppSuccess1);
        launchAppSuccess = launchAppSuccess1;
    }

    /**
     * Holds the current SplashActivity instance. It is set in onActivityCreated and cleared in
     * onActivityDestroyed or by finishSplashActivity.
     */
    private static Activity splashActivity;

    public static void initProcessName(String processName1) {
        // Only logs the name; nothing is stored.
        Log.d("HomeKeyEventReceiver", "init: " + ("mProcessName=" + processName1));
    }

    public static boolean hasResumedActivity() {
        // Every paused activity's class name is removed from this list, so it is non-empty only
        // while some activity of the app is in the resumed state.
        return !resumedActivities.isEmpty();
    }

    public static boolean isMainActivityHomeAd() {
        // True when MainActivity is among the ad-eligible activities currently resumed. The static
        // initializer registers this with BiReport as its main-activity check.
        return !homeAdActivities.isEmpty() && homeAdActivities.contains(MainActivity.class.getName());
    }

    /**
     * Per receiver instance, so the duplicate filter only works while the same receiver object
     * gets each broadcast.
     */
    private long lastHomeKeyTime;

    /**
     * 判断Home键是否过快的双次接收
     */
    private boolean isFastDoubleReceive() {
        long curTime = System.currentTimeMillis();
        // For example, a home broadcast at t=1000 ms followed by another at t=1300 ms gives 300 <
        // 500, so the second is a duplicate. The timestamp is not advanced in that case, so the
        // window is measured from the first accepted event.
        if (Math.abs(curTime - lastHomeKeyTime) < 500) {
            return true;
        } else {
            lastHomeKeyTime = curTime;
            return false;
        }
    }

    public static void finishSplashActivity() {
        // A local copy is checked first so that a concurrent clear of the field between the null
        // test and isFinishing cannot throw.
        Activity tempActivity = splashActivity;
        if (tempActivity != null && !tempActivity.isFinishing()) {
            Log.d("HomeKeyEventReceiver", "finishSplashActivity: " + splashActivity + ", " + ProcessChecker.getProcessName());
            splashActivity.finish();
            splashActivity = null;
        }
    }

    static {
        // Tracking is installed only if the Application is available when this class is first
        // initialized; otherwise no lifecycle state is ever collected.
        Application application = GlobalConfig.getApplication();
        if (application != null) {
            BiReport.Companion.setMainActivityChecker(HomeKeyEventReceiver::isMainActivityHomeAdCheck);
            Log.d("HomeKeyEventReceiver", "static initializer: registerActivityLifecycleCallbacks");
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Time MainActivity last started; handleResumed uses it to tell a fresh start
                // (under 500 ms) from a plain resume.
                private long mainStartTime = 0;
                // Time of the most recent pause of any activity; handleResumed resets it to 0
                // after use.
                private long pauseTime = 0;
                // Time of MainActivity's last pause, used to spot a return from an inner screen.
                private long mainPauseTime = 0;

                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    String currentClassName = activity.getComponentName().getClassName();
                    LogUtil.debug("HomeKeyEventReceiver", "onActivityCreated: " + activity);
                    // A newly created activity starts with a clean slate: stale paused and resumed
                    // entries left by an earlier instance with the same class name are dropped.
                    if (pausedActivities.contains(currentClassName)) {
                        pausedActivities.remove(currentClassName);
                    }
                    if (TextUtils.equals(currentClassName, MainActivity.class.getName())) {
                        launchAppSuccess = false;
                    }
                    if (resumedActivities.contains(currentClassName)) {
                        resumedActivities.remove(currentClassName);
                    }
                    if (TextUtils.equals(currentClassName, SplashActivity.class.getName())) {
                        Log.d("HomeKeyEventReceiver", "onActivityCreated: splashActivity set value before, " + splashActivity + ", " + ProcessChecker.getProcessName());
                        splashActivity = activity;
                        Log.d("HomeKeyEventReceiver", "onActivityCreated: splashActivity set value after, " + splashActivity + ", " + ProcessChecker.getProcessName());
                    }
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    String currentClassName = activity.getComponentName().getClassName();
                    LogUtil.debug("HomeKeyEventReceiver", "onActivityStarted: " + activity + ", startActivity size = " + startedActivities.size());
                    if (TextUtils.equals(currentClassName, MainActivity.class.getName())) {
                        mainStartTime = System.currentTimeMillis();
                    }
                    if (startedActivities.isEmpty()) {
                        // -1 is the in-process sentinel meaning no activity has started yet, so
                        // this first start is a cold launch.
                        if (enterBackgroundTime == -1) {
                            trackAppLaunch(activity.getApplicationContext(), true);
                            // Loading the stored value replaces the sentinel so that later starts
                            // in this process go through the warm-launch check. The getLong
                            // default of 0 likewise takes it off -1.
                            enterBackgroundTime = SpM.getLong(activity.getApplicationContext(), "app_info", "client_background_time", 0L);
                        } else {
                            previousActivity = "unknown";
                            LogUtil.debug("HomeKeyEventReceiver", "onActivityStarted: enterBackgroundTime = " + enterBackgroundTime + ", " + launchDate);
                            // backgroundTimeout is in seconds. With 25, being away 30000 ms
                            // exceeds 25000 and reports a warm launch, while 10000 ms does not
                            // unless the calendar date changed.
                            if (Math.abs(System.currentTimeMillis() - enterBackgroundTime) > backgroundTimeout * 1000
                                    || !TextUtils.equals(launchDate, com.android.date.DateUtil.formatDate(System.currentTimeMillis()))) {
                                trackAppLaunch(activity.getApplicationContext(), false);
                            }
                        }
                    }
                    // Duplicate names are allowed, so two live instances of one class need two
                    // stops before the app counts as backgrounded.
                    startedActivities.add(currentClassName);
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    //检查是否在首页有其他activity走到这里 也有可能打开插屏广告
                    String currentClassName = activity.getComponentName().getClassName();
                    LogUtil.debug("HomeKeyEventReceiver", "onActivityResumed: " + activity);
                    if (!resumedActivities.contains(currentClassName)) {
                        resumedActivities.add(currentClassName);
                    }
                    String activityName;
                    if (activity instanceof PageNameProvider) {
                        activityName = ((PageNameProvider) activity).getPageName();
                        if (TextUtils.isEmpty(activityName)) {
                            activityName = activity.getClass().getName();
                        }
                    } else {
                        activityName = activity.getClass().getName();
                    }
                    // Each resume is reported with the previous page as its source.
                    // previousActivity is reset to "unknown" when the app comes back from the
                    // background.
                    BiReport.builder()
                            .putKey("da_activity", activityName)
                            .putKey("da_ui_event_name", "onResume")
                            .putKey("da_from", previousActivity)
                            .apply("da_ui_activity_event");
                    previousActivity = activityName;

                    // Only eligible activities take part in home-ad detection; homeAdActivities is
                    // appended without a duplicate check, and its last entry is the one
                    // handleResumed compares against.
                    if (new AppProxy().isActivityAllowed(activity) || activity instanceof StatusBarActivity || activity instanceof BaseActivity) {
                        homeAdActivities.add(currentClassName);
                        // The ad path runs only if this activity was paused earlier, so a first
                        // resume right after creation never shows a home ad.
                        boolean hasPause = hasPausedActivity(currentClassName);
                        LogUtil.debug("HomeKeyEventReceiver", "onActivityResumed: " + currentClassName + ", hasPause = " + hasPause);
                        if (hasPause) {
                            if (pausedActivities.contains(currentClassName)) {
                                pausedActivities.remove(currentClassName);
                            }
                            // Posted to the main looper so the decision runs after this callback
                            // returns, reading the lists as they stand then.
                            mainHandler.post(() -> handleResumed(currentClassName, activity));
                        }
                    } else {
                        if (GlobalConfig.isHomeAdEnabled(activity)) {
                            // Any other activity coming to the front cancels a pending home ad, so
                            // a later return to an eligible screen does not show one.
                            resetHomeAd();
                        }
                    }
                }

                private void handleResumed(String currentClassName, Activity activity) {
                    String resumeActivity = null;
                    if (homeAdActivities.size() > 0) {
                        resumeActivity = homeAdActivities.get(homeAdActivities.size() - 1);
                    }
                    LogUtil.debug("HomeKeyEventReceiver", "onActivityResumed: post: " + currentClassName + ", " +
                            "resumeActivity = " + resumeActivity + ", mHomePressed =" + checkHomeAd + ", mCloseAdRunnable = " + closeAdRunnable);
                    // The ad fires only if this activity is still the last eligible one resumed
                    // and both the home press and the stop have been seen. The close runnable is
                    // passed only for MainActivity when home ads are enabled for it.
                    if (TextUtils.equals(resumeActivity, currentClassName) && checkHomeAd) {
                        LogUtil.debug("HomeKeyEventReceiver", "onActivityResumed: realHome > " + currentClassName);
                        SplashActivity.pullSplashOrInsertAd(activity
                                , 4
                                , GlobalConfig.isHomeAdEnabled(activity) && TextUtils.equals(currentClassName, MainActivity.class.getName()) ? closeAdRunnable : null);
                        resetHomeAd();
                        launchAppSuccess = false;
                        closeAdRunnable = null;
                    } else if (TextUtils.equals(currentClassName, MainActivity.class.getName())) {
                        if (pauseTime > 0) {
                            long diffTime = Math.abs(System.currentTimeMillis() - pauseTime);
                            long diffStart = Math.abs(System.currentTimeMillis() - mainStartTime);
                            LogUtil.debug("HomeKeyEventReceiver", "onActivityResumed: diffTime = " + diffTime + ", diffStart = " + diffStart + ", launchAppSuccess = " + launchAppSuccess);
                            // Example: a pause at t=0, MainActivity started at t=2800 and resumed
                            // at t=3000 give diffTime 3000 > 1000 and diffStart 200 < 500, so this
                            // is treated as coming back from another app and ad type 5 is shown.
                            if (diffTime > 1000 && (diffStart < 500 || launchAppSuccess)) {//启动其他App
                                launchAppSuccess = false;
                                LogUtil.debug("HomeKeyEventReceiver", "onActivityResumed: otherUI back to mainUI");
                                if (activity instanceof PageNameProvider) {
                                    BiReport.builder()
                                            .putKey("da_activity", ((PageNameProvider) activity).getPageName())
                                            .putKey("da_ui_event_name", "resumeWOtherApp")
                                            .apply("da_ui_activity_event");
                                    InsertAdHelper2.showAd(activity, 5, closeAdRunnable);
                                }
                            } else { //启动App内部界面
                                long mainUiDiffTime = Math.abs(System.currentTimeMillis() - mainPauseTime);
                                LogUtil.debug("HomeKeyEventReceiver", "onActivityResumed: mainUiDiffTime = " + mainUiDiffTime);
                                // Here MainActivity was paused more than 500 ms ago and restarted
                                // within 500 ms, which is reported as a return from an inner
                                // screen without an ad.
                                if (mainUiDiffTime > 500 && diffStart < 500) {
                                    Log.d("HomeKeyEventReceiver", "onActivityResumed: app inner UI back to mainUI");
                                    if (activity instanceof PageNameProvider) {
                                        BiReport.builder()
                                                .putKey("da_activity", ((PageNameProvider) activity).getPageName())
                                                .putKey("da_ui_event_name", "resumeInnerUI")
                                                .apply("da_ui_activity_event");
                                    }
                                }
                            }
                        }
                        // Both timestamps are cleared, so the next resume needs a fresh pause
                        // before either branch can fire again.
                        mainPauseTime = 0;
                    }
                    pauseTime = 0;
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                    boolean supportHomeAd = new AppProxy().isActivityAllowed(activity);
                    String currentClassName = activity.getComponentName().getClassName();
                    LogUtil.debug("HomeKeyEventReceiver", "onActivityPaused: supportHomeAd = " + supportHomeAd + ", " + activity);
                    if (resumedActivities.contains(currentClassName)) {
                        resumedActivities.remove(currentClassName);
                    }
                    // Eligible activities move from the eligible-resumed list to the paused list;
                    // hasPausedActivity later looks for this entry.
                    if (supportHomeAd || activity instanceof StatusBarActivity || activity instanceof BaseActivity) {
                        homeAdActivities.remove(currentClassName);
                        pausedActivities.add(currentClassName);
                    }
                    // Every pause updates this time, including pauses of non-eligible activities,
                    // and handleResumed compares against it.
                    pauseTime = System.currentTimeMillis();
                    if (TextUtils.equals(currentClassName, MainActivity.class.getName())) {
                        mainPauseTime = System.currentTimeMillis();
                    }
                    LogUtil.debug("HomeKeyEventReceiver", "onActivityPaused: pauseActivityList size =" + pausedActivities.size());
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    String currentClassName = activity.getComponentName().getClassName();
                    LogUtil.debug("HomeKeyEventReceiver", "onActivityStopped: " + activity + ", startActivity size = " + startedActivities.size());
                    // A stop of any eligible activity counts as the stop half of the home-ad
                    // condition.
                    if (new AppProxy().isActivityAllowed(activity) || activity instanceof StatusBarActivity || activity instanceof BaseActivity) {
                        markOnStop();
                    }
                    if (startedActivities.contains(currentClassName)) {
                        startedActivities.remove(currentClassName);
                    }
                    // No started activities left means the app is in the background. The time is
                    // kept in memory for the warm-launch check and persisted to
                    // SharedPreferences-like storage through SpM.
                    if (startedActivities.isEmpty()) {
                        enterBackgroundTime = System.currentTimeMillis();
                        LogUtil.debug("HomeKeyEventReceiver", "onActivityStopped: enter background.");
                        SpM.putLong(activity.getApplicationContext(), "app_info", "client_background_time", enterBackgroundTime);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    String currentClassName = activity.getComponentName().getClassName();
                    LogUtil.debug("HomeKeyEventReceiver", "onActivityDestroyed: " + currentClassName);
                    // Destroyed activities must not leave paused entries behind, or a later
                    // instance would be treated as resumed after a pause.
                    if (pausedActivities.contains(currentClassName)) {
                        pausedActivities.remove(currentClassName);
                    }
                    if (TextUtils.equals(currentClassName, SplashActivity.class.getName())) {
                        Log.d("HomeKeyEventReceiver", "onActivityDestroyed: splashActivity set null, " + splashActivity + ", " + ProcessChecker.getProcessName());
                        splashActivity = null;
                    }
                }
            });
        }
    }

    /**
     * Set only when both a home press and an eligible stop have occurred. It is consumed by
     * handleResumed and cleared by resetHomeAd.
     */
    public static boolean checkHomeAd = false;
    public static boolean homeKeyReceived = false;
    /**
     * Records the home press so that markOnStop can set checkHomeAd if the stop comes after the
     * broadcast.
     */
    private static boolean homePressed = false;
    /**
     * Records the stop so that onReceive can set checkHomeAd if the broadcast comes after the
     * stop.
     */
    private static boolean onStopCalled = false;
    private static boolean launchAppSuccess = false;
    /**
     * Evaluated once at class initialization: 30 or 25 seconds away from the app before a return
     * counts as a warm launch.
     */
    private static int backgroundTimeout = MJBManager.isEnabled() ? 30 : 25; //回到程序的超时时间
    private static List<String> homeAdActivities = new ArrayList<>();
    private static List<String> resumedActivities = new ArrayList<>();
    private static List<String> pausedActivities = new ArrayList<>();
    private static List<String> startedActivities = new ArrayList<>();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Entries stay until removeCloseAdRunnable is called with the same context. Insertion order
     * matters because onReceive runs the value of the last entry.
     */
    private LinkedHashMap<Context, Runnable> contextRunnables = new LinkedHashMap<>();
    /**
     * -1 means no activity has started in this process yet; otherwise it holds the time the app
     * last went to the background.
     */
    private static long enterBackgroundTime = -1;
    private static String previousActivity = "unknown";

    private static boolean isMainActivityHomeAdCheck() {
        return isMainActivityHomeAd();
    }

    private static boolean hasPausedActivity(String currentClassName) {
        // The loop sets result to true only on a match and to false otherwise, so the value equals
        // pausedActivities.contains(currentClassName). For example, with ["A","B"] and "B", the
        // first pass sets false and the second sets true.
        boolean result = !pausedActivities.isEmpty();
        if (result) {
            for (String cn : pausedActivities) {
                if (TextUtils.equals(cn, currentClassName)) {
                    result = true;
                    break;
                }
                result = false;
            }
        }

        Log.d("HomeKeyEventReceiver", "checkHasPause: result = " + result + ", className=" + currentClassName + ", size = " + pausedActivities.size());
        return result;
    }

    private static Runnable closeAdRunnable;

    public static void setCloseAdRunnable(Runnable closeAdRunnable) {
        HomeKeyEventReceiver.closeAdRunnable = closeAdRunnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action or context are ignored.
        if (TextUtils.isEmpty(action) || context == null) {
            return;
        }
        LogUtil.debug("HomeKeyEventReceiver", "onReceive: " + action);
        if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            LogUtil.debug("HomeKeyEventReceiver", "onReceive: reason=" + reason);
            // Recent-apps presses skip the duplicate filter, while home-key and
            // full-screen-gesture reasons go through it.
            boolean loadFromRecent = TextUtils.equals(reason, "recentapps");
            if (TextUtils.equals(reason, "homekey") || loadFromRecent || TextUtils.equals(reason, "fs_gesture")) {
                //处理双次接收的问题
                if (!loadFromRecent && isFastDoubleReceive()) {
                    Log.d("HomeKeyEventReceiver", "onReceive: isFastDoubleReceive");
                    return;
                }

                LogUtil.debug("HomeKeyEventReceiver", "onReceive: reason=" + reason + ", onStop=" + onStopCalled);

                AnimationFlags.homeKeyPressed = true;
                //onStop 之后才判断 点亮插屏
                if (onStopCalled) {
                    checkHomeAd = true;
                }
                homePressed = true;
                homeKeyReceived = true;
                if (AnimationFlags.refreshStreamOnHome) {
                    // Both broadcasts use action names prefixed with the package name, so only
                    // receivers listening for those exact strings inside this app react.
                    Intent refreshIntent1 = new Intent(context.getPackageName() + ".homekey.stream.refresh");
                    context.sendBroadcast(refreshIntent1);
                }
                Intent backHomeIntent = new Intent(context.getPackageName() + ".homekey.pressed");
                context.sendBroadcast(backHomeIntent);
                AdAwakeStatisticUtil.INSTANCE.onResume();
                try {
                    // If the map is empty, runnable stays null from the first lookup. Otherwise
                    // the loop leaves it holding the last-inserted entry's value, whatever context
                    // was passed in.
                    Runnable runnable = contextRunnables.get(context);
                    Set<Context> keys = contextRunnables.keySet();
                    for (Context key : keys) {
                        runnable = contextRunnables.get(key);
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LaunchWindowManager.getInstance().dismissOnSystemDialog();
                // Records in "permissionSp" that the user went home, for code that reads that
                // preference.
                SharedPreferences.Editor permissionEditor = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE).edit();
                permissionEditor.putBoolean("isHome", true).apply();
            }
        }
        Log.d("HomeKeyEventReceiver", "onReceive: checkHomeAd = " + checkHomeAd + ", mHomePressed = " + homePressed);
    }

    public void addCloseAdRunnable(Context context, Runnable closeAdRunnable) {
        contextRunnables.put(context, closeAdRunnable);
    }

    public void removeCloseAdRunnable(Context context) {
        if (contextRunnables.containsKey(context)) {
            contextRunnables.remove(context);
        }
    }

    /**
     * Clears all three home-ad flags, so both a new home press and a new stop are needed before
     * the next ad.
     */
    public static void resetHomeAd() {
        LogUtil.debug("HomeKeyEventReceiver", "resetHomeAd: ");
        checkHomeAd = false;
        homePressed = false;
        onStopCalled = false;
    }

    public static void markOnStop() {
        LogUtil.debug("HomeKeyEventReceiver", "onStop: mHomePressed = " + homePressed);
        onStopCalled = true;
        // Covers the order where the home broadcast arrived before the stop.
        if (homePressed) {
            checkHomeAd = true;
        }
    }

    private static void trackAppLaunch(Context context, boolean isCold) {
        // Stored so that onActivityStarted can detect a date change since the last reported
        // launch.
        launchDate = com.android.date.DateUtil.formatDate(System.currentTimeMillis());
        LogUtil.debug("HomeKeyEventReceiver", "trackAppLaunch: " + isCold + ", " + launchDate);
        BiReport.builder()
                .putKey("da_ad_start_mode", isCold ? "冷启动" : "热启动")
                .apply("da_client_launch");

        com.mibelor.dualaid.common.prefs.AppLaunchPrefs.addClientLaunchTime(context);

        // The launch is always reported locally, but it is posted to the server only after the
        // user has agreed.
        if (GUB.isUserAgree(context)) {
            postClientLaunch2Server(context, isCold);
        }
    }

    public static void postClientLaunch2Server(Context context, boolean isCold) {
        String nUserId = NUserHelper.loadNuserId(context);
        // Without a user id nothing is sent, so neither the server post nor the open-client report
        // happens.
        if (TextUtils.isEmpty(nUserId)) {
            LogUtil.warn("HomeKeyEventReceiver", "postClientLaunch2Server: NuserId is empty");
            return;
        }
        NetRequestUtil.INSTANCE.postClientActive(context, isCold);
        TouTiaoReporter.reportOpenClient(context);
    }
}
