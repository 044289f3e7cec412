package com.mibelor.dualaid.ad.banner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.HttpClient;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.TicketBean;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.ali.AliPay;
import com.galtenor.kxqp.util.CommonData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VIP purchase page ("pay for more clone slots"): shows the user's VIP state and the offers of
 * the pay server, and pays the chosen one through Alipay. A ticket handed in ("ticketId", or the
 * whole "ticketBean") goes with the order.
 */
public class PayMoreCountsActivity extends FragmentActivity {

    private static final String TAG = "PayMoreCountsActivity";
    /** The Alipay result status of a finished payment. */
    static final String PAY_SUCCESS = "9000";

    private final List<PayBean> goods = new ArrayList<>();
    private ArrayAdapter<PayBean> adapter;
    private ListView lvGoods;
    private TextView tvEmpty;
    private TextView tvTime;
    private String ticketId;
    /**
     * This guards against a second order while one is under way. payChecked sets it; onPayEnded or
     * a network failure clears it.
     */
    private boolean paying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_more_counts);
        ticketId = getIntent().getStringExtra("ticketId");
        Serializable ticket = getIntent().getSerializableExtra("ticketBean");
        if (ticket instanceof TicketBean) {
            // A "ticketBean" wins over "ticketId" when both are given.
            ticketId = ((TicketBean) ticket).getTicketId();
        }
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        tvTime = findViewById(R.id.tv_time);
        tvEmpty = findViewById(R.id.tv_empty);
        lvGoods = findViewById(R.id.lv_goods);
        adapter = new GoodsAdapter(this, goods);
        lvGoods.setAdapter(adapter);
        findViewById(R.id.btn_pay).setOnClickListener(v -> payChecked());
        showVipState();
        loadGoods();
    }

    /**
     * Opened by the legacy picker after its guide: the page that it names comes next (its own
     * "targetActivity", or "activity" with its "startMode").
     */
    @Override
    public void finish() {
        // "targetActivity" is preferred over "activity". Every call to finish opens the named
        // page, the back icon included.
        String next = getIntent().getStringExtra("targetActivity");
        if (next == null) {
            next = getIntent().getStringExtra("activity");
        }
        if (next != null) {
            // NEW_TASK is added, and startMode is passed on as false when it is absent.
            startActivity(new Intent().setClassName(this, next).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("startMode", getIntent().getBooleanExtra("startMode", false)));
        }
        super.finish();
    }

    private void showVipState() {
        if (PU.isVip(this)) {
            // An expiry that was never stored reads as 0.
            long end = SpM.getLong(this, "alipay", "vip_validity_time", 0L);
            tvTime.setText(String.format(getString(R.string.vip_end_time), PU.getDateTime(end)));
        } else {
            tvTime.setText(R.string.pay_for_open_vip);
        }
    }

    /** Asks the pay server for the offers; the first one is chosen. */
    private void loadGoods() {
        // These callbacks change the goods list and the views directly, so they rely on running on
        // the main thread.
        HttpClient.getInstance().get(CommonData.URL_CFG, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                List<PayBean> offers = parseGoods(response);
                // The list is replaced, not added to, so a reload doesn't duplicate offers.
                goods.clear();
                goods.addAll(offers);
                adapter.notifyDataSetChanged();
                tvEmpty.setVisibility(offers.isEmpty() ? View.VISIBLE : View.GONE);
                if (!offers.isEmpty()) {
                    lvGoods.setItemChecked(0, true);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.w(TAG, "loadGoods: " + error);
                // On failure the old list stays, and the empty text shows over it.
                tvEmpty.setVisibility(View.VISIBLE);
            }
        });
    }

    static List<PayBean> parseGoods(String response) {
        List<PayBean> offers = new ArrayList<>();
        try {
            JSONObject answer = new JSONObject(response);
            // Only code 1 with a "data" array yields offers; any other answer gives an empty list.
            // Missing fields become "" through optString.
            JSONArray data = answer.optInt("code") == 1 ? answer.optJSONArray("data") : null;
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                PayBean bean = new PayBean(item.optString("flag"), item.optString("needPayMoney"),
                        item.optString("originMoney"), item.optString("orderContent"));
                bean.setOrderType(item.optString("orderType"));
                offers.add(bean);
            }
        } catch (JSONException e) {
            // A malformed answer or item stops the parse. Offers read before it are kept.
            Log.w(TAG, "parseGoods: " + e);
        }
        return offers;
    }

    private void payChecked() {
        int position = lvGoods.getCheckedItemPosition();
        // Nothing is sent while a payment is under way or no valid row is checked.
        if (paying || position < 0 || position >= goods.size()) {
            return;
        }
        paying = true;
        PayBean bean = goods.get(position);
        JSONObject request = new JSONObject();
        try {
            request.put("flag", bean.getFlag());
            request.put("aid", PU.getAid(this));
            // The ticketId field is always sent, as "" when there is no ticket.
            request.put("ticketId", ticketId == null ? "" : ticketId);
        } catch (JSONException e) {
            Log.e(TAG, "payChecked: " + e);
        }
        HttpClient.getInstance().post(CommonData.PAY_URL, request.toString(), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject order = readOrder(response);
                // An answer without code 1 and a data object ends as unpaid: onPayEnded("") clears
                // paying and shows pay_cancel.
                if (order == null) {
                    onPayEnded("");
                } else {
                    payOrder(bean, order);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.w(TAG, "payChecked: " + error);
                // A network failure only clears paying and shows the error. The VIP state is not
                // refreshed.
                paying = false;
                Toast.makeText(PayMoreCountsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static JSONObject readOrder(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            return answer.optInt("code") == 1 ? answer.optJSONObject("data") : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Hands the order to Alipay, whose answer blocks, off the main thread. */
    private void payOrder(PayBean bean, JSONObject order) {
        Map<String, Object> map = new HashMap<>();
        map.put("flag", bean.getFlag());
        map.put("money", bean.getNeedPayMoney());
        map.put("title", bean.getOrderContent());
        map.put("order_type", bean.getOrderType());
        // out_trade_no and orderInfo come from the server's order. Missing ones become "".
        map.put("out_trade_no", order.optString("out_trade_no"));
        map.put("ali_pay_new", order.optString("orderInfo"));
        // AliPay.pay blocks until the wallet answers, so it runs on its own thread. The result
        // returns through runOnUiThread.
        new Thread(() -> AliPay.getInstance(this).pay(this, map, new PayCallBackImpl() {
            @Override
            public void onPayFinish(int type, String result, Object data, String payId) {
                runOnUiThread(() -> onPayEnded(result));
            }
        })).start();
    }

    /** A finished payment waits for the pay server to confirm the VIP; anything else paid nothing. */
    private void onPayEnded(String resultStatus) {
        paying = false;
        // TextUtils.equals takes null, so a missing status counts as unpaid.
        if (TextUtils.equals(resultStatus, PAY_SUCCESS)) {
            Toast.makeText(this, R.string.paying_waiting, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.pay_cancel, Toast.LENGTH_SHORT).show();
        }
        // The state is reread from preferences. Right after a payment, before the server confirms
        // it, the page may still show the old state.
        showVipState();
    }

    private static class GoodsAdapter extends ArrayAdapter<PayBean> {

        GoodsAdapter(Context context, List<PayBean> goods) {
            super(context, R.layout.item_pay_goods, goods);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_pay_goods, parent, false);
            PayBean bean = getItem(position);
            ((TextView) view.findViewById(R.id.tv_content)).setText(bean.getOrderContent());
            ((TextView) view.findViewById(R.id.tv_price)).setText(bean.getNeedPayMoney());
            return view;
        }
    }
}
