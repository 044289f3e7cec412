/*
 * Shows a self-service help chat as a ListView of left (service) and right (user) bubbles, all
 * backed by one messages list that the activity appends to and then hands to the adapter through
 * refreshMessages. onCreate first works out the user's display name. When no problem ids are
 * cached in the customer_service_info store, it runs DualAidManager init and prepare on a worker
 * thread and builds the first bubble back on the main thread through the Handler. The adapter
 * draws that first bubble with one tappable entry per cached problem; a tap logs an event and
 * appends the question and its stored answer. A final entry starts the manual-service flow, which
 * appends contact bubbles from a JSON config or a single fallback and may launch QQ through deep
 * links.
 */
package com.galtenor.kxqp.customer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.dualaid.DualAidManager;
import com.mibelor.dualaid.PackageUtil;
import com.mibelor.dualaid.util.AdStatistics;
import com.mibelor.dualaid.common.BaseActivity;
import com.mibelor.dualaid.common.DisplayUtil;
import com.mibelor.dualaid.common.LoginChecker;
import com.mibelor.dualaid.common.NetworkUtil;
import com.mibelor.dualaid.common.ParamsBuilder;
import com.mibelor.dualaid.util.SpUtil;
import com.mibelor.dualaid.common.StringResolver;
import com.mibelor.dualaid.common.ThreadUtil;
import com.mibelor.dualaid.common.ToastUtil;
import com.mibelor.dualaid.common.ViewInflater;
import com.mibelor.dualaid.common.image.BitmapUtil;
import com.mibelor.dualaid.common.res.StringRes;
import com.galtenor.kxqp.device.DeviceInfoUtil;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.CommonData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能客服
 */

public class CustomerConsultActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CustomerConsult";
    /**
     * The message type also serves as the adapter's item view type, and it picks the row layout:
     * TYPE_LEFT gets the left layout, any other value gets the right one.
     */
    private static final int TYPE_LEFT = 3;
    private static final int TYPE_RIGHT = 4;
    /**
     * 滚动顶部
     */
    private static final int TYPE_RESET_TOP = 5;
    /**
     * These values are stored as view tags and dispatched by the switch in onClick.
     */
    private static final int TYPE_BACK = 1;
    private static final int TYPE_SHOW_MANUAL = 2;
    private String serverName;
    private String userDisplayName;
    /**
     * Holds the ids parsed from the cached semicolon list. It stays null when nothing is cached,
     * and then the adapter adds no problem menu to the first row.
     */
    private List<String> problemIds;
    /**
     * The adapter holds this same list by reference, so each add must be followed by
     * refreshMessages for the ListView to show it.
     */
    private ArrayList<MessageItem> messages = new ArrayList<>();
    private MessageAdapter chatAdapter;
    private ListView chatList;
    private Context context;
    private RelativeLayout progressLayout;
    private ImageView progressImage;
    private ImageView resetTopButton;
    /**
     * Stays null when no saved user icon exists; the adapter then shows icon_login for user
     * bubbles.
     */
    private Bitmap userAvatar;
    private Bitmap serverAvatar;
    private SharedPreferences appConfigPrefs;
    private SharedPreferences userPrefs;
    /**
     * Created during construction, so it uses the constructing thread's looper, which is the main
     * thread for an activity; posts from the worker therefore run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * One chat bubble: type picks the side, account and avatar fill the header, and content may
     * carry clickable spans. The three-argument constructor leaves content null until setContent
     * is called.
     */
    class MessageItem {
        MessageItem(int type, String account, Bitmap avatar) {
            this.type = type;
            this.account = account;
            this.avatar = avatar;
        }

        boolean selected = false;
        private int type;
        private SpannableStringBuilder content;
        private String account;
        private Bitmap avatar;

        public MessageItem(int type, String account, Bitmap avatar, SpannableStringBuilder content) {
            this.type = type;
            this.account = account;
            this.avatar = avatar;
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public void setContent(SpannableStringBuilder content) {
            this.content = content;
        }

        public String getAccount() {
            return account;
        }

        public Bitmap getAvatar() {
            return avatar;
        }

        public SpannableStringBuilder getContent() {
            return content;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_intelligent_layout);
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        appConfigPrefs = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        // The display name falls back from the nickname to a masked phone number, and then to the
        // has_login string when neither is stored.
        String nickName = LoginChecker.getInstance().getStringValue(userPrefs, CommonData.USER_NICKNAME);
        if (TextUtils.isEmpty(nickName)) {
            String phoneNumber = LoginChecker.getInstance().getStringValue(userPrefs, CommonData.USER_PHONENUMBER);
            if (TextUtils.isEmpty(phoneNumber)) {
                nickName = context.getString(R.string.has_login);
            } else {
                // A number such as 13812345678 becomes 138****5678: the first three characters,
                // four stars, then everything from index 7. substring(7) needs at least seven
                // characters.
                nickName = new StringBuilder().append(phoneNumber.substring(0, 3)).append("****").append(phoneNumber.substring(7)).toString();
            }
        }
        userDisplayName = nickName;
        serverName = StringResolver.getString(context, "intelligent_a");
        initViews();
        Log.d(TAG, "onCreate: displayName=" + System.currentTimeMillis());
        // A non-empty cached id list means the help data is already present, so the chat is built
        // at once. Otherwise the manager is prepared off the main thread while the spinner shows.
        String isShow = SpUtil.getString(context, "customer_service_info", "customer_consult_problem_id", "");
        Log.d(TAG, "onCreate: isShow=" + isShow);
        if (TextUtils.isEmpty(isShow)) {
            setProgressVisible(true);
            // init and prepare run on a worker so the UI thread is not held while the help data is
            // fetched.
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    DualAidManager dualAidManager = DualAidManager.getInstance();
                    dualAidManager.init(context);
                    dualAidManager.prepare();
                    // initData touches views and the messages list, so it goes back to the main
                    // thread, and the spinner is hidden only after the first bubble is in place.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                            setProgressVisible(false);
                        }
                    });
                }
            });
        } else {
            initData();
        }
    }

    /**
     * The tags set here drive onClick. The manual button stays hidden, so the manual flow is
     * reached only through the entry the adapter adds under the first bubble.
     */
    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.button_back_normal_black);
        back.setOnClickListener(this);
        back.setTag(TYPE_BACK);
        ((TextView) findViewById(R.id.add_game_tv_back)).setTextColor(
                getResources().getColor(R.color.color_333333));

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressImage = (ImageView) findViewById(R.id.progerss_img);

        resetTopButton = (ImageView) findViewById(R.id.reset_top);
        resetTopButton.setOnClickListener(this);
        resetTopButton.setTag(TYPE_RESET_TOP);
        resetTopButton.setVisibility(View.GONE);

        final Button toManualServer = (Button) findViewById(R.id.to_manual_server);
        toManualServer.setVisibility(View.GONE);

        chatList = (ListView) findViewById(R.id.intelligent_chat_list);
        chatAdapter = new MessageAdapter();
        chatList.setAdapter(chatAdapter);
    }

    private void initData() {
        // Loads the user's saved icon, named by user id in the image dir, scaled to 400 by 400,
        // then crops it from the top-left corner. When the file is absent, userAvatar keeps its
        // previous value.
        Bitmap bitmap = BitmapUtil.loadScaledBitmap(
                BitmapUtil.getImageDir(
                        context) + "usericon" + LoginChecker.getInstance().getUserId(context),
                400, 400);
        if (bitmap != null) {
            bitmap = BitmapUtil.cropBitmap(bitmap,
                    400, 400, 0, 0);
            userAvatar = bitmap;
        }
        serverAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        Log.d(TAG, "initData: serviceA=" + serverAvatar);
        MessageItem serverA = new MessageItem(TYPE_LEFT, serverName, serverAvatar);
        SpannableStringBuilder serverWelcome =
                new SpannableStringBuilder(context.getString(R.string.welcome_to_consult));
        // The cache is read again here because the worker may have filled it after onCreate
        // checked it.
        String temp = SpUtil.getString(context, "customer_service_info", "customer_consult_problem_id", "");
        if (!TextUtils.isEmpty(temp)) {
            // For example, "3;7" yields ids 3 and 7, whose title_3/content_3 and title_7/content_7
            // entries are read. Each piece must parse as an int, or Integer.valueOf throws
            // NumberFormatException.
            final String[] problemIds = temp.split(";");
            this.problemIds = Arrays.asList(problemIds);
            for (final String problemId : problemIds) {
                int id = Integer.valueOf(problemId);
                final String title = SpUtil.getString(context, "customer_service_info", "title_" + id, "");
                final String content = SpUtil.getString(context, "customer_service_info", "content_" + id, "");
                SpannableString spannableTitle = new SpannableString(title);
                final int type = id;
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        String event = "每日点击咨询的问题排名";
                        AdStatistics
                                .getInstance()
                                .builder()
                                .eventName(event)
                                .timeout(61000)
                                .type(4)
                                .params(ParamsBuilder.getInstance().builder().put("id", type).put("problem", title).build())
                                .build()
                                .send(context);
                        Log.d(TAG, "account = " + userDisplayName + ", answer=" + content);
                        MessageItem problem = new MessageItem(TYPE_RIGHT, userDisplayName, userAvatar, new SpannableStringBuilder(title));
                        messages.add(problem);
                        MessageItem answerA = new MessageItem(TYPE_LEFT, serverName, serverAvatar, new SpannableStringBuilder(content));
                        messages.add(answerA);
                        refreshMessages();
                        if (view instanceof TextView) {
                            ((TextView) view).setHighlightColor(
                                    context.getResources().getColor(android.R.color.transparent));
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(context.getResources().getColor(R.color.color_4267b2));
                        ds.setTextSize(DisplayUtil.spToPx(context, 14));
                        ds.setUnderlineText(false);
                    }
                };
                spannableTitle.setSpan(clickableSpan, 0,
                        title.trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The welcome bubble holds plain text only; the adapter adds the problem list beneath it
        // when it draws position 0.
        serverA.setContent(serverWelcome);
        messages.add(serverA);
        refreshMessages();
    }

    /**
     * Passes the same list reference to the adapter, notifies it, then selects the last row so the
     * newest bubble is visible at the bottom.
     */
    private void refreshMessages() {
        chatAdapter.setMessages(messages);
        chatAdapter.notifyDataSetChanged();
        int size = messages.size();
        Log.d(TAG, "updateMessages: size=" + size);
        chatList.setSelection(size - 1);
    }

    /**
     * Logs the click, appends the user's request bubble, then appends one service bubble per
     * configured contact, or the single fallback bubble, and refreshes once at the end.
     */
    private void showManualService() {

        String event = "每日点击人工客服的人数";
        AdStatistics
                .getInstance()
                .builder()
                .eventName(event)
                .timeout(61000)
                .type(3)
                .build()
                .send(context);

        String config = SpUtil.getString(context, "customer_service_info", "to_manual_answer_group", "");

        // The toast appears only when the network is up and none of the listed QQ packages is
        // installed. The flow continues in every case.
        if (NetworkUtil.isNetworkAvailable(context)
                && !(PackageUtil.isInstalled(context, "com.tencent.mobileqq"))
                && !(PackageUtil.isInstalled(context, "com.tencent.minihd.qq"))
                && !(PackageUtil.isInstalled(context, "com.tencent.mobileqqi"))
                && !(PackageUtil.isInstalled(context, "com.tencent.eim"))
                && !(PackageUtil.isInstalled(context, "com.tencent.qq.kddi"))

                && !(PackageUtil.isInstalled(context, "com.tencent.tim"))
                && !(PackageUtil.isInstalled(context, "com.tencent.qqlite"))
        ) {
            ToastUtil.show(context, StringRes.getString(context, "install_qq_first"));
        }
        // A configured to_manual_title overrides the default to_manual string as the text of the
        // user's request bubble.
        String tips = SpUtil.getString(context, "customer_service_info", "to_manual_title", "");
        if (TextUtils.isEmpty(tips)) {
            tips = StringResolver.getString(context, "to_manual");
        }
        MessageItem problem = new MessageItem(TYPE_RIGHT, userDisplayName, userAvatar, new SpannableStringBuilder(tips));
        messages.add(problem);

        try {
            // config is a JSON array. An entry like {"content":"Contact
            // ","qq":"10001","qq_key":"k","types":1} gives the text "Contact 10001" plus a
            // copy-and-chat link. For any other types value, the number is not appended and the
            // link uses the group-join label.
            if (!TextUtils.isEmpty(config)) {
                JSONArray array = new JSONArray(config);
                for (int index = 0; index < array.length(); index++) {
                    JSONObject object = array.optJSONObject(index);
                    String description = object.optString("content");
                    final String qq = object.optString("qq");
                    final String qqKey = object.optString("qq_key");
                    // optInt returns 0 when "types" is missing, and handleAction sends 0 to
                    // joinQqGroup.
                    final int type = object.optInt("types");
                    MessageItem answerB0 = new MessageItem(TYPE_LEFT, serverName, serverAvatar);
                    String buttonText = context.getString(R.string.copy_and_join_qq_group);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(description);
                    if (type == 1) {
                        buffer.append(qq);
                        buttonText = context.getString(R.string.copy_and_qq);
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder(buffer);
                    SpannableString buttonSpan = new SpannableString(buttonText);
                    // Tapping the link copies the number to the clipboard and then repeats that
                    // entry's action.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            copyToClipboard(qq);
                            handleAction(type, qq, qqKey);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(context.getResources().getColor(R.color.color_4267b2));
                            ds.setTextSize(DisplayUtil.spToPx(context, 14));
                            ds.setUnderlineText(false);
                        }
                    };
                    buttonSpan.setSpan(clickableSpan, 0,
                            buttonSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append("\n").append(buttonSpan);
                    answerB0.setContent(builder);
                    messages.add(answerB0);
                    // Only the first entry's action fires on its own, so opening manual service
                    // launches one QQ target at once; later entries act only when tapped.
                    if (index == 0) {
                        handleAction(type, qq, qqKey);
                    }
                }
            } else {
                // An empty config falls back to the single contact stored under the to_manual_*
                // keys.
                showFallbackQq();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refreshMessages();
    }

    /**
     * 1 opens a one-to-one chat with the number, 2 opens the QR link built from the key, and any
     * other value, including the default 0, runs joinQqGroup.
     */
    private void handleAction(int type, String qq, String qqKey) {
        switch (type) {
            case 1:
                openQqChat(qq);
                break;
            case 2:
                openQrChat(qqKey);
                break;
            default:
                joinQqGroup();
                break;
        }
    }

    /**
     * Returns quietly if the views are not bound yet. The image's drawable is cast to
     * AnimationDrawable, so progerss_img must hold an animation list.
     */
    private void setProgressVisible(boolean show) {
        if (progressLayout == null || progressImage == null) {
            return;
        }
        AnimationDrawable animDrawable =
                (AnimationDrawable) progressImage.getDrawable();
        if (show) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setFocusable(true);
            animDrawable.start();
        } else {
            progressLayout.setVisibility(View.GONE);
            progressLayout.setFocusable(false);
            animDrawable.stop();
        }
    }

    @Override
    public void onClick(View view) {
        // Every view registered with this listener sets an Integer tag first. Tags with no
        // matching case do nothing.
        int tag = (int) view.getTag();
        switch (tag) {
            case TYPE_BACK:
                finish();
                break;

            case TYPE_SHOW_MANUAL:
                showManualService();
                break;
            case TYPE_RESET_TOP: {
                if (chatList != null) {
                    chatList.setSelection(0);
                }
                break;
            }
        }
    }

    /**
     * Reads the activity's list by reference once setMessages has been called; until then it holds
     * its own empty list.
     */
    class MessageAdapter extends BaseAdapter {
        ArrayList<MessageItem> messages = new ArrayList<>();

        public void setMessages(ArrayList<MessageItem> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return messages.get(position).getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when its holder was built for the same type; otherwise
            // the matching layout is inflated again.
            int type = getItemViewType(position);
            boolean needRebuild = false;
            if (convertView == null) {
                needRebuild = true;
            } else {
                if ((convertView.getTag() instanceof ViewHolder) && ((ViewHolder) convertView.getTag()).viewType != type) {
                    needRebuild = true;
                }
            }
            MessageItem item = messages.get(position);
            ViewHolder viewHolder;
            if (needRebuild) {
                if (type == TYPE_LEFT) {
                    convertView = ViewInflater.inflate(context, "intelligent_chat_left");
                    viewHolder = new ViewHolder();
                    viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.server_avatar);
                    viewHolder.serverNameView = (TextView) convertView.findViewById(R.id.server_name);
                    viewHolder.timeStampView = (TextView) convertView.findViewById(R.id.time_stamp);
                    viewHolder.messageContainer = (LinearLayout) convertView.findViewById(R.id.message_content);
                    viewHolder.viewType = TYPE_LEFT;
                } else {
                    // The right layout is looked up with the same avatar and name ids but has no
                    // time stamp, so its holder leaves timeStampView null.
                    convertView = ViewInflater.inflate(context, "intelligent_chat_right");
                    viewHolder = new ViewHolder();
                    viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.server_avatar);
                    viewHolder.serverNameView = (TextView) convertView.findViewById(R.id.server_name);
                    viewHolder.messageContainer = (LinearLayout) convertView.findViewById(R.id.message_content);
                    viewHolder.viewType = TYPE_RIGHT;
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only left rows own a time stamp view, so this type check is what keeps the null
            // right-row field from being touched.
            if (type == TYPE_LEFT) {
                viewHolder.timeStampView.setVisibility(View.INVISIBLE);
            }
            Log.d(TAG, "getView: position=" + position);
            // The container is cleared and a fresh TextView is added on every call, because a
            // recycled row may still hold menu entries from position 0.
            viewHolder.messageContainer.removeAllViews();
            viewHolder.messageText = new TextView(context);
            viewHolder.messageText.setTextColor(getResources().getColor(R.color.color_333333));
            viewHolder.messageText.setText(item.getContent());
            // LinkMovementMethod is what lets the ClickableSpans in service bubbles respond to
            // taps.
            viewHolder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.messageContainer.addView(viewHolder.messageText);
            // Only the first row, the welcome bubble, gets the menu, and only when ids were
            // cached.
            if (position == 0 && problemIds != null) {

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = DisplayUtil.dpToPx(context, 10);
                // Each problem adds its title view and a 1px grey divider, both with a 10dp top
                // margin. A tap logs the event and appends the question and its answer to the
                // activity's list.
                for (final String problemId : problemIds) {
                    TextView problemName = new TextView(context);
                    problemName.setTextColor(getResources().getColor(R.color.color_6542dd));
                    final String title = SpUtil.getString(context, "customer_service_info", "title_" + problemId, "");
                    final String content = SpUtil.getString(context, "customer_service_info", "content_" + problemId, "");
                    problemName.setText(title);
                    problemName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String event = "每日点击咨询的问题排名";
                            AdStatistics
                                    .getInstance()
                                    .builder()
                                    .eventName(event)
                                    .timeout(61000)
                                    .type(4)
                                    .params(ParamsBuilder.getInstance().builder().put("id", problemId).put("problem", title).build())
                                    .build()
                                    .send(context);
                            Log.d(TAG, "account = " + userDisplayName + ", answer=" + content);
                            MessageItem problem = new MessageItem(TYPE_RIGHT, userDisplayName, userAvatar, new SpannableStringBuilder(title));
                            CustomerConsultActivity.this.messages.add(problem);
                            MessageItem answerA = new MessageItem(TYPE_LEFT, serverName, serverAvatar, new SpannableStringBuilder(content));
                            CustomerConsultActivity.this.messages.add(answerA);
                            refreshMessages();
                        }
                    });
                    viewHolder.messageContainer.addView(problemName, layoutParams);
                    View line = new View(context);
                    line.setBackgroundResource(R.color.color_cccccc);
                    LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lineLayoutParams.topMargin = DisplayUtil.dpToPx(context, 10);
                    viewHolder.messageContainer.addView(line, lineLayoutParams);
                }
                TextView toManualAnswer = new TextView(context);
                toManualAnswer.setTextColor(getResources().getColor(R.color.color_6542dd));
                // The label numbers itself after the problems: with two problems it reads "[3]"
                // followed by the to_manual_qq string.
                toManualAnswer.setText(
                        "[".concat(String.valueOf(problemIds.size() + 1))
                                .concat("]")
                                .concat(context.getString(
                                        R.string.to_manual_qq)));
                // The activity's onClick reads the TYPE_SHOW_MANUAL tag and calls
                // showManualService.
                toManualAnswer.setOnClickListener(CustomerConsultActivity.this);
                toManualAnswer.setTag(TYPE_SHOW_MANUAL);
                viewHolder.messageContainer.addView(toManualAnswer, layoutParams);
            }
            Bitmap avatar = item.getAvatar();
            if (avatar == null) {
                viewHolder.avatarView.setImageResource(R.drawable.icon_login);
            } else {
                viewHolder.avatarView.setImageBitmap(avatar);
            }
            viewHolder.serverNameView.setText(item.getAccount());
            return convertView;
        }
    }

    class ViewHolder {
        TextView serverNameView;
        ImageView avatarView;
        TextView timeStampView;
        TextView messageText;
        LinearLayout messageContainer;
        int viewType;
    }

    /**
     * Does nothing for null or empty text. The toast is still shown when the clipboard service is
     * unavailable.
     */
    private void copyToClipboard(String message) {
        if (TextUtils.isEmpty(message))
            return;
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", message);
        if (cmb != null) {
            cmb.setPrimaryClip(mClipData);
        }
        ToastUtil.show(context, StringResolver.getString(context, "copy_to_clipboard"));
    }

    /**
     * Fires the stored action at once, as the first JSON entry does, then appends a bubble with
     * the text and a copy-and-chat link. It does not refresh; showManualService does that
     * afterwards. A missing type reads as 0 and leads to joinQqGroup.
     */
    private void showFallbackQq() {
        final String qq = SpUtil.getString(context, "customer_service_info", "to_manual_qq", "");
        MessageItem answerB = new MessageItem(TYPE_LEFT, serverName, serverAvatar);
        String des = SpUtil.getString(context, "customer_service_info", "to_manual_content", "") + qq;
        final int type = SpUtil.getInt(context, "customer_service_info", "to_manual_qq_type", 0);
        final String qqKey = SpUtil.getString(context, "customer_service_info", "to_manual_qq_key", "");
        handleAction(type, qq, qqKey);
        SpannableStringBuilder builder = new SpannableStringBuilder(des);
        SpannableString copyAndQq = new SpannableString(StringResolver.getString(context, "copy_and_qq"));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                copyToClipboard(qq);
                handleAction(type, qq, qqKey);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.color_4267b2));
                ds.setTextSize(DisplayUtil.spToPx(context, 14));
                ds.setUnderlineText(false);
            }
        };
        copyAndQq.setSpan(clickableSpan, 0,
                copyAndQq.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("\n").append(copyAndQq);
        answerB.setContent(builder);
        messages.add(answerB);
    }

    /**
     * Appends the key, unencoded, to an already URL-encoded QR address inside the mqqopensdkapi
     * scheme. If no app handles the link, startActivity throws, and the catch swallows it.
     */
    private void openQrChat(String qqKey) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqKey));
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a one-to-one chat through the mqqwpa scheme with the number as uin. Launch failures
     * are caught and only printed.
     */
    private void openQqChat(String qq) {
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses vip_ keys when the user is logged in and is a VIP. The group key comes from appsConfig
     * qgk or vip_qgk, falling back to a string resource of that prefix looked up by name. The
     * group number qg is copied to the clipboard, which does nothing when it is absent.
     */
    public void joinQqGroup() {
        String prefix = "";
        if (LoginChecker.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS)
                && LoginChecker.getInstance().isVip(context)) {
            prefix = "vip_";
        }
        String qq_group_key = appConfigPrefs.getString(prefix + "qgk", null);
        if (qq_group_key == null || qq_group_key.length() == 0) {
            int resId = getResources().getIdentifier(prefix + "qq_group_key",
                    "string", getPackageName());
            if (resId > 0) {
                qq_group_key = getResources().getString(resId);
            }
        }
        String qq_group = appConfigPrefs.getString(prefix + "qg", null);
        Log.d(TAG, "joinQQLocal:qq_group_key=" + qq_group_key + ", qq_group=" + qq_group);
        copyToClipboard(qq_group);
        // With no connection, only the check_network toast is shown, and the QR link is not
        // opened.
        boolean isNetworkConnected = DeviceInfoUtil.isNetworkConnected(this);
        if (isNetworkConnected) {
            openQrChat(qq_group_key);
        } else {
            int res = R.string.check_network;
            if (res != 0) {
                Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
