/*
 * Builds the About screen: onCreate inflates the layout, fills in the app version and record
 * number, and wires click handlers that open policy pages in LazySignActivity, join a QQ group,
 * rate the app, show a QR code dialog, or start a data dump on a long press of the grade view. The
 * top, logo, app name and version views all feed one shared three-slot tap history, so three quick
 * taps call a matching ATFU hook. Closing the page by either back path finishes it and records in
 * ConfigStore that About was seen. onResume and onStop toggle GameUtil's About-visible flag.
 */
package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.mibelor.dualaid.account.dump.DataDumper;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.uuu.ATFU;
import com.mibelor.dualaid.uuu.info.DAI;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceHelper;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

    public ImageView logoView;
    public TextView appNameView;
    public int lastViewId;

    public static void doNothing(Context context) {
    }


    /**
     * Timestamps of the last three taps, oldest first. The top, logo, app name and version
     * handlers all share this array, so taps spread across those views count toward the same
     * burst.
     */
    public long[] clickTimes = new long[3];
    public Handler handler = new Handler();
    public Context activityContext;

    public int globalConfigFirst = -1;
    public int globalConfigSecond = -1;

    public TextView gradeView;
    public DataDumper dataDumper;

    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activityContext = this;
        // Created before any view is wired, so the grade view's long press always finds a dumper
        // to start.
        dataDumper = new DataDumper(this, this);
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        globalConfigFirst = BaseGlobalConfig.getFirstConfig(activityContext);
        globalConfigSecond = BaseGlobalConfig.getSecondConfig(activityContext);

        LayoutInflater inflater = LayoutInflater.from(activityContext);
        View rootView = inflater.inflate(R.layout.lyl_about_new, null);
        // Everything from here through the app name listener depends on the inflated root. If
        // inflation yields null, those views are left unwired.
        if (rootView != null) {
            setContentView(rootView);
            ImageButton mBackBtn = findViewById(R.id.iv_back);
            mBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.button_back_normal_black));
            mBackBtn.setOnClickListener(v -> AboutActivity.this.onBackButtonClick(v));
            lastViewId = R.id.tv_version;
            TextView versionView = findViewById(R.id.tv_version);
            PackageManager packageManager = activityContext.getPackageManager();
            try {
                // Looks up this package's own info. If the lookup throws, the version text stays
                // as laid out and the version tap burst is never attached.
                PackageInfo packageInfo = packageManager.getPackageInfo(activityContext.getPackageName(), 0);
                if (packageInfo != null) {
                    versionView.setText("V " + packageInfo.versionName);
                    versionView.setOnClickListener(v -> AboutActivity.this.onVersionMultiClick(v));
                }
            } catch (Exception e) {
            }

            lastViewId = R.id.tv_offical;
            TextView gifView = findViewById(R.id.tv_offical);
            gifView.setOnClickListener(new View.OnClickListener() {

                public boolean isShowDialog = false;

                @Override
                public void onClick(View view) {
                    // isShowDialog is set and cleared within the same call, so it only blocks a
                    // nested click while this handler is running.
                    if (!isShowDialog) {
                        isShowDialog = true;
                        // A non-zero id means a drawable named download_qrcode exists. Without it,
                        // the tap does nothing.
                        boolean hasQrPic = ResourceUtil.getIdOfDrawable(activityContext, "download_qrcode") != 0;
                        if (hasQrPic) {
                            FragmentManager fm = AboutActivity.this.getSupportFragmentManager();
                            // Reusing the fragment found by tag, and showing it only when it is
                            // not already added, keeps repeated taps from stacking two dialogs.
                            QrCodeDialog dialog = (QrCodeDialog) fm.findFragmentByTag("download_qrcode");
                            if (dialog == null) {
                                dialog = new QrCodeDialog();
                            }
                            try {
                                if (!dialog.isAdded()) {
                                    dialog.show(fm, "download_qrcode");
                                }
                            } catch (Exception e) {
                                // A failed show is logged and swallowed, so the About screen stays
                                // open.
                                e.printStackTrace();
                                LogUtil.d("AboutActivity", "e:" + e.getLocalizedMessage());
                            }
                        } else {
                            doNothing(view.getContext());
                        }
                        isShowDialog = false;
                    }
                }
            });
            TextView appProtocolView = findViewById(R.id.tv_protocol);
            // The protocol view may be absent from the layout, while the two privacy views below
            // are used without a null check.
            if (!(appProtocolView == null)) {
                appProtocolView.setOnClickListener(this);
            }
            TextView appPrivacyView = findViewById(R.id.tv_privacy);
            appPrivacyView.setOnClickListener(this);
            TextView tvSchedule = findViewById(R.id.tv_privacy_summary);
            tvSchedule.setOnClickListener(this);
            lastViewId = R.id.ll_company;
            ((LinearLayout) findViewById(R.id.ll_company)).setVisibility(View.GONE);
            TextView mRecordTv = (TextView) findViewById(R.id.app_record_number);
            mRecordTv.setText(ATFU.getRecordNumber(activityContext));
            // LinkMovementMethod makes any links in the record number text tappable.
            mRecordTv.setMovementMethod(LinkMovementMethod.getInstance());
            logoView = findViewById(R.id.iv_logo);
            if (logoView != null) {
                logoView.setOnClickListener(v -> AboutActivity.this.onLogoMultiClick(v));
            }
            appNameView = findViewById(R.id.tv_app_name);
            if (appNameView != null) {
                appNameView.setOnClickListener(v -> AboutActivity.this.onAppNameMultiClick(v));
            }
        }

        lastViewId = R.id.textView_grade;
        gradeView = findViewById(R.id.textView_grade);
        gradeView.setTag(2);
        gradeView.setOnClickListener(this);
        // A long press starts a data dump. Returning true consumes the press, so no click, and
        // therefore no rating flow, follows.
        gradeView.setOnLongClickListener(v -> {
            return AboutActivity.this.onGradeLongClick(v);
        });
        View tvCompany = findViewById(ResourceUtil.getId(activityContext, "tv_company"));
        int subCh = DAI.getApkSubCh(activityContext);
        int mainCh = DAI.getApkMainCh(activityContext);
        // The company view is hidden only for this one main and sub channel pair; every other
        // build keeps it.
        boolean hidden = mainCh == 18022 && subCh == 52;
        if (hidden) {
            tvCompany.setVisibility(View.GONE);
        }

        View topView = findViewById(R.id.top);
        if (topView != null) {
            topView.setOnClickListener(v -> AboutActivity.this.onTopTripleClick(v));
        }
        findViewById(R.id.contact_us_layout).setOnClickListener(this);
        // The QQ group number shown here comes from the key qg in the private appsConfig
        // preferences and is null when that key is absent.
        prefs = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String text = prefs.getString("qg", null);
        ((TextView) findViewById(R.id.qq_group)).setText(text);
        LogUtil.log("AboutActivity", "joinQQLocal:qq_group=" + text);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The three web links share openWebPage and differ only in URL and
        // the from label. The grade view reports an event before starting the rating flow.
        int id = view.getId();
        if (id == R.id.textView_grade) {
            EventReporter.getInstance().newEvent().setAction(105).setControl(1).build().report(activityContext);
            RateAppUtil.rateApp(activityContext);
        } else if (id == R.id.tv_protocol) {
            openWebPage(CommonData.APP_SERVICE_PROTOCOL_16_URL, "protocol");
        } else if (id == R.id.tv_privacy_summary) {
            openWebPage(CommonData.PRIVACY_SUMMARY_MAJIA_URL, "privacy");
        } else if (id == R.id.tv_privacy) {
            openWebPage(CommonData.PRIVACY_16_URL, "privacy");
        } else if (id == R.id.contact_us_layout) {
            // The group key comes from the key qgk, falling back to the bundled qq_group_key
            // string when the stored value is missing or empty.
            String key = prefs.getString("qgk", null);
            if (key == null || key.length() == 0) {
                key = getResources().getString(R.string.qq_group_key);
            }
            GameUtil.joinQQGroup(activityContext, key);
        }
    }

    /**
     * Opens the url inside LazySignActivity, passing it as click_url and the caller label as from.
     * FLAG_ACTIVITY_NEW_TASK is added, and the slide-left animation replaces the default
     * transition.
     */
    public final void openWebPage(String url, String from) {
        Intent intent = new Intent(activityContext, LazySignActivity.class);
        Intent result = intent;
        result.putExtra("click_url", url);
        result.putExtra("from", from);
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(result);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Each tap shifts the history left, stores now in the last slot, then fires when the oldest of
     * the three taps is under 1000 ms old. Example: taps at 0, 400 and 800 ms give a span of 800,
     * so ATFU.onTopTapped runs. The array is then replaced by a zeroed one, so three fresh taps
     * are needed to fire again.
     */
    private void onTopTripleClick(View view) {
        long[] copy = clickTimes;
        long[] targetArray = clickTimes;
        System.arraycopy(copy, 1, targetArray, 0, targetArray.length - 1);
        long[] copy1 = clickTimes;
        long[] targetArray1 = clickTimes;
        copy1[targetArray1.length - 1] = System.currentTimeMillis();
        long span = System.currentTimeMillis() - clickTimes[0];
        if (span < 1000) {
            clickTimes = new long[3];
            ATFU.onTopTapped(AboutActivity.this);
        }
    }

    /**
     * Uses the same burst test as the top view, but the history is not reset. Each further tap
     * within a second of two earlier ones fires onLogoTapped again.
     */
    private void onLogoMultiClick(View view) {
        long[] copy = clickTimes;
        long[] targetArray = clickTimes;
        System.arraycopy(copy, 1, targetArray, 0, targetArray.length - 1);
        long[] copy1 = clickTimes;
        long[] targetArray1 = clickTimes;
        copy1[targetArray1.length - 1] = System.currentTimeMillis();
        long span = System.currentTimeMillis() - clickTimes[0];
        if (span < 1000) {
            ATFU.onLogoTapped(AboutActivity.this);
        }
    }

    /**
     * Uses the same burst test, passing the stored context to ATFU.onAppNameTapped. The history is
     * kept after firing.
     */
    private void onAppNameMultiClick(View view) {
        long[] copy = clickTimes;
        long[] targetArray = clickTimes;
        System.arraycopy(copy, 1, targetArray, 0, targetArray.length - 1);
        long[] copy1 = clickTimes;
        long[] targetArray1 = clickTimes;
        copy1[targetArray1.length - 1] = System.currentTimeMillis();
        long span = System.currentTimeMillis() - clickTimes[0];
        if (span < 1000) {
            ATFU.onAppNameTapped(AboutActivity.this.activityContext);
        }
    }

    /**
     * Uses the same burst test, passing the stored context to ATFU.onVersionTapped. It is only
     * attached when the version lookup succeeded.
     */
    private void onVersionMultiClick(View view) {
        long[] copy = clickTimes;
        long[] targetArray = clickTimes;
        System.arraycopy(copy, 1, targetArray, 0, targetArray.length - 1);
        long[] copy1 = clickTimes;
        long[] targetArray1 = clickTimes;
        copy1[targetArray1.length - 1] = System.currentTimeMillis();
        long span = System.currentTimeMillis() - clickTimes[0];
        if (span < 1000) {
            ATFU.onVersionTapped(AboutActivity.this.activityContext);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; closePage then also records that About was
        // seen.
        super.onBackPressed();
        closePage();
    }

    /**
     * Closes the page first, then hides the soft keyboard using the tapped view's window token.
     */
    private void onBackButtonClick(View view) {
        AboutActivity.this.closePage();
        InputMethodManager imm = (InputMethodManager)
                AboutActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void closePage() {
        finish();
        markAboutSeen();
    }

    /**
     * Sets isSeeAbout and copies the stored mVerName into seeVn, tying the seen flag to the
     * version name known at that moment.
     */
    public final void markAboutSeen() {
        ConfigStore xi =
                ConfigStore.getInstance(activityContext);
        xi.putBoolean("isSeeAbout", true);
        LogUtil.log("AboutActivity", "isSeeAbout = " + ConfigStore.getInstance(activityContext).getBoolean("isSeeAbout", false));
        xi.putString("seeVn", xi.getString("mVerName", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // GameUtil's About-visible flag is true only between onResume and onStop.
        GameUtil.setAboutPageVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        GameUtil.setAboutPageVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @NonNull
    public String getPageName() {
        return "关于";
    }

    private boolean onGradeLongClick(View v) {
        startDataDump();
        return true;
    }

    public final void startDataDump() {
        // The toast is shown before dataDumper.start, so the user gets feedback as the dump
        // begins.
        Toast.makeText(this, ResourceHelper.getString(this, R.string.app_data_dumping), Toast.LENGTH_SHORT).show();
        dataDumper.start();
    }
}
