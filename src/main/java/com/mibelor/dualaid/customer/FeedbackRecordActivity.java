package com.mibelor.dualaid.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.FeedbackCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.BaseFragmentActivity;
import com.mibelor.dualaid.account.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The feedback the user sent, with the state of each reply: read from the feedback server, or
 * from what this phone kept when the server cannot be reached. A tap opens the record.
 */
public class FeedbackRecordActivity extends BaseFragmentActivity {

    public static final String FEEDBACK_LIST_URL = CommonData.SERVER + "feedback/list";
    static final String KEY_FEEDBACK_INFO = "key_feedback_info";
    /**
     * Opened by class name, so the detail screen must exist under exactly this name.
     */
    static final String DETAIL_ACTIVITY = "com.mibelor.dualaid.customer.FeedbackRecordDetailActivity";

    private final List<FeedbackRequestInfo> records = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_record);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.tv_feedback_empty);
        ListView list = findViewById(R.id.lv_feedback_record);
        // Only text1 is filled: type, state and content all go into it, with the content after a
        // line break.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<>());
        list.setAdapter(adapter);
        // Position indexes records; show() fills the adapter in the same order, so the two stay
        // aligned.
        list.setOnItemClickListener((parent, view, position, id) -> open(records.get(position)));
        // What this phone kept shows first, so the list is not blank while the server answers; a
        // server list then replaces it.
        show(FeedbackCache.INSTANCE.getFeedbackList(this));
        load();
    }

    @Override
    public String getPageName() {
        return "反馈记录";
    }

    private void load() {
        HttpClient.getInstance().get(FEEDBACK_LIST_URL, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray data = new JSONObject(response).optJSONArray("data");
                    // A reply without a "data" array leaves the shown list as it is; an empty
                    // array clears it.
                    if (data != null) {
                        List<FeedbackRequestInfo> list = new Gson().fromJson(data.toString(),
                                new TypeToken<List<FeedbackRequestInfo>>() { }.getType());
                        show(list);
                    }
                } catch (Exception e) {
                    // keeps what this phone has
                }
            }

            @Override
            public void onFailed(String error) {
                // keeps what this phone has
            }
        });
    }

    void show(List<FeedbackRequestInfo> list) {
        // A null list clears the screen and shows the empty view.
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        Map<Integer, String> types = FeedbackCache.INSTANCE.getFeedbackTypes(this);
        adapter.clear();
        for (FeedbackRequestInfo info : records) {
            String type = types.get(info.getType());
            // Only reply status 1 counts as replied; any other value shows as processing.
            String state = getString(info.getReplyStatus() == 1 ? R.string.account_feedback_replied
                    : R.string.account_feedback_processing);
            // A type missing from the cached types drops the prefix and the separator; a null
            // content gives an empty second line.
            adapter.add((type == null ? "" : type + " · ") + state + "\n" + (info.getContent() == null ? "" : info.getContent()));
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public int getRecordCount() {
        return records.size();
    }

    private void open(FeedbackRequestInfo info) {
        Context context = this;
        Intent intent = new Intent();
        intent.setClassName(context, DETAIL_ACTIVITY);
        // The record goes as Gson JSON under KEY_FEEDBACK_INFO, so the detail screen has to read
        // it back as a FeedbackRequestInfo.
        intent.putExtra(KEY_FEEDBACK_INFO, new Gson().toJson(info));
        startActivity(intent);
    }
}
