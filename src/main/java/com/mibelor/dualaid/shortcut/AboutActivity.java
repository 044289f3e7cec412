/*
 * Builds the About screen: version, links to the service protocol and privacy pages, a QR-code
 * popup, the QQ group and a rating entry. Several hidden gestures hang off the views: a long press
 * on the rating entry dumps app data, and three quick taps on the version, logo, app name or top
 * bar each trigger their own action. The app-name gesture opens a dialog whose text is written to,
 * or cleared from, a config file in external storage on a background thread; results come back to
 * the main thread through the shared handler. Leaving the screen by the back button or back key
 * records in VersionPrefs that About was seen.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.interstitial.AppDataDumper;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.uuu.ATFU;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceIdUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;


public class AboutActivity extends StatusBarActivity implements View.OnClickListener{

    private static final String TAG = "AboutActivity";
    /**
     * Set once in onCreate from DualaidApkInfoUser; no other line in this class reads them.
     */
    int mainChannel = -1, subChannel = -1;

    private Context context;
    /**
     * Holds the times of the last three taps, oldest first, for the triple-tap gestures. One array
     * serves the version, logo, app name and top views, so taps on different views count toward
     * the same gesture.
     */
    long[] clickTimes = new long[3];

    private TextView appNameView, gradeView;
    private AppDataDumper dumper;
    private ImageView logoView;
    private SharedPreferences prefs;
    /**
     * Created with the activity on the main thread, so Runnables posted to it from background work
     * run on the UI thread.
     */
    private Handler handler = new Handler();


    /**
     * Holds the resource id last checked; each positive-id guard below reuses it.
     */
    private int lastViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        // The dumper is created up front so a long press on the rating entry can call dump() at
        // any time.
        dumper = new AppDataDumper(this, this);

        BiReport.builder().putKey("da_activity", getPageName())
          .putKey("da_ui_event_name", "onCreate")
          .apply("da_ui_activity_event");

        mainChannel = DualaidApkInfoUser.getMainChId(context);
        subChannel = DualaidApkInfoUser.getSubChId(context);

        // The layout is inflated without a parent. Every view lookup up to the record-number line
        // is done only when inflation returned a view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.bm4, null);

        if (contentView != null) {

            setContentView(contentView);
            // 返回按钮
            ImageButton ib_back = (ImageButton) findViewById(R.id.iv_back);
            ib_back.setImageDrawable(getResources().getDrawable(R.drawable.button_back_normal_black));
            ib_back.setOnClickListener(this::onBackClick);

            // Generated resource ids are positive, so this guard passes whenever the id exists.
            lastViewId = R.id.tv_version;
            if (lastViewId > 0) {
                TextView mVersionNmberTv = (TextView) findViewById(R.id.tv_version);
                PackageManager manager;
                PackageInfo info = null;
                manager = context.getPackageManager();
                try {
                    info = manager.getPackageInfo(context.getPackageName(), 0);
                    if (info != null) {
                        // The version shows as "V " plus versionName. The triple-tap listener is
                        // attached only when the package info was read, and any lookup failure
                        // leaves the label unchanged.
                        mVersionNmberTv.setText("V " + info.versionName);
                        mVersionNmberTv.setOnClickListener(this::onVersionClick);
                    }
                } catch (Exception e) {
                }
            }

            /*点击二维码下载*/
            lastViewId = R.id.tv_offical;
            if (lastViewId > 0) {
                TextView mOfficalSite = (TextView) findViewById(R.id.tv_offical);
                    mOfficalSite.setOnClickListener(new View.OnClickListener() {

                        // Blocks a re-entrant click while one is being handled. It is reset at the
                        // end of each click.
                        boolean clicking = false;

                        @Override
                        public void onClick(View v) {
                            if (clicking) {
                                return;
                            }
                            clicking = true;
                            // A nonzero id means the drawable "download_qrcode" exists in this
                            // build. In that case the QR popup is shown, and otherwise
                            // prepareAbout is called.
                            int drawableId = NotchUtil.getIdOfDrawable(context, "download_qrcode");

                            if(drawableId!=0) {
                                FragmentManager fm = getSupportFragmentManager();
                                // Reuses a dialog fragment already registered under the same tag,
                                // and the isAdded check keeps it from being shown a second time.
                                // Any failure from show is logged and swallowed.
                                QrCodeDialog popup = (QrCodeDialog)fm.findFragmentByTag("download_qrcode");
                                if (popup == null) {
                                    popup = new QrCodeDialog();
                                }
                                try {
                                    if(!popup.isAdded()) {
                                        popup.show(fm, "download_qrcode");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "e:"+e.getLocalizedMessage());
                                }
                            }else{
                                prepareAbout(v.getContext());
                            }
                            clicking = false;
                        }
                    });
            }

            TextView mProtocolTv = (TextView) findViewById(R.id.tv_protocol);
            if (mProtocolTv != null) {
                mProtocolTv.setOnClickListener(this);
            }
            TextView mPrivacyTv = (TextView) findViewById(R.id.tv_privacy);
            mPrivacyTv.setOnClickListener(this);

            View mPrivacyTv2 = findViewById(R.id.tv_privacy_summary);
            mPrivacyTv2.setOnClickListener(this);

            lastViewId = R.id.ll_company;
            if (lastViewId > 0) {
                LinearLayout layout = findViewById(R.id.ll_company);
                // The company block in the layout is always hidden here.
                layout.setVisibility(View.GONE);
            }

            // apply record number
            TextView tvRecordNumber = findViewById(R.id.app_record_number);
            // The span can carry links; LinkMovementMethod is what makes them respond to taps.
            tvRecordNumber.setText(ATFU.getAppRecordSpan(context));
            tvRecordNumber.setMovementMethod(LinkMovementMethod.getInstance());

            // interact event
            logoView = findViewById(R.id.iv_logo);
            if (logoView != null) {
                logoView.setOnClickListener(this::onLogoClick);
            }
            appNameView = findViewById(R.id.tv_app_name);
            if (appNameView != null) {
                appNameView.setOnClickListener(this::onAppNameClick);
            }
        }

        lastViewId = R.id.textView_grade;
        if(lastViewId > 0){
            gradeView = (TextView) findViewById(R.id.textView_grade);

            // The tag value is set here but not read anywhere in this class.
            gradeView.setTag(2);
            gradeView.setOnClickListener(this);
            // A long press dumps app data. The true result consumes the press, so a normal click
            // does not also fire.
            gradeView.setOnLongClickListener(this::onGradeLongClick);

        }

        TextView showCompany = (TextView) findViewById(ResourceIdUtil.getId(context, "tv_company"));
        int subCh = DualaidApkInfoUser.getApkSubCh(context);
        int mainCh = (DualaidApkInfoUser.getApkMainCh(context));
        // For this one main/sub channel pair from the APK info, the company TextView is hidden.
        if(mainCh == 18022 && subCh == 52){
            showCompany.setVisibility(View.GONE);
        }

        View top = findViewById(R.id.top);
        if (top != null) {
            top.setOnClickListener(this::onTopClick);
        }

        findViewById(R.id.contact_us_layout).setOnClickListener(this);

        prefs = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        // The QQ group text comes from the "qg" key in the "appsConfig" preferences; prefs is also
        // read later by onClick for the "qgk" key.
        String joinQQ = this.prefs.getString("qg",null);
        TextView qq_view = findViewById(R.id.qq_group);
        qq_view.setText(joinQQ);
        Log.d(TAG, "joinQQLocal:qq_group="+joinQQ);


    }


    /**
     * Finishes and records that About was seen, then hides the soft keyboard attached to the
     * tapped view's window.
     */
    private void onBackClick(View v) {
        closeAbout();

        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (Build.VERSION.SDK_INT >= 3) {
            m.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void onVersionClick(View v) {

        // Shifts the window left and appends the current time. The action fires when the oldest of
        // the three taps is under 1000 ms old, for example taps at 0, 400 and 800 ms give 800 - 0
        // < 1000. Because the array starts at zeros, the first two taps never qualify.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (System.currentTimeMillis() - clickTimes[0] < 1000) {
            ATFU.showVersionInfo(context);
        }
    }

    private void onLogoClick(View v) {

        // Same three-taps-in-a-second check, using the shared clickTimes array.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if(System.currentTimeMillis() - clickTimes[0] < 1000){
            ATFU.initAds(this);
        }

    }

    private void onAppNameClick(View v) {

        // Same three-tap check; it opens the AB test group input dialog.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if(System.currentTimeMillis() - clickTimes[0] < 1000){
            showChannelDialog();
        }

    }

    private boolean onGradeLongClick(View v) {

        dumpAppData();

        return true;
    }

    private void onTopClick(View v) {

        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (System.currentTimeMillis() - clickTimes[0] < 1000) {
            // Only this gesture resets the window after firing, so the next trigger needs three
            // fresh taps.
            clickTimes = new long[3];
            ATFU.getPackageLabel(this);
        }

    }


    /**
     * The toast is shown before dump() is called, so it appears when the dump starts, not when it
     * finishes.
     */
    private void dumpAppData() {
        Toast.makeText(this, ResourceUtil2.getString(this, R.string.app_data_dumping), Toast.LENGTH_SHORT).show();
        dumper.dump();
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested before showSoftInput, because the keyboard is shown for the
            // focused view.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    private void hideKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        Log.d(TAG, "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void showChannelDialog() {
        // show input dialog
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // Touches outside do not close the dialog; it closes only through cancel, or through a
        // successful apply that dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        Window window1 = dialog.getWindow();
        window1.setContentView(R.layout.uz1);

        final EditText text = (EditText) dialog.findViewById(R.id.et_nickname);
        text.setHint("例如：A");

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText("AB测试分组");

        // After 200 ms the keyboard is requested for logoView, so the dialog has time to show
        // first.
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
            if (logoView != null) {
                showKeyboard(logoView);
            }
        }},200);

        final ImageView clearView = (ImageView) dialog.findViewById(R.id.iv_clear);
        // The clear button starts hidden because the field starts empty. The watcher below keeps
        // its visibility and the OK text color in step with whether the field has text.
        clearView.setVisibility(text.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        clearView.setOnClickListener(v -> clearText(text, v));

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
                tvOk.setTextColor(ResourceUtil2.getColor(context,TextUtils.isEmpty(s) ? R.color.button_cancel : R.color.button_ok));
                clearView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action applies the input the same way as the OK button. Other
                // actions are not consumed.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    applyChannelInput(text,dialog);
                    return true;
                }
                return false;
            }
        });

        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancle);
        tvCancel.setOnClickListener(v -> onCancelClick(text, dialog, v));
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(v -> onOkClick(text, dialog, v));

        // The dialog is shown only if it is not already showing and the activity is not finishing.
        if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private static void clearText(EditText text, View v) {
        text.setText("");
    }

    /**
     * Clears the field, hides the keyboard and closes the dialog without touching the config file.
     */
    private void onCancelClick(EditText text, Dialog dialog, View v) {
        text.setText("");
        text.setSelection(0);
        hideKeyboard(v);
        dialog.dismiss();
    }

    private void onOkClick(final EditText text, final Dialog dialog, View v) {
        applyChannelInput(text,dialog);
    }

    /**
     * With empty input this deletes the config file, and with non-empty input it overwrites the
     * file with the trimmed text. File work runs in the background and the toast plus dismiss are
     * posted back through handler.
     */
    private void applyChannelInput(final EditText text, final Dialog dialog) {
        // Nothing happens, and the dialog stays open, when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        if (text == null) {
            return;
        }

        // The file is ".test.cfg" inside a hidden folder named "." plus the package name, at the
        // root of external storage.
        String masterFilePath = Environment.getExternalStorageDirectory().toString() + "/." + context.getPackageName() + "/";
        final File cfgFile = new File(masterFilePath + ".test.cfg");

        final String info = text.getText().toString().trim();
        // new info
        Log.d(TAG, "handleChangeAbResult: " + info);

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Empty input clears the group. If the file is missing this reports success at
                // once; if it exists but delete fails, no toast is shown and the dialog stays
                // open.
                if (TextUtils.isEmpty(info)) {
                    if (cfgFile != null && cfgFile.exists()) {
                        if (cfgFile != null && cfgFile.exists() && cfgFile.delete()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(context, "已清空AB测试分组数据");
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, "已清空AB测试分组数据");
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } else {
                    if (cfgFile == null) {
                        return;
                    }
                    // Any old file is removed and the parent folders are created before the new
                    // file is written.
                    if (cfgFile.exists()) {
                        cfgFile.delete();
                    }
                    if (!cfgFile.getParentFile().exists()) {
                        cfgFile.getParentFile().mkdirs();
                    }
                    try {
                        cfgFile.createNewFile();
                        // The trimmed text is written as UTF-8 with no trailing newline, then
                        // flushed and closed before the success toast is posted.
                        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(cfgFile), "UTF-8");
                        BufferedWriter bw = new BufferedWriter(osw);
                        Log.d(TAG, "onClick: changeInfo = " + info);
                        bw.write(info);
                        bw.flush();
                        bw.close();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, "已更新AB测试分组数据，请清除数据后查看");
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } catch (IOException e) {
                        // On a write error the stack trace is printed, no toast is shown and the
                        // dialog stays open.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public static void prepareAbout(Context context) {


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the app as in the foreground while this screen is visible; onStop clears the flag.
        GlobalConfig.setForeground(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlobalConfig.setForeground(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back-key exits go through closeAbout as well, so the "seen" state is saved here too.
        closeAbout();
    }


    /**
     * finish runs first, then the "seen" flags are written to VersionPrefs.
     */
    private void closeAbout() {

        finish();

        saveAboutState();
    }

    private void saveAboutState() {
        VersionPrefs.getInstance(context).putBoolean("isSeeAbout", true);
        Log.d(TAG, "isSeeAbout = " + VersionPrefs.getInstance(context).getBoolean("isSeeAbout", false));
        // Copies the stored "mVerName" into "seeVn", which records the version for which About was
        // seen. An empty string is stored if no version was saved.
        String mVerName = VersionPrefs.getInstance(context).getString("mVerName", "");
        VersionPrefs.getInstance(context).putString("seeVn", mVerName);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();

        // One handler serves every view registered with this listener, dispatching on the view id.
        if(resId == R.id.textView_grade){
            EventTracker.getInstance().newEvent().setId(105).setType(1).build().report(context);
            StatUtil.openStoreRating(context);
        }else if(resId == R.id.tv_protocol){
            openWebPage(CommonData.APP_SERVICE_PROTOCOL_16_URL, "protocol");
        }else if(resId == R.id.tv_privacy_summary){
            openWebPage(CommonData.PRIVACY_SUMMARY_MAJIA_URL, "privacy");
        }else if(resId == R.id.tv_privacy){
            openWebPage(CommonData.PRIVACY_16_URL, "privacy");
        }else if(resId == R.id.contact_us_layout){
            String qqKeyLocal = this.prefs.getString("qgk", null);
            // Uses the "qgk" preference when it is non-empty; otherwise it falls back to the
            // qq_group_key string resource.
            String joinQQ = (qqKeyLocal==null || qqKeyLocal.length()==0 ? getResources().getString(R.string.qq_group_key) : qqKeyLocal);
            GameUtil.joinQQGroup(context, joinQQ);
        }
    }

    /**
     * Opens the URL in AliWebViewActivity; "from" tells that screen which page was asked for.
     */
    private void openWebPage(String url, String from) {
        Intent intent = new Intent(context, AliWebViewActivity.class);
        intent.putExtra("click_url", url);
        intent.putExtra("from", from);
        // FLAG_ACTIVITY_NEW_TASK is added, and the slide-left animation is applied right after the
        // start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public String getPageName() {
        // This fixed page name is what the onCreate BiReport event sends as "da_activity".
        return "关于";
    }
}
