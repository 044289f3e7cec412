package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.spush.NotificationChannels;
import com.android.spush.PushMessageHandler;
import com.galtenor.kxqp.push.handler.PushTypeHandler;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.mibelor.dualaid.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre's list over the app's server: it loads the device's messages (message/list),
 * shows them newest first, sends a clicked one down the handler chain and deletes them all on
 * "clear" (message/delete). The screen says how loading and toasts look and which screen the back
 * key leads to when the centre was opened on its own (from a notification).
 */
public abstract class AbstractInformationCenter extends InformationCenter {

    private static final String TAG = "InformationCenter";
    static final String LIST_URL = CommonData.SERVER + "message/list";
    static final String DELETE_URL = CommonData.SERVER + "message/delete";

    protected Activity activity;
    private PushTypeHandler pushHandler;
    private OnItemsDeletedCallback onItemsDeletedCallback;
    private View noInfoView;
    private final MessageAdapter adapter = new MessageAdapter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract void showLoading();

    protected abstract void hideLoading();

    public abstract void showToast(Context context, String message);

    protected abstract Class getTargetActivityClass();

    @Override
    public void setPushHandler(PushTypeHandler handler) {
        pushHandler = handler;
    }

    @Override
    public void setOnItemsDeletedCallback(OnItemsDeletedCallback callback) {
        onItemsDeletedCallback = callback;
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
        activity.setContentView(R.layout.activity_information_center);
        activity.findViewById(R.id.iv_back).setOnClickListener(v -> handleBackPressed());
        noInfoView = activity.findViewById(R.id.ll_no_info);
        // The clear button is shown only while there are messages; showItems switches it.
        emptyView = activity.findViewById(R.id.tv_clear_message);
        emptyView.setOnClickListener(v -> deleteAll());
        ListView listView = activity.findViewById(R.id.lv_message);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (pushHandler != null) {
                // The item is taken from the current list at click time.
                pushHandler.dispatch(adapter.getItem(position));
            }
        });
        load();
    }

    @Override
    public void handleBackPressed() {
        // Opened on its own (from a notification) the centre leads back into the app.
        if (activity.isTaskRoot() && getTargetActivityClass() != null) {
            activity.startActivity(new Intent(activity, getTargetActivityClass()));
        }
        activity.finish();
    }

    @Override
    public void handleNewIntent(Intent intent) {
        load();
    }

    private void load() {
        showLoading();
        // The post runs off the main thread. The parsed list is handed back to the main thread in
        // one step.
        new Thread(() -> {
            String result = HttpUtil.post(LIST_URL, "{}");
            List<PushMessage> messages = new ArrayList<>();
            for (JSONObject json : new PushMessageHandler().parse(result)) {
                messages.add(toMessage(json));
            }
            mainHandler.post(() -> {
                // The screen may have closed while the request ran. Its views are then left alone.
                if (activity.isFinishing()) {
                    return;
                }
                // A null result means no answer. The toast says so and the list is still replaced.
                if (result == null) {
                    showToast(activity, activity.getString(R.string.network_unavailable));
                }
                // Replaced and never changed in place, so the adapter always reads a whole list.
                infoItems = messages;
                showItems();
                hideLoading();
            });
        }).start();
    }

    private void deleteAll() {
        // An empty or unloaded list sends no request.
        if (infoItems == null || infoItems.isEmpty()) {
            return;
        }
        // The ids are taken at click time. Messages loaded later are not deleted.
        JSONArray ids = new JSONArray();
        for (PushMessage message : infoItems) {
            ids.put(message.getId());
        }
        String body;
        try {
            body = new JSONObject().put("ids", ids).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Thread(() -> {
            boolean deleted = isOk(HttpUtil.post(DELETE_URL, body));
            mainHandler.post(() -> {
                if (activity.isFinishing()) {
                    return;
                }
                // The list is cleared only after the server confirms. Otherwise it stays as it is.
                if (!deleted) {
                    showToast(activity, activity.getString(R.string.network_unavailable));
                    return;
                }
                infoItems = new ArrayList<>();
                showItems();
                if (onItemsDeletedCallback != null) {
                    onItemsDeletedCallback.onItemsDeleted();
                }
            });
        }).start();
    }

    private static boolean isOk(String result) {
        if (result == null) {
            return false;
        }
        try {
            // Only code 1 is success. A missing code reads as 0 and so counts as failure.
            return new JSONObject(result).optInt("code") == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    private void showItems() {
        adapter.notifyDataSetChanged();
        boolean empty = infoItems == null || infoItems.isEmpty();
        noInfoView.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Missing fields read as 0 or "". Only the official type takes contentType and openType.
     */
    private static PushMessage toMessage(JSONObject json) {
        PushMessage message;
        if (json.optInt("type") == NotificationChannels.TYPE_OFFICIAL) {
            OfficialPushMessage official = new OfficialPushMessage();
            official.setContentType(json.optInt("contentType"));
            official.setOpenType(json.optInt("openType"));
            message = official;
        } else {
            message = new PushMessage();
        }
        message.setId(json.optInt("id"));
        message.setType(json.optInt("type"));
        message.setTitle(json.optString("title"));
        message.setContent(json.optString("content"));
        message.setTail(json.optString("tail"));
        message.setUrl(json.optString("url"));
        message.setTarget(json.optString("target"));
        message.setVersion(json.optString("version"));
        message.setMd5(json.optString("md5"));
        Log.d(TAG, "toMessage: " + message);
        return message;
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infoItems == null ? 0 : infoItems.size();
        }

        @Override
        public PushMessage getItem(int position) {
            return infoItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The server's message id serves as the row id.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one, rather than inflating a new one.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_information_center, parent, false);
            PushMessage message = getItem(position);
            ((TextView) view.findViewById(R.id.tv_title)).setText(message.getTitle());
            ((TextView) view.findViewById(R.id.tv_content)).setText(message.getContent());
            return view;
        }
    }
}
