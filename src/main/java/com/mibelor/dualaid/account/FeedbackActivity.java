/*
 * Shows a feedback form and sends it through VersionManager.refreshAsync. The form takes a
 * contact, a QQ-format number, an app name, a message of up to 100 characters, one problem type
 * picked from a grid, and up to three pictures. onCreate finds and wires the views in order, and
 * the activity acts as the TextWatcher for its edits. After each edit, afterTextChanged recomputes
 * whether submit is enabled and updates the character counter. Pictures are kept in the parallel
 * lists bitmaps and imagePaths, which refreshPicViews turns into slots. After a send, the input
 * panel is replaced by a thank-you panel whose button closes the activity.
 */
package com.mibelor.dualaid.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.BackgroundUtil;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.account.banner.CommonAdapter;
import com.mibelor.dualaid.account.banner.CommonViewHolder;
import com.mibelor.dualaid.ad.banner.FontHelper;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.ThreadPoolHelper;

import skin.SkinUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import constants.PackageConstants;

/**
 * 用户反馈
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher {

    public final String TAG = "FeedbackActivity";
    public EditText addressEdit;
    public EditText contentEdit;
    public EditText appNameEdit;
    public Button submitButton;
    public TextView wordCountView;
    public TextView typeTitleView;
    public RelativeLayout typeLayout;
    public ImageView clearQqView;
    public Context appContext;
    /**
     * Built once from the feedback_tag_list string array in initTypeViews; the grid adapter reads
     * and mutates these beans directly.
     */
    public List<TypeBean> typeList = new ArrayList<>();
    /**
     * Numeric tag of the chosen problem type; -1 means none chosen, and submitFeedback refuses to
     * send while it is negative.
     */
    public int selectedType = -1;
    /**
     * Shared VersionManager instance, bound to this activity in onCreate before any submit can
     * reach refreshAsync.
     */
    public VersionManager feedbackManager;

    public EditText qqEdit;

    /**
     * Closes the activity and also hides the soft keyboard using the back button's window token,
     * so the keyboard does not stay up over the previous screen.
     */
    private void onBackButtonClick(View view) {
        finish();
        //获得键盘管理器
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //隐藏键盘
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void hideKeyboardOnClick(View view) {
        //获得键盘管理器
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //点击空白处隐藏键盘
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * When the message box has text to scroll in either direction, the enclosing NestedScrollView
     * is told not to steal the gesture so the box scrolls itself; interception is handed back on
     * ACTION_UP.
     */
    private boolean handleContentTouch(NestedScrollView scrollView, View v, MotionEvent event) {
        boolean canScroll = contentEdit.canScrollVertically(-1) || contentEdit.canScrollVertically(1);
        LogUtil.debug(TAG, "onCreate: canScroll=" + canScroll);
        if (canScroll) {
            //父容器不要拦截
            scrollView.requestDisallowInterceptTouchEvent(true);
            // Masking drops the pointer index bits so multi-touch actions compare correctly with
            // ACTION_UP.
            int ev = event.getAction() & MotionEvent.ACTION_MASK;
            //父容器恢复父容器的拦截
            if (ev == MotionEvent.ACTION_UP) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false lets the EditText still process the touch for focus, cursor placement
        // and its own scrolling.
        return false;
    }

    /**
     * Normalises the contact fields, validates in a fixed order (network, contact length, empty
     * message, message over 100, no type), and stops at the first failure with a toast.
     */
    private void submitFeedback(View view) {

        String address = addressEdit.getText().toString();
        String qqNum = qqEdit.getText().toString();
        String qq = appNameEdit.getText().toString();
        // A contact that is neither a phone number nor a QQ-format number is sent as empty rather
        // than rejected.
        if (!isPhoneNumber(address) && !isQqNumber(address)) {
            address = "";
        }
        String content = contentEdit.getText().toString();
        // Likewise an invalid number in qqEdit is dropped to "" instead of blocking the
        // submission.
        if(!isQqNumber(qqNum)){
            qqNum = "";
        }
        LogUtil.debug(TAG, "onClick: qqNumber="+qqNum+", "+address);
        if (!PhoneInfoUser.isNetworkAvailable(appContext)) {
            Toast.makeText(getApplicationContext(),
                    R.string.network_error_retry, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Only reachable with a valid phone or number, so in practice the contact is 11 or at most
        // 10 digits; the 32 limit is a general cap.
        if (address.length() > 32) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_ceelphone_long, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (content.length() <= 0) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_feedback_content,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (content.length() > 100) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_feedback_content_long,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedType < 0) {
            Toast.makeText(getApplicationContext(),
                    R.string.type_notice,
                    Toast.LENGTH_SHORT).show();
            return;
        }


        // Bundles the validated fields plus the attached imagePaths; the app name read from
        // appNameEdit goes into the appName field.
        FeedbackRequestInfo feedbackRequestInfo = new FeedbackRequestInfo();
        feedbackRequestInfo.setContent(content);
        feedbackRequestInfo.setType(selectedType);
        feedbackRequestInfo.setPhoneNum(address);
        feedbackRequestInfo.setAppName(qq);
        feedbackRequestInfo.setQqNum(qqNum);
        feedbackRequestInfo.setLocalPathList(imagePaths);
        // The send runs asynchronously; the UI below switches to the finished state straight away
        // without waiting for a result.
        feedbackManager.refreshAsync(feedbackRequestInfo);
        addressEdit.setText("");
        contentEdit.setText("");
        qqEdit.setText("");
        // Hides the input panel and shows the thank-you panel, whose button calls
        // onFinishButtonClick.
        LinearLayout noInputView = (LinearLayout) findViewById(R.id.noInput);
        noInputView.setVisibility(View.GONE);
        final View finishView = findViewById(R.id.finish);
        finishView.setVisibility(View.VISIBLE);
        InputMethodManager im = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void onFinishButtonClick(View view) {
        finish();
    }

    /**
     * 用户反馈意见类型
     */
    public class TypeBean {
        public String type;
        public String tag;
        /**
         * Selection flag rendered by the type grid; the click handler keeps at most one bean true
         * at a time.
         */
        public boolean isCheck;

        public TypeBean(String type, String tag) {
            this.type = type;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "TypeBean{" +
                    "type='" + type + '\'' +
                    ", tag='" + tag + '\'' +
                    ", isCheck=" + isCheck +
                    '}';
        }
    }

    /**
     * 数字手机号检查
     */
    public boolean isPhoneNumber(String phoneNumber) {
        // Only 11-character input reaches the regex, so the length check alone rejects anything
        // shorter or longer.
        if (phoneNumber == null || phoneNumber.length() != 11) {
            return false;
        }

        // Requires a leading 1 followed by an allowed second/third digit pair and 8 more digits;
        // for example 13912345678 matches because 39 falls under 3[0-9].
        String pattern = "^1(3[0-9]|4[01456789]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(phoneNumber);

        return m.matches();
    }
    /**
     * QQ号格式检查
     */
    public boolean isQqNumber(String qqNumber) {
        // Accepts 5 to 10 digits without a leading zero: 10001 matches, 01234 and 1234 do not.
        String pattern = "^[1-9][0-9]{4,9}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(qqNumber);

        return m.matches();
    }
    /**
     * Binds the text fields, the word counter, the submit and finish buttons; appContext must
     * already be set because the skin call below reads resources through it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {

        addressEdit = (EditText) findViewById(R.id.et_address);
        addressEdit.setTypeface(FontHelper.getTypeface(this));
        qqEdit = (EditText) findViewById(R.id.et_qq);
        qqEdit.setTypeface(FontHelper.getTypeface(this));

        final NestedScrollView scrollView = findViewById(R.id.activity_scroll_view_layout);
        contentEdit = (EditText) findViewById(R.id.editTextFeedback);
        contentEdit.setTypeface(FontHelper.getTypeface(this));
        contentEdit.setMovementMethod(ScrollingMovementMethod
                .getInstance());
        contentEdit.addTextChangedListener(this);
        // Touch handling is delegated so the long message box can scroll inside the page's
        // NestedScrollView.
        contentEdit.setOnTouchListener((v, event) -> {
            return handleContentTouch(scrollView,v,event);
        });

        wordCountView = (TextView) findViewById(R.id.word_num);

        appNameEdit = (EditText) findViewById(R.id.et_app_name);
        appNameEdit.addTextChangedListener(this);

        submitButton = (Button) findViewById(R.id.button_feedback_submit);
        // Applies the skin's drawable for the key button_feedback_submit, with
        // selector_user_button as the default.
        SkinUtil.setBgDrawable(submitButton,appContext.getResources().getDrawable(R.drawable.selector_user_button),"button_feedback_submit");
        submitButton.setOnClickListener(view -> submitFeedback(view));

        Button finishButton = (Button) findViewById(R.id.button_feedback_finish);
        finishButton.setOnClickListener(view -> onFinishButtonClick(view));

    }

    public LinearLayout picLayout;
    public TextView picTitleView;

    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Upper bound on attached pictures; refreshPicViews stops offering the add slot once bitmaps
     * reaches this size.
     */
    public final int maxPicCount = 3;
    public final int maxImageBytes = 200 * 1024;

    /**
     * 更新上传图片标题
     *
     * @param countLeft 已添加的图片数
     */
    public final void updateImageCountTitle(int countLeft) {
        // Builds the "count/3" suffix; for countLeft 2 this yields "2/3", inserted into the
        // upload_pic_title format string.
        String rightText = String.valueOf(countLeft).concat("/").concat(String.valueOf(3));
        String allText = String.format(appContext.getResources().getString(R.string.upload_pic_title), rightText);
        SpannableString spanString = new SpannableString(allText);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.add_header_text_color));
        // Colour, 14dp size and normal style all cover the text from the first "(" to the end, so
        // only the bracketed count part is restyled.
        spanString.setSpan(span, allText.indexOf("("), allText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtil.dpToPx(appContext, 14.0f));
        spanString.setSpan(sizeSpan, allText.indexOf("("), allText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
        spanString.setSpan(styleSpan, allText.indexOf("("), allText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        picTitleView.setText(spanString);
    }

    /**
     * Rebuilds every slot from scratch: one slot per picture plus a trailing add slot, with at
     * most three slots in all.
     */
    public final void refreshPicViews() {
        picLayout.removeAllViews();
        LogUtil.debug(TAG, "updateViewList: size=" + bitmaps.size());

        // Examples: 0 pictures give 1 slot (add only); 2 pictures give 3 slots with the last one
        // for adding; 3 pictures give min(4,3)=3 slots, all pictures.
        int size = Math.min(bitmaps.size() + 1, 3);
        for (int i = 0; i < size; i++) {
            final int index = i;
            final View view = LayoutInflater.from(appContext).inflate(R.layout.item_feedback_upload_pic, null);
            final ImageView picView = view.findViewById(R.id.iv_upload_pic);
            final ImageView delView = view.findViewById(R.id.iv_upload_pic_del);
            final ImageView addView = view.findViewById(R.id.iv_add);
            picView.setBackgroundResource(R.drawable.bg_feedback_choose_img);
            // The last slot is the add button unless the list is already full, which is why 3
            // pictures show no add slot.
            boolean isAdd = i == size - 1 && bitmaps.size() != maxPicCount;
            addView.setVisibility(isAdd ? View.VISIBLE : View.GONE);
            if (isAdd) {//是否添加
                delView.setVisibility(View.GONE);
                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedbackActivity.this.hideKeyboard(FeedbackActivity.this.appContext, (View) picView);
                        if (FeedbackActivity.this.bitmaps.size() < 3) {
                            FeedbackActivity.this.pickImage((ImageView) picView);
                        }
                    }
                });
            } else {//不是，直接加载
                delView.setVisibility(View.VISIBLE);
                picView.setImageBitmap(bitmaps.get(index));
                delView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both lists are removed at the same index to keep each path paired with
                        // its bitmap, then the slots are rebuilt so later indices shift down.
                        FeedbackActivity.this.bitmaps.remove(index);
                        FeedbackActivity.this.imagePaths.remove(index);
                        FeedbackActivity.this.refreshPicViews();
                    }
                });
            }
            picLayout.addView(view);
            // Runs once per slot with the same count, so the title ends up showing the current
            // number of pictures.
            updateImageCountTitle(bitmaps.size());
        }
    }

    public final void pickImage(ImageView imageView) {
        LogUtil.debug(TAG, "getBitmap: ");
        AvatarUtils.getInstance().pickImage(this, new AvatarUtils.OnImageLoadListener() {
            @Override
            public void onImageLoadFailed(String path) {
                LogUtil.debug(TAG, "imageLoadFailed: ");
                ToastUtil.showToastText(appContext, FeedbackActivity.this.getResources().getString(R.string.custom_more_error));
            }

            @Override
            public void onImageLoadComplete(String path) {
                LogUtil.debug(TAG, "imageLoadComplete: path = " + path);
                // Decodes the chosen file scaled to the slot view's current size, then rotates it
                // by the angle read from the file, before storing it.
                Bitmap avatar = AvatarUtils.decodeBitmap(path, imageView.getWidth(), imageView.getHeight());
                if (avatar != null) {
                    int degree = AvatarUtils.readPictureDegree(path);
                    avatar = AvatarUtils.rotateBitmap(degree, avatar);
                    LogUtil.debug(TAG, "imageLoadComplete: bitmap=" + avatar);
                    FeedbackActivity.this.bitmaps.add(avatar);
                    FeedbackActivity.this.imagePaths.add(path);
                    FeedbackActivity.this.refreshPicViews();
                } else {
                    ToastUtil.showToastText(appContext,
                            appContext.getResources().getString(R.string.custom_more_error));
                }

            }
        }, false, true);
    }

    public final void hideKeyboard(Context context, View view) {
        if (view != null && context != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Sets the back icon (the second setImageResource replaces the first) and the dark title
     * colour, and routes the click to onBackButtonClick.
     */
    public final void initBackButton() {
        ImageButton p_b = (ImageButton) findViewById(R.id.ib_back);
        p_b.setImageResource(R.drawable.button_back);
        TextView tv = (TextView) findViewById(R.id.title);
        p_b.setImageResource(R.drawable.button_back_normal_black);
        tv.setTextColor(getResources().getColor(R.color.color_333333));
        p_b.setOnClickListener(view -> onBackButtonClick(view));
    }

    /**
     * Builds a three-column grid of checkboxes in code and adds it into typeLayout; each box acts
     * like a radio button over typeList.
     */
    public final void initTypeList() {
        final RecyclerView recyclerView = new RecyclerView(appContext);


        recyclerView.setLayoutManager(new GridLayoutManager(appContext, 3));
        recyclerView.setAdapter(new CommonAdapter<TypeBean>(appContext, R.layout.item_feedback_problem_type, typeList) {
            @Override
            public void onBindViewHolder(CommonViewHolder holder, int position) {
                final TypeBean typeBean = mDatas.get(position);
                final CheckBox checkBox = (CheckBox) holder.getView(R.id.type_check_box);
                //CheckBox添加文字
                checkBox.setText(typeBean.type);
                checkBox.setCompoundDrawablePadding(dpToPx(15));
                checkBox.setChecked(typeBean.isCheck);
                LogUtil.debug(TAG, "convert: checkBox=" + typeBean);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.debug(TAG, "onCheckedChanged: " + recyclerView.isComputingLayout() + ", " + String.valueOf(typeBean));
                        // Clearing every other bean makes the clicked type the single checked one;
                        // clicking the checked box again keeps it checked.
                        for (TypeBean typeBeanTmp : typeList) {
                            typeBeanTmp.isCheck = (typeBean == typeBeanTmp);
                            LogUtil.debug(TAG, "onCheckedChanged: typeBeanTmp=" + typeBeanTmp);
                        }
                        // The tag text from the resource array must parse as an int; that number
                        // becomes the type sent with the feedback.
                        FeedbackActivity.this.selectedType = Integer.parseInt(typeBean.tag);
                        // RecyclerView throws if notified while it is computing a layout, so in
                        // that case the refresh is posted to the main thread to run afterwards.
                        if (recyclerView.isComputingLayout()) {
                            ThreadPoolHelper.postMain(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });


        typeLayout.addView(recyclerView, new RelativeLayout.LayoutParams(-1, -2));

    }

    /**
     * Turns the FAQ keyword inside the prompt text into a link that opens FaqActivity.
     */
    public final void initFaqLink() {
        TextView faqTextView = (TextView) findViewById(R.id.tx_prompt);
        faqTextView.setTypeface(FontHelper.getTypeface(this));
        String faqKeyWord = getResources().getString(R.string.faq);
        String faqText = faqTextView.getText().toString();
        if (faqKeyWord != null) {
            SpannableStringBuilder style = new SpannableStringBuilder(faqText);
            int start = faqText.indexOf(faqKeyWord);
            int end = start + faqKeyWord.length();
            // If the keyword is absent, indexOf gives -1, so start is clamped to 0 while end stays
            // at keyword length minus 1, and the link then covers the text's opening characters.
            start = start < 0 ? 0 : start;
            style.setSpan(new FaqSpan(null), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            faqTextView.setText(style);
            faqTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public final void initTypeViews() {
        typeTitleView = findViewById(R.id.type_title);
        typeLayout = (RelativeLayout) findViewById(R.id.rl_type);
        if (typeTitleView == null || typeLayout == null) {
            return;
        }
        // Each entry holds a label and a tag separated by "||"; for example "Crash||2" becomes a
        // bean with type "Crash" and tag "2".
        String[] feedbackTagArray = getResources().getStringArray(R.array.feedback_tag_list);
        for (int i = 0; i < feedbackTagArray.length; i++) {
            String[] feedbackTag = feedbackTagArray[i].split("\\|\\|");
            LogUtil.debug(TAG, "initType: split = " + feedbackTag[0] + ", " + feedbackTag[1]);
            typeList.add(new TypeBean(feedbackTag[0], feedbackTag[1]));
        }
        // With no entries the type title and grid are hidden; selectedType then stays -1.
        if (typeList.size() < 1) {
            typeTitleView.setVisibility(View.GONE);
            typeLayout.setVisibility(View.GONE);
            return;
        }
        typeTitleView.setVisibility(View.VISIBLE);
        typeLayout.setVisibility(View.VISIBLE);
        initTypeList();
    }

    /**
     * Converts dp to pixels with the display density and truncates; at density 2.0, 15dp gives
     * 30px.
     */
    public final int dpToPx(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, appContext.getResources().getDisplayMetrics());
    }

    /**
     * Holds whichever view or string resource id was used last in initContactLinks; it ends as
     * R.string.tx_qg.
     */
    public int lastResId;//联系方式相关的资源id

    public final void initContactLinks() {
        // Telephone and group values come from the appsConfig preferences, with string resources
        // as the fallback when a value is missing or empty.
        final SharedPreferences sPFS = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);

        lastResId = R.id.tv_tel;
        TextView tx_tel = (TextView) findViewById(R.id.tv_tel);

        String tel = sPFS.getString("tel", null);
        if (tel == null || tel.length() == 0) {
            tel = appContext.getResources().getString(R.string.telephone);
        }
        lastResId = R.string.tx_tel;
        // The value is wrapped in <u> tags, inserted into the format string, and parsed with
        // Html.fromHtml so it shows underlined.
        tx_tel.setText(Html.fromHtml(
                appContext.getResources().getString(
                        //把号码替换成带下划线的内容
                        lastResId
                        , "<u>" + tel + "</u>")));
        final String telNumber = tel;
        tx_tel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + telNumber));
                startActivity(phoneIntent);
            }
        });
        lastResId = R.id.tv_qg;
        TextView tv_qg = (TextView) findViewById(R.id.tv_qg);

        String qg = sPFS.getString("qg", null);

        if (qg == null || qg.length() == 0) {
            lastResId = R.string.qq_group;
            qg = appContext.getResources()
                    .getString(lastResId);
        }

        lastResId = R.string.tx_qg;
        tv_qg.setText(Html.fromHtml(
                appContext.getResources().getString(
                        lastResId
                        , "<u>" + qg + "</u>")));
        tv_qg.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pm = getPackageManager();
                try {
                    boolean installed = false;
                    // Launches the package named by PackageConstants.QQ_PACKAGE if installed,
                    // otherwise the one in QQ_LITE_PACKAGE; with neither installed the click does
                    // nothing.
                    if (GameUtil.isAppInstalled(
                            appContext,
                            PackageConstants.QQ_PACKAGE)) {
                        installed = true;
                        Intent qqIntent = pm
                                .getLaunchIntentForPackage(PackageConstants.QQ_PACKAGE);
                        startActivity(qqIntent);
                    }
                    // Any exception from the launch attempt is caught and printed, so a failing
                    // start does not crash the screen.
                    if (!installed) {
                        if (GameUtil.isAppInstalled(
                                appContext,
                                PackageConstants.QQ_LITE_PACKAGE)) {
                            Intent qqIntent = pm
                                    .getLaunchIntentForPackage(PackageConstants.QQ_LITE_PACKAGE);
                            startActivity(qqIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // appContext is assigned before initViews, which uses it for skin resources.
        appContext = FeedbackActivity.this;
        setContentView(R.layout.ly_feedback);

        initViews();
        // Reports the page-creation event under the name from getPageName.
        BiReport.builder().putKey("da_activity",getPageName()).putKey("da_ui_event_name","onCreate").apply("da_ui_activity_event");
        feedbackManager = VersionManager.getInstance();
        feedbackManager.init(appContext);//关联上下文
        TextView feedback_thank = (TextView) findViewById(R.id.feedback_thank);
        feedback_thank.setText(this.getString(R.string.feedback_thank, this.getString(R.string.app_name)));
        addressEdit = (EditText) findViewById(R.id.et_address);
        BackgroundUtil.setBackground(R.drawable.dr_feeback2, (View) addressEdit, this.getResources());
        addressEdit.addTextChangedListener(this);
        qqEdit = (EditText) findViewById(R.id.et_qq);
        BackgroundUtil.setBackground(R.drawable.dr_feeback2, (View) qqEdit, this.getResources());
        qqEdit.addTextChangedListener(this);
        addressEdit.addTextChangedListener(this);

        clearQqView = (ImageView) findViewById(R.id.iv_clear_qq);
        if (TextUtils.isEmpty(qqEdit.getText().toString().trim())) {
            clearQqView.setVisibility(View.GONE);
        } else {
            clearQqView.setVisibility(View.VISIBLE);
        }
        clearQqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qqEdit!=null){
                    qqEdit.setText("");
                }
            }
        });
        qqEdit
                .addTextChangedListener(this);
        // Tapping empty space in the input panel hides the keyboard.
        findViewById(
                R.id.noInput)
                .setOnClickListener(
                        view -> hideKeyboardOnClick(view));
        picLayout = (LinearLayout) findViewById(R.id.ll_upload_pic);
        picTitleView = (TextView) findViewById(R.id.tv_upload_pic_title);

        // picLayout and picTitleView must be found above before these calls, which draw the
        // picture title and the initial add slot.
        updateImageCountTitle(0);
        refreshPicViews();
        initTypeViews();
        initBackButton();
        initFaqLink();
        initContactLinks();
    }

    /**
     * 可跳转到FaqActivity的链接
     */
    public class FaqSpan extends ClickableSpan {

        /**
         * Stored but not read; clicks are handled by onClick below.
         */
        public final View.OnClickListener clickListener;

        public FaqSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Opens FaqActivity with the intent limited to this app's own package.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), FaqActivity.class);
            intent.setPackage(view.getContext().getPackageName());
            view.getContext().startActivity(intent);
        }

        /**
         * Sets only the link colour; because the default ClickableSpan drawing is not called, no
         * underline is applied.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.feedback_tx_c2));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        RateAppUtil.refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Touches that reach the activity without being consumed by a view hide the keyboard on
     * ACTION_DOWN, using the submit button's window token.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int ve = event.getAction() & MotionEvent.ACTION_MASK;

        if (ve == MotionEvent.ACTION_DOWN) {
            InputMethodManager mm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (submitButton != null)
                mm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared by every watched field, so it ignores which field changed and re-reads all of them
     * each time.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Editable editable = addressEdit.getText();
        // Submit is enabled only with a contact that passes isPhoneNumber or isQqNumber, a message
        // of at least 2 characters and a non-empty app name; submitFeedback still repeats its own
        // checks.
        boolean submitEnabled = !(editable.toString().isEmpty()) &&
                !contentEdit.getText().toString().isEmpty() && contentEdit.getText().toString().length() >= 2 &&
                !appNameEdit.getText().toString().isEmpty() &&
                (isPhoneNumber(editable.toString())||isQqNumber(editable.toString()));
        submitButton.setEnabled(submitEnabled);

        final int MAX_LEN = 100;
        final String FORMAT = getString(R.string.word_num);

        int wordNum = contentEdit.getText().toString().length();
        // An empty message hides the counter; above 100 characters the counter keeps the text it
        // had before.
        if (wordNum == 0) {
            wordCountView.setVisibility(View.GONE);
        } else {
            wordCountView.setVisibility(View.VISIBLE);
            if (wordNum <= MAX_LEN) {
                String wordNumStr = String.format(FORMAT, wordNum);
                SpannableString ss = new SpannableString(wordNumStr);
                // At exactly 100 characters the counter turns red from index 1 to one before the
                // end, i.e. everything except the first and last characters of the formatted text.
                if (wordNum == MAX_LEN) {
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                    int from = 1;
                    int to = wordNumStr.length() - 1;
                    ss.setSpan(span, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                wordCountView.setText(ss);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        RateAppUtil.refresh();
    }

    /**
     * Page name sent with the BiReport event in onCreate.
     */
    @Override
    @NonNull
    public String getPageName() {
        return "意见反馈";
    }

}
