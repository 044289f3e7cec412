/*
 * Lets the user choose sex, birthday, province with city, and job, then sends them to a server and
 * keeps the accepted values in shared preferences. onCreate loads the stored values into a saved
 * set of fields and a working set, and the row dialogs change only the working set and its labels.
 * Commit checks that every field is filled, shows a spinner, and posts the working set as JSON
 * only when it differs from the saved set. The HTTP callback reports through a Handler. On success
 * the Handler writes the working values to preferences; in both of its cases it closes the spinner
 * and finishes the activity.
 */
package com.galtenor.kxqp.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.util.PickerHelper;
import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.sxn27ddi.ToastUtil;
import com.mibelor.dualaid.sxn27ddi.ParamEncoder;
import com.galtenor.kxqp.util.ResUtil;
import com.mibelor.dualaid.account.HttpClient;
import com.mibelor.dualaid.shortcut.BaseActivity;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.uuu.info.DAI;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.view.WheelView;
import com.galtenor.kxqp.util.CommonData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view gets an integer tag in initViews, and the single onClick switches on that
 * tag instead of on view ids.
 */
public class UserInfoTaskActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backView;
    private RelativeLayout sexLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout cityLayout;
    private RelativeLayout jobLayout;
    private TextView sexText;
    private TextView birthdayText;
    private TextView cityText;
    private TextView jobText;
    private TextView commitView;

    private Context context;

    private int sex;                    //// 1: man, 2:woman
    private String birthday;            //// example: 1999年12月12日
    /**
     * Start values for the date picker when no stored birthday can be parsed; loadUserInfo and the
     * picker callback overwrite them. birthMonth is 1-based.
     */
    private int birthYear = 1995;
    private int birthMonth = 1;
    private int birthDay = 1;
    /**
     * Working selections that the pickers change. loadUserInfo gives each a non-null value in
     * onCreate, so saveUserInfo can read their names before any picker is opened.
     */
    private WheelView.Item selectedProvince;
    private WheelView.Item selectedCity;
    private WheelView.Item selectedJob;

    /**
     * Values last read from preferences, kept apart from the working set so isInfoChanged can tell
     * whether anything needs to be submitted.
     */
    private int savedSex;
    private String savedBirthday;
    private WheelView.Item savedProvince;
    private WheelView.Item savedCity;
    private WheelView.Item savedJob;

    /**
     * Opened in onCreate before loadUserInfo runs, because every read and write of user fields
     * goes through it.
     */
    private SharedPreferences preferences;

    /**
     * Picker JSON loaded lazily on first use and shared by the province and job dialogs, so it is
     * loaded at most once while it is non-empty.
     */
    private String addressJson;

    //// progress dialog shown while the user info is submitted to the server
    private Dialog progressDialog = null;

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_user_sex);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_user_birthday);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_user_city);
        jobLayout = (RelativeLayout) findViewById(R.id.rl_user_job);
        sexText = (TextView) findViewById(R.id.tv_user_sex);
        birthdayText = (TextView) findViewById(R.id.tv_user_birthday);
        cityText = (TextView) findViewById(R.id.tv_user_city);
        jobText = (TextView) findViewById(R.id.tv_user_job);
        commitView = (TextView) findViewById(R.id.tv_commit);

        backView.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        commitView.setOnClickListener(this);

        // These tag values are the case labels in onClick, so changing one here means changing the
        // matching case there.
        backView.setTag(0);
        sexLayout.setTag(1);
        birthdayLayout.setTag(2);
        cityLayout.setTag(3);
        jobLayout.setTag(4);
        commitView.setTag(5);
    }

    /**
     * Maps the stored code to a localized label: 1 gives person_man and 2 gives person_woman. Any
     * other value, such as 0 for an unset sex, clears the text.
     */
    private void setSexText(int sex) {
        String sexValue = "";
        switch(sex) {
            case 1:
                sexValue = ResUtil.getString(context, "person_man");
                break;

            case 2:
                sexValue = ResUtil.getString(context, "person_woman");
                break;

            default:
                break;
        }

        sexText.setText(sexValue);
    }

    private void loadUserInfo() {
        //// load user info from sp, and set text for sex, birthday, city and job TextView
        savedSex = SpHelper.getInstance().getInt(preferences, CommonData.USER_SEX);
        // Only names are stored for province, city and job, not their ids.
        savedBirthday = SpHelper.getInstance().getString(preferences, CommonData.USER_BIRTHDAY);
        String province = SpHelper.getInstance().getString(preferences, CommonData.USER_PROVINCE);
        String city = SpHelper.getInstance().getString(preferences, CommonData.USER_CITY);
        String job = SpHelper.getInstance().getString(preferences, CommonData.USER_JOB);

        //// assign default value(no id)
        savedProvince = new WheelView.Item("province", "", province);
        savedCity = new WheelView.Item("city", "", city);
        savedJob = new WheelView.Item("job", "", job);

        sex = savedSex;
        birthday = savedBirthday;
        // Each working item is a separate object created with new, so the pickers replace the
        // working items without touching the saved ones.
        selectedProvince = new WheelView.Item(savedProvince);
        selectedCity = new WheelView.Item(savedCity);
        selectedJob = new WheelView.Item(savedJob);

        //// set text for TextView
        setSexText(sex);
        birthdayText.setText(birthday);
        // City label is the province name followed directly by the city name, the same format the
        // province picker writes.
        cityText.setText(selectedProvince.name + selectedCity.name);
        jobText.setText(selectedJob.name);

        //// assign year, month, day
        if (!TextUtils.isEmpty(birthday)) {
            int posYear = birthday.indexOf("年");
            int posMonth = birthday.indexOf("月");
            int posDay = birthday.indexOf("日");

            if (posYear > 0 && posMonth > posYear + 1 && posDay > posMonth + 1) {
                birthYear = Integer.valueOf(birthday.substring(0, posYear));
                birthMonth = Integer.valueOf(birthday.substring(posYear + 1, posMonth));
                birthDay = Integer.valueOf(birthday.substring(posMonth + 1, posDay));
            }
        }
    }

    private void showSexDialog() {
        //// show dialog to choose sex: man, woman
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        int viewResId;
        // Shows the dialog, then replaces its window content with the layout, so the tv_man and
        // tv_woman lookups below find views only after show().
        if ((viewResId = R.layout.dialog_edit_sex) != 0) {
            View dialogView = LayoutInflater.from(context).inflate(viewResId, null);
            dialog.setView(dialogView);
            dialog.show();

            Window window = dialog.getWindow();
            window.setContentView(viewResId);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        TextView tvMan = (TextView) dialog.findViewById(R.id.tv_man);
        tvMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sexText = ResUtil.getString(context, "person_man");
                // sex changes only when the label resource is non-empty, so the stored code and
                // the visible text stay in step.
                if (!TextUtils.isEmpty(sexText)) {
                    UserInfoTaskActivity.this.sexText.setText(sexText);
                    sex = 1;
                }
                dialog.dismiss();
            }
        });
        TextView tvWoman = (TextView)dialog.findViewById(R.id.tv_woman);
        tvWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sexText = ResUtil.getString(context, "person_woman");
                if (!TextUtils.isEmpty(sexText)) {
                    UserInfoTaskActivity.this.sexText.setText(sexText);
                    sex = 2;
                }
                dialog.dismiss();
            }
        });
        // Greys out whichever option is not the current choice; when sex is 0, both options get
        // the default colour.
        if (sex != 2) {
            tvWoman.setTextColor(ResUtil.getColor(context, "sex_default"));
        }
        if (sex != 1) {
            tvMan.setTextColor(ResUtil.getColor(context, "sex_default"));
        }
    }

    private void showBirthdayDialog() {
        //// show dialog to choose birthday
        final DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        //// show the birthday
                        String birthdayStr = String.valueOf(year) + "年" + String.valueOf(monthOfYear + 1) + "月"
                                + String.valueOf(dayOfMonth) + "日";
                        birthdayText.setText(birthdayStr);

                        //// get current year
                        Calendar calendar = Calendar.getInstance();
                        int curYear = calendar.get(Calendar.YEAR);

                        birthday = birthdayStr;
                        // Keeping the numeric parts lets the next opening of the picker start on
                        // this date.
                        birthYear = year;
                        birthMonth = monthOfYear + 1;
                        birthDay = dayOfMonth;
                    }
                    }, birthYear, birthMonth - 1, birthDay);

        dialog.show();
    }

    private void showProvinceDialog() {
        //// show dialog to choose province and city

        if (TextUtils.isEmpty(addressJson)) {
            //// get address json data
            addressJson = PickerHelper.loadPickerJson(context);
        }

        // If the JSON cannot be loaded, the dialog silently does nothing.
        if (TextUtils.isEmpty(addressJson)) {
            return;
        }

        // Each province item maps to its cities. A HashMap keeps no insertion order, so the
        // provinces leave the map in an order that need not match the JSON.
        Map<WheelView.Item, List<WheelView.Item>> dataSource = new HashMap<>();
        try {
            // If the "address" key is missing, optJSONArray yields null, and the exception from
            // the loop lands in the catch below, so no dialog appears. A province without a "city"
            // array makes getJSONArray throw, with the same result.
            JSONArray jsonAddress = new JSONObject(addressJson).optJSONArray("address");
            for (int i = 0; i < jsonAddress.length(); i++) {
                JSONObject itemObject = jsonAddress.optJSONObject(i);

                //// province info
                WheelView.Item itemProvince = new WheelView.Item();
                itemProvince.type = "province";
                itemProvince.id = itemObject.optString("pid");
                itemProvince.name = itemObject.optString("area");

                //// city info
                List<WheelView.Item> listCity = new ArrayList<>();
                JSONArray listCityArray = itemObject.getJSONArray("city");
                for (int j = 0; j < listCityArray.length(); j++) {
                    JSONObject cityObject = listCityArray.getJSONObject(j);

                    WheelView.Item itemCity = new WheelView.Item();
                    itemCity.type = "city";
                    itemCity.id = cityObject.optString("cid");
                    itemCity.name = cityObject.optString("cname");

                    listCity.add(itemCity);
                }

                dataSource.put(itemProvince, listCity);
            }

            // An empty address list shows no picker.
            if (dataSource.size() == 0) {
                return;
            }

            // popup address select dialog window
            PickerHelper.showLinkagePicker(context, dataSource, new PickerHelper.Listener() {
                @Override
                public void onLeftClick(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(Dialog dialog, WheelView.Item... selectedData) {
                    dialog.dismiss();
                    Log.d("UserInfoTaskActivity", "clickRight: ");

                    // The picker returns items of any type, so they are sorted by their type
                    // field. A province or city missing from the result keeps its earlier working
                    // item.
                    String provinceText = "";
                    String cityText = "";
                    for (int i = 0; i < selectedData.length; i++) {
                        if ("province".equals(selectedData[i].type)) {        //// get selected province
                            provinceText = selectedData[i].name;
                            selectedProvince = selectedData[i];
                        }
                        else if ("city".equals(selectedData[i].type)) {
                            cityText = selectedData[i].name;
                            selectedCity = selectedData[i];
                        }
                    }

                    // The label is updated only when at least one name came back, but the working
                    // items above have already been replaced.
                    if (!TextUtils.isEmpty(provinceText + cityText)) {
                        UserInfoTaskActivity.this.cityText.setText(provinceText + cityText);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showJobDialog() {
        //// show dialog to choose job
        if (TextUtils.isEmpty(addressJson)) {
            //// get address json data
            addressJson = PickerHelper.loadPickerJson(context);
        }

        if (TextUtils.isEmpty(addressJson)) {
            return;
        }

        List<WheelView.Item> dataSource = new ArrayList<>();
        try {
            // Jobs come from the "job" array in the same cached JSON that holds the addresses; the
            // list order follows the JSON.
            JSONArray jsonJob = new JSONObject(addressJson).optJSONArray("job");
            for (int i = 0; i< jsonJob.length(); i++) {
                JSONObject jobObject = jsonJob.getJSONObject(i);

                WheelView.Item itemJob = new WheelView.Item();
                itemJob.type = "job";
                itemJob.id = jobObject.optString("id");
                itemJob.name = jobObject.optString("jname");

                dataSource.add(itemJob);
            }

            // No jobs means no picker.
            if (dataSource.size() == 0) {
                return;
            }

            // popup job select dialog window
            PickerHelper.showListPicker(context, dataSource, new PickerHelper.Listener() {
                @Override
                public void onLeftClick(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(Dialog dialog, WheelView.Item... selectedData) {
                    dialog.dismiss();
                    // Only an item typed "job" updates the label and selectedJob; with several,
                    // the last one wins.
                    for (int i = 0; i < selectedData.length; i++) {
                        if ("job".equals(selectedData[i].type)) {        //// get selected job
                            jobText.setText(selectedData[i].name);
                            selectedJob = selectedData[i];
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one working value differs from its saved counterpart. Sex and
     * birthday are compared directly, and each location or job pair goes through Item.isSame.
     * saveUserInfo uses the result to choose between submitting and just closing.
     */
    private boolean isInfoChanged() {
        //// the info is changed if any field differs from the saved one
        boolean changed = sex != savedSex;

        if (!TextUtils.equals(birthday, savedBirthday)) {
            changed = true;
        }

        //// the comparison is invoked through a null Item reference
        if (!((WheelView.Item) null).isSame(selectedProvince, savedProvince)) {
            changed = true;
        }

        if (!((WheelView.Item) null).isSame(selectedCity, savedCity)) {
            changed = true;
        }

        if (!((WheelView.Item) null).isSame(selectedJob, savedJob)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Builds the request body from channel ids, stored account fields and the working selections.
     * A null selection becomes "" for both its id and name. If any put throws, the method returns
     * "", which submitUserInfo treats as a failure.
     */
    private String formatUserInfo() {
        String reqParam = "";

        try {
            GameUtil info = GameUtil.getInstance();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chid", info.getChannelId());
            jsonObject.put("subchid", info.getSubChannelId());
            jsonObject.put("userName", SpHelper.getInstance().getString(preferences, "USER_NAME"));
            jsonObject.put("nickname", SpHelper.getInstance().getString(preferences, CommonData.USER_NICKNAME));
            jsonObject.put("nickname", SpHelper.getInstance().getString(preferences, CommonData.USER_NICKNAME));
            jsonObject.put("sex", sex);
            jsonObject.put("birthday", birthday);
            jsonObject.put("headIconUrl", "");
            jsonObject.put("phoneNumber", "");
            // The user id is read as an int from preferences, while the user name is read as a
            // string.
            jsonObject.put("rid", SpHelper.getInstance().getInt(preferences, "USER_ID"));

            jsonObject.put("pid", (selectedProvince  != null ? selectedProvince.id : ""));
            jsonObject.put("province", (selectedProvince  != null ? selectedProvince.name : ""));
            jsonObject.put("cid", (selectedCity  != null ? selectedCity.id : ""));
            jsonObject.put("city", (selectedCity  != null ? selectedCity.name : ""));
            jsonObject.put("jid", (selectedJob  != null ? selectedJob.id : ""));
            jsonObject.put("job", (selectedJob  != null ? selectedJob.name : ""));
            // App version code and name come from the package info of this context.
            jsonObject.put("vercode", DAI.getApkVersion(context));
            jsonObject.put("vername", DAI.getApkVersionName(context));
            reqParam = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("UserInfoTaskActivity", "json exception");
        }

        return reqParam;
    }

    /**
     * Message codes posted from submitUserInfo and its HTTP callback and handled below. Each send
     * is preceded by removeMessages with the same code, so at most one of each is pending.
     */
    private static final int REQ_USER_INFO_SAVED = 14;
    private static final int REQ_USER_INFO_EXCEPTION = 15;

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and can touch
     * views and dialogs whatever thread the HTTP callback used.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int job = msg.what;
            String operateRes = "";
            switch(job) {
                case REQ_USER_INFO_SAVED:
                    // Only after the server has accepted the change do the working values become
                    // the stored ones. Province, city and job are stored by name only.
                    SpHelper.getInstance().putInt(preferences, CommonData.USER_SEX, sex);
                    SpHelper.getInstance().putString(preferences, CommonData.USER_BIRTHDAY, birthday);
                    if (selectedProvince != null) {
                        Log.d("UserInfoTaskActivity", "handleMessage: province:" + selectedProvince.name);
                        SpHelper.getInstance().putString(preferences, CommonData.USER_PROVINCE, selectedProvince.name);
                    }
                    if (selectedCity != null) {
                        Log.d("UserInfoTaskActivity", "handleMessage: city:" + selectedCity.name);
                        SpHelper.getInstance().putString(preferences, CommonData.USER_CITY, selectedCity.name);
                    }
                    if (selectedJob != null) {
                        Log.d("UserInfoTaskActivity", "handleMessage: job:" + selectedJob.name);
                        SpHelper.getInstance().putString(preferences, CommonData.USER_JOB, selectedJob.name);
                    }
                    dismissProgress();
                    operateRes = ResUtil.getString(context, "save_changed");
                    ToastUtil.show(context, operateRes);
                    // Both outcomes close the screen; the user sees the result only through the
                    // toast.
                    finish();
                    break;

                case REQ_USER_INFO_EXCEPTION:
                    dismissProgress();
                    operateRes = ResUtil.getString(context, "server_exception");
                    ToastUtil.show(context, operateRes);
                    finish();
                    break;
            }
        }
    };

    /**
     * Clearing the reference makes the next showProgress build a fresh dialog instead of reusing a
     * cancelled one.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * sex == 0 counts as unset. Every field must be present before anything is sent; otherwise a
     * toast asks the user to complete the form and the screen stays open.
     */
    private void saveUserInfo() {
        if (sex == 0 || TextUtils.isEmpty(birthday) || TextUtils.isEmpty(selectedProvince.name) || TextUtils.isEmpty(selectedCity.name)
                || TextUtils.isEmpty(selectedJob.name)) {
            ToastUtil.show(context, ResUtil.getString(context, "perfect_all"));
            return;
        }

        //// show progress dialog: save user info
        showProgress("user_info_saving");

        //// compare the saved info with the current info
        if (isInfoChanged()) {
            // The spinner stays up until the Handler dismisses it after the server answers.
            submitUserInfo();
        } else {
            // Nothing changed, so no request is made and the screen just closes.
            dismissProgress();
            finish();       //// finish current activity
        }
    }

    private void submitUserInfo() {
        //// commit user info to server

        final String reqParam = formatUserInfo(); //// json string

        // An empty body goes through the same exception message as a server failure, so the
        // spinner closes and the activity finishes.
        if (TextUtils.isEmpty(reqParam)) {
            Log.d("UserInfoTaskActivity", "param is empty");
            handler.removeMessages(REQ_USER_INFO_EXCEPTION);
            handler.sendEmptyMessage(REQ_USER_INFO_EXCEPTION);
            return;
        }

        // The JSON is encoded by ParamEncoder before posting to CommonData.userInfoUrl.
        String param = ParamEncoder.encode(reqParam);

        HttpClient.getInstance().post(CommonData.userInfoUrl, param, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty reply counts as a failure.
                if (TextUtils.isEmpty(result)) {
                    Log.d("UserInfoTaskActivity", "server reture is empty");
                    handler.removeMessages(REQ_USER_INFO_EXCEPTION);
                    handler.sendEmptyMessage(REQ_USER_INFO_EXCEPTION);
                    return;
                }

                try {
                    // The answer comes encrypted like the request.
                    JSONObject jsonObject = new JSONObject(AES.decryptString(result, CommonData.AESKey));
                    // Only flag 1 means saved. Any other value, including 0 from optInt when
                    // "flag" is missing, takes the exception path.
                    int flag = jsonObject.optInt("flag");
                    Log.d("UserInfoTaskActivity", "flag = " + flag);

                    if (flag == 1) {
                        handler.removeMessages(REQ_USER_INFO_SAVED);
                        handler.sendEmptyMessage(REQ_USER_INFO_SAVED);
                    }
                    else {
                        handler.removeMessages(REQ_USER_INFO_EXCEPTION);
                        handler.sendEmptyMessage(REQ_USER_INFO_EXCEPTION);
                    }
                } catch (JSONException e) {
                    Log.d("UserInfoTaskActivity", "okNet json exception");
                    e.printStackTrace();
                    handler.removeMessages(REQ_USER_INFO_EXCEPTION);
                    handler.sendEmptyMessage(REQ_USER_INFO_EXCEPTION);
                }
            }

            @Override
            public void onFailed(String failTips) {
                Log.d("UserInfoTaskActivity", "onFailed info = " + failTips);
                handler.removeMessages(REQ_USER_INFO_EXCEPTION);
                handler.sendEmptyMessage(REQ_USER_INFO_EXCEPTION);
            }
        });
    }

    /**
     * message is the name of a string resource, looked up with getIdentifier at run time;
     * saveUserInfo passes "user_info_saving". The dialog is built only while progressDialog is
     * null and is reused until dismissProgress clears it.
     */
    public void showProgress(String message) {
        //// display the progress dialog
        View progressDialogView;
        if (progressDialog == null) {
            progressDialogView = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog,
                    null, false);

            int viewId = R.id.custom_progress_dialog_layout01;

            ImageView imgProgress = (ImageView)progressDialogView.findViewById(R.id.custom_progress_dialog_img);
            imgProgress.setImageDrawable(getResources().getDrawable(R.drawable.spinner));
            // The spinner image turns by running the progress_animator animation on it.
            imgProgress.startAnimation(AnimationUtils.loadAnimation(this, R.anim.progress_animator));

            TextView textProgress = (TextView)progressDialogView.findViewById(R.id.progress_note);
            int resId = getResources().getIdentifier(message, "string", getPackageName());
            textProgress.setText(resId);

            int theme = R.style.custom_dialog_theme;

            progressDialog = new Dialog(this, theme);
            Window window = progressDialog.getWindow();
            int dialogBg = R.drawable.dialog_transparent_bg;
            window.setBackgroundDrawable(getResources().getDrawable(dialogBg));
            progressDialog.setContentView(progressDialogView);
            // With outside touches ignored and the back key consumed, the spinner closes only
            // through dismissProgress.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //// swallow the back key
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            LinearLayout layoutInfo = (LinearLayout)progressDialogView.findViewById(R.id.ll_more_info);
            ImageView ivInfo = (ImageView)progressDialogView.findViewById(R.id.iv_more_info);
        }
        // Skips show() when the dialog is already visible, so repeated calls do not stack it.
        if (!progressDialog.isShowing()) {

            progressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in initViews is an Integer, unboxed here to pick the action.
        int type = (int)v.getTag();

        switch(type) {
            case 0:
                // Tag 0 closes the screen and drops any unsaved picks.
                finish();
                break;

            case 1:
                //// show dialog to set sex: man or woman
                showSexDialog();
                break;

            case 2:
                //// show dialog to set birthday
                showBirthdayDialog();
                break;

            case 3:
                //// show dialog to set province and city
                showProvinceDialog();
                break;

            case 4:
                //// show dialog to set job
                showJobDialog();
                break;

            case 5:
                //// save user info to sp and server
                saveUserInfo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // The layout id is looked up by name through ResUtil rather than from R.
        int layoutId = ResUtil.getLayout(context, "activity_userinfo_task");
        setContentView(layoutId);

        // Must follow setContentView, since initViews finds its views in that layout.
        initViews();

        // Uses the "USERINFO" preferences, opened with MODE_MULTI_PROCESS from API 11 upward and
        // MODE_PRIVATE below that.
        preferences = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);

        //// load user info from sp
        loadUserInfo();
    }

    /**
     * Adds nothing to the base behaviour. Data is loaded only in onCreate, so returning to this
     * screen keeps any unsaved picks.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
