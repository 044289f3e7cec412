/*
 * Shows a four-digit numeric keypad that either sets a new app-lock password, entered twice and
 * compared, or checks the typed digits against the one stored in the "lock_app" preferences under
 * the current user name. onCreate and onNewIntent read the intent extras ("from", "arm64",
 * "ralArm64", "path", "uid", "packageName") to choose the title and lock icon. initViews then
 * picks the mode from loadSavedPassword and wires the grid, dots and forget link. Grid taps append
 * to inputDigits; at four digits, set mode ends in onPasswordVerified, while a correct unlock sets
 * passwordVerified and runs finishWithAnimation, which starts the target app or activity before
 * the panels slide away. The busy flag, raised by the animation methods, blocks keypad taps until
 * it clears, and a Handler retries pending 64-bit launches and dismisses the launch window.
 */
package com.mibelor.dualaid.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.AppFlags;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionInfo;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.ad.banner.AppLaunchTracker;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.ad.banner.LaunchWindowAnimation;
import com.mibelor.dualaid.ad.banner.ShrinkFolderIcon;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceHelper;

import app.producer.ProducerHelper;

import skin.SkinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 密码锁页面：设置或校验应用锁密码，解锁后启动应用。
 */
public class PasswordLockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for every LogUtil call in this class; onClick declares a local of the same name that
     * holds the clicked view's tag instead.
     */
    public final String tag = "LockAppActivivty";
    public Context context;
    /**
     * Digits typed in the current attempt, in order, each 0 to 9; the click handler never keeps
     * more than four. It is cleared after each round, nulled in onDestroy and recreated by
     * initViews.
     */
    public ArrayList<Integer> inputDigits;
    public GridView gridView;
    public LinearLayout pointLayout;
    public ArrayList<ImageView> pointViews;
    public LinearLayout middleLayout;
    public RelativeLayout bottomLayout, topLayout;

    //当前为解锁或加锁( 0 = 要设置密码  1 = 要解锁)
    public int passwordMode = -1;
    /**
     * Set mode only: holds the first four-digit entry until the second entry is compared against
     * it; cleared on a mismatch so the next four digits become a fresh first entry.
     */
    public ArrayList<Integer> savedPassword;
    /**
     * Shared scratch buffer reused by animateInputOut, digitsToString and the click handler; each
     * empties it before appending, so a result must be turned into a String before the next call
     * overwrites it.
     */
    public StringBuffer passwordBuffer;

    /**
     * While true, onItemClick ignores every grid tap, including the settings and delete cells.
     */
    public boolean busy = false;//是否处于正在进行动画中
    public TextView hintText;
    /**
     * Preferences named "lock_app", holding "lockPass_" plus the user name, the legacy
     * "lock_password" key and "lock_email".
     */
    public SharedPreferences lockPrefs;
    public SharedPreferences userPrefs;
    /**
     * Read from USERINFO's "USER_NAME" with "no_username" as fallback, so each stored password is
     * keyed per user name.
     */
    public String userName;
    /**
     * Set by startApp once a launch begins; onResume and onStop then finish the page, and the exit
     * animation's end listener skips its own finish.
     */
    public boolean shouldFinish;
    public View rootLayout;
    public TextView forgetText;
    public TextView titleText;
    public ImageView backButton;
    public PasswordLockActivity.LockAppState lockState;
    public ShrinkFolderIcon lockImageView;
    /**
     * Cached app lookup filled by getLockInfo; onNewIntent resets it to null so a new intent's uid
     * and package are looked up again.
     */
    public AppInfo tempInfo;
    /**
     * True only after a correct unlock entry. It picks the launch branch of finishWithAnimation,
     * is returned as "hasChecked" for a logout check, and makes onBackPressed do nothing.
     */
    public boolean passwordVerified = false;
    /**
     * Value 1 selects the private-space title and round icon, and is forwarded as the "from" extra
     * to the settings and recovery pages.
     */
    public int fromType = 0;//是否为私密空间

    public boolean arm64;//是否支持arm64
    /**
     * Passed to startApp as extLib, where true routes the launch through the ".b64" companion
     * package.
     */
    public boolean ralArm64;//是否使用了arm包

    /**
     * Chooses one of three launch routes. With extLib set, the app goes to the companion package's
     * activity. For a 64-bit app, when arm64 is supported and the APK is not pending, the version
     * record is refreshed if needed and the app runs from that record's path; otherwise a retry
     * message is queued. Any other app runs from its own path. shouldFinish is set before
     * branching, so the page closes on the next stop or resume, but a null appInfo returns first
     * and leaves it unchanged.
     */
    public final void startApp(AppInfo appInfo, boolean extLib, boolean prepare) {
        if (appInfo == null) {
            return;
        }
        LogUtil.d(tag, "startApp arm64=" + appInfo.isArm64() + ", ralArm64=" + extLib);
        shouldFinish = true;
        if (extLib) {
            launchPermissionActivity(appInfo);
        } else if (appInfo.isArm64()) {
            boolean isL1Mode = GameUtil.isApkPending(appInfo.getPath());
            if (GameUtil.isArm64Supported() && !isL1Mode) {
                VersionManager versionManager = VersionManager.getInstance();
                // Refreshes the per-ABI version record only when needsUpdateForAbi reports it,
                // before getVersionInfo reads its path below.
                if (versionManager.needsUpdateForAbi(appInfo.getPackageName(), -1,
                        0, appInfo.getUid(), appInfo.isArm64())) {
                    versionManager.updateForAbi(appInfo.getPackageName(), appInfo.getUid(), appInfo.isArm64());
                }
                VersionInfo
                        process = versionManager.getVersionInfo(appInfo.getPackageName(), appInfo.getUid());
                PlatSdk.getInstance().launchApp(context, process.path, appInfo.getPackageName(), appInfo.getUid(), prepare);
            } else {
                // Removing any queued message 0 first leaves one pending retry, carrying the
                // latest appInfo, which the handler rechecks after 2500 ms.
                handler.removeMessages(0);
                Message message = handler.obtainMessage(0);
                message.obj = appInfo;
                handler.sendMessageDelayed(message, 2500L);
            }
        } else {
            PlatSdk.getInstance().launchApp(context, appInfo.getPath(), appInfo.getPackageName(), appInfo.getUid(), prepare);
        }
    }

    /**
     * Builds an explicit intent for an activity in the package named after ours plus ".b64", in
     * its own task. A non-64-bit app gets type 4 after its version record is refreshed when
     * needsUpdate says so; a 64-bit app gets type 2. Both carry the APK path, package name and uid
     * as "path", "pkg" and "user".
     */
    public final void launchPermissionActivity(AppInfo appInfo) {
        LogUtil.d(tag, "startActivity64 path=" + appInfo.getPath() + ", pkg=" + appInfo.getPackageName() + ", uid=" + appInfo.getUid());
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName() + ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(context.getPackageName() + ".b64");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!appInfo.isArm64()) {
            VersionManager versionManager = VersionManager.getInstance();
            if (versionManager.needsUpdate(appInfo.getPackageName(),-1,0, appInfo.getUid())) {
                versionManager.update(appInfo.getPackageName(), appInfo.getUid());
            }
            intent.putExtra("type", 4);
        } else {
            intent.putExtra("type", 2);
        }
        intent.putExtra("path", appInfo.getPath());
        intent.putExtra("pkg", appInfo.getPackageName());
        intent.putExtra("user", appInfo.getUid());
        context.startActivity(intent);
    }

    /**
     * 通过动画显示输入内容
     */
    public final void animateInputOut(final String result) {
        // Blocks the keypad until showHint's slide-in ends, since showHint clears busy only in its
        // own end listener.
        busy = true;
        passwordBuffer.delete(0, passwordBuffer.length());
        for (Integer digit : inputDigits) {
            passwordBuffer.append(digit + "");
        }
        // Slides the middle panel from 0 to minus the screen width, fully off the left edge; on a
        // 1080 px wide screen it ends at -1080. The accelerating interpolator makes it leave
        // quickly at the end.
        ObjectAnimator oa = ObjectAnimator.ofFloat(middleLayout, "translationX", 0, -getScreenDimension(0));
        oa.setInterpolator(new AccelerateInterpolator(3));
        oa.setDuration(500L);
        oa.start();

        // Adding the listener after start still catches the end, because the animation finishes on
        // later frames; the end hands over to showHint, which brings the panel back in.
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showHint(result);
            }
        });
    }

    /**
     * @return 密码是否相同
     */
    public final boolean isSamePassword(String expect, String actual) {
        // Either side empty or null gives false, so a missing stored password never matches:
        // expect "" and actual "1234" returns false.
        return !TextUtils.isEmpty(expect) && !TextUtils.isEmpty(actual) && expect.equals(actual);
    }

    /**
     * Returns null for a null or empty list, else the digits joined without separators, e.g. [1,
     * 0, 2, 9] gives "1029"; passwordBuffer is overwritten either way.
     */
    public final String digitsToString(List<Integer> digits) {
        passwordBuffer.delete(0, passwordBuffer.length());
        if (digits != null && digits.size() > 0) {
            for (Integer digit : digits) {
                passwordBuffer.append(digit + "");
            }
        } else {
            return null;
        }
        return passwordBuffer.toString();
    }

    /**
     * 显示启动动画窗口
     */
    public final void checkAnimation(AppInfo info) {
        LogUtil.d(tag, "checkAnimation: " + info);
        if (info == null) return;

        LogUtil.d(tag, "launchAppAnimation instance = " + AppLaunchTracker.getInstance());
        // The launch window is shown when the checker asks for it or when the platform reports the
        // app is not yet running for that uid.
        if (LaunchAnimationChecker.getInstance().shouldShow(context, info)
                || !PlatSdk.getInstance().isAppRunning(context, info.getPackageName(), info.getUid())) {
            // Anchored to rootLayout, so the window is placed over this page's root view.
            LaunchWindowAnimation.getInstance().setAppInfo(info)
                    .setAnimated(true)
                    .setAnchorView(rootLayout)
                    .setConfig(LaunchWindowAnimation.getInstance().getConfig(context))
                    .show(context, false);
            // Drops any earlier dismissal timer so the window just shown gets its full minute
            // before message 1 closes it.
            handler.removeMessages(1);
            //一分钟后自动关闭启动窗口
            handler.sendEmptyMessageDelayed(1, 60 * 1000);
        }
    }

    /**
     * 加密或解锁成功
     */
    public final void onPasswordVerified(String password) {
        // Reached only when set mode confirms a new password; busy stays raised because the page
        // finishes below, so no more digits are taken.
        busy = true;
        // A non-empty password is written with commit, which saves synchronously, so a later
        // loadSavedPassword in a new instance finds it.
        if (!TextUtils.isEmpty(password)) {
            //如果原来没有密码则保存当前的密码
            lockPrefs.edit().putString("lockPass_" + userName, password).commit();
        }

        Bundle data = getIntent().getExtras();
        String email = lockPrefs.getString("lock_email", null);
        // When the caller passed "targetActivity", that class in our own package is started in a
        // new task; any failure to start it is ignored and finish still runs.
        if (data != null) {
            String cls = data.getString("targetActivity", null);
            if (cls != null) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(getPackageName(), cls));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        }
        // Plain finish, without the sliding exit that the unlock path uses.
        finish();
    }

    /**
     * Does nothing for a null or empty list, so a delete with no digits entered leaves everything
     * unchanged.
     */
    public final void removeLastDigit(List<Integer> digituplist) {
        if (digituplist != null && digituplist.size() > 0) {
            digituplist.remove(digituplist.size() - 1);
        }
    }

    /**
     * Click handler for the separate tv_dele view; it reaches onDeleteDigit directly, without the
     * busy check that the grid listener applies.
     */
    private void deleteOneClick(View view) {
        onDeleteDigit();
    }

    /**
     * Opened from grid position 9, whose label is hidden; "from" is forwarded so the reset page
     * knows whether it came from the private space.
     */
    public final void openSettingsActivity() {
        Intent settingsActivity = new Intent(this, ResetPasswordActivity.class);
        settingsActivity.putExtra("from", fromType);
        startActivity(settingsActivity);
        this.overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }

    /**
     * Expects pointLayout to hold at least four children, as initPointIndicators builds.
     * Re-applying the skinned "point" background also replaces any error background that
     * showErrorIndicators set.
     */
    public final void resetPointIndicators() {
        if (pointLayout == null) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            SkinUtil.setBgDrawable(pointLayout.getChildAt(i), ResourceHelper.getDrawable(context, R.drawable.little_circle_select), "point");
            pointLayout.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Resets all dots, then enables one per entered digit: with three digits, dots 0 to 2 are
     * enabled and dot 3 stays disabled. It relies on the click handler keeping at most four
     * digits.
     */
    public final void enablePointIndicators() {
        resetPointIndicators();
        for (int i = 0; i < inputDigits.size(); i++) {
            pointLayout.getChildAt(i).setEnabled(true);

        }
    }

    /**
     * Ends each set-mode round: it shows the new hint only when one is given, clears digits and
     * dots, and slides the panel back from the right edge (screen width to 0). busy is released
     * only when that slide finishes.
     */
    public final void showHint(String result) {
        if (!TextUtils.isEmpty(result)) {
            //显示并设置提示字符，点动画的变化
            hintText.setText(result);
        }
        resetPointIndicators();
        inputDigits.clear();
        ObjectAnimator oa = ObjectAnimator.ofFloat(middleLayout, "translationX", getScreenDimension(0), 0);
        oa.setInterpolator(new AccelerateInterpolator(3));
        oa.setDuration(500L);
        oa.start();

        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                busy = false;
            }
        });

    }

    /**
     * Runs on a wrong unlock entry. Entered dots turn red, then the panel shakes through 0, -14,
     * 10, -14 and back to 0 px in four 80 ms steps, 320 ms in all; only then are digits and dots
     * cleared and busy released.
     */
    public final void playShakeAnimation() {
        busy = true;
        showErrorIndicators();
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(middleLayout, "translationX", 0, -14);
        oa1.setDuration(80L);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(middleLayout, "translationX", -14, 10);
        oa2.setDuration(80L);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(middleLayout, "translationX", 10, -14);
        oa3.setDuration(80L);
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(middleLayout, "translationX", -14, 0);
        oa4.setDuration(80L);
        AnimatorSet set = new AnimatorSet();
        // Each after() link starts a step when the previous one ends, so the four steps run one
        // after another instead of together.
        set.play(oa2).after(oa1);
        set.play(oa3).after(oa2);
        set.play(oa4).after(oa3);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                inputDigits.clear();
                resetPointIndicators();
                busy = false;
            }
        });
    }

    /**
     * Marks only the dots for digits already typed; lastResId records the resource last applied.
     */
    public void showErrorIndicators() {
        for (int i = 0; i < inputDigits.size(); i++) {
            int idx = i;
            lastResId = R.drawable.little_circle_error;
            pointLayout.getChildAt(idx).setBackgroundResource(lastResId);
        }
    }

    public class LockAppState {
    }

    /**
     * Only the back button registers this activity as its listener, tagged "LockAppActivity_back";
     * it finishes directly, skipping finishWithAnimation and any launch.
     */
    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        if ("LockAppActivity_back".equals(tag)) {
            finish();
        }
    }

    /**
     * backPressTimes keeps the last two press times, so a press within 1000 ms of the previous one
     * is ignored: presses at 5000 and 5600 ms leave the second without effect. Once
     * passwordVerified is true, back does nothing.
     */
    @Override
    public void onBackPressed() {
        backPressTimes[0] = backPressTimes[1];
        backPressTimes[1] = System.currentTimeMillis();
        if (backPressTimes[1] - backPressTimes[0] < 1000) {
            return;
        }
        if (!passwordVerified) {
            finishWithAnimation();
        }
    }

    /**
     * Index 0 is the previous press time and index 1 the latest, in ms; both start at 0, so the
     * first press always passes the 1000 ms check.
     */
    public long[] backPressTimes = new long[2];

    /**
     * Closing here means returning from the launched app does not show the lock page again.
     */
    @Override
    public void onStop() {
        super.onStop();
        //已启动应用或从快捷方式进入时关闭页面
        if (shouldFinish || getIntent().getBooleanExtra("fromShortCut", false)) {
            if(AppFlags.launchWindowEnabled) {
                //立即关闭启动窗口
                handler.removeMessages(1);
                // Removing message 1 before sending it again cancels checkAnimation's one-minute
                // timer, so the window is dismissed once, right away.
                handler.sendEmptyMessage(1);
            }
            finish();
        }
    }

    /**
     * Empties the dot layout, the digit lists and the buffer, and resets passwordVerified before
     * the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (pointLayout != null) {
            ((ViewGroup) pointLayout).removeAllViews();
            pointLayout = null;
        }
        if (inputDigits != null) {
            inputDigits.clear();
            inputDigits = null;
        }
        if (savedPassword != null) {
            savedPassword.clear();
            savedPassword = null;
        }
        if (passwordBuffer != null) {
            passwordBuffer.delete(0, passwordBuffer.length());
            passwordBuffer = null;
        }
        passwordVerified = false;
        super.onDestroy();
    }

    /**
     * Type 0 returns the display width in pixels; any other value returns the height.
     */
    public int getScreenDimension(int type) {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float xdpi = dm.density;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        if (type == 0) {
            return screenWidth;
        } else {
            return screenHeight;
        }
    }

    /**
     * Runs when a new intent reaches this instance. It swaps in the intent, clears tempInfo so the
     * new uid and package are looked up, and rereads the extras. Title and icon are then rebuilt
     * as in onCreate, except that the icon here comes from the APK at "path" rather than an
     * "iconPath" extra. initViews finally resets the mode, digits and listeners.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String path = null;
        if (intent != null) {
            setIntent(intent);
            tempInfo = null;
            fromType = getIntent().getIntExtra("from", 0);
            arm64 = getIntent().getBooleanExtra("arm64", false);
            ralArm64 = getIntent().getBooleanExtra("ralArm64", false);
            Bundle data = getIntent().getExtras();
            if (data != null) {
                path = data.getString("path");
            }
        }

        if (path != null) {
            titleText.setVisibility(View.INVISIBLE);
        } else if (fromType == 1) {//私密空间
            titleText.setText(R.string.priv_sz);
        } else {
            titleText.setText(R.string.security_lock);
        }
        if (path != null) {
            try {
                if (fromType == 1) {
                    // The round private-space icon is applied only when the APK yields an icon;
                    // otherwise the previous image stays.
                    Drawable apkDrawable = GameUtil.getApkIcon(this, path);
                    if (apkDrawable != null) {
                        Drawable bmpDraw = new BitmapDrawable(makeRoundIcon(apkDrawable));
                        lockImageView.setImageDrawable(bmpDraw);
                    }
                } else {
                    lockImageView.setImageDrawable(null);
                    ArrayList<AppInfo> tempList = new ArrayList<>(1);
                    // The icon view receives a one-item list whose AppInfo may be null when the
                    // lookup fails.
                    AppInfo info = getLockInfo(context, getIntent().getExtras());
                    tempList.add(info);
                    lockImageView.setmDatas(tempList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (fromType == 1) {
            lastResId = R.drawable.lock_window;
            lockImageView.setImageDrawable(getResources().getDrawable(lastResId));
        } else {
            SkinUtil.setImageSrc(lockImageView, ResourceHelper.getDrawable(context, R.drawable.lock_lock), "lock_lock");
        }
        initViews();
    }

    /**
     * The status bar color is reapplied on every resume; if an app launch already began, returning
     * here just closes the page.
     */
    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor(context, R.color.lock_status_bar_color);
        if (shouldFinish) {
            finish();
        }
    }

    /**
     * Looks the app up once and caches it. The first call reads "uid" (0 when absent) and
     * "packageName", asks InitialData with -1 and the arm64 flag, and marks the result with
     * ralArm64; later calls return the cache whatever data is passed. data must be non-null while
     * tempInfo is still null.
     */
    public AppInfo getLockInfo(Context appContext, Bundle data) {
        LogUtil.d(tag, "getExceInfo: " + data + ", " + arm64 + ", " + ralArm64);
        if (tempInfo == null) {
            int uid = data.getInt("uid");
            String pkg = data.getString("packageName");
            LogUtil.d(tag, "getExceInfo: " + uid + ", " + pkg);
            tempInfo = InitialData.getInstance(appContext).findAppInfo(-1, uid, pkg, arm64);
            if (tempInfo != null) {
                tempInfo.setRalArm64(ralArm64);
            }
        }
        LogUtil.d(tag, "getExceInfo: " + tempInfo);
        return tempInfo;
    }

    public int lastResId;
    /**
     * Runs after a correct unlock or on back press. The first half decides what to open: apps of
     * type 1, plain launches through startApp, or a target activity; unverified type 1 apps report
     * a cancel. The second half slides the panels away, and its end listener finishes the page
     * unless a launch or cache clean is in progress.
     */
    public final void finishWithAnimation() {
        boolean useMsg = false;
        if (passwordVerified) {
            Bundle data = getIntent().getExtras();
            if (tempInfo == null && data != null) {
                getLockInfo(context, data);
            }
            LogUtil.d(tag, "endAnimal: mTempInfo=" + tempInfo);
            // Type 1 apps bypass startApp: when opened from "StubActivity" the caller gets
            // RESULT_OK, otherwise ProducerHelper launches the app; either way the page finishes
            // at once, without the exit animation.
            if (tempInfo != null && tempInfo.getType() == 1) {
                if (TextUtils.equals(getIntent().getStringExtra("fromFlag"), "StubActivity")) {
                    setResult(RESULT_OK, new Intent());
                } else {
                    ProducerHelper.INSTANCE.launchProducer(context, tempInfo);
                }
                finish();
                return;
            }
            if (data != null) {
                String path = data.getString("path");
                String pkg = data.getString("packageName");
                int uid = data.getInt("uid");
                boolean withPlugin = data.getBoolean("withPlugin", false);
                String targetActivity = data.getString("targetActivity");
                LogUtil.d(tag, "endAnimal: " + path + ", " + pkg + ", " + uid + ", " +
                        withPlugin + ", " + targetActivity);
                // A "path" means an app is to be launched. With speed mode off in "settings", or
                // when "<pkg>_never_remind" is true, it launches at once. With speed mode on and
                // no opt-out, its cache is cleaned first when GameUtil reports one, and the launch
                // moves into onComplete.
                if (path != null) {
                    final SharedPreferences settingsPrefs = context.getSharedPreferences("settings", MODE_PRIVATE);
                    boolean enableClearCache = settingsPrefs.getBoolean("speed_mode_on", false);
                    boolean hasClearCache = settingsPrefs.
                            getBoolean(pkg + "_never_remind", false);
                    if(!enableClearCache || hasClearCache) {
                        checkAnimation(tempInfo);
                        startApp(tempInfo, ralArm64, withPlugin);
                    } else {
                        if (GameUtil.hasCache(context, pkg)) {
                            DataCleaner dataCleaner = new DataCleaner();
                            dataCleaner.init(context);
                            dataCleaner.clean(pkg, new DataCleaner.ProgressListener() {
                                @Override
                                public void onComplete(int progress) {
                                    checkAnimation(tempInfo);
                                    startApp(tempInfo, ralArm64, withPlugin);
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                            // Tells the exit animation not to finish the page, since the clean
                            // still runs and its callbacks launch the app or finish.
                            useMsg = true;
                        } else {
                            checkAnimation(tempInfo);
                            startApp(tempInfo, ralArm64, withPlugin);
                        }
                    }

                } else {
                    // No path: only the named target activity in our own package is started, in a
                    // new task; a failure to start it is ignored.
                    if (targetActivity != null) {
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(context.getPackageName(),
                                    targetActivity));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }

            }
        } else {
            AppInfo appinfo = tempInfo;
            if (appinfo != null && appinfo.getType() == 1) {
                // An unverified exit from a type 1 app reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED, new Intent());
            }
        }
        busy = true;
        // The top panel slides up by half the screen height over 550 ms, together with the bottom
        // slide and the middle fade.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(topLayout, "translationY", 0, -getScreenDimension(1) / 2);
        oa1.setDuration(550L);
        int[] location = new int[2];
        bottomLayout.getLocationOnScreen(location);
        int targetY;
        // The bottom panel moves by the larger of half the height and the distance from its top to
        // the screen bottom. On a 2000 px screen with the panel at y 1400: 1000 beats 600, so it
        // moves 1000. At y 800 the distance is 1200, so it moves 1200 and clears the screen either
        // way.
        if (getScreenDimension(1) / 2 > getScreenDimension(1) - location[1]) {
            targetY = getScreenDimension(1) / 2;
        } else {
            targetY = getScreenDimension(1) - location[1];
        }
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, targetY);
        oa2.setDuration(550L);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(middleLayout, "alpha", 1f, 0f);
        oa3.setDuration(550L);
        AnimatorSet set = new AnimatorSet();
        set.play(oa1).with(oa2).with(oa3);
        // Copied into an effectively final local so the listener below can read it.
        boolean finalUseMsg = useMsg;
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishes only if no cache clean is pending and no launch has set shouldFinish; a
                // launch leaves closing to onStop or onResume. For "logout_check" the caller
                // receives RESULT_FIRST_USER with "hasChecked".
                if (!finalUseMsg && !shouldFinish) {
                    String action = getIntent().getStringExtra("action");
                    LogUtil.d(tag, "onAnimationEnd: action=" + action);
                    if ("logout_check".equals(action)) {
                        Intent intent = new Intent();
                        intent.putExtra("hasChecked", passwordVerified);
                        setResult(RESULT_FIRST_USER, intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        });
        set.start();
        lastResId = R.anim.lock_alpha;
        overridePendingTransition(0, R.anim.lock_alpha);
    }

    /**
     * Sets up the page from the launching intent: it reports an onCreate UI event, reads the space
     * and ABI flags, picks the title and icon, loads both preference files, then builds the keypad
     * through initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        lockState = new PasswordLockActivity.LockAppState();
        setContentView(R.layout.activity_lock);

        //取到是否为私密空间的参数
        Intent intent = getIntent();
        fromType = intent.getIntExtra("from", 0);
        arm64 = getIntent().getBooleanExtra("arm64", false);
        ralArm64 = getIntent().getBooleanExtra("ralArm64", false);
        rootLayout = findViewById(R.id.lock_RelativeLayout1);

        View delView = findViewById(R.id.tv_dele);
        if (delView != null) {
            delView.setOnClickListener(view -> deleteOneClick(view));
        }

        titleText = (TextView) findViewById(R.id.title);
        Bundle data = getIntent().getExtras();
        String path = null;
        if (data != null) {
            path = data.getString("path");
        }
        if (path != null) {
            titleText.setVisibility(View.INVISIBLE);
        } else if (fromType == 1) {//私密空间
            lastResId = R.string.priv_sz;
            titleText.setText(R.string.priv_sz);
        } else {
            lastResId = R.string.security_lock;
            titleText.setText(R.string.security_lock);
        }
        lockImageView = (ShrinkFolderIcon) findViewById(R.id.iv_lock_app_img);
        if (path != null) {
            String iconPath = data.getString("iconPath");
            Drawable apkDrawable = null;
            if (!TextUtils.isEmpty(iconPath)) {
                try {
                    // An "iconPath" containing a path separator is decoded as a file at 72 by 72;
                    // any other value is parsed as a resource id. Failures leave apkDrawable null.
                    if (iconPath.contains(File.separator)) {
                        Bitmap bitmap = AvatarUtils.decodeBitmap(iconPath, 72, 72);
                        if (bitmap != null) {
                            apkDrawable = new BitmapDrawable(bitmap);
                        } else {
                            // Jumps to the catch block so a failed decode falls through to the APK
                            // icon below.
                            throw new NullPointerException();
                        }
                    } else {
                        apkDrawable = this.getResources().getDrawable(Integer.valueOf(iconPath));
                    }
                } catch (Exception e) {

                }
            }
            if (apkDrawable == null) {
                apkDrawable = GameUtil.getApkIcon(context, path);
                // A missing icon, or a BitmapDrawable without a bitmap, falls back to
                // default_icon, so the icon view always receives a drawable.
                if (apkDrawable == null ||
                        apkDrawable instanceof BitmapDrawable && ((BitmapDrawable) apkDrawable).getBitmap() == null) {
                    apkDrawable = this.getResources().getDrawable(R.drawable.default_icon);
                }
            }
            if (fromType == 1) {
                Drawable bmpDraw = new BitmapDrawable(makeRoundIcon(apkDrawable));
                lockImageView.setImageDrawable(bmpDraw);
            } else {
                lockImageView.setImageDrawable(null);
                ArrayList<AppInfo> tempList = new ArrayList<>(1);
                AppInfo info = getLockInfo(context, getIntent().getExtras());
                tempList.add(info);
                lockImageView.setmDatas(tempList);
            }

        } else if (fromType == 1) {
            lockImageView.setImageDrawable(getResources().getDrawable(R.drawable.lock_window));
        } else {
            SkinUtil.setImageSrc(lockImageView, ResourceHelper.getDrawable(context, R.drawable.lock_lock), "lock_lock");
        }
        // Both preference files and userName must be loaded before initViews, because
        // loadSavedPassword reads lockPrefs under that user name.
        lockPrefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        userName = userPrefs.getString("USER_NAME", "no_username");

        // Looked up before initViews, which shows or hides it by mode.
        forgetText = (TextView) findViewById(R.id.forget_text);

        initViews();
        setSwipeBackEnabled(false);
        needRefresh = false;

    }

    /**
     * Chooses the mode from the stored password: empty means set mode (0) with the forget link
     * hidden, anything else means unlock mode (1) with it shown. The digit lists and buffer are
     * recreated, so any entry in progress is dropped.
     */
    public final void initViews() {
        //判断当前是设置密码还是解锁
        if (TextUtils.isEmpty(loadSavedPassword())) {
            passwordMode = 0;
            forgetText.setVisibility(View.GONE);
        } else {
            passwordMode = 1;
            forgetText.setVisibility(View.VISIBLE);
        }
        inputDigits = new ArrayList<Integer>();
        savedPassword = new ArrayList<Integer>();
        passwordBuffer = new StringBuffer();
        gridView = (GridView) findViewById(R.id.gridview_num);
        topLayout = (RelativeLayout)findViewById(R.id.top_layout);
        bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
        middleLayout = (LinearLayout) findViewById(R.id.middle_layout);

        backButton = (ImageView) findViewById(R.id.ib_back);
        backButton.setImageResource(R.drawable.button_back_normal);
        backButton.setOnClickListener(this);
        backButton.setTag("LockAppActivity_back");
        // The hint must come after passwordMode is set, since its text depends on the mode;
        // pointLayout must be found before initPointIndicators, which returns early when it is
        // null.
        initHintText();
        setupNumberPad();
        pointLayout = (LinearLayout) findViewById(R.id.point_layout);
        initPointIndicators();
        setupNumberClickListener();
        setupForgetClick();

    }

    /**
     * Opens GetBackPwdActivity with the space flag, the stored phone number and "editable" false.
     * The original extras, minus "path" and "action", are passed along; getExtras returns a copy,
     * so removing those keys leaves this page's own intent intact.
     */
    public final void setupForgetClick() {
        forgetText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordLockActivity.this, GetBackPwdActivity.class);
                intent.putExtra("from", fromType);
                intent.putExtra("phone_number", SpUtils.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER));
                intent.putExtra("editable", false);
                Bundle data = getIntent().getExtras();
                if (data != null) {
                    data.remove("path");
                    data.remove("action");
                    intent.putExtras(data);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
    }

    /**
     * A "logout_check" action takes priority over the mode and shows its reminder at 14 sp;
     * otherwise the hint asks for the lock password in unlock mode or a new one in set mode.
     */
    public final void initHintText() {
        hintText = (TextView) findViewById(R.id.textview_hint);
        String action = getIntent().getStringExtra("action");
        if ("logout_check".equals(action)) {
            hintText.setText(R.string.logout_remind);
            hintText.setTextSize(14);
        } else if (passwordMode == 1) {
            hintText.setText(R.string.please_input_app_lock_pwd);
        } else {
            hintText.setText(R.string.setting_pwd);
        }
    }

    /**
     * Twelve cells: positions 0 to 8 show 1 to 9 with a bottom line, position 10 shows 0, and
     * positions 9 and 11 hide their labels but stay tappable for settings and delete. Each call
     * inflates a fresh item view.
     */
    public final void setupNumberPad() {

        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 12;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = ResourceHelper.inflate(context, R.layout.pwd_item);
                TextView tvItem = (TextView) view.findViewById(R.id.locker_pwd_number_fg);
                View bottom_view = view.findViewById(R.id.bottom_line);
                if (position < 9) {
                    tvItem.setText("" + (position + 1));
                    bottom_view.setVisibility(View.VISIBLE);
                } else {
                    bottom_view.setVisibility(View.GONE);
                }
                if (position == 9) {
                    tvItem.setVisibility(View.INVISIBLE);
                }
                if (position == 10) {
                    tvItem.setText("0");
                }
                if (position == 11) {
                    tvItem.setVisibility(View.INVISIBLE);
                }
                return view;
            }
        });
    }

    public final void setupNumberClickListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (busy) {
                    return;
                }
                int password_len = 4;
                // Maps a cell to its digit: position 0 gives 1, position 8 gives 9, position 10
                // gives 0.
                if (position < 9 || position == 10) {
                    int index = 0;
                    if (position < 9) {
                        inputDigits.add(inputDigits.size(), position + 1);
                    } else {
                        inputDigits.add(inputDigits.size(), 0);
                    }
                    // A fifth digit is added and then removed at once, so taps beyond four leave
                    // the entry and dots unchanged.
                    if (inputDigits.size() > password_len) {
                        inputDigits.remove(inputDigits.size() - 1);
                        return;
                    }
                    enablePointIndicators();

                    if (inputDigits.size() == password_len) {
                        passwordBuffer.delete(0, passwordBuffer.length());
                        for (Integer digit : inputDigits) {
                            passwordBuffer.append(digit + "");
                        }

                        if (passwordMode == 0) {//要设置密码
                            // First entry: its four digits move into savedPassword and input is
                            // cleared, so the check below slides the panel out with the repeat
                            // hint. Second entry: both strings are compared, and a match saves
                            // through onPasswordVerified. A mismatch such as 1234 then 1243
                            // ("1234" against "1243") clears savedPassword and starts over with
                            // the error hint.
                            if (savedPassword.size() != password_len) {//要设置密码的第一次输入
                                for (Integer digit : inputDigits) {
                                    savedPassword.add(index++, digit);
                                }
                                inputDigits.clear();

                            }
                            if (inputDigits.size() != password_len) {//要设置密码的第二次输入
                                animateInputOut(getResources().getString(R.string.setting_pwd_two));
                            } else {//第二次输入完成
                                String str1 = digitsToString(savedPassword);
                                String str2 = digitsToString(inputDigits);
                                if (isSamePassword(str1, str2)) {//如果两次密码相等
                                    onPasswordVerified(digitsToString(inputDigits));

                                } else {//如果两次密码不等,清空重设
                                    savedPassword.clear();
                                    animateInputOut(getResources().getString(R.string.setting_error));
                                }
                            }
                        } else if (passwordMode == 1) {//解锁
                            // Unlock compares strings: a stored "0000" matches the digits 0, 0, 0,
                            // 0 joined as "0000"; any mismatch shakes and clears the entry.
                            String str1 = loadSavedPassword();
                            String str2 = digitsToString(inputDigits);
                            if (isSamePassword(str1, str2)) {//解锁
                                passwordVerified = true;
                                finishWithAnimation();
                            } else {//密码错误
                                playShakeAnimation();
                            }
                        }
                    }
                }
                // Positions 9 and 11 are checked after the digit branch, which they never enter.
                if (position == 9) {//进入设置页面
                    openSettingsActivity();
                }
                if (position == 11) {//点击删除的方法
                    PasswordLockActivity.this.onDeleteDigit();
                }
            }
        });
    }

    /**
     * Rebuilds exactly four dot views, each 36 px from the previous one and the first with no
     * margin, all starting disabled with the skinned "point" background.
     */
    public final void initPointIndicators() {
        if (pointLayout == null) {
            return;
        }
        pointLayout.removeAllViews();
        pointViews = new ArrayList<ImageView>();
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(PasswordLockActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(36, 0, 0, 0);
            }
            imageView.setLayoutParams(params);
            SkinUtil.setBgDrawable(imageView, ResourceHelper.getDrawable(context, R.drawable.little_circle_select), "point");
            imageView.setEnabled(false);
            pointLayout.addView(imageView);
        }
    }

    /**
     * Every mode removes the last typed digit and refreshes the dots; a first set-mode entry
     * already moved into savedPassword is not touched, so deletes only edit the current entry.
     */
    public final void onDeleteDigit() {
        if (passwordMode == 0) {
            if (savedPassword.size() != 4) {//还没有设置第一次密码
                removeLastDigit(inputDigits);
                enablePointIndicators();
            } else {
                removeLastDigit(inputDigits);
                enablePointIndicators();
            }
        } else {
            removeLastDigit(inputDigits);
            enablePointIndicators();
        }
    }

    /**
     * Reads "lockPass_" plus the user name. When that is empty and the legacy key holds a value,
     * the value is copied to the user key and the legacy key is blanked with commit, so the move
     * happens once. With neither set it returns "", which initViews treats as set mode.
     */
    public final String loadSavedPassword() {
        String pass = lockPrefs.getString("lockPass_" + userName, "");
        if (TextUtils.isEmpty(pass)) {//没有密码时迁移旧的密码存储到当前用户名下
            String pass2 = lockPrefs.getString("lock_password", "");
            if (!TextUtils.isEmpty(pass2)) {
                SharedPreferences.Editor e = lockPrefs.edit();
                e.putString("lockPass_" + userName, pass2);
                e.putString("lock_password", "");
                e.commit();
                pass = pass2;
            }
        }
        return pass;
    }

    /**
     * Picks the side length first: the launcher's large icon size, unless the "icon" background is
     * wider and the bitmap's width differs, in which case the smaller of those two widths wins.
     * With launcher 144, background 192 and bitmap 256, the side is 192; with a 160 bitmap it is
     * 160. Returns null when the drawable yields no bitmap.
     */
    public final Bitmap makeRoundIcon(Drawable apkDrawable) {

        Bitmap bitmap = GameUtil.drawableToBitmap(apkDrawable);
        if (bitmap == null) {
            return null;
        }
        Drawable bg = this.getResources().getDrawable(R.drawable.icon);
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        int width = am.getLauncherLargeIconSize();
        int width3 = bg.getIntrinsicWidth();
        if (width3 > width && bitmap.getWidth() != width) {
            if (width3 < bitmap.getWidth()) {
                width = width3;
            } else {
                width = bitmap.getWidth();
            }
        }

        Bitmap src = Bitmap.createScaledBitmap(bitmap, width, width, true);

        Bitmap front = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_front);
        Bitmap max = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(max);
        Paint paint = new Paint();
        Rect target = new Rect(0, 0, width, width);
        RectF rectf = new RectF(target);
        float roundPx = 12;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectf, roundPx, roundPx, paint);

        // SRC_IN keeps the scaled icon only where the 12 px rounded rectangle was drawn, cutting
        // its corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, target, target, paint);

        // When icon_front decodes, the result is replaced by mergeBitmap of the scaled icon and
        // that front image.
        if (front != null) {
            max = GameUtil.getInstance().mergeBitmap(src, front);
        }
        return max;
    }

    /**
     * Bound to the main thread's looper, since it is created during activity construction. Message
     * 0 rechecks a pending 64-bit APK every 2500 ms and starts the app directly once it is no
     * longer pending; message 1 dismisses the launch window; message 2 finishes the page.
     */
    public Handler handler = new Handler(){
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    AppInfo appInfo = (AppInfo) msg.obj;
                    if (appInfo != null) {
                        if (GameUtil.isApkPending(appInfo.getPath())) {
                            handler.removeMessages(0);
                            Message message = handler.obtainMessage(0);
                            message.obj = appInfo;
                            handler.sendMessageDelayed(message, 2500);
                        } else {
                            PlatSdk.getInstance().startAppDirect(context, appInfo.getPath(),
                                    appInfo.getPackageName(), appInfo.getUid());
                        }
                    }
                    break;
                case 1:
                    LaunchWindowAnimation.getInstance().dismissDialog();
                    break;
                case 2:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fixed page name sent as "da_activity" in onCreate's event report.
     */
    @NonNull
    @Override
    public String getPageName() {
        return "密码锁-解锁页面";
    }
}
