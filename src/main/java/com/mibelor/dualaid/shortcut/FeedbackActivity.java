/*
 * Shows a feedback form where the user writes up to 128 characters, optionally gives a phone or
 * numeric contact and a second numeric ID, picks one category and attaches up to three images,
 * then hands everything to VersionManager.uploadFeedback. onCreate inflates the layout and runs
 * initViews to bind the inputs and the submit handler, then wires the clear buttons, image slots,
 * category grid, back button, FAQ link and contact links. The activity is itself the TextWatcher
 * for all three inputs, so every edit reruns afterTextChanged, which enables submit only when
 * content is present and the first contact field is a valid phone or numeric ID. Picked images are
 * kept in two parallel lists, bitmaps for thumbnails and localPaths for upload, which are added to
 * and removed from together, and the chosen category is held in selectedType.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.ViewUtil;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.shortcut.interstitial.ViewHolder;
import com.mibelor.dualaid.account.FaqActivity;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.shortcut.interstitial.BaseRecyclerAdapter;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import skin.SkinUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements TextWatcher so that one afterTextChanged callback can serve the address, qq and
 * content inputs; the other two watcher methods are left empty.
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher {

    private final String tag = "FeedbackActivity";
    private EditText addressInput;
    private EditText qqInput;
    private EditText contentInput;
    private ImageView clearPhoneButton;
    private ImageView clearQqButton;
    private TextView wordCountView;
    private Button submitButton;
    private TextView wordCountTotalView;
    private VersionManager versionManager;

    private Context context;

    /**
     * Category tag of the checked grid item, parsed from the second half of a feedback_tag_list
     * entry; it stays -1 when nothing is chosen, and that -1 is then sent with the feedback as is.
     */
    private int selectedType = -1;

    /**
     * Decoded thumbnails shown in the upload slots; index i here must match index i in localPaths,
     * since a delete removes the same index from both lists.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * File paths of the picked images, in the same order as bitmaps; this list is the one passed
     * to the request on submit.
     */
    private ArrayList<String> localPaths = new ArrayList<>();
    private LinearLayout uploadLayout;
    /**
     * Caps both the number of upload slots drawn and the number of images that can be picked.
     */
    private final int maxImageCount = 3;
    private TextView uploadTitle;
    private TextView typeTitle;
    private RelativeLayout typeLayout;

    private final int maxImageBytes = 200 * 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, so it comes
        // first here, ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        if (R.layout.xz3 > 0) {
            setContentView(R.layout.xz3);
            // initViews looks up the inputs and the submit button and sets their typefaces; the
            // lines below look up some of the same views again and add the background drawables,
            // text watchers and clear buttons.
            initViews();
        }

        // Reports an onCreate UI event tagged with this page's name from getPageName.
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");

        this.versionManager = VersionManager.getInstance();
        this.versionManager.setContext(this.context);

        TextView contentView = (TextView) findViewById(R.id.feedback_thank);
        // Fills the app name into the feedback_thank format string.
        String text = getString(R.string.feedback_thank, getString(R.string.app_name));
        contentView.setText(text);

        this.addressInput = (EditText) findViewById(R.id.et_address);
        ViewUtil.setBackgroundDrawable(R.drawable.cm0, this.addressInput, this);
        this.addressInput.addTextChangedListener(this);


        qqInput = (EditText) findViewById(R.id.et_qq);
        ViewUtil.setBackgroundDrawable(R.drawable.cm0, qqInput, this);
        qqInput.addTextChangedListener(this);

        this.clearPhoneButton = (ImageView) findViewById(R.id.iv_clear);
        // Sets each clear button's starting visibility from whatever text the field already holds;
        // afterwards afterTextChanged keeps that visibility in step with the text.
        String addressInputText = this.addressInput.getText().toString().trim();
        if (TextUtils.isEmpty(addressInputText)) {
            this.clearPhoneButton.setVisibility(View.GONE);
        } else {
            this.clearPhoneButton.setVisibility(View.VISIBLE);
        }
        this.clearPhoneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (addressInput != null) {
                    addressInput.setText("");
                }
            }
        });
        this.addressInput.addTextChangedListener(this);

        clearQqButton = (ImageView) findViewById(R.id.iv_clear_qq);
        String addressQqText = this.qqInput.getText().toString().trim();
        if (TextUtils.isEmpty(addressQqText)) {
            clearQqButton.setVisibility(View.GONE);
        } else {
            clearQqButton.setVisibility(View.VISIBLE);
        }
        clearQqButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (qqInput != null) {
                    qqInput.setText("");
                }

            }
        });
        qqInput.addTextChangedListener(this);

        this.contentInput = (EditText) findViewById(R.id.editTextFeedback);
        ViewUtil.setBackgroundDrawable(R.drawable.cm0, this.contentInput, this);
        this.contentInput.addTextChangedListener(this);

        // Tapping the form container hides the soft keyboard, using the tapped view's window
        // token.
        findViewById(R.id.noInput).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        uploadLayout = findViewById(R.id.ll_upload_pic);
        uploadTitle = findViewById(R.id.tv_upload_pic_title);
        //首次显示张数
        updateUploadCount(0);
        refreshUploadViews();

        initTypeViews();
        initBackButton();
        initFaqLink();
        initContactLinks();
    }

    /**
     * Builds the upload title from a counter such as "2/3", which is formatted into
     * upload_pic_title. The grey colour, 14sp size and normal style run from the first "(" to the
     * end of the string, so the formatted text must contain "("; if it did not, indexOf would
     * return -1 and setSpan would throw.
     */
    private void updateUploadCount(int size) {
        String tipText = String.valueOf(size)
                .concat("/").concat(String.valueOf(maxImageCount));
        String baseStr = String.format(context.getResources().getString(R.string.upload_pic_title), tipText);
        SpannableString ssb = new SpannableString(baseStr);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.add_header_text_color)), baseStr.indexOf("("), baseStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(DensityUtil2.spToPx(context, 14.0F)), baseStr.indexOf("("), baseStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.NORMAL), baseStr.indexOf("("), baseStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        uploadTitle.setText(ssb);
    }

    /**
     * Each feedback_tag_list entry is split on the literal "||" into a display name and a tag.
     * Every entry needs both parts, because the log line already reads typeString[1], and the tag
     * must be an integer string because the click handler parses it. An empty array hides the
     * whole category section.
     */
    private void initTypeViews() {
        typeTitle = findViewById(R.id.type_title);
        typeLayout = findViewById(R.id.rl_type);
        if (typeTitle != null && typeLayout != null) {
            String[] types = getResources().getStringArray(R.array.feedback_tag_list);
            for (int i = 0; i < types.length; i++) {
                String[] typeString = types[i].split("\\|\\|");
                Log.d(tag, "initType: split = " + typeString[0] + ", " + typeString[1]);
                typeBeans.add(new TypeBean(typeString[0], typeString[1]));
            }
            //无类型
            if (typeBeans.size() < 1) {
                typeTitle.setVisibility(View.GONE);
                typeLayout.setVisibility(View.GONE);
            } else {
                typeTitle.setVisibility(View.VISIBLE);
                typeLayout.setVisibility(View.VISIBLE);
                initTypeList();
            }
        }
    }

    private List<TypeBean> typeBeans = new ArrayList<>();
    private List<RadioButton> radioButtons = new ArrayList<>();
    private List<CheckBox> checkBoxes = new ArrayList<>();

    /**
     * Builds the category chooser in code as a three-column grid and adds it to typeLayout, so the
     * rows depend on how many types there are; seven types, for example, give rows of 3, 3 and 1.
     */
    private void initTypeList() {

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        BaseRecyclerAdapter<TypeBean> recyclerAdapter = new
                BaseRecyclerAdapter<TypeBean>(context, R.layout.ud6, typeBeans) {
                    @Override
                    public void onBindViewHolder(ViewHolder holder, int position) {
                        // Draws each checkbox from its TypeBean's checked flag rather than from
                        // the view's own state, so rebinding a reused row cannot show a stale
                        // tick.
                        TypeBean typeBean = mDatas.get(position);
                        CheckBox checkBox = (CheckBox) holder.getView(R.id.type_check_box);
                        checkBox.setText(typeBean.typeName);
                        checkBox.setCompoundDrawablePadding(dpToPx(15));
                        checkBox.setChecked(typeBean.checked);
                        Log.d(tag, "convert: checkBox=" + typeBean);
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View buttonView) {
                                Log.d(tag, "onCheckedChanged: "+recyclerView.isComputingLayout()+", "+typeBean);
                                // Forces a single choice by hand: the tapped bean becomes checked
                                // and every other bean is cleared, and the grid is then rebound so
                                // the other boxes visibly untick.
                                for (TypeBean typeBeanTmp : typeBeans) {
                                    typeBeanTmp.checked = (typeBean == typeBeanTmp);
                                    Log.d(tag, "onCheckedChanged: typeBeanTmp=" + typeBeanTmp);
                                }
                                selectedType = Integer.parseInt(typeBean.tagName);
                                // RecyclerView throws if it is notified while it is computing
                                // layout, so in that case the refresh is posted through
                                // ThreadUtil.post and runs later; otherwise it runs at once.
                                if (recyclerView.isComputingLayout()){
                                    ThreadUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }else{
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                };
        recyclerView.setAdapter(recyclerAdapter);
        typeLayout.addView(recyclerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Model for one category cell: the label shown, the tag that is parsed into selectedType, and
     * whether its checkbox is ticked.
     */
    class TypeBean {
        String typeName;
        String tagName;
        boolean checked;

        public TypeBean(String typeName, String tagName) {
            this.typeName = typeName;
            this.tagName = tagName;
        }

        @Override
        public String toString() {
            return "TypeBean{" +
                    "type='" + typeName + '\'' +
                    ", tag='" + tagName + '\'' +
                    ", isCheck=" + checked +
                    '}';
        }
    }

    /**
     * Converts density-independent pixels to pixels for the current screen; 15dp at a density of
     * 2.0 gives 30px.
     */
    private int dpToPx(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets up the phone and group contact lines. A value saved under "tel" or "qg" in the
     * appsConfig preferences takes priority, and an empty or missing value falls back to the
     * string resource.
     */
    private void initContactLinks() {
        SharedPreferences localSharedPreferences = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        //客服电话链接
        if (R.id.tv_tel != 0) {
            TextView telView = (TextView) findViewById(R.id.tv_tel);
            String phoneNumber = localSharedPreferences.getString("tel", null);
            if (phoneNumber == null || phoneNumber.length() == 0) {
                phoneNumber = context.getResources().getString(R.string.telephone);
            }
            // The number is wrapped in <u> tags and then passed through Html.fromHtml, so it shows
            // as underlined to mark it as tappable.
            String telText = context.getResources().getString(R.string.tx_tel, "<u>" + phoneNumber + "</u>");

            telView.setText(Html.fromHtml(telText));
            final String dialNumber = phoneNumber;
            telView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber));
                    startActivity(telIntent);
                }
            });
        }
        //客服QQ链接
        if (R.id.tv_qg != 0) {
            TextView telQgView = (TextView) findViewById(R.id.tv_qg);
            String QQ_group = localSharedPreferences.getString("qg", null);
            if (QQ_group == null || QQ_group.length() == 0) {
                if (R.string.qq_group != 0) {
                    QQ_group = context.getResources().getString(R.string.qq_group);
                }

            }

            if (R.string.tx_qg != 0) {
                String qgText = context.getResources().getString(R.string.tx_qg, "<u>" + QQ_group + "</u>");
                telQgView.setText(Html.fromHtml(qgText));
            }
            // Launches the first of the two listed packages that AppUtil reports as installed, and
            // does nothing if neither is installed. Any exception while launching, including a
            // null launch intent, is caught and printed.
            telQgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageManager pm = getPackageManager();
                    try {
                        if (AppUtil.isPackageInstalled(context, "com.tencent.mobileqq")) {
                            Intent intent = pm.getLaunchIntentForPackage("com.tencent.mobileqq");
                            startActivity(intent);
                        } else if (AppUtil.isPackageInstalled(context, "com.tencent.qqlite")) {
                            Intent intent = pm.getLaunchIntentForPackage("com.tencent.qqlite");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume and onWindowFocusChanged both call dismissEncourageDialog, so the dialog is
        // closed whenever the page comes back or its window gains or loses focus.
        StatUtil.dismissEncourageDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        StatUtil.dismissEncourageDialog();
    }

    @Override
    public String getPageName() {
        // Page name used as the da_activity value in the BiReport event sent from onCreate.
        return "意见反馈";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * 验证QQ号码的合法性
     */
    public boolean isQqNumber(String tel) {
        // Accepts 5 to 10 digits with no leading zero: "12345" matches, while "01234" and "1234"
        // do not.
        Pattern pattern = Pattern.compile("^[1-9][0-9]{4,9}$");
        Matcher matcher = pattern.matcher(tel);
        return matcher.matches();
    }

    /**
     * 验证手机号码的合法性
     */
    public boolean isPhoneNumber(String tel) {
        // Accepts exactly 11 digits whose first three follow the listed prefixes, for example
        // "13812345678" (13 then 8 more digits). After 14 or 15 the third digit may be any digit
        // except 4.
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[\\d])|(18[0-9])|166|198|199)\\d{8}$");
        Matcher m = p.matcher(tel);
        return m.matches();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Turns the first place where the faq string appears in the prompt text into a clickable,
     * coloured span. LinkMovementMethod is needed here, because without it a TextView does not
     * pass taps to ClickableSpans.
     */
    private void initFaqLink() {
        TextView promptView = (TextView) findViewById(R.id.tx_prompt);
        promptView.setTypeface(NotchUtil.getDefaultTypeface(this));
        String faqString = getResources().getString(R.string.faq);
        String promptText = promptView.getText().toString();
        if (faqString != null) {
            SpannableStringBuilder style = new SpannableStringBuilder(promptText);
            // indexOf returns -1 when the prompt does not contain the faq string, and the start is
            // then moved up to 0.
            int start = promptText.indexOf(faqString);
            int end = start + faqString.length();
            if (start < 0) {
                start = 0;
            }
            style.setSpan(new HelpLinkSpan(null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            promptView.setText(style);
            promptView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 提供帮助中心的链接spannable
     */
    class HelpLinkSpan extends ClickableSpan {

        private final OnClickListener clickListener;

        public HelpLinkSpan(OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only sets the colour and does not call super, so the default link underline is not
            // applied.
            ds.setColor(
                    FeedbackActivity.this.getResources().getColor(R.color.feedback_tx_c2));
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(widget.getContext(), FaqActivity.class);
            // Limits the intent to this app's own package, so only the in-app FAQ page can
            // answer it.
            intent.setPackage(widget.getContext().getPackageName());
            widget.getContext().startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the back icon and then, when button_back_normal_black exists, replaces it with that
     * icon and darkens the title text. Tapping the button closes the page and hides the keyboard.
     */
    private void initBackButton() {
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
        if (R.drawable.uk8 != 0) {
            backButton.setImageResource(R.drawable.uk8);
        }

        TextView modList_Title = (TextView) findViewById(R.id.title);
        if (R.drawable.button_back_normal_black != 0) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
            modList_Title.setTextColor(getResources().getColor(R.color.color_333333));
        }

        backButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                FeedbackActivity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so a first-finger down is recognised whichever
        // pointer event it arrives in. The down case then falls through to an empty default.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Only touches that reach the activity land here; the keyboard is hidden using the
                // submit button's window token, and this is skipped if initViews never ran.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE && null != submitButton) {
                    imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                }

            default:
        }

        return super.onTouchEvent(event);
    }

    /**
     * Runs only when the layout id check in onCreate passes. It sets up the typefaces and the
     * submit and finish buttons; submitButton, wordCountView and wordCountTotalView are assigned
     * only here and are used later by afterTextChanged.
     */
    public void initViews() {
        addressInput = (EditText) findViewById(R.id.et_address);
        addressInput.setTypeface(NotchUtil.getDefaultTypeface(this));

        qqInput = (EditText) findViewById(R.id.et_qq);
        qqInput.setTypeface(NotchUtil.getDefaultTypeface(this));

        contentInput = (EditText) findViewById(R.id.editTextFeedback);
        contentInput.setTypeface(NotchUtil.getDefaultTypeface(this));

        wordCountView = (TextView) findViewById(R.id.word_num);
        wordCountTotalView = (TextView) findViewById(R.id.word_num_total);

        submitButton = (Button) findViewById(R.id.button_feedback_submit);
        SkinUtil.setBgDrawable(submitButton, context.getResources().getDrawable(R.drawable.tl4),
                "button_feedback_submit");
        submitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                String contactTxt = addressInput.getText().toString();
                String qqText = qqInput.getText().toString();

                // The first contact field is sent only if it is a valid phone or numeric ID, and
                // otherwise as ""; the qq field is blanked below in the same way if it is not a
                // valid numeric ID. Neither case blocks the submission.
                if (!isPhoneNumber(contactTxt) && !isQqNumber(contactTxt)) {
                    contactTxt = "";
                }

                String contentTxt = contentInput.getText().toString();

                if (!isQqNumber(qqText)) {
                    qqText = "";
                }

                Log.d(tag, "onClick: qqNumber="+qqText+", "+contactTxt );

                // GameUtil is initialised before the isDualAidActive check; if that check returns
                // false, the network error toast is shown and nothing is sent.
                GameUtil.getInstance().init(context);
                if (!PhoneInfoUser.isDualAidActive(context)) {
                    // 请检查您的网络连接
                    Toast.makeText(getApplicationContext(), R.string.network_error_retry,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The order of the guard checks decides which toast appears: contact length first,
                // then empty content, then content over 128 characters. The first check that fails
                // returns without sending.
                if (contactTxt.length() > 32) {
                    // 联系方式不能超过32个字
                    Toast.makeText(getApplicationContext(),
                            R.string.error_ceelphone_long,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (contentTxt == null || contentTxt.length() <= 0) {
                    Toast.makeText(getApplicationContext(),
                            R.string.error_feedback_content,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // 反馈内容应该在128个字以内
                if (contentTxt.length() > 128) {
                    Toast.makeText(getApplicationContext(),
                            R.string.error_feedback_content_long,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                int type = selectedType;

                FeedbackRequestInfo feedbackRequestInfo = new FeedbackRequestInfo();
                feedbackRequestInfo.setContent(contentTxt);
                feedbackRequestInfo.setType(selectedType);
                feedbackRequestInfo.setPhoneNum(contactTxt);
                feedbackRequestInfo.setQqNum(qqText);

                // Attaches the list of picked image paths; the bitmaps list is used only for the
                // thumbnails on screen.
                feedbackRequestInfo.setLocalPathList(localPaths);

                FeedbackRequestInfo feedbackInfo = feedbackRequestInfo;
                versionManager.uploadFeedback(feedbackInfo);

                //清空输入框
                addressInput.setText("");
                contentInput.setText("");
                qqInput.setText("");

                // 显示意见反馈成功的消息
                ((LinearLayout) findViewById(R.id.noInput)).setVisibility(View.GONE);
                findViewById(R.id.finish).setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        Button finish = (Button) findViewById(R.id.button_feedback_finish);
        SkinUtil.setBgDrawable(finish, context.getResources().getDrawable(R.drawable.tl4),
                "button_feedback_finish");
        finish.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * --------------监听EditText输入的内容，及时变化对应的图片显示及字数--------------
     */
    public void afterTextChanged(Editable s) {

        // Runs after any edit to the three watched fields, so all the state is worked out again
        // from the current text. Submit needs a non-empty address that matches isPhoneNumber or
        // isQqNumber, plus non-empty content; the qq field plays no part in enabling it.
        Editable addressInputEditable = addressInput.getText();
        boolean buttonEnabled = addressInputEditable.toString() != null
                && addressInputEditable.toString().length() > 0
                && contentInput.getText().toString() != null
                && contentInput.getText().toString().length() > 0
                && (isPhoneNumber(addressInputEditable.toString())
                || isQqNumber(addressInputEditable.toString()));
        submitButton.setEnabled(buttonEnabled);

        int length = contentInput.getText().toString().length();
        if (length == 0) {
            wordCountView.setVisibility(View.GONE);
            wordCountTotalView.setVisibility(View.GONE);
        } else {
            wordCountView.setVisibility(View.VISIBLE);
            wordCountTotalView.setVisibility(View.VISIBLE);
            // The counter text is updated only up to 128. At 129 characters or more it keeps
            // showing the last value it was given, while the submit check still rejects the
            // over-long text.
            if (length <= 128) {
                wordCountView.setText(String.valueOf(length));
            }
        }

        if (addressInputEditable.toString().length() > 0) {
            clearPhoneButton.setVisibility(View.VISIBLE);
        } else {
            clearPhoneButton.setVisibility(View.GONE);
        }

        if (qqInput.getText().toString().length() > 0) {
            clearQqButton.setVisibility(View.VISIBLE);
        } else {
            clearQqButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every slot from scratch with min(count + 1, 3) slots. With 0 images there is 1 add
     * slot; with 2 images there are 3 slots and the last is the add slot; with 3 images there are
     * 3 image slots and no add slot, because the flag below also needs the count to be under the
     * limit.
     */
    private void refreshUploadViews() {
        uploadLayout.removeAllViews();
        Log.d(tag, "updateViewList: size=" + bitmaps.size());
        int size = Math.min(bitmaps.size() + 1, maxImageCount);
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.cu8, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.iv_upload_pic);
            final ImageView imageDel = (ImageView) view.findViewById(R.id.iv_upload_pic_del);
            ImageView add = (ImageView) view.findViewById(R.id.iv_add);

            TextView text = (TextView) view.findViewById(R.id.iv_upload_text);
            imageDel.setImageResource(R.drawable.te2);
            imageView.setBackgroundResource(R.drawable.yx0);

            // Only the last slot can be the add slot, and only while fewer than maxImageCount
            // images are held.
            final boolean isAddViewFlag = (i == size - 1) && (bitmaps.size() != maxImageCount);

            add.setVisibility(isAddViewFlag ? View.VISIBLE : View.GONE);
            text.setVisibility(isAddViewFlag ? View.VISIBLE : View.GONE);

            if (isAddViewFlag) {
                imageDel.setVisibility(View.GONE);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard(context, imageView);
                        // Checks the limit again at click time, because the slot's listener was
                        // attached when the slot was drawn.
                        if (bitmaps.size() < maxImageCount) {
                            pickImage(imageView);
                        }
                    }
                });
            } else {
                imageDel.setVisibility(View.VISIBLE);
                Bitmap bitmap = bitmaps.get(i);
                imageView.setImageBitmap(bitmap);
                // The index is captured for each slot. This holds up because each delete rebuilds
                // all slots, so the captured indexes always match the current lists.
                final int index = i;
                imageDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bitmaps.remove(index);
                        localPaths.remove(index);
                        refreshUploadViews();
                    }
                });
            }

            uploadLayout.addView(view);
            // Refreshes the n/3 counter with the current image count.
            updateUploadCount(bitmaps.size());
        }
    }

    /**
     * Opens the image picker through AvatarUtils. On success the file is decoded scaled to the
     * slot view's current size and rotated by the degree read for that path, and then the bitmap
     * and path are appended together.
     */
    private void pickImage(final ImageView imageView) {
        Log.d(tag, "getBitmap: ");
        AvatarUtils.getInstance().selectImage(this, new AvatarUtils.ImageLoadCallback() {
            @Override
            public void onImageLoadFailed(final String imagePath) {
                Log.d(tag, "imageLoadFailed: ");
                ToastUtil.show(context, getResources().getString(R.string.custom_more_error));
            }

            @Override
            public void onImageLoadComplete(final String imagePath) {

                Log.d(tag, "imageLoadComplete: path = " + imagePath);
                Bitmap bitmap = AvatarUtils.decodeBitmap(imagePath, imageView.getWidth(), imageView.getHeight());
                // A failed decode shows the same error toast as a failed load, and neither list is
                // changed.
                if (bitmap != null) {
                    int degree = AvatarUtils.readPictureDegree(imagePath);
                    bitmap = AvatarUtils.rotateBitmap(degree, bitmap);

                    Log.d(tag, "imageLoadComplete: bitmap=" + bitmap);
                    bitmaps.add(bitmap);
                    localPaths.add(imagePath);
                    refreshUploadViews();
                } else {
                    ToastUtil.show(context, context.getResources().getString(R.string.custom_more_error));
                }
            }
        }, false, true);
    }

    /**
     * Does nothing when either argument is null, and also skips the call when the input method
     * service is not available.
     */
    private void hideKeyboard(Context context, View edittext) {
        if (edittext == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
    }
}
