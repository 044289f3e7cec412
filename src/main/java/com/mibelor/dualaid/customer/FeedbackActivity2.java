/*
 * Runs a feedback screen where the user picks one problem type from a three-column grid, types a
 * contact number and a message, and attaches up to four images, then sends them as one request.
 * Text changes in both fields go through afterTextChanged, which gates the submit button and
 * updates the contact hint and word count. Image picks and deletions update the parallel bitmaps
 * and paths lists and rebuild the image row. On submit the fields are validated on the main thread
 * and the request is sent on an IO pool thread; then, on the main thread, the form is cleared and
 * this screen is replaced by the feedback record screen.
 */
package com.mibelor.dualaid.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.ToastUtil;
import com.mibelor.dualaid.account.DensityUtil;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.account.banner.CommonViewHolder;
import com.mibelor.dualaid.account.banner.CommonAdapter;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.account.FeedbackNetUtil;
import com.mibelor.dualaid.account.BaseActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.ThreadPoolHelper;
import com.galtenor.kxqp.util.FeedbackCache;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the TextWatcher of both edit fields, so the three watcher callbacks below
 * serve both.
 */
public class FeedbackActivity2 extends BaseActivity implements TextWatcher {
    public RelativeLayout typeLayout;
    public LinearLayout picLayout;
    public TextView picNumText;
    public TextView telHintText;
    public final String logTag = "FeedbackActivity";

    /**
     * One bean per entry of the tag array, in array order, built by loadTypeTags; the grid adapter
     * reads this same list and onTypeClick flips its checked flags.
     */
    public List<TypeBean> typeBeans = new ArrayList<>();
    /**
     * Integer tag of the chosen type; -1 means none and blocks submit, and loadTypeTags sets it to
     * the first tag.
     */
    public int selectedType = -1;
    /**
     * bitmaps and paths are parallel: index i in each is the same picked image, so they are always
     * added and removed together.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public ArrayList<String> paths = new ArrayList<>();
    /**
     * Caps picks at four: the add slot disappears and onAddPicClick stops opening the picker once
     * four images are held.
     */
    public final int maxPicCount = 4;
    public final int maxPicSize = 200 * 1024;
    public TextView wordNumText;

    public VersionManager sdkManager;
    public Context context;

    /**
     * finish() only schedules closing, so the window token of view is still valid for hiding the
     * keyboard afterwards.
     */
    private void hideKeyboardAndFinish(View view) {
        this.finish();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public EditText phoneEdit;
    public TextView submitButton;
    public EditText contentEdit;

    /**
     * While the message box has text to scroll in either direction, the enclosing scroll view is
     * told not to intercept, so the drag scrolls the text; lifting the finger allows interception
     * again. Returning false leaves the event to the EditText for cursor and focus handling.
     */
    private boolean onFeedbackTouch(NestedScrollView scrollView, View v, MotionEvent event) {
        boolean canScroll = contentEdit.canScrollVertically(-1) || contentEdit.canScrollVertically(1);
        LogUtil.d(logTag, "onCreate: canScroll=" + canScroll);
        if (canScroll) {
            scrollView.requestDisallowInterceptTouchEvent(true);
            // ACTION_MASK drops the pointer index bits so the action compares as its base action.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return false;
    }

    /**
     * Runs on the main thread after a submit: clears both fields, hides the keyboard, opens the
     * record screen with from set to feedback, and finishes so Back does not return to the sent
     * form.
     */
    private void resetAndOpenRecord(View view) {
        phoneEdit.setText("");
        contentEdit.setText("");
        ((LinearLayout) findViewById(R.id.noInput)).setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        Intent intent = new Intent(context, FeedbackRecordActivity.class);
        intent.putExtra("from","feedback");
        startActivity(intent);
        finish();
    }

    /**
     * Called on an IO pool thread; the submit call runs there, then the reset is posted to the
     * main thread because it touches views and starts an activity.
     */
    private void onFeedbackUploaded(FeedbackRequestInfo info, View view) {
        FeedbackNetUtil.getInstance().submitFeedback(context, info);

        LoadingDialog.getInstance().dismiss();

        ThreadPoolHelper.postMain(() -> {
            resetAndOpenRecord(view);
        });
    }

    /**
     * A contact that is neither an 11-digit mobile number nor a 5 to 10 digit QQ number is sent as
     * empty instead of being rejected. The checks then run in order and stop at the first failure
     * with a toast: network, contact length, empty message, message over 200 characters, no type.
     * A 201-character message, for example, fails the fourth check.
     */
    private void submitFeedback(View view) {
        String phone = phoneEdit.getText().toString();
        if (!isValidPhone(phone) && !isValidQq(phone)) {
            phone = "";
        }

        String content = contentEdit.getText().toString();
        LogUtil.d(logTag, "onClick:  " + phone);
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            Toast.makeText(getApplicationContext(), R.string.network_error_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.length() > 32) {
            Toast.makeText(getApplicationContext(), R.string.error_ceelphone_long, Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.error_feedback_content, Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() > 200) {
            Toast.makeText(getApplicationContext(), R.string.error_feedback_content_long, Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedType < 0) {
            Toast.makeText(getApplicationContext(), R.string.type_notice, Toast.LENGTH_SHORT).show();
            return;
        }

        // The picked images go into the request as their local paths in pick order.
        FeedbackRequestInfo info = new FeedbackRequestInfo();
        info.setContent(content);
        info.setType(selectedType);
        info.setPhoneNum(phone);
        info.setLocalPathList(paths);
        info.setFeedbackType(1);

        // The loading dialog is shown before the IO task is queued and is dismissed in
        // onFeedbackUploaded.
        LoadingDialog.getInstance().show(context);
        LoadingDialog.getInstance().setMessage(R.string.dialog_loading);
        ThreadPoolHelper.executeIo(() -> {
            onFeedbackUploaded(info, view);
        });
    }

    /**
     * Hides the keyboard first; the picker opens only while fewer than four images are held.
     */
    private void onAddPicClick(ImageView picView, View view) {
        hideSoftInput(this.context, picView);
        if (bitmaps.size() < maxPicCount) {
            pickImage(picView);

        }
    }

    private void onPreviewPic(int i, View view) {
        FeedbackCache.INSTANCE.previewImage(context, paths.get(i));
    }

    /**
     * Removes index i from both lists so they stay aligned, then rebuilds the row and rechecks the
     * button.
     */
    private void onDeletePic(int i, View view) {
        bitmaps.remove(i);
        paths.remove(i);
        refreshPicViews();

        updateSubmitEnabled();
    }

    /**
     * Enabled only when the contact is a valid 11-digit mobile number, the message has at least 2
     * characters and at least one image is attached.
     */
    public final void updateSubmitEnabled() {
        Editable phoneE = phoneEdit.getText();
        boolean enable = !phoneE.toString().isEmpty() && contentEdit.getText().toString().length() >= 2
                && !bitmaps.isEmpty() && isValidPhone(phoneE.toString());
        submitButton.setEnabled(enable);
    }

    /**
     * The image is decoded scaled to the current size of the tapped slot, rotated by the degrees
     * read from the file, then appended to both lists; a null decode shows an error toast and adds
     * nothing.
     */
    public final void pickImage(ImageView picView) {
        LogUtil.d(logTag, "getBitmap: ");
        AvatarUtils.getInstance().selectImage(FeedbackActivity2.this, new AvatarUtils.ImageLoadCallback() {
            @Override
            public void onImageLoadFailed(String path) {
                LogUtil.d(logTag, "imageLoadFailed: ");
                ToastUtil.showToast(context, getResources().getString(R.string.custom_more_error));
            }

            @Override
            public void onImageLoadComplete(String path) {
                LogUtil.d(logTag, "imageLoadComplete: path = " + path);
                Bitmap bitmap = AvatarUtils.decodeBitmap(path, picView.getWidth(), picView.getHeight());
                if (bitmap != null) {
                    int orientation = AvatarUtils.readPictureDegree(path);
                    Bitmap newBitmap = AvatarUtils.rotateBitmap(orientation, bitmap);
                    LogUtil.d(logTag, "imageLoadComplete: bitmap=" + newBitmap);

                    bitmaps.add(newBitmap);
                    paths.add(path);

                    refreshPicViews();
                    updateSubmitEnabled();
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.custom_more_error));
                }
            }
        }, false, true);
    }

    /**
     * Does nothing when either argument is null.
     */
    public final void hideSoftInput(Context context, View view) {
        if (view == null || context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void bindBackButton() {
        findViewById(R.id.ib_back).setOnClickListener(view -> hideKeyboardAndFinish(view));
    }

    /**
     * Builds the type grid in code: a RecyclerView with three columns over typeBeans, added to
     * typeLayout at full width and wrapping height.
     */
    public final void initTypeList() {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new GridLayoutManager(context, 3));
        list.setAdapter(new CommonAdapter<TypeBean>(context, R.layout.item_feedback_problem_type, typeBeans) {
            private void refresh() {
                notifyDataSetChanged();
            }

            // Single choice: only the tapped bean ends up checked, and selectedType takes its tag
            // as an int, so tags must be numeric or parseInt throws NumberFormatException.
            private void onTypeClick(TypeBean bean, RecyclerView list, View v) {
                for (TypeBean item : typeBeans) {
                    item.checked = (bean == item);
                }
                selectedType = Integer.parseInt(bean.tag);

                // notifying while the RecyclerView computes its layout is not allowed, so post it
                if (list.isComputingLayout()) {
                    ThreadPoolHelper.postMain(() -> {
                        refresh();
                    });
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onBindViewHolder(CommonViewHolder holder, int position) {
                TypeBean bean = mDatas.get(position);
                CheckBox cb = (CheckBox) holder.getView(R.id.type_check_box);
                // Each box gets a third of the screen width after four 16 dp gaps, two at the
                // edges and two between columns: on a 1080 px screen where 16 dp is 48 px, (1080 -
                // 192) / 3 = 296 px.
                cb.getLayoutParams().width = (DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 16.0F) * 4) / 3;

                cb.setText(bean.type);
                cb.setGravity(Gravity.CENTER);
                cb.setTextSize(12);
                cb.setBackgroundResource(R.drawable.selector_problem_type);
                cb.setChecked(bean.checked);
                cb.setTextColor(getResources().getColor(bean.checked ? R.color.color_ffffff : R.color.color_333333));
                // Passing 0 removes the check mark drawable, so the selector background alone
                // shows the state.
                cb.setButtonDrawable(0);

                // The listener captures this position's bean; a later rebind of the holder
                // replaces it with the new bean.
                cb.setOnClickListener(view -> onTypeClick(bean, list, view));
            }
        });
        typeLayout.addView(list, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Assigns typeLayout and returns early if the layout has no type container, leaving no types
     * and selectedType at -1. Each entry must read label||tag with an integer tag: A||3 gives a
     * bean labelled A with tag 3. The first entry starts checked and sets the initial selection;
     * an empty array hides the container.
     */
    public final void loadTypeTags() {
        if ((typeLayout = findViewById(R.id.rl_type)) == null) return;

        String[] arrayTypeList = getResources().getStringArray(R.array.feedback_tag_list_2);
        int si = 0;
        for (String s : arrayTypeList) {
            // The pipes are escaped because split takes a regex; an entry without || yields one
            // part and ss[1] throws ArrayIndexOutOfBoundsException.
            String[] ss = s.split("\\|\\|");
            TypeBean bean = new TypeBean(ss[0], ss[1]);
            if(si++ == 0) {
                bean.checked = true;
                selectedType = Integer.parseInt(ss[1]);
            }
            typeBeans.add(bean);
        }
        if (typeBeans.isEmpty()) {
            typeLayout.setVisibility(View.GONE);
        } else {
            typeLayout.setVisibility(View.VISIBLE);
            initTypeList();
        }
    }

    /**
     * A non-static inner class, so each bean holds a reference to the activity.
     */
    public class TypeBean {
        public String type;
        public String tag;
        public boolean checked;

        public TypeBean(String type, String tag) {
            this.type = type;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "TypeBean{" +
                    "type='" + type + '\'' +
                    ", tag='" + tag + '\'' +
                    ", isCheck=" + checked +
                    '}';
        }
    }

    /**
     * Rejects null or any length but 11, then requires a leading 1, a second digit from an allowed
     * group with a third digit allowed for it, then 8 digits: 13812345678 passes, 12012345678
     * fails because no group starts with 2.
     */
    public boolean isValidPhone(String phone) {
        boolean isValid = false;
        if (phone == null || phone.length() != 11) return false;
        String expression = "^1(3[0-9]|4[01456789]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$";
        CharSequence inputStr = phone;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Accepts 5 to 10 digits with no leading zero: 10001 passes, 01234 and 1234 fail; qq must not
     * be null, since matcher throws on null input.
     */
    public boolean isValidQq(String qq) {
        boolean isValid = true;
        String regex = "^[1-9][0-9]{4,9}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(qq);
        if (!m.matches()) isValid = false;
        return isValid;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        phoneEdit = findViewById(R.id.et_address);
        phoneEdit.setTypeface(NotchUtil.getDefaultTypeface(this));
        phoneEdit.addTextChangedListener(this);

        NestedScrollView scrollView = findViewById(R.id.activity_scroll_view_layout);
        contentEdit = findViewById(R.id.editTextFeedback);
        contentEdit.setTypeface(NotchUtil.getDefaultTypeface(this));
        contentEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentEdit.addTextChangedListener(this);
        contentEdit.setOnTouchListener((View v, MotionEvent event) -> onFeedbackTouch(scrollView, v, event));

        wordNumText = findViewById(R.id.word_num);

        submitButton = findViewById(R.id.button_feedback_submit);
        submitButton.setOnClickListener(view -> submitFeedback(view));
    }

    /**
     * Shows the held count over the cap, for example 2 gives 2/4.
     */
    public final void updatePicCount(int picCount) {
        String picNums = String.valueOf(picCount).concat("/").concat(String.valueOf(maxPicCount));
        picNumText.setText(picNums);
    }

    /**
     * Rebuilds the row from scratch with min(count + 1, 4) slots; slot 0 is the add button while
     * fewer than four images are held, and the other slots show images newest first.
     */
    public final void refreshPicViews() {
        picLayout.removeAllViews();
        LogUtil.d(logTag, "updateViewList: size=" + bitmaps.size());
        int itemCount = Math.min(bitmaps.size() + 1, maxPicCount);
        for (int i = 0; i < itemCount; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_upload_pic, null);
            ImageView picView = view.findViewById(R.id.iv_upload_pic);
            ImageView uploadPicDel = view.findViewById(R.id.iv_upload_pic_del);
            ImageView add = view.findViewById(R.id.iv_add);
            picView.setBackgroundResource(R.drawable.bg_feedback_choose_img);

            final int finalI = i;
            boolean isAdd = (i == 0 && bitmaps.size() != maxPicCount);
            add.setVisibility(isAdd ? View.VISIBLE : View.GONE);
            if (isAdd) {
                uploadPicDel.setVisibility(View.GONE);
                picView.setOnClickListener(v -> onAddPicClick(picView, v));
            } else {
                uploadPicDel.setImageResource(R.drawable.upload_pic_del_new);
                uploadPicDel.setVisibility(View.VISIBLE);
                // With 2 images there are 3 slots: slot 0 adds, slot 1 shows index 2 - 1 = 1, slot
                // 2 shows index 0. With 4 images there is no add slot and slot i shows index 3 -
                // i.
                final int picIndex = (bitmaps.size() == maxPicCount ? (bitmaps.size() - 1) : bitmaps.size()) - finalI;
                picView.setImageBitmap(bitmaps.get(picIndex));
                picView.setOnClickListener(v -> onPreviewPic(picIndex, v));
                uploadPicDel.setOnClickListener(v -> onDeletePic(picIndex, v));
            }
            picLayout.addView(view);
            updatePicCount(bitmaps.size());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after a change in either field, so it re-derives everything from both; the contact hint
     * shows only when the contact is non-empty and not a valid mobile number.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        updateSubmitEnabled();

        Editable phoneE = phoneEdit.getText();
        telHintText.setVisibility(isValidPhone(phoneE.toString()) || phoneE.toString().isEmpty() ? View.GONE : View.VISIBLE);

        // 更新字数统计
        int wordNum = contentEdit.getText().toString().length();
        // The counter hides when the message is empty; beyond 200 characters it keeps showing its
        // last text.
        if (wordNum == 0) {
            wordNumText.setVisibility(View.GONE);
        } else {
            wordNumText.setVisibility(View.VISIBLE);
            if (wordNum <= 200) {
                String hint = String.format(getString(R.string.word_num), wordNum);
                SpannableString spannableString = new SpannableString(hint);
                if (wordNum == 200) {
                    // 达到字数上限，特殊提醒
                    ForegroundColorSpan span2 = new ForegroundColorSpan(Color.RED);
                    // At exactly 200 characters, the formatted hint turns red except for its first
                    // and last character.
                    spannableString.setSpan(span2, 1, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                wordNumText.setText(spannableString);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The helpers above use this field for dialogs, inflating and starting activities, so it
        // is set before initViews.
        this.context = this;
        setContentView(R.layout.ly_feedback2);

        // Reports a page-creation event keyed by getPageName.
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");

        initViews();

        sdkManager = VersionManager.getInstance();
        sdkManager.init(context);

        findViewById(R.id.noInput).setOnClickListener((view) -> hideKeyboard(view));
        // picLayout and picNumText must be found before updatePicCount and refreshPicViews use
        // them; telHintText is found before any text change can reach afterTextChanged.
        picLayout = findViewById(R.id.ll_upload_pic);
        picNumText = findViewById(R.id.tv_pic_num);
        telHintText = findViewById(R.id.tv_tel_hint);
        updatePicCount(0);
        refreshPicViews();

        // 加載問題標簽
        loadTypeTags();

        bindBackButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public @NonNull
    String getPageName() {
        return "问题反馈";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Touches that no child view consumed reach here; on ACTION_DOWN the keyboard is hidden using
     * the submit button's window token, which stands for this whole window.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (null != submitButton)
                    imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                break;
        }
        return super.onTouchEvent(event);
    }
}
