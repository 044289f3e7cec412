package com.mibelor.dualaid.account.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.BaseFragmentActivity;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.LoginActivity2;
import com.mibelor.dualaid.shortcut.PayManager;
import com.mibelor.dualaid.shortcut.PayOrder;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.shortcut.UserAccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The member page: the server's VIP prices (the list that the web page's pay button asks for,
 * VersionManager.queryVipPrice), the one "check_order" names (else the first) chosen; paying it
 * goes the app's pay path (PayManager's pay choice, then AliPay on the wallet), after a login when
 * no one is signed in, and the wallet's answer is shown. A notification that opened the page
 * ("notification", "index") is reported.
 */
public class PayVipActivity extends BaseFragmentActivity {

    /**
     * The request code of the login page. onActivityResult resumes the payment when it returns.
     */
    private static final int REQUEST_LOGIN = 1;

    private final List<PayOrder> orders = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<PayOrder> adapter;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_more_counts);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        list = findViewById(R.id.lv_goods);
        adapter = new OrderAdapter(this, orders);
        list.setAdapter(adapter);
        findViewById(R.id.btn_pay).setOnClickListener(v -> payChecked());
        String notification = getIntent().getStringExtra("notification");
        int index = getIntent().getIntExtra("index", 0);
        // Only a real notification click is reported: it needs a name and an index above 0. The
        // index defaults to 0 when it is absent.
        if (!TextUtils.isEmpty(notification) && index > 0) {
            GameUtil.reportNotificationClick(this, notification, index);
        }
        VersionManager versionManager = VersionManager.getInstance();
        // The manager is a shared instance, so its context is set before the IO thread uses it.
        versionManager.setContext(this);
        ThreadUtil.runOnIoThread(() -> {
            String result = versionManager.queryVipPrice(1);
            // An empty answer or the "YWc=" answer means there are no prices. Anything else is
            // decrypted with the shared AES key and read as "activityOrder" orders.
            List<PayOrder> prices = TextUtils.isEmpty(result) || result.equalsIgnoreCase("YWc=") ? null
                    : PU.parseOrders(PU.decrypt(result, CommonData.AESKey, "utf-8"), "activityOrder");
            // The list and the views are only touched on the main thread.
            handler.post(() -> showPrices(prices));
        });
    }

    private void showPrices(List<PayOrder> prices) {
        if (prices != null) {
            // Prices are added, not replaced. The list starts empty, and this runs once per
            // onCreate.
            orders.addAll(prices);
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.tv_empty).setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        // The walk goes from the end, so it checks the last order whose id matches "check_order",
        // else row 0. For example, with 3 orders and a match at row 1, row 1 is checked; with no
        // match, row 0 is checked.
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (i == 0 || orders.get(i).getOrderId().equals(getIntent().getStringExtra("check_order"))) {
                list.setItemChecked(i, true);
                break;
            }
        }
    }

    private void payChecked() {
        int position = list.getCheckedItemPosition();
        // -1 means nothing is checked. The size check covers a checked row with no order behind
        // it.
        if (position < 0 || position >= orders.size()) {
            return;
        }
        // A user who is not signed in logs in first. A RESULT_OK login calls this again with the
        // same checked row.
        if (!UserAccountManager.getInstance().isLogin(this)) {
            startActivityForResult(new Intent(this, LoginActivity2.class).putExtra("from", "pay_vip"), REQUEST_LOGIN);
            return;
        }
        PayOrder order = orders.get(position);
        PayManager payManager = PayManager.getInstance();
        payManager.setStateListener(new PayManager.PayStateListener() {
            @Override
            public void onPayFinished(Map<String, Object> result) {
                // The wallet's answer is shown on the main thread. Only "9000" counts as paid; any
                // other result, a missing one included ("null"), shows pay_cancel.
                handler.post(() -> ToastUtil.show(PayVipActivity.this,
                        "9000".equals(String.valueOf(result.get("result"))) ? R.string.paying_waiting : R.string.pay_cancel));
            }

            @Override
            public void onPayStart() {
            }

            @Override
            public void onDialogDismiss(int order) {
            }
        });
        payManager.startPay(this, order, handler, true, order.getOrderContent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login resumes the payment. A cancelled login leaves the page as it
        // was.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            payChecked();
        }
    }

    /**
     * The adapter shares the orders list, so every change to that list needs notifyDataSetChanged.
     */
    private static class OrderAdapter extends ArrayAdapter<PayOrder> {

        OrderAdapter(Context context, List<PayOrder> orders) {
            super(context, R.layout.item_pay_goods, orders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and both text fields are always rewritten.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_pay_goods, parent, false);
            PayOrder order = getItem(position);
            ((TextView) view.findViewById(R.id.tv_content)).setText(order.getOrderContent());
            ((TextView) view.findViewById(R.id.tv_price)).setText(order.getCurrentPrice());
            return view;
        }
    }
}
