/*
 * Shows a bottom-anchored payment chooser and reports the choice and the reason for closing to a
 * PaySelectListener. onCreateDialog sets up the window, binds the fixed views and shows the price
 * or notice. It then adds one row per extra payment method, taken either from the goods pay-type
 * config (when MJBManager is enabled) or from the JSON pay config. Each clickable view carries an
 * integer tag; onClick maps the tag to a pay type for onPaySelected and records a dismissResult
 * code, which onDismiss passes on and logs. setPayInfo, setNotice and setShowExtraPay take effect
 * only if they are called before the dialog is created.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.prefs.PayPrefs;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.pay.PayParams;
import com.mibelor.dualaid.ui.MJBManager;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.ali.GoodsPayType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 支付选择DialogFragment
 */
public class PaySelectDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * This field is static, so every instance shares it. It holds -1 until loadPayItems stores the
     * "money" value of a config entry whose id is 4.
     */
    public static double dismissReason = -1;
    private static final String TAG = "PaySelectDialogFragment";
    private View closeView;
    private View alipayView;
    /**
     * Records why the dialog closed: 1 close button, 2 back key, 3 Alipay row, 4 one of the
     * grouped pay rows, 5, 6 and 7 for tags 4, 6 and 7. A close any other way, such as a touch
     * outside, leaves it at 0.
     */
    private int dismissResult = 0;
    private LinearLayout payContainer;
    private Dialog dialog;
    private PaySelectListener listener;
    private TextView preferentialPriceView;
    private TextView priceView;
    private TextView noticeView;
    private PayParams payInfo;
    private String notice;
    /**
     * This is the pay type sent when the Alipay row (tag 2) is clicked. It starts at 1 and can be
     * replaced by either config source.
     */
    private int defaultPayType = 1;
    /**
     * When false, rows for mini-program pay ids in loadPayItems and for typeId 2 in addPayItems
     * are skipped.
     */
    private boolean showExtraPay = true;

    public PaySelectDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.remove_ad_dialog_theme);
        dialog.setContentView(R.layout.xr9);
        // Closing by a touch outside leaves dismissResult at 0, which onDismiss reports as action
        // 4.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
        Log.d(TAG, "onCreateDialog: ");
        // bindViews must come first, because updatePrice and both row builders use the views and
        // payContainer that it looks up.
        bindViews();
        updatePrice();
        if (MJBManager.isEnabled()) {
            addPayItems(false);
        } else {
            loadPayItems();
        }
        EntranceIdProvider.refreshId(getActivity().getApplicationContext());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The key listener can only be attached once the dialog exists. If getDialog() is null
        // here, back presses keep the dialog's default behaviour and dismissResult stays 0.
        initListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initListener() {
        Log.d(TAG, "initListener " + getDialog());
        if (getDialog() == null) {
            return;
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.d(TAG, "onKey " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // dismissResult is set before dismiss(), which runs onDismiss inside this
                    // call on the main thread.
                    dismissResult = 2;//back
                    dismiss();
                    // Returning true consumes the back key, so the dialog's own cancel handling
                    // does not run as well.
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }

    private void updatePrice() {
        // Without payInfo the price text keeps whatever the layout holds.
        if (payInfo != null) {
            String price = payInfo.getNeedPayMoney();
            payInfo.getFavourableMoney();
            if (preferentialPriceView != null) {
                preferentialPriceView.setVisibility(View.GONE);
            }
            if (priceView != null) {
                priceView.setText("￥" + price);
            }
        }
        // The notice shows only while the preferential-price view is hidden. The block above hides
        // it whenever payInfo is set; otherwise its visibility comes from the layout.
        if (preferentialPriceView.getVisibility() == View.GONE && !TextUtils.isEmpty(notice) && noticeView != null) {
            noticeView.setText(notice);
            noticeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is destroyed, clicks and dismissal no longer reach the old listener.
        payInfo = null;
        listener = null;
    }

    private void bindViews() {
        closeView = dialog.findViewById(R.id.iv_close);
        // The close and Alipay views carry tags 1 and 2, which pick their cases in onClick.
        closeView.setTag(1);
        closeView.setOnClickListener(this);
        preferentialPriceView = dialog.findViewById(R.id.tv_order_preferential_price);
        priceView = dialog.findViewById(R.id.tv_order_price);
        alipayView = dialog.findViewById(R.id.ll_pay_alipay);
        alipayView.setTag(2);
        alipayView.setOnClickListener(this);
        noticeView = dialog.findViewById(R.id.tv_notice_text);
        payContainer = dialog.findViewById(R.id.pay_select_dialog);
    }

    private void loadPayItems() {
        String orderInfo = PU.getPayConfig(getActivity());
        Log.d(TAG, "initJdData: orderInfo=" + orderInfo);
        // The config is expected to be a JSON object with a "paySwitch" array. An empty string or
        // "[]" adds no rows.
        if (!TextUtils.isEmpty(orderInfo) && !orderInfo.equalsIgnoreCase("[]")) {
            try {
                JSONObject jsonObject = new JSONObject(orderInfo);
                JSONArray jsonArray = jsonObject.optJSONArray("paySwitch");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        int status = jsonObject1.optInt("status");
                        int id = jsonObject1.optInt("id");
                        // Ids 1 and 6 never produce a row. When their status is 1 they become
                        // defaultPayType, and the last such entry wins.
                        if (id == 1 || id == 6) {//支付宝单独显示，无需处理
                            if (status == 1) {
                                defaultPayType = id;
                            }
                        } else if (status != 0) {
                            if (PayType.isMiniProgramPay(id) && !showExtraPay) {
                                continue;
                            }
                            // Ids 2 and 5 need a passing WeChat pay check and ids 3 and 4 a
                            // passing JD pay check; other ids skip both checks. For example, id 7
                            // with status 1 always gets a row tagged 9.
                            if ((id != 2 && id != 5)
                                    || PayHandleUtil.checkWeChatPayStatus(getActivity())) {
                                if ((id != 3 && id != 4)
                                        || PayHandleUtil.checkJdPayStatus(getActivity())) {
                                    View jdInflate = LayoutInflater.from(getActivity()).inflate(R.layout.rv8, null);
                                    RelativeLayout payLayout = jdInflate.findViewById(R.id.rl_pay_jd);
                                    ImageView payItemImg = jdInflate.findViewById(R.id.pay_item_img);
                                    TextView payItemTitle = jdInflate.findViewById(R.id.pay_item_title);
                                    TextView payItemTips = jdInflate.findViewById(R.id.pay_item_tips);
                                    payLayout.setOnClickListener(this);
                                    Log.d(TAG, "initJdData: id = " + id);
                                    // Ids map to tags as 2→3, 3→6, 4→7, 5→8, 7→9, 14→10 and 13→13.
                                    // A row for any other id gets no tag, and onClick ignores it.
                                    if (id == 2) {
                                        payLayout.setTag(3);
                                        payItemImg.setImageResource(R.drawable.zs3);
                                    } else if (id == 3) {
                                        payLayout.setTag(6);
                                        payItemImg.setImageResource(R.drawable.jt3);
                                    } else if (id == 4) {
                                        payLayout.setTag(7);
                                        payItemImg.setImageResource(R.drawable.is0);
                                        dismissReason = jsonObject1.optDouble("money");
                                    } else if (id == 5) {
                                        payLayout.setTag(8);
                                        payItemImg.setImageResource(R.drawable.zs3);
                                    } else if (id == 7) {
                                        payLayout.setTag(9);
                                        payItemImg.setImageResource(R.drawable.zs3);
                                    } else if (id == 14) {
                                        payLayout.setTag(10);
                                        payItemImg.setImageResource(R.drawable.zs3);
                                    } else if (id == 13) {
                                        payLayout.setTag(id);
                                        payItemImg.setImageResource(R.drawable.zs3);
                                    }

                                    payItemTitle.setText(jsonObject1.optString("name"));
                                    String tip = jsonObject1.optString("tip");
                                    if (TextUtils.isEmpty(tip)) {
                                        payItemTips.setVisibility(View.GONE);
                                    } else {
                                        payItemTips.setText(tip);
                                        payItemTips.setVisibility(View.VISIBLE);
                                    }
                                    payContainer.addView(jdInflate);
                                } else {
                                    Log.d(TAG, "initJdData: checkJdPayStatus is null");
                                }
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                // A JSON error stops parsing, but rows added before it stay in the container.
                e.printStackTrace();
            }
        }
    }

    /**
     * isRetry allows only one retry. When no goods pay-type config is stored, the config is pulled
     * and read once more right after the pull returns; if it is still missing, no rows are added.
     */
    private void addPayItems(boolean isRetry) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        NetRequestUtil netRequestUtil = NetRequestUtil.INSTANCE;
        GoodsPayType goodsPayType = netRequestUtil.getGoodsPayType(activity);
        Log.d(TAG, "initJdData: orderInfo=" + goodsPayType);
        if (goodsPayType == null) {
            if (!isRetry) {
                netRequestUtil.pullGoodsPayTypeConfig(activity);
                addPayItems(true);
            }
            return;
        }
        List<GoodsPayType.PayType> list = goodsPayType.getList();
        if (list == null) {
            return;
        }
        for (GoodsPayType.PayType payType : list) {
            // A row is inflated for each entry, even those that are skipped below and never added.
            View jdInflate = LayoutInflater.from(getActivity()).inflate(R.layout.rv8, null);
            RelativeLayout payLayout = jdInflate.findViewById(R.id.rl_pay_jd);
            ImageView payItemImg = jdInflate.findViewById(R.id.pay_item_img);
            TextView payItemTitle = jdInflate.findViewById(R.id.pay_item_title);
            TextView payItemTips = jdInflate.findViewById(R.id.pay_item_tips);
            payLayout.setOnClickListener(this);
            int typeId = payType.getTypeId();
            // typeId 1 only sets defaultPayType from getPayTypeId and adds no row. typeId 2 adds a
            // row tagged 11 unless showExtraPay is false. Every other typeId adds nothing.
            switch (typeId) {
                case 1:
                    defaultPayType = payType.getPayTypeId();
                    continue;
                case 2:
                    if (!showExtraPay) {
                        continue;
                    }
                    payLayout.setTag(11);
                    payItemImg.setImageResource(R.drawable.zs3);
                    payItemTitle.setText(payType.getPayShowName());
                    String cornerMark = payType.getCornerMark();
                    if (TextUtils.isEmpty(cornerMark)) {
                        payItemTips.setVisibility(View.GONE);
                    } else {
                        payItemTips.setText(cornerMark);
                        payItemTips.setVisibility(View.VISIBLE);
                    }
                    payContainer.addView(jdInflate);
                    break;
            }
        }
    }

    public void setShowExtraPay(boolean showExtraPay) {
        this.showExtraPay = showExtraPay;
    }

    @Override
    public void onClick(View view) {
        Object tagView = view.getTag();
        if (tagView == null) {
            return;
        }
        // The tags are set as Integers, so the string round trip turns each one back into its int
        // value.
        int tag = Integer.parseInt(String.valueOf(tagView));
        Log.d(TAG, "onClick: tag = " + tag + ", " + listener);
        // Each row tag from loadPayItems maps back to the config id it came from: tag 9 sends 7,
        // tag 10 sends 14, tag 3 sends 2, tag 6 sends 3 and tag 7 sends 4. Tag 11 sends 21, tag 4
        // sends 1002, and tag 2 sends defaultPayType.
        switch (tag) {
            case 1: //"关闭"
                dismissResult = 1;
                EventTracker.getInstance()
                        .newBuilder()
                        .setPage(132)
                        .setAction(3)
                        .build().report(getActivity());
                dismiss();
                break;
            case 2: //"第三方支付(支付宝)"
                // Every pay branch needs a listener. Without one, the click does nothing and the
                // dialog stays open.
                if (listener != null) {
                    EventTracker.getInstance()
                            .newBuilder()
                            .setPage(132)
                            .setAction(6)
                            .build().report(getActivity());
                    PayPrefs.setPayStatus(getActivity().getApplicationContext(), true);
                    listener.onPaySelected(defaultPayType);
                    // dismissResult is set before dismiss(), so onDismiss reports this choice
                    // instead of 0.
                    dismissResult = 3;
                    dismiss();
                }
                break;
            case 4:
                if (listener != null) {
                    PayPrefs.setPayStatus(getActivity().getApplicationContext(), true);
                    listener.onPaySelected(1002);
                    dismissResult = 5;
                    dismiss();
                }
                break;
            case 7:
                if (listener != null) {
                    PayPrefs.setPayStatus(getActivity().getApplicationContext(), true);
                    listener.onPaySelected(4);
                    dismissResult = 7;
                    dismiss();
                }
                break;
            case 3:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
                if (listener != null) {
                    EventTracker.getInstance()
                            .newBuilder()
                            .setPage(132)
                            .setAction(10)
                            .build().report(getActivity());
                    PayPrefs.setPayStatus(getActivity().getApplicationContext(), true);
                    int payType = 5;
                    if (tag == 3) {
                        payType = 2;
                    } else if (tag == 9) {
                        payType = 7;
                    } else if (tag == 10) {
                        payType = 14;
                    } else if (tag == 13) {
                        payType = 13;
                    } else if (tag == 11) {
                        payType = 21;
                    }
                    listener.onPaySelected(payType);
                    // Only the grouped pay rows mark PayManager.payActive.
                    PayManager.payActive = true;
                    dismissResult = 4;
                    dismiss();
                }
                break;
            case 6:
                if (listener != null) {
                    PayPrefs.setPayStatus(getActivity().getApplicationContext(), true);
                    listener.onPaySelected(3);
                    dismissResult = 6;
                    dismiss();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 关闭时回调关闭原因
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(TAG,"onDismiss = " + dismissResult);
        // The listener hears every close reason, but only codes 0 and 2 are sent to the event
        // tracker.
        if (listener != null) {
            listener.onDismissed(dismissResult);
        }
        switch (dismissResult) {
            case 0:
                EventTracker.getInstance()
                        .newBuilder()
                        .setPage(132)
                        .setAction(4)
                        .build().report(getActivity());
                break;
            case 2://back
                EventTracker.getInstance()
                        .newBuilder()
                        .setPage(132)
                        .setAction(5)
                        .build().report(getActivity());
                break;
            default:
                break;
        }
    }

    public void setPayInfo(PayParams payInfo) {
        this.payInfo = payInfo;
    }

    public void setListener(PaySelectListener listener) {
        this.listener = listener;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * onPaySelected receives the pay type chosen in onClick; onDismissed receives the
     * dismissResult code.
     */
    public interface PaySelectListener {
        void onPaySelected(int select);

        void onDismissed(int dismissResult);
    }
}
