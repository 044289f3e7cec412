/*
 * Shows a four-digit PIN keypad that either sets a new lock password, typed twice, or checks the
 * stored one in the "lock_app" preferences, which are keyed per user name. Once a PIN is accepted,
 * it launches whatever the intent extras describe: an app by path, package and uid through the
 * platform SDK, the ".b64" companion package, the mirror installer, or a target activity. It then
 * plays a split-and-fade exit and finishes. Keypad taps fill inputDigits, pwdState picks set or
 * verify mode, and the animating flag blocks taps while the hide, shake or exit animations run. A
 * Handler retries launches of locked arm64 paths and dismisses the launch window, while onStop and
 * onResume finish the activity once a launch has begun.
 */
package com.mibelor.dualaid.shortcut;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.account.GetBackPwdActivity;
import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.RecommendItem;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.interstitial.FolderPreviewView;
import com.mibelor.dualaid.interstitial.IconFlyAnimator;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;

import java.io.File;

import skin.SkinUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener only for the back button, which onClick recognises by its tag
 * rather than its id.
 */
public class LockAppActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by startTargetApp before any launch branch runs. Once true, onResume and onStop finish
     * the activity, and the exit animation's end listener leaves finishing to them.
     */
    private boolean launching;

    private GridView keypadGrid;
    private TextView forgetText;
    private ImageView backButton;
    private LinearLayout pointLayout;
    private TextView titleView;

    private LinearLayout middleLayout;

    private RelativeLayout topLayout;

    private RelativeLayout bottomLayout;

    private Context context;

    private SharedPreferences lockPrefs;
    private SharedPreferences userPrefs;

    private FolderPreviewView iconView;
    /**
     * Shared scratch buffer: joinDigits and the four-digit check clear and refill it on every
     * call.
     */
    private StringBuffer pwdBuffer;
    private String userName;

    private ArrayList<ImageView> pointViews;
    /**
     * Digits typed in the current entry, never more than four. Cleared after a failed check, after
     * the first entry of a new password, and by restoreKeypad.
     */
    private ArrayList<Integer> inputDigits;
    /**
     * First entry while setting a new password (pwdState 0). It is filled only when it is not
     * already four long, and cleared when the confirmation differs.
     */
    private ArrayList<Integer> savedDigits;

    private TextView hintView;

    private int hintResId;

    /**
     * -1 until initViews runs. initViews sets it to 0 when no password is stored, meaning the
     * keypad defines one, and to 1 when one exists and must be matched.
     */
    private int pwdState = -1;

    /**
     * True while the slide, shake or exit animation runs. onItemClick drops every tap until an end
     * listener in restoreKeypad or shakeKeypad clears it; onPasswordVerified and the exit path set
     * it and never clear it.
     */
    private boolean animating = false;

    public LockState state;

    private View rootView;

    /**
     * Becomes true only when a typed PIN matches the stored one. finishWithAnimation launches the
     * target only in that case, and onBackPressed stops animating out once it is set.
     */
    private boolean verified = false;

    /**
     * The "from" extra. A value of 1 selects the private-space title and the rounded icon; any
     * other value selects the security-lock title and the folder preview.
     */
    private int fromType = 0;

    /**
     * Both flags come from intent extras. arm64 picks the app record in createAppInfo; ralArm64 is
     * stored on that record and sends startTargetApp to launchArm64.
     */
    private boolean arm64;
    private boolean ralArm64;

    /**
     * Message 0 is a launch retry carrying an AppInfo: while its path is still locked it re-posts
     * itself after 2500 ms, otherwise it starts the app directly. Message 1 dismisses the launch
     * window, and message 2 finishes the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    AppInfo who = (AppInfo) msg.obj;
                    if (who != null) {
                        if (GameUtil.isPathLocked(who.getPath())) {
                            // Pending retries are removed first, so at most one retry for message
                            // 0 is ever queued.
                            handler.removeMessages(0);
                            Message message = handler.obtainMessage(0);
                            message.obj = who;
                            handler.sendMessageDelayed(message, 2500);
                        } else {
                            PlatformSdk.getInstance().startAppDirect(context, who.getPath(), who.getAppPackageName(), who.getUid());
                        }
                    }
                    break;
                case 1:
                    LaunchWindowManager.getInstance().dismissDialog();
                    break;
                case 2:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Reports the page name and the creation event before any view is set up.
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        state = new LockState();
        setContentView(R.layout.dd3);

        Intent intent = getIntent();
        // Extras are read before the title and icon are chosen, because fromType and the arm64
        // flags decide both.
        fromType = intent.getIntExtra("from", 0);
        arm64 = intent.getBooleanExtra("arm64", false);
        ralArm64 = intent.getBooleanExtra("ralArm64", false);

        rootView = findViewById(R.id.lock_RelativeLayout1);
        View dele = findViewById(R.id.tv_dele);
        if (dele != null) {
            dele.setOnClickListener(v -> onDeleteClick(v));
        }
        titleView = (TextView) findViewById(R.id.title);
        String path = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            path = bundle.getString("path");
        }
        // When a path is present, the title is hidden and only the app's icon identifies what is
        // being unlocked.
        if (path != null) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            if (fromType == 1) {
                hintResId = R.string.priv_sz;
                titleView.setText(R.string.priv_sz);
            } else {
                hintResId = R.string.security_lock;
                titleView.setText(R.string.security_lock);
            }
        }

        iconView = (FolderPreviewView) findViewById(R.id.iv_lock_app_img);
        if (path != null) {
            // An iconPath containing a file separator is decoded as a 72x72 bitmap file; any other
            // value is parsed as a drawable resource id. A null bitmap is turned into an
            // exception, so every failure lands in the empty catch with dra still null.
            String iconPath = bundle.getString("iconPath");
            Drawable dra = null;
            if (!TextUtils.isEmpty(iconPath)) {
                try {
                    if (iconPath.contains(File.separator)) {
                        Bitmap bitmap = AvatarUtils.decodeBitmap(iconPath, 72, 72);
                        if (bitmap == null) {
                            throw new NullPointerException();
                        }
                        dra = new BitmapDrawable(bitmap);
                    } else {
                        // Integer.valueOf throws NumberFormatException for non-numeric text, which
                        // the catch below absorbs.
                        dra = context.getResources().getDrawable(Integer.valueOf(iconPath));
                    }
                } catch (Exception e) {
                }
            }

            // Fallback order: the supplied icon, then the app icon found by path, then
            // default_icon when that is missing or wraps a null bitmap.
            if (dra == null) {
                dra = GameUtil.getAppIcon(context, path);
                if (dra == null || (dra instanceof BitmapDrawable && ((BitmapDrawable) dra).getBitmap() == null)) {
                    dra = context.getResources().getDrawable(R.drawable.default_icon);
                }
            }
            if (fromType == 1) {
                iconView.setImageDrawable(new BitmapDrawable(toCircleBitmap(dra)));
            } else {
                // The plain drawable is cleared and the folder preview gets a one-item list built
                // from the extras through createAppInfo, which also fills the cache.
                iconView.setImageDrawable(null);
                ArrayList<AppInfo> datas = new ArrayList<>(1);
                datas.add(createAppInfo(context, getIntent().getExtras()));
                iconView.setmDatas(datas);
            }
        } else {
            if (fromType == 1) {
                iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.ui7));
            } else {
                SkinUtil.setImageSrc(iconView, ResourceUtil2.getDrawable(context, R.drawable.ou5), "lock_lock");
            }
        }

        // The lock password lives in "lock_app" under "lockPass_" plus the user name from
        // "USERINFO". The name defaults to "no_username", so signed-out use still gets its own
        // key.
        lockPrefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        userPrefs = getSharedPreferences("USERINFO", 0);
        userName = userPrefs.getString("USER_NAME", "no_username");

        forgetText = (TextView) findViewById(R.id.forget_text);

        // Must run after lockPrefs, userName and forgetText are set, because initViews reads the
        // stored password and toggles forgetText.
        initViews();

        resetPointIndicators();
        titleBarEnabled = false;

    }


    private void onDeleteClick(View v) {
        deleteLastDigit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String path = null;
        if (intent != null) {
            // The new intent is stored first, so getIntent() and the cached app info follow it.
            setIntent(intent);
            // Leaves the cached app info null so createAppInfo looks up the new intent's app.
            mTempInfo = null;
            Intent newIntent = getIntent();
            fromType = newIntent.getIntExtra("from", 0);
            arm64 = newIntent.getBooleanExtra("arm64", false);
            ralArm64 = newIntent.getBooleanExtra("ralArm64", false);

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                path = bundle.getString("path");
            }
        }
        if (path != null) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            if (fromType == 1) {
                titleView.setText(R.string.priv_sz);
            } else {
                titleView.setText(R.string.security_lock);
            }
        }

        // Unlike onCreate, the fromType 1 branch only tries the app icon found by path and keeps
        // the previous image when none is found; any exception is logged and ignored.
        if (path != null) {
            try {
                if (fromType == 1) {
                    Drawable dra = GameUtil.getAppIcon(this, path);
                    if (dra != null) {
                        iconView.setImageDrawable(new BitmapDrawable(toCircleBitmap(dra)));
                    }
                } else {
                    iconView.setImageDrawable(null);
                    ArrayList<AppInfo> datas = new ArrayList<>(1);
                    datas.add(createAppInfo(context, getIntent().getExtras()));
                    iconView.setmDatas(datas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (fromType == 1) {
                hintResId = R.drawable.ui7;
                iconView.setImageDrawable(this.getResources().getDrawable(hintResId));
            } else {
                SkinUtil.setImageSrc(iconView, ResourceUtil2.getDrawable(context, R.drawable.ou5), "lock_lock");
            }
        }

        // Re-reads the stored password, rebuilds the digit lists and dots, and re-attaches
        // listeners, so a half-typed PIN from the previous intent is dropped.
        initViews();

    }

    /**
     * Returns null when the drawable cannot be converted to a bitmap. The side h starts at 72, or
     * the launcher's large icon size above API 10. When R.drawable.icon is wider than h and the
     * bitmap is not already h wide, h becomes the smaller of those two widths. For example, with h
     * 144 and an icon width of 192, a 256 px bitmap gives h 192 and a 160 px bitmap gives h 160.
     */
    private Bitmap toCircleBitmap(Drawable dra) {
        Bitmap bitmap = GameUtil.drawableToBitmap(dra);
        if (bitmap != null) {
            int h = 72;
            if (Build.VERSION.SDK_INT > 10) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                h = am.getLauncherLargeIconSize();
            }
            int realHeight = getResources().getDrawable(R.drawable.icon).getIntrinsicWidth();
            if (realHeight > h && bitmap.getWidth() != h) {
                if (realHeight < bitmap.getWidth()) {
                    h = realHeight;
                } else {
                    h = bitmap.getWidth();
                }
            }
            Bitmap sacledoutBitmap = Bitmap.createScaledBitmap(bitmap, h, h, true);
            Bitmap output = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, h, h);
            final RectF rectF = new RectF(rect);
            final float roundPx = 12;
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // Draws an opaque rounded square with 12 px corners; SRC_IN then keeps only the bitmap
            // pixels inside it, cutting the corners off.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(sacledoutBitmap, rect, rect, paint);
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.vd2);
            // When the vd2 badge decodes, the returned bitmap is whatever mergeIconBadge builds
            // from the scaled square bitmap and the badge, in place of the rounded canvas result.
            if (b != null) {
                output = GameUtil.getInstance().mergeIconBadge(sacledoutBitmap, b);
            }

            return output;
        }
        return null;
    }

    private void initViews() {
        // An empty stored password (none under the user key or the legacy key) puts the keypad in
        // set mode and hides the forgot-password link.
        if (TextUtils.isEmpty(getSavedPassword())) {
            pwdState = 0;
            forgetText.setVisibility(View.GONE);
        } else {
            pwdState = 1;
            forgetText.setVisibility(View.VISIBLE);
        }
        // Fresh lists and a fresh buffer discard any partial entry each time initViews runs.
        inputDigits = new ArrayList<Integer>();
        savedDigits = new ArrayList<Integer>();
        pwdBuffer = new StringBuffer();
        keypadGrid = (GridView) findViewById(R.id.gridview_num);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);

        middleLayout = (LinearLayout) findViewById(R.id.middle_layout);
        backButton = (ImageView) findViewById(R.id.ib_back);
        backButton.setImageResource(R.drawable.ck2);
        backButton.setOnClickListener(this);
        backButton.setTag("LockAppActivity_back");

        // Must follow the pwdState assignment above, because the hint text depends on it.
        initHintText();

        setupKeypadAdapter();
        pointLayout = (LinearLayout) findViewById(R.id.point_layout);

        // The four dot views are created before taps are wired, since every tap repaints them by
        // index.
        createPointViews();
        setupKeypad();
        setupForgetButton();

    }


    /**
     * Opens the password recovery screen with fromType, the stored phone number and a non-editable
     * flag. It passes on the current extras except path and action, so recovery does not receive
     * the app to launch.
     */
    private void setupForgetButton() {
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockAppActivity.this, GetBackPwdActivity.class);
                intent.putExtra("from", fromType);
                intent.putExtra("phone_number", SpHelper.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER));
                intent.putExtra("editable", false);
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    bundle.remove("path");
                    bundle.remove("action");
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
    }

    /**
     * Reached from grid cell 9, whose label the adapter hides; the new screen gets fromType.
     */
    private void openSettingPwdActivity() {
        Intent intent = new Intent(this, SettingPwdActivity.class);
        intent.putExtra("from", fromType);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Grid positions map as follows: 0 to 8 are digits 1 to 9, position 10 is digit 0, position 9
     * opens the password settings and position 11 deletes the last digit.
     */
    private void setupKeypad() {
        keypadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (animating) return;
                if (position < 9 || position == 10) {
                    if (position < 9) {
                        inputDigits.add(inputDigits.size(), Integer.valueOf(position + 1));
                    } else {
                        inputDigits.add(inputDigits.size(), Integer.valueOf(0));
                    }
                    // A fifth digit is appended and then removed at once, so taps past four change
                    // nothing.
                    if (inputDigits.size() > 4) {
                        inputDigits.remove(inputDigits.size() - 1);
                        return;
                    }
                    resetPointIndicatorsEnabled();

                    if (inputDigits.size() == 4) {
                        pwdBuffer.delete(0, pwdBuffer.length());
                        for (Integer i : inputDigits) {
                            pwdBuffer.append("" + i);
                        }
                        int i = 0;
                        // In set mode the first four digits are copied to savedDigits and
                        // inputDigits is emptied, so the size test below asks for the second
                        // entry. On the second entry savedDigits already has four digits and the
                        // two entries are compared. For example, 1234 then 1234 saves "1234",
                        // while 1234 then 1243 clears savedDigits and starts over.
                        if (pwdState == 0) {
                            // first entry of a new password: keep it for confirmation
                            if (savedDigits.size() != 4) {
                                for (Integer b : inputDigits) {
                                    savedDigits.add(i, Integer.valueOf(b));
                                    i++;
                                }
                                inputDigits.clear();
                            }
                            if (inputDigits.size() != 4) {
                                hideKeypadThen(getResources().getString(R.string.setting_pwd_two));
                                return;
                            } else {
                                String ppwd = joinDigits(savedDigits);
                                String cpwd = joinDigits(inputDigits);
                                if (isPasswordMatch(ppwd, cpwd)) {
                                    onPasswordVerified(joinDigits(inputDigits));
                                    return;
                                } else {
                                    savedDigits.clear();
                                    hideKeypadThen(getResources().getString(R.string.setting_error));
                                    return;
                                }
                            }
                        } else if (pwdState == 1) {
                            // In verify mode a match ends the screen through finishWithAnimation;
                            // a mismatch shakes the keypad, which clears the digits when it ends.
                            String savedPwd = getSavedPassword();

                            if (isPasswordMatch(savedPwd, joinDigits(inputDigits))) {
                                verified = true;
                                finishWithAnimation();
                            } else {
                                shakeKeypad();
                            }
                        }
                    }


                }

                // Positions 9 and 11 skip the digit branch above and act only here.
                if (position == 9) {
                    openSettingPwdActivity();
                }

                if (position == 11) {
                    deleteLastDigit();
                }
            }
        });
    }

    /**
     * Removes the last typed digit and repaints the dots in every mode; an empty entry stays
     * empty. Both grid cell 11 and the tv_dele view call it.
     */
    private void deleteLastDigit() {
        if (pwdState == 0) {
            if (savedDigits.size() == 4) {
                removeLastDigit(inputDigits);
                refreshPoints();
            } else {
                removeLastDigit(inputDigits);
                refreshPoints();
            }
        } else {
            removeLastDigit(inputDigits);
            refreshPoints();
        }

    }

    private void refreshPoints() {
        resetPointIndicatorsEnabled();
    }

    /**
     * Reads the per-user key first. If that is empty, it falls back to the legacy "lock_password"
     * entry, moves any value found to the per-user key and blanks the legacy entry with a
     * synchronous commit. It returns "" when neither key holds a password.
     */
    private String getSavedPassword() {
        String savedPwd = lockPrefs.getString("lockPass_" + userName, "");
        if (TextUtils.isEmpty(savedPwd)) {//use old pwd
            savedPwd = lockPrefs.getString("lock_password", "");
            if (!TextUtils.isEmpty(savedPwd)) {
                SharedPreferences.Editor editor = lockPrefs.edit();
                editor.putString("lockPass_" + userName, savedPwd);
                editor.putString("lock_password", "");
                editor.commit();
            }
        }
        return savedPwd;
    }

    /**
     * Runs when a newly set password is confirmed. It blocks further taps, stores the password
     * under the per-user key and, if a "targetActivity" class name is in the extras, starts it in
     * a new task, ignoring failures. It then finishes without the exit animation.
     */
    private void onPasswordVerified(String password) {
        animating = true;
        if (!TextUtils.isEmpty(password)) {
            lockPrefs.edit().putString("lockPass_" + userName, password).commit();
        }
        Bundle bun = getIntent().getExtras();
        lockPrefs.getString("lock_email", null);

        if (bun != null) {
            String noShowInterstitial = bun.getString("targetActivity", null);
            if (noShowInterstitial != null) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(getPackageName(),
                            noShowInterstitial));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
        finish();
    }

    /**
     * Cached app record for the current intent, filled by createAppInfo and cleared in
     * onNewIntent.
     */
    private AppInfo mTempInfo;

    public class LockState {

    }

    private final String logTag = "LockAppActivivty";

    /**
     * Looks the app up only while the cache is empty, using the uid and packageName extras and the
     * arm64 flag; later calls return the cached record whatever bundle is passed. While the cache
     * is empty, the bundle must not be null.
     */
    AppInfo createAppInfo(Context context, Bundle bundle) {
        Log.d(logTag, "getExceInfo: " + bundle + ", " + arm64 + ", " + ralArm64);
        if (mTempInfo == null) {
            int uid = bundle.getInt("uid");
            String packageName = bundle.getString("packageName");
            Log.d(logTag, "getExceInfo: " + uid + ", " + packageName);
            mTempInfo = InitialData.getInstance(context).getAppInfoForArch(-1, uid, packageName, arm64);
            if (mTempInfo != null) {
                mTempInfo.setRalArm64(ralArm64);
            }
        }
        Log.d(logTag, "getExceInfo: " + mTempInfo);
        return mTempInfo;
    }

    /**
     * Runs after a correct PIN (verified) or on back press while unverified. When verified, it
     * first launches the target and then animates the panels out.
     */
    private void finishWithAnimation() {
        Bundle bundle = null;
        boolean isMult = false;
        if (verified) {
            bundle = getIntent().getExtras();
            if (mTempInfo == null && bundle != null) {
                createAppInfo(context, bundle);
            }
            Log.d(logTag, "endAnimal: mTempInfo=" + mTempInfo);
            // Install type 1 skips the exit animation. When the caller flagged itself as
            // "StubActivity" it gets RESULT_OK; otherwise the mirror launcher installs the app.
            // Either way the activity finishes at once.
            if (mTempInfo != null && mTempInfo.getAppInstallType() == 1) {
                String fromFlag = getIntent().getStringExtra("fromFlag");
                if (TextUtils.equals(fromFlag, "StubActivity")) {
                    setResult(Activity.RESULT_OK, new Intent());
                } else {
                    com.android.app.mirror.MirrorLauncher.INSTANCE.launchInstall(context, mTempInfo);
                }
                finish();
                return;
            }
            if (bundle != null) {
                String who = bundle.getString("path");
                String pkg = bundle.getString("packageName");
                int uid = bundle.getInt("uid");
                boolean withPlugin = bundle.getBoolean("withPlugin", false);
                String targetActivity = bundle.getString("targetActivity");
                Log.d(logTag, "endAnimal: " + who + ", " + pkg + ", " + uid + ", " + withPlugin + ", " + targetActivity);
                if (who != null) {
                    SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    boolean speedModeOn = settings.getBoolean("speed_mode_on", false);
                    boolean neverRemind = settings.getBoolean(pkg + "_never_remind", false);
                    // When speed mode is on and not suppressed for this package, a
                    // multi-user-enabled package goes through LaunchWindowAnimator. Its finish
                    // callback shows the launch window and starts the app; its cancel callback
                    // just finishes.
                    if (speedModeOn && !neverRemind) {
                        if (GameUtil.isMultiUserEnabled(context, pkg)) {
                            LaunchWindowAnimator laun = new LaunchWindowAnimator();
                            laun.init(context);
                            laun.startAnimation(pkg,
                                    new LaunchWindowAnimator.Listener() {

                                        @Override
                                        public void onFinished(int flag) {
                                            showLaunchAnimation(mTempInfo);
                                            startTargetApp(mTempInfo, ralArm64, withPlugin);
                                        }

                                        @Override
                                        public void onCancelled() {
                                            finish();
                                        }
                                    });
                            // the launch animator finishes or starts the app itself
                            isMult = true;
                        } else {
                            showLaunchAnimation(mTempInfo);
                            startTargetApp(mTempInfo, ralArm64, withPlugin);

                        }
                    } else {
                        showLaunchAnimation(mTempInfo);
                        startTargetApp(mTempInfo, ralArm64, withPlugin);
                    }
                } else {
                    // Without a path, a "targetActivity" extra names an activity of this package
                    // to start in a new task; failures are ignored.
                    if (targetActivity != null) {
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(
                                    context.getPackageName(), targetActivity));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else {
            // An unverified exit from an install-type-1 record reports RESULT_CANCELED to the
            // caller.
            if (mTempInfo != null && mTempInfo.getAppInstallType() == 1) {
                setResult(Activity.RESULT_CANCELED, new Intent());
            }
        }

        animating = true;
        // The top panel slides up by half the screen height while the middle fades out, all over
        // 550 ms.
        ObjectAnimator animTop = ObjectAnimator.ofFloat(topLayout, "translationY", 0, -getScreenDimension(1) / 2);
        animTop.setDuration(550);

        int[] location = new int[2];
        bottomLayout.getLocationOnScreen(location);
        int dis = getScreenDimension(1) / 2;
        int distance = getScreenDimension(1) - location[1];
        // The bottom panel slides down by the larger of half the screen height and the gap from
        // its top to the screen bottom. For example, with height 2000 and the panel at y 1400, it
        // uses max(600, 1000) = 1000.
        distance = distance > dis ? distance : dis;

        ObjectAnimator animBottom = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, distance);
        animBottom.setDuration(550);
        final ObjectAnimator animMiddle = ObjectAnimator.ofFloat(middleLayout, "alpha", 1.0f, 0.0f);
        animMiddle.setDuration(550);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animTop).with(animBottom).with(animMiddle);
        // A final copy of isMult, so the listener can tell whether LaunchWindowAnimator has taken
        // over finishing.
        final boolean a = isMult;
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (a) {
                    //doNothing
                } else {
                    // When a launch is under way, finishing is left to onStop and onResume.
                    // Otherwise a "logout_check" action returns result code 1 with hasChecked set
                    // to the verified flag before finishing.
                    if (!launching) {
                        String action = getIntent().getStringExtra("action");
                        Log.d(logTag, "onAnimationEnd: action=" + action);
                        if ("logout_check".equals(action)) {
                            Intent data = new Intent();
                            data.putExtra("hasChecked", verified);
                            setResult(1, data);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }
            }

        });
        animatorSet.start();
        hintResId = R.anim.lock_alpha;
        overridePendingTransition(0, R.anim.lock_alpha);
    }

    /**
     * Slides the keypad off to the left by the full screen width over 500 ms with an accelerating
     * curve. When that ends, restoreKeypad shows the new hint and slides it back in.
     */
    private void hideKeypadThen(String hintStr) {
        animating = true;
        final String hintStr0 = hintStr;
        pwdBuffer.delete(0, pwdBuffer.length());
        for (Integer i : inputDigits) {
            pwdBuffer.append("" + i);
        }

        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(middleLayout, "translationX", 0, -getScreenDimension(0));
        hideAnim.setInterpolator(new AccelerateInterpolator(3f));
        hideAnim.setDuration(500);
        hideAnim.start();
        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                restoreKeypad(hintStr0);
            }
        });
    }

    /**
     * An empty hint keeps the current text. Dots and digits are cleared before the keypad slides
     * back from the right edge, and taps are re-enabled only when the slide ends.
     */
    private void restoreKeypad(String tipStr) {
        if (!TextUtils.isEmpty(tipStr))
            hintView.setText(tipStr);
        setPointsInactive();
        inputDigits.clear();
        ObjectAnimator anim = ObjectAnimator.ofFloat(middleLayout, "translationX", getScreenDimension(0), 0);
        anim.setInterpolator(new AccelerateInterpolator(3f));
        anim.setDuration(500);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }
        });
    }

    /**
     * Chains four 80 ms moves of the keypad, 0 to -14, then 10, then -14, then 0 px, for 320 ms in
     * total. When it ends, the entry and dots are cleared and taps are allowed again.
     */
    private void shakeKeypad() {
        animating = true;

        resetPointIndicators();
        ObjectAnimator pvLeft1 = ObjectAnimator.ofFloat(middleLayout, "translationX", 0, -14);
        pvLeft1.setDuration(80);
        ObjectAnimator pvRight = ObjectAnimator.ofFloat(middleLayout, "translationX", -14, 10);
        pvRight.setDuration(80);
        ObjectAnimator pvLeft2 = ObjectAnimator.ofFloat(middleLayout, "translationX", 10, -14);
        pvLeft2.setDuration(80);
        ObjectAnimator pvHome = ObjectAnimator.ofFloat(middleLayout, "translationX", -14, 0);
        pvHome.setDuration(80);
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.play(pvRight).after(pvLeft1);
        animatorSet.play(pvLeft2).after(pvRight);
        animatorSet.play(pvHome).after(pvLeft2);

        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                inputDigits.clear();
                setPointsInactive();
                animating = false;
            }
        });
    }

    /**
     * Paints the ox3 background on as many dots as there are typed digits.
     */
    public void resetPointIndicators() {
        for (int i = 0; i < (inputDigits.size()); i++) {
            hintResId = R.drawable.ox3;
            pointLayout.getChildAt(i).setBackgroundResource(hintResId);
        }
    }

    /**
     * Resets all four dots, then enables the first inputDigits.size() of them, so the number of
     * enabled dots equals the number of digits typed.
     */
    private void resetPointIndicatorsEnabled() {
        setPointsInactive();
        for (int i = 0; i < inputDigits.size(); i++) {
            pointLayout.getChildAt(i).setEnabled(true);
        }

    }

    /**
     * Expects the four children made by createPointViews, and returns early once onDestroy has set
     * pointLayout to null.
     */
    private void setPointsInactive() {
        if (pointLayout == null) return;
        for (int i = 0; i < 4; i++) {
            SkinUtil.setBgDrawable(pointLayout.getChildAt(i), ResourceUtil2.getDrawable(context, R.drawable.rk9), "point");
            pointLayout.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Clears existing children first, so repeated initViews calls never stack extra dots. Dots
     * after the first get a 36 px left margin.
     */
    private void createPointViews() {
        if (pointLayout == null) return;
        pointLayout.removeAllViews();
        pointViews = new ArrayList<ImageView>();
        for (int i = 0; i < 4; i++) {
            ImageView pointView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(36, 0, 0, 0);
            }
            pointView.setLayoutParams(params);
            SkinUtil.setBgDrawable(pointView, ResourceUtil2.getDrawable(context, R.drawable.rk9), "point");
            pointView.setEnabled(false);
            pointLayout.addView(pointView);
        }
    }

    /**
     * Empties and nulls the digit lists, the buffer and the dot layout, and resets verified before
     * the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (pointLayout != null) {
            pointLayout.removeAllViews();
            pointLayout = null;
        }
        if (inputDigits != null) {
            inputDigits.clear();
            inputDigits = null;
        }
        if (savedDigits != null) {
            savedDigits.clear();
            savedDigits = null;
        }
        if (pwdBuffer != null) {
            pwdBuffer.delete(0, pwdBuffer.length());
            pwdBuffer = null;
        }
        verified = false;
        super.onDestroy();
    }

    /**
     * A "logout_check" action shows the logout reminder at 14 sp in either mode. Otherwise the
     * hint asks for the lock password in verify mode and for a new password in set mode.
     */
    private void initHintText() {
        hintView = (TextView) findViewById(R.id.textview_hint);
        String action = getIntent().getStringExtra("action");
        if ("logout_check".equals(action)) {
            hintView.setText(R.string.logout_remind);
            hintView.setTextSize(14);
        } else {
            if (pwdState == 1) {
                hintView.setText(R.string.please_input_app_lock_pwd);
            } else {
                hintView.setText(R.string.setting_pwd);
            }
        }

    }

    /**
     * A twelve-cell adapter that inflates a new cell for every position. Cells 0 to 8 show 1 to 9
     * with a bottom line, cell 10 shows 0, and cells 9 and 11 hide their label. The last row (9 to
     * 11) has no bottom line.
     */
    private void setupKeypadAdapter() {
        keypadGrid.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View contentView, ViewGroup parent) {
                View v = ResourceUtil2.inflateLayout(context, R.layout.fh4);
                TextView tv = (TextView) v.findViewById(R.id.locker_pwd_number_fg);
                View line = v.findViewById(R.id.bottom_line);
                if (position < 9) {
                    tv.setText("" + (position + 1));
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }

                if (position == 9 || position == 11) {
                    tv.setVisibility(View.INVISIBLE);
                }
                if (position == 10) {
                    tv.setText("0");
                }

                return v;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return 12;
            }
        });
    }

    /**
     * Does nothing for a null or empty list.
     */
    private void removeLastDigit(List<Integer> digits) {
        if (digits != null) {
            if (digits.size() > 0) {
                digits.remove(digits.size() - 1);
            }
        }
    }

    /**
     * Returns false whenever either side is null or empty, so an unset stored password never
     * matches any entry.
     */
    private boolean isPasswordMatch(String pwd0, String pwd1) {
        if (TextUtils.isEmpty(pwd0)
                || TextUtils.isEmpty(pwd1)) {
            return false;
        } else if (pwd0.equals(pwd1)) {
            return true;
        }

        return false;
    }

    /**
     * Concatenates the digits in order, so [1, 0, 2, 9] gives "1029". It returns null for a null
     * or empty list and clears pwdBuffer on every call.
     */
    private String joinDigits(List<Integer> digits) {
        pwdBuffer.delete(0, pwdBuffer.length());
        if (digits != null && digits.size() > 0) {
            for (Integer i : digits) {
                pwdBuffer.append("" + i);
            }
            return pwdBuffer.toString();
        }
        return null;
    }

    /**
     * Returns the width in pixels for 0 and the height for any other value.
     */
    public int getScreenDimension(int which) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        if (which == 0) { // width
            return width;
        } else {//height
            return height;
        }

    }

    /**
     * Times of the previous and the latest back press, shifted on each press.
     */
    private long[] backPressTimes = new long[2];

    /**
     * A press within 1000 ms of the previous one is ignored. Otherwise an unverified screen runs
     * finishWithAnimation, which animates out and only sets a cancel result for install-type-1
     * records. The base class is never called.
     */
    @Override
    public void onBackPressed() {
        backPressTimes[0] = backPressTimes[1];
        backPressTimes[1] = System.currentTimeMillis();
        if (backPressTimes[1] - backPressTimes[0] < 1000) {
            return;
        }

        if (!verified) {
            finishWithAnimation();
        }
    }

    /**
     * The back button finishes at once, without the exit animation or a result.
     */
    @Override
    public void onClick(View v) {
        String action = (String) v.getTag();
        if ("LockAppActivity_back".equals(action)) {
            finish();
        }
    }

    /**
     * Returns early for a null record; otherwise it sets launching first. A ralArm64 record goes
     * to launchArm64. An arm64 app on a special device with an unlocked path has its version-list
     * entry refreshed and is started from the path addLocalPkg2 returns. Other arm64 apps get
     * retry message 0 after 2500 ms, and all remaining apps start by their own path.
     */
    private void startTargetApp(AppInfo who, boolean ralArm64, boolean withPlugin) {
        if (who == null) {
            return;
        }
        Log.d(logTag, "startApp arm64=" + who.isArm64() + ", ralArm64=" + ralArm64);
        launching = true;
        if (ralArm64) {
            launchArm64(who);
        } else if (who.isArm64()) {
            boolean pathLocked = GameUtil.isPathLocked(who.getPath());
            if (GameUtil.isSpecialDevice() && !pathLocked) {
                VersionManager vm = VersionManager.getInstance();
                boolean exist = vm.checkAppInList(who.getAppPackageName(), -1, 0,
                        who.getUid(), who.isArm64());
                if (exist) {
                    vm.removeLibFromAppListFile(who.getAppPackageName(), who.getUid(),
                            who.isArm64());
                }
                RecommendItem recommend = vm.addLocalPkg2(who.getAppPackageName(), who.getUid());
                PlatformSdk.getInstance()
                        .startAppWithFlag(context, recommend.path, who.getAppPackageName(),
                                who.getUid(), withPlugin);
            } else {
                handler.removeMessages(0);
                Message message = handler.obtainMessage(0);
                message.obj = who;
                handler.sendMessageDelayed(message, 2500);
            }
        } else {
            PlatformSdk.getInstance().startAppWithFlag(context, who.getPath(),
                    who.getAppPackageName(), who.getUid(), withPlugin);
        }
    }

    /**
     * Starts the companion package's PermissionRequestActivity in a new task. Type 4 is used for
     * non-arm64 apps, after removing any list entry for this uid, and type 2 for arm64 apps; the
     * path, package and user are passed as extras.
     */
    private void launchArm64(AppInfo who) {
        Log.d(logTag, "startActivity64 path=" + who.getPath() + ", pkg=" + who.getAppPackageName() + ", uid=" + who.getUid());
        Intent intent = new Intent();
        intent.setComponent(
                new ComponentName(context.getPackageName() + ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(context.getPackageName() + ".b64");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean is64ab = who.isArm64();
        if (!is64ab) {
            VersionManager vm = VersionManager.getInstance();
            boolean exist = vm
                    .existsInAppListOfUid(who.getAppPackageName(), -1, 0, who.getUid());
            if (exist) {
                vm.removeFromAppListAt(who.getAppPackageName(), who.getUid());
            }
            intent.putExtra("type", 4);
        } else {
            intent.putExtra("type", 2);
        }
        intent.putExtra("path", who.getPath());
        intent.putExtra("pkg", who.getAppPackageName());
        intent.putExtra("user", who.getUid());
        context.startActivity(intent);
    }

    private void showLaunchAnimation(AppInfo who) {
        Log.d(logTag, "checkAnimation: " + who);
        if (who == null) {
            return;
        }
        Log.d(logTag, "launchAppAnimation instance = " + IconFlyAnimator.getInstance());
        // An app found by ExistingAppChecker always gets the launch window. Any other app skips it
        // when the SDK already reports it ready for this uid.
        if (ExistingAppChecker.getInstance().isExistingApp(context, who)) {

        } else {
            boolean pkgReady = PlatformSdk.getInstance().isAppReady(context, who.getAppPackageName(), who.getUid());
            if (pkgReady) {
                return;
            }
        }

        LaunchWindowManager.getInstance()
                .setLaunchInfo(who)
                .setLaunchStatus(true)
                .setAnchorView(rootView)
                .setFloatWindow(LaunchWindowManager.getInstance().hasFloatPermission(context))
                .showAppAnimationDialog(context, false);
        // Schedules message 1, replacing any pending one, to dismiss the launch window after 60
        // seconds.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 60000);


    }

    @Override
    protected void onStop() {
        super.onStop();
        // After a launch, or when opened from a shortcut, stopping finishes the activity. When
        // animations are enabled, it first dismisses the launch window right away instead of
        // waiting for the 60-second message.
        if (launching || getIntent().getBooleanExtra("fromShortCut", false)) {
            if (AnimationFlags.animEnabled) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyStatusBarColor(this, R.color.lock_status_bar_color);
        // Coming back to the foreground after a launch has started finishes the activity.
        if (launching) {
            finish();
        }
    }

    /**
     * The name reported by the creation event in onCreate.
     */
    @Override
    public String getPageName() {
        return "\u5bc6\u7801\u9501-\u89e3\u9501\u9875\u9762";
    }


}
