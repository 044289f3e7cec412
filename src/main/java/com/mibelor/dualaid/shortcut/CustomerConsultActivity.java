/*
 * Shows a chat-style help screen: a welcome message from the service side lists common questions
 * stored in the "customer_service_info" preferences, and tapping one appends the question as a
 * user message and its stored answer as a service reply. Every message lives in the shared
 * messages list, which MessageAdapter reads directly, and refreshMessages must run after each
 * change so the list redraws and scrolls to the end. When no question ids are stored, onCreate
 * requests service info on a background thread and builds the welcome message afterwards on the
 * main thread. A manual-service entry leads to a chat link, configured QQ groups or a single QQ
 * contact, checked in that order.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.TextView;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ParamBuilder;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerConsultActivity extends StatusBarActivity implements View.OnClickListener{

	/**
	 * All messages in display order; the adapter is handed this same list, so whatever is added
	 * here is what the ListView shows after refreshMessages.
	 */
	private final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	private String userName;
	private String serviceName;
	private Bitmap userAvatar;
	private Bitmap serviceAvatar;
	private Context context;
	private ListView messageList;
	/**
	 * Main-thread handler used to bring work from the background request back to the UI thread
	 * before views are touched.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Ids from the stored semicolon-separated list; stays null when none are stored, which keeps
	 * the adapter from adding question rows.
	 */
	private List<String> problemIds;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = CustomerConsultActivity.this;
		BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
		setContentView(R.layout.am9);
		// The display name falls back from nickname to phone number to a string resource.
		SharedPreferences sharedPreferences = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		String name = SpCacheHelper.getInstance().getValue(sharedPreferences, CommonData.USER_NICKNAME);
		if (TextUtils.isEmpty(name)) {
			name = SpCacheHelper.getInstance().getValue(sharedPreferences, CommonData.USER_PHONENUMBER);
			if (TextUtils.isEmpty(name)) {
				name = context.getString(R.string.has_login);
			} else {
				// Masking keeps characters 0 to 2 and everything from index 7 on: an 11-character
				// value keeps its first three and last four characters with four asterisks
				// between.
				name = name.substring(0, 3) + "****" + name.substring(7);
			}
		}
		userName = name;
		serviceName = ResourceUtil2.getString(context, R.string.intelligent_a);
		// Views must exist before initData runs, since refreshMessages uses the adapter and list
		// view created here.
		initViews();
		Log.d("CustomerConsult", "onCreate: displayName=" + System.currentTimeMillis());
		String s = SpM.getString(context, "customer_service_info", "customer_consult_problem_id", "");
		Log.d("CustomerConsult", "onCreate: isShow=" + s);
		// An empty id list triggers a service-info request off the main thread behind a loading
		// dialog; otherwise the screen is built at once.
		if (TextUtils.isEmpty(s)) {
			showLoading(true);
			ThreadUtil.runInBackground(new Runnable() {
				@Override
				public void run() {
					VersionManager versionManager = VersionManager.getInstance();
					versionManager.init(context);
					versionManager.requestCustomerServiceInfo();
					// initData touches views, so it is posted back to the main looper, and the
					// loading dialog is hidden only after the data is built.
					handler.post(new Runnable() {
						@Override
						public void run() {
							initData();
							showLoading(false);
						}
					});
				}
			});
		} else {
			initData();
		}
	}

	private void initViews() {
		ImageView ivBack = (ImageView) findViewById(R.id.back);
		ivBack.setImageResource(R.drawable.button_back_normal_black);
		ivBack.setOnClickListener(this);
		ivBack.setTag(1);
		TextView tvTitle = (TextView)findViewById(R.id.add_game_tv_back);
		tvTitle.setTextColor(getResources().getColor(R.color.color_333333));
		ImageView ivTop = (ImageView) findViewById(R.id.reset_top);
		ivTop.setOnClickListener(this);
		ivTop.setTag(5);
		ivTop.setVisibility(View.GONE);
		Button toManual = (Button) findViewById(R.id.to_manual_server);
		toManual.setVisibility(View.GONE);
		messageList = (ListView) findViewById(R.id.intelligent_chat_list);
		adapter = new MessageAdapter();
		messageList.setAdapter(adapter);
	}

	/**
	 * 加载头像并添加欢迎消息，常见问题列表由适配器在第一条消息中展示。
	 */
	private void initData() {

		// The avatar file name is "usericon" plus the user id under the avatar directory; when
		// decoding fails userAvatar stays null and the adapter shows a default image.
		String rootDir = AvatarUtils.getAvatarDir(context);
		String filePath = rootDir + "usericon" + SpCacheHelper.getInstance().getUserId(context);
		Bitmap original = AvatarUtils.decodeBitmap(filePath, 400, 400);
		if (original != null) {
			userAvatar = AvatarUtils.cropBitmap(original, 400, 400, 0, 0);
		}
		serviceAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		Log.d("CustomerConsult", "initData: serviceA=" + serviceAvatar);
		ChatMessage welcome = new ChatMessage(ChatMessage.SERVICE, serviceName, serviceAvatar);
		SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(R.string.welcome_to_consult));

		// Read again here rather than passed from onCreate, so the value is current after any
		// background request has finished.
		String preferenceValue = SpM.getString(context, "customer_service_info", "customer_consult_problem_id", "");
		if (!TextUtils.isEmpty(preferenceValue)) {
			// Ids are separated by ';', e.g. "3;7;12" gives ids 3, 7 and 12, each keying
			// "title_<id>" and "content_<id>" entries.
			String[] split = preferenceValue.split(";");
			problemIds = Arrays.asList(split);
			for (String s : split) {
				// Each part must parse as an int, or parseInt throws NumberFormatException.
				final int id = Integer.parseInt(s);
				String title = SpM.getString(context, "customer_service_info", "title_" + id, "");
				String content = SpM.getString(context, "customer_service_info", "content_" + id, "");
				SpannableString spannableString = new SpannableString(title);
				spannableString.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View view) {
						EventTracker.getInstance().newEvent().setName("每日点击咨询的问题排名")
								.setCategory(61000).setType(4).setParams(ParamBuilder.getInstance()
								.newBuilder().put("id", id).put("problem", title).build())
								.build().report(context);
						Log.d("CustomerConsult", "account = " + userName + ", answer=" + content);
						ChatMessage first = new ChatMessage(ChatMessage.ACCOUNT, userName, userAvatar, new SpannableStringBuilder(title));
						messages.add(first);
						ChatMessage second = new ChatMessage(ChatMessage.SERVICE, serviceName, serviceAvatar, new SpannableStringBuilder(content));
						messages.add(second);
						refreshMessages();

						if (view instanceof TextView) {
							((TextView) view).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(context.getResources().getColor(R.color.color_4267b2));
						ds.setTextSize(DensityUtil2.spToPx(context, 14));
						ds.setUnderlineText(false);
					}
				}, 0, title.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		// The welcome message is added after the ids are known and is the first entry, so it sits
		// at position 0, where the adapter attaches the question rows.
		welcome.setContent(sb);
		messages.add(welcome);
		refreshMessages();

	}

	/**
	 * Re-hands the list to the adapter, redraws, then jumps to the newest message; callers call
	 * this after each batch of additions.
	 */
	private void refreshMessages() {
		adapter.setItems(messages);
		adapter.notifyDataSetChanged();
		int count = messages.size();
		Log.d("CustomerConsult", "updateMessages: size=" + count);

		// With 3 messages this selects position 2, the last one.
		messageList.setSelection(count - 1);
	}

	/**
	 * LoadingDialog is a shared instance, so its context is reset to this screen on every call
	 * before showing or hiding.
	 */
	private void showLoading(boolean show) {
		LoadingDialog loadingDialog = LoadingDialog.getInstance();
		loadingDialog.setContext(context);
		if (show) {
			loadingDialog.showLoading(R.string.paying_waiting);
		} else {
			loadingDialog.hideLoading();
		}
	}

	@Override
	public void onClick(View v) {
		// Tags set in initViews and on the manual-service entry in the adapter select the action:
		// 1 closes, 2 opens manual service, 5 scrolls to the top; other tags do nothing.
		int tag = (int) v.getTag();
		switch (tag) {
			case 1:
				finish();
				break;
			case 2:
				connectManualService();
				break;
			case 5:
				if (messageList != null) {
					messageList.setSelection(0);
				}
				break;
		}
	}

	/**
	 * 有在线客服链接时直接打开；
	 * 否则有人工客服群配置时逐条展示；
	 * 都没有时展示客服QQ。
	 */
	private void connectManualService() {
		//每日点击人工客服的人数
		EventTracker.getInstance().newEvent().setName("每日点击人工客服的人数")
				.setCategory(61000).setType(3).build()
				.report(context);
		String manualAnswerGroup = SpM.getString(context, "customer_service_info", "to_manual_answer_group", "");
		try {
			String toChatUrl = SpM.getString(context, "customer_service_info", "to_chat_url", "");
			// A link counts only when it starts with "http"; then the chat page opens and, because
			// of the early return, no message is added and the list is not refreshed.
			if (!TextUtils.isEmpty(toChatUrl) && toChatUrl.startsWith("http")) {
				CustomerServiceHelper.openChatUrl(context, toChatUrl);
				return;
			}
			// The group config is a JSON array of objects with content, qq, qq_key and types
			// fields; each object becomes one service message ending in a copy-and-open link.
			if(!TextUtils.isEmpty(manualAnswerGroup)) {
				String preferenceValue = SpM.getString(context, "customer_service_info", "to_manual_title", "");
				if (TextUtils.isEmpty(preferenceValue)) {
					preferenceValue = ResourceUtil2.getString(context, R.string.to_manual);
				}
				// The user's request line is added before the JSON is parsed, so on a
				// JSONException it stays in the list and the refresh after the catch still shows
				// it.
				ChatMessage first = new ChatMessage(ChatMessage.ACCOUNT, userName, userAvatar, new SpannableStringBuilder(preferenceValue));
				messages.add(first);
				JSONArray jsonArray = new JSONArray(manualAnswerGroup);
				int len = jsonArray.length();
				for(int i = 0; i < len; i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String content = jsonObject.optString("content");
					String qq = jsonObject.optString("qq");
					String qq_key = jsonObject.optString("qq_key");
					int types = jsonObject.optInt("types");
					ChatMessage second = new  ChatMessage(ChatMessage.SERVICE, serviceName, serviceAvatar);
					String join_line = context.getString(R.string.copy_and_join_qq_group);
					// For types 1 the qq value is appended to the visible text and the link uses
					// the copy-and-QQ label; other types keep the content as is with the
					// join-group label.
					if (types == 1) {
						content = content + qq;
						join_line = context.getString(R.string.copy_and_qq);
					}
					SpannableStringBuilder sb = new SpannableStringBuilder(content);
					SpannableString spanJoin = new SpannableString(join_line);
					spanJoin.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View view) {
							// The link copies the qq value, then opens QQ with the same type and
							// key.
							CustomerServiceHelper.copyText(context, qq);
							CustomerServiceHelper.openQq(context, types, qq, qq_key);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(context.getResources().getColor(R.color.color_4267b2));
							ds.setTextSize(DensityUtil2.spToPx(context, 14f));
							ds.setUnderlineText(false);
						}
					}, 0, spanJoin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.append("\n").append(spanJoin);
					second.setContent(sb);
					messages.add(second);
					// Only the first entry opens QQ right away; later entries wait for a tap on
					// their link.
					if (i == 0) {
						CustomerServiceHelper.openQq(context, types, qq, qq_key);
					}
				}
			} else {
				// With no group config, falls back to the single contact from the to_manual_*
				// keys.
				connectQqService();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs for the group, fallback and JSONException paths alike, since connectQqService adds
		// its message without refreshing.
		refreshMessages();
	}

	/**
	 * Opens QQ at once, then adds a service message made of the stored text plus the number,
	 * followed by a link that copies the number and opens QQ again; the caller refreshes the list.
	 */
	private void connectQqService() {
		String qq = SpM.getString(context, "customer_service_info", "to_manual_qq", "");
		final ChatMessage second = new ChatMessage(ChatMessage.SERVICE, serviceName, serviceAvatar);
		String text = SpM.getString(context, "customer_service_info", "to_manual_content", "") + qq;
		// A missing type defaults to 0 and a missing key to an empty string, and both go unchanged
		// to openQq.
		final int type = SpM.getInt(context, "customer_service_info", "to_manual_qq_type", 0);
		final String key = SpM.getString(context, "customer_service_info", "to_manual_qq_key", "");
		CustomerServiceHelper.openQq(context, type, qq, key);
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		SpannableString spanJoin = new SpannableString(ResourceUtil2.getString(context, R.string.copy_and_qq));
		spanJoin.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {

				CustomerServiceHelper.copyText(context, qq);
				CustomerServiceHelper.openQq(context, type, qq, key);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(context.getResources().getColor(R.color.color_4267b2));
				ds.setTextSize(DensityUtil2.spToPx(context, 14));
				ds.setUnderlineText(false);
			}
		}, 0, spanJoin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append("\n").append(spanJoin);
		second.setContent(sb);
		messages.add(second);
	}

	@Override
	public String getPageName() {
		return "客服咨询";
	}

	/**
	 * One chat bubble: sender name, avatar and styled text, with type choosing the row layout in
	 * MessageAdapter.
	 */
	class ChatMessage {
		private int type;
		private String sender;
		private Bitmap avatar;
		private SpannableStringBuilder content;
		boolean unread = false;
		/**
		 * ACCOUNT marks the user's messages and SERVICE the helper's; the adapter compares only
		 * against SERVICE, so any other value gets the user layout.
		 */
		public static final int ACCOUNT = 4;
		public static final int SERVICE = 3;

		/**
		 * Leaves content null; callers set it with setContent before adding the message to the
		 * list.
		 */
		ChatMessage(int type, String name, Bitmap avatar) {
			this.type = type;
			this.sender = name;
			this.avatar = avatar;
		}

		public ChatMessage(int type, String sender, Bitmap avatar, SpannableStringBuilder content) {
			this.type = type;
			this.sender = sender;
			this.avatar = avatar;
			this.content = content;
		}

		public int getType() {
			return type;
		}

		public String getSender() {
			return sender;
		}

		public Bitmap getAvatar() {
			return avatar;
		}

		public SpannableStringBuilder getContent() {
			return content;
		}

		public void setContent(SpannableStringBuilder content) {
			this.content = content;
		}
	}

	/**
	 * Renders messages, building each row's text view fresh and, for position 0, the question rows
	 * and the manual-service entry.
	 */
	class MessageAdapter extends BaseAdapter {
		@Override
		public int getItemViewType(int position) {
			// Returns the message type, 3 or 4, directly.
			return items.get(position).getType();
		}

		/**
		 * Replaced by the activity's messages list through setItems, after which both refer to the
		 * same list.
		 */
		ArrayList<ChatMessage> items = new ArrayList<ChatMessage>();

		public void setItems(ArrayList<ChatMessage> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			int type = getItemViewType(position);
			// A recycled row is reused only when its holder was built for the same type; a null
			// convertView or a holder of the other type forces a fresh inflate.
			boolean createCone = false;
			if (convertView != null) {
				createCone = !(convertView.getTag() instanceof ViewHolder) ? false : ((ViewHolder) convertView.getTag()).viewType != type;
			} else {
				createCone = true;
			}
			ChatMessage item = items.get(position);
			if (createCone) {
				if (type == ChatMessage.SERVICE) {
					convertView = ResourceUtil2.inflate(context, R.layout.hf3);
					viewHolder = new ViewHolder();
					viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.server_avatar);
					viewHolder.nameView = (TextView) convertView.findViewById(R.id.server_name);
					viewHolder.timeView = (TextView) convertView.findViewById(R.id.time_stamp);
					viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.message_content);
					viewHolder.viewType = ChatMessage.SERVICE;
				} else {
					// Every non-SERVICE type gets the user layout, which has no time view, so
					// timeView stays null and is touched only for SERVICE rows.
					convertView = ResourceUtil2.inflate(context, R.layout.ar9);
					viewHolder = new ViewHolder();
					viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.server_avatar);
					viewHolder.nameView = (TextView) convertView.findViewById(R.id.server_name);
					viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.message_content);
					viewHolder.viewType = ChatMessage.ACCOUNT;
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (type == ChatMessage.SERVICE) {
				// INVISIBLE rather than GONE keeps the timestamp's space in the layout.
				viewHolder.timeView.setVisibility(View.INVISIBLE);
			}
			Log.d("CustomerConsult", "getView: position=" + position);
			// Rows are recycled, so old children, including question rows added for position 0,
			// are cleared and a new text view is built on each bind; LinkMovementMethod makes
			// ClickableSpans in the content, such as the QQ links, respond to taps.
			viewHolder.contentLayout.removeAllViews();
			viewHolder.messageView = new TextView(context);
			viewHolder.messageView.setTextColor(getResources().getColor(R.color.color_333333));
			viewHolder.messageView.setText(item.getContent());
			viewHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
			viewHolder.contentLayout.addView(viewHolder.messageView);
			// Only the welcome message at position 0 gets the clickable question list, and only
			// when ids were stored; each question is followed by a 1-pixel divider.
			if (position == 0 && problemIds != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = DensityUtil2.dpToPx(context, 10);
				for (int i = 0; i < problemIds.size(); i++) {
					final String id = problemIds.get(i);
					TextView textView = new TextView(context);
					textView.setTextColor(getResources().getColor(R.color.color_6542dd));
					// Titles and answers are read from preferences on each bind rather than
					// cached.
					final String title = SpM.getString(context, "customer_service_info", "title_" + id, "");
					final String content = SpM.getString(context, "customer_service_info", "content_" + id, "");
					textView.setText(title);
					// Tapping a question appends its title as a user message and the stored answer
					// as a service reply, then scrolls to them.
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//问题排名
							EventTracker.getInstance().newEvent().setName("每日点击咨询的问题排名")
									.setCategory(61000).setType(4).setParams(ParamBuilder.getInstance()
									.newBuilder().put("id", id).put("problem", title).build())
									.build().report(context);
							Log.d("CustomerConsult", "account = " + userName + ", answer=" + content);
							ChatMessage first = new ChatMessage(ChatMessage.ACCOUNT, userName, userAvatar, new SpannableStringBuilder(title));
							messages.add(first);
							ChatMessage second = new ChatMessage(ChatMessage.SERVICE, serviceName, serviceAvatar, new SpannableStringBuilder(content));
							messages.add(second);
							refreshMessages();
						}
					});
					viewHolder.contentLayout.addView(textView, params);
					View line = new View(context);
					line.setBackgroundResource(R.color.color_cccccc);
					LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					paramsLine.topMargin = DensityUtil2.dpToPx(context, 10);
					viewHolder.contentLayout.addView(line, paramsLine);
				}

				TextView toManualServer = new TextView(context);
				toManualServer.setTextColor(getResources().getColor(R.color.color_6542dd));
				String preferenceValue = SpM.getString(context, "customer_service_info", "to_manual_title", "");
				if (TextUtils.isEmpty(preferenceValue)) {
					preferenceValue = ResourceUtil2.getString(context, R.string.to_manual);
				}
				// The manual entry is numbered after the questions: with 3 ids it reads "[4]"
				// followed by the title.
				toManualServer.setText("[" + (problemIds.size() + 1) + "]" + preferenceValue);
				// Tag 2 sends the tap to the activity's onClick, which calls connectManualService.
				toManualServer.setOnClickListener(CustomerConsultActivity.this);
				toManualServer.setTag(2);
				viewHolder.contentLayout.addView(toManualServer, params);
			}
			Bitmap avatar = item.getAvatar();
			// A null avatar, as when the user's avatar file could not be decoded, falls back to a
			// default drawable.
			if (avatar == null) {
				viewHolder.avatarView.setImageResource(R.drawable.ff2);
			} else {
				viewHolder.avatarView.setImageBitmap(avatar);
			}
			viewHolder.nameView.setText(item.getSender());

			return convertView;
		}

		/**
		 * Caches a row's views and the type it was inflated for, which getView checks before
		 * reuse.
		 */
		class ViewHolder {
			int viewType;
			ImageView avatarView;
			TextView nameView;
			TextView timeView;
			LinearLayout contentLayout;
			TextView messageView;
		}
	}

}
