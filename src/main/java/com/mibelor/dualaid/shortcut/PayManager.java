/*
 * Runs the in-app purchase flow as one shared instance: it shows a payment-method picker, builds
 * request parameters, sends the order to the channel's BasePay implementation, and reports the
 * outcome to a single registered PayStateListener. The selector dialog calls back into
 * dispatchPay, or into the mini-program and app-to-H5 paths that fetch an AppletBean from the
 * server and open AliWebViewActivity. Network calls run on background threads through ThreadUtil,
 * and UI steps are posted back to the main thread. The instance field mIsPaying and static flags
 * such as payActive, appletPay, currentApplet and queryPayRetryCount carry state between these
 * steps. Most outcomes come back through notifyPaySuccess, and it does nothing until
 * setStateListener has been called.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.ai.model.PangolinDiscountBean;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.common.prefs.PayPrefs;
import com.mibelor.dualaid.uuu.info.DeviceIdProvider;
import com.mibelor.dualaid.platform.PayTypeBean;
import com.mibelor.dualaid.interstitial.JdPayHelper;
import com.mibelor.dualaid.shortcut.pay.JdPriceDialog;
import com.mibelor.dualaid.shortcut.pay.PayParams;
import com.mibelor.dualaid.interstitial.PriceResult;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.network.NetworkApi;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.DiscountManager;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.ali.AppletBean;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.TouTiaoReporter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 支付模块统一管理器（单例）
 * <p>
 * 职责：
 * 1. 封装所有支付渠道的调用逻辑
 * 2. 提供统一的支付入口和回调处理
 * 3. 管理支付状态和回调接口
 * 4. 支持云端支付功能
 */
public class PayManager {

    private static final String TAG = "PayInterfaceUtil";

    /**
     * Lazily created by getInstance and kept for the life of the process, so the listener, handler
     * and paying flag are shared by every caller.
     */
    private static PayManager sInstance;

    /** 支付流程状态监听器 */
    private PayStateListener mPayStateListener;
    /** 当前正在处理的订单 */
    private PayOrder mOrderItem;
    /** 支付回调 Handler */
    private Handler mHandler;
    /** 是否正在支付流程中 */
    private boolean mIsPaying;

    /**
     * 支付结果回调接口
     * <p>
     * 支付结束后通过此接口通知调用方，包含支付结果数据。
     */
    public interface PayStateListener {
        /**
         * 支付结束回调
         *
         * @param result 支付结果数据，包含 type(支付方式)、result(结果) 等字段
         */
        void onPayFinished(Map<String, Object> result);

        /**
         * 支付开始回调
         * <p>
         * 支付流程正式启动时触发
         */
        void onPayStart();

        /**
         * 支付选择对话框被关闭回调
         *
         * @param order 对话框回传的值
         */
        void onDialogDismiss(int order);
    }

    /**
     * 支付方式切换回调接口
     * <p>
     * 用户在支付方式选择对话框中选择支付方式时通知调用方。
     */
    public interface PayTypeSwitchListener {
        /**
         * 支付方式切换回调
         *
         * @param type 选择的支付方式类型
         */
        void onPayTypeSwitch(int type);
    }

    // ==================== 支付小程序相关字段 ====================

    /** 当前使用的支付插件 */
    private BasePay mBasePay;
    /** 是否正在使用小程序支付通道 */
    public static boolean appletPay;
    /** 是否有支付正在进行中 */
    public static boolean payActive;
    public static boolean appletPayHandled;
    /** A payment handed to another app waits for the user's return to be checked. */
    public static boolean payPending;
    /** 支付结果查询计数器 */
    public static int queryPayRetryCount;

    /**
     * Private so that instances can only be obtained through getInstance.
     */
    private PayManager() {}

    /**
     * 获取支付管理器单例
     * <p>
     * 使用双重检查锁定确保线程安全
     *
     * @return PayManager单例实例
     */
    public static PayManager getInstance() {
        // The first null check skips locking once the instance exists, and the second one inside
        // the lock stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (PayManager.class) {
                if (sInstance == null) {
                    sInstance = new PayManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置支付状态
     *
     * @param isPaying true 表示正在支付中，false 表示空闲
     */
    public void setIsPaying(boolean isPaying) {
        this.mIsPaying = isPaying;
    }

    // ==================== 支付参数构造 ====================

    /**
     * 根据订单信息创建支付参数对象
     *
     * @param orderItem 待支付的订单数据项
     * @return 支付业务参数对象；如果 orderItem 为 null 则返回 null
     */
    public PayParams createPayBean(PayOrder orderItem) {
        // A null order gives a null PayParams, and the caller must handle that before any dispatch
        // step reads from it.
        if (orderItem == null) {
            return null;
        }
        String orderCurrentPrice = orderItem.getCurrentPrice();
        Log.d(TAG, "orderCurrentPrice = " + orderCurrentPrice);
        // The current price is passed twice, so the amount to pay and the original amount start
        // out equal; callers that want a discount shown must set them apart afterwards.
        return new PayParams(orderItem.getOrderId(),
                orderCurrentPrice,
                orderCurrentPrice,
                orderItem.getOrderContent());
    }

    /**
     * 根据支付渠道类型创建对应的支付方式展示数据
     *
     * @param context 用于获取字符串资源的上下文
     * @param type    支付渠道类型
     * @return 对应支付方式的展示数据；不支持的类型返回 null
     */
    public PayTypeBean createPayItem(Context context, int type) {
        // Types 1 and 6 share the label R.string.pay_type_alipay_1001 but keep their own type
        // value in the bean, so dispatchPay can still route them differently.
        if (type == 1 || type == 6) {
            PayTypeBean alipay = new PayTypeBean(context.getString(R.string.pay_type_alipay_1001), type);
            return alipay;
        } else if (PayType.isWxPay(type)) {
            PayTypeBean wx = new PayTypeBean(context.getString(R.string.wx), type);
            return wx;
        } else if( type == 3) {
            PayTypeBean jd = new PayTypeBean(context.getString(R.string.jd), type);
            return jd;
        } else if (type == 4) {
            PayTypeBean jdbt = new PayTypeBean(context.getString(R.string.pay_select_jd_baitiao), type);
            return jdbt;
        } else {
            // Any type without a label returns null, and callers building a list of choices need
            // to skip null entries.
            return null;
        }
    }

    // ==================== 支付入口方法 ====================

    /**
     * 启动支付流程（简化入口）
     *
     * @param activity  Activity 上下文（需为 FragmentActivity 以支持 Fragment 管理）
     * @param orderItem 要支付的订单项
     * @param handler   接收支付回调的 Handler
     * @param noticeMsg 支付对话框上方的提示文案（可为 null）
     */
    public void startPay(FragmentActivity activity, PayOrder orderItem, Handler handler, boolean showPayType, String noticeMsg) {
        // Builds the parameters from the order and goes through the selector dialog path; the
        // showPayType argument is not passed on.
        PayParams bean = createPayBean(orderItem);
        startPayWithBean(activity, orderItem, handler, noticeMsg, bean);
    }

    /**
     * 使用已构造的支付参数启动支付
     *
     * @param activity   Activity 上下文
     * @param orderItem  要支付的订单项
     * @param handler    支付回调 Handler
     * @param noticeMsg  支付对话框提示文案
     * @param payParams  支付业务参数对象
     */
    public void startPayWithBean(FragmentActivity activity, PayOrder orderItem, Handler handler, String noticeMsg, PayParams payParams) {
        startPayWithListener(activity, orderItem, handler, noticeMsg, payParams, null);
    }

    /**
     * 启动支付的完整入口方法
     * <p>
     * 流程：展示支付方式选择对话框 → 用户选择后分发到对应渠道 → 回调结果
     *
     * @param activity               Activity 上下文（FragmentActivity）
     * @param orderItem              要支付的订单项
     * @param handler                支付回调 Handler
     * @param noticeMsg              对话框提示文案
     * @param payParams              支付业务参数
     * @param payTypeSwitchListener  支付方式切换监听器（可为 null）
     */
    public void startPayWithListener(FragmentActivity activity, PayOrder orderItem, Handler handler,
        String noticeMsg, PayParams payParams, PayTypeSwitchListener payTypeSwitchListener) {
        // The full entry point always asks for the extra payment options to be shown.
        boolean showPayType = true;
        showPaySelectDialog(activity, orderItem, handler, noticeMsg, payParams, payTypeSwitchListener, showPayType);
    }

    /**
     * 展示支付方式选择对话框
     * <p>
     * 以 Fragment 形式显示支付方式列表，用户选择后根据支付类型分发到对应的支付渠道
     *
     * @param activity               Activity 上下文（需为 FragmentActivity）
     * @param orderItem              要支付的订单项
     * @param handler                支付回调 Handler
     * @param noticeMsg              对话框提示文案
     * @param payParams              支付业务参数
     * @param payTypeSwitchListener  支付方式切换监听器（可为 null）
     * @param showExtraPay           是否显示额外支付选项
     */
    public void showPaySelectDialog(final FragmentActivity activity,
                                    final PayOrder orderItem,
                                    final Handler handler,
                                    final String noticeMsg,
                                    final PayParams payParams,
                                    final PayTypeSwitchListener payTypeSwitchListener,
                                    boolean showExtraPay) {
        // The order and handler are stored on the singleton before validation, so they are
        // replaced even when the dialog is not shown.
        mOrderItem = orderItem;
        mHandler = handler;

        Log.d(TAG, "needPayMoney = " + payParams);

        // Without an order id the method returns before any dialog appears, and no listener
        // callback tells the caller.
        final String orderId = orderItem.getOrderId();
        if (orderId == null) {
            return;
        }


        PaySelectDialogFragment paySelectDialog = new PaySelectDialogFragment();
        paySelectDialog.setPayInfo(payParams);
        paySelectDialog.setNotice(noticeMsg);
        paySelectDialog.setShowExtraPay(showExtraPay);
        // The selector callback rebuilds the batch order each time a type is picked, so choosing
        // again in the same dialog overwrites the previous batch value.
        paySelectDialog.setListener(new PaySelectDialogFragment.PaySelectListener() {
            @Override
            public void onPaySelected(int type) {
                Log.d(TAG, "onSelect: " + type);
                if (payTypeSwitchListener != null) {
                    payTypeSwitchListener.onPayTypeSwitch(type);
                }

                // For order id "A1" this produces [{"id":"A1","num":1}], a one-item product list
                // that later becomes productList or batchOrder in the requests.
                JSONArray jsonArray = new JSONArray();
                JSONObject object = new JSONObject();
                try {
                    object.put("id", orderItem.getOrderId());
                    object.put("num", 1);
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The array is empty only if the put calls failed, and then batchOrder is set to
                // null instead of "[]".
                String jsonInfo = jsonArray.length() == 0 ? null : jsonArray.toString();
                payParams.setBatchOrder(jsonInfo);

                Log.d(TAG, "onSelect: payBean=" + payParams);
                // The order of these checks matters: mini-program types go to the server-config
                // path, type 21 goes to the H5 path with a loading dialog, and every other type
                // goes to dispatchPay.
                if (PayType.isMiniProgramPay(type)) {
                    startMiniProgramPay(activity, orderId, type, payParams);
                } else if (type == 21){
                    startAppToH5PayWithLoading(activity, orderId, type, payParams);
                } else {
                    dispatchPay(activity, type, payParams, handler);
                }
            }

            @Override
            public void onDismissed(int orderId) {
                if (mPayStateListener != null) {
                    mPayStateListener.onDialogDismiss(orderId);
                }
            }
        });
        // The fragment is shown with the tag "pay_select" through the activity's support fragment
        // manager, so a FragmentActivity is required.
        paySelectDialog.show(activity.getSupportFragmentManager(), "pay_select");
    }

    /**
     * 直接按指定支付类型启动支付
     *
     * @param activity          Activity 上下文
     * @param orderType         支付类型
     * @param payParams 支付业务参数
     */
    public void payWithType(Activity activity, int orderType, PayParams payParams) {
        // Skips the dialog and dispatches with no handler, which is how loginThenPay retries after
        // fetching a user id.
        dispatchPay(activity, orderType, payParams, null);
    }

    // ==================== 支付分发（按类型路由） ====================

    /**
     * 支付分发器
     * <p>
     * 根据支付类型（支付宝、微信、京东支付、京东白条）构建不同的支付请求参数，
     * 然后调用对应渠道的 {@link BasePay} 实现类完成支付。
     * 包含以下前置校验逻辑：
     * - 本地无 uid 时先获取用户 ID 再重试支付
     * - 微信支付：检查微信是否已安装
     * - 京东白条：需支付金额高于底价时先弹价格对话框
     *
     * @param activity           Activity 上下文
     * @param type               支付渠道类型
     * @param payParams 支付业务参数
     * @param handler            支付回调 Handler
     */
    public void dispatchPay(final Activity activity, int type, PayParams payParams, Handler handler) {
        Log.d(TAG, "type = " + type + ", isPaying=" + mIsPaying);
        // Only types 1 and 3 are guarded by mIsPaying; a second request of either type is dropped
        // while the flag is set, and other types are never blocked by it.
        if (type == 1 || type == 3) {
            if (mIsPaying) {
                return;
            }
            mIsPaying = true;
        }

        // 未安装支付宝时，类型 6 改走类型 1 的支付宝支付
        boolean zfbInstalled = AppUtil.isPackageInstalled(activity, "com.eg.android.AlipayGphone");
        // Type 6 falls back to type 1 only when the checked package is absent; with the package
        // present type 6 goes on to the case 6 branch of the switch.
        if (!zfbInstalled && (type == 6)) {
            type = 1;
        }

        {
            // The uid is read from the "userInfo" preferences file in mode 0, the same file
            // loginThenPay writes to.
            String uid = activity.getSharedPreferences("userInfo", 0).getString("uid", null);
            Log.d(TAG, "payTypeSwitch: uid=" + uid);
            // With no uid, the paying flag is released, the gap is reported as a
            // "da_order_exception" BI event, and the payment is retried in the background after a
            // user id is fetched; nothing below this point runs.
            if (TextUtils.isEmpty(uid)) {
                mIsPaying = false;
                BiReport.builder()
                        .putKey("da_empty_key", "uid")
                        .apply("da_order_exception");
                final int finalType = type;
                // finalType is copied because type may have been reassigned above, and a lambda
                // can only capture effectively final locals.
                ThreadUtil.runInBackground(() -> loginThenPay(activity, finalType, payParams));
                return;
            }

            String rid = SpHelper.getInstance().getRid(activity);
            // A logged-in user with an empty rid or a rid of "0" is only reported; payment still
            // continues.
            if (SpHelper.getInstance().hasLoggedIn(activity) && (TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0"))) {
                BiReport.builder()
                        .putKey("da_empty_key", "rid")
                        .apply("da_order_exception");
            }

            // The flag from PayParams is used as the order id for every channel below, and an
            // empty flag is reported but does not stop the payment.
            final String orderId = payParams.getFlag();
            String needPayMoney = payParams.getNeedPayMoney();
            try {
                if (TextUtils.isEmpty(orderId)) {
                    BiReport.builder()
                            .putKey("da_empty_key", "flag")
                            .apply("da_order_exception");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The pay status preference is set to true for every type before the switch, including
            // types that fall to the default branch.
            PayPrefs.setPayStatus(activity, true);
            // 根据支付类型分别处理（支付宝/微信/京东支付/京东白条）
            switch (type) {
                case 1: {
                    // A null BasePay for type 1 releases the paying flag and only logs, so the
                    // caller gets no onPayStart or onPayFinished.
                    BasePay ali = PayType.getPayByType(activity, 1);
                    if (ali != null) {
                        if (mPayStateListener != null) {
                            mPayStateListener.onPayStart();
                        }

                        try {
                            // Order types other than "111" and "110" need a positive amount, so
                            // "0" or "0.00" shows the error toast and stops; a non-numeric amount
                            // throws, is caught, and the flow continues.
                            if ((!TextUtils.equals(payParams.getOrderType(), "111") && !TextUtils.equals(payParams.getOrderType(), "110")) &&
                                    (TextUtils.isEmpty(needPayMoney) || Double.parseDouble(needPayMoney) <= 0)) {
                                ToastUtil.show(activity, R.string.pay_over_exception1);
                                mIsPaying = false;
                                return;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        try {
                            {
                                // 设置支付回传参数
                                String passBackParams = PayHandleUtil.getPassBackParamJson();
                                // The pass-back JSON is read, extended and written back, so the AB
                                // groups, abtest_layer and adUpgId are carried through
                                // PayHandleUtil; a parse failure leaves the stored value
                                // unchanged.
                                JSONObject jsonObject = new JSONObject(passBackParams);
                                JSONArray jsonArray = new JSONArray();
                                if (!TextUtils.isEmpty(payParams.getRetrieveGroup())) {
                                    jsonArray.put(payParams.getRetrieveGroup());
                                }
                                if (!TextUtils.isEmpty(payParams.getRenewVipGroup())) {
                                    jsonArray.put(payParams.getRenewVipGroup());
                                }
                                // The array holds zero, one or two group names depending on which
                                // of retrieveGroup and renewVipGroup are non-empty.
                                jsonObject.put("group_server_ab", jsonArray);

                                PangolinDiscountBean pangolinDiscountBean = DiscountManager.getDiscountBean(activity);
                                if (null != pangolinDiscountBean){
                                    jsonObject.put("abtest_layer", pangolinDiscountBean.getAbtestLayer());
                                }
                                if (!TextUtils.isEmpty(payParams.getAdUpgId())) {
                                    jsonObject.put("adUpgId", payParams.getAdUpgId());
                                }
                                PayHandleUtil.setPassBackParamJson(jsonObject.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // These parameters are handed to the type 1 BasePay; requestAliPay later
                        // adds either orderInfoParam or ali_pay_new to the same map.
                        Map<String, Object> params = new HashMap<>();


                        params.put("flag", orderId);
                        String unionPayId = "12345";
                        params.put("payId", unionPayId);
                        params.put("money", needPayMoney);
                        params.put("originPayMoney", payParams.getOriginMoney());

                        String orderContent = payParams.getOrderContent();
                        Log.d(TAG, "title orderContent = " + orderContent);

                        params.put("title", orderContent);
                        String orderType = payParams.getOrderType();
                        params.put("order_type", orderType);
                        // The same JSONObject is stored here as a string and is also passed to
                        // requestAliPay, where it is encrypted as the cycle-pay request body.
                        JSONObject jsonObject = buildAlipayParams(activity, payParams);
                        params.put("ali_params", jsonObject.toString());

                        // out_trade_no is derived from the flag through PayHandleUtil before the
                        // request is sent.
                        String outTradeJson = PayHandleUtil.getOutTradeNo(activity, orderId);
                        params.put("out_trade_no", outTradeJson);
                        if (!TextUtils.isEmpty(payParams.getBatchOrder())) {
                            params.put("batchOrder", payParams.getBatchOrder());
                        }


                        final int finalType1 = type;
                        // requestAliPay makes blocking network calls, so it runs in the
                        // background; it posts its UI steps back to the main thread.
                        ThreadUtil.runInBackground(() -> {
                            requestAliPay(orderType, jsonObject, params, finalType1, activity, payParams, orderId, ali);
                        });
                    } else {
                        mIsPaying = false;
                        Log.d(TAG, "aliPay is null");
                    }
                    break;
                }
                case 3:
                    startJdPay(activity, payParams, 3, 0/*positionId*/);
                    break;
                case 4: {
                    // The floor price comes from the static PaySelectDialogFragment.dismissReason;
                    // a value of -1 turns off the price dialog.
                    double floorPrice = PaySelectDialogFragment.dismissReason;
                    Log.d(TAG, "onSelect: floorPrice=" + floorPrice);
                    // With needPayMoney "30" and a floor of 20 the price dialog is shown first;
                    // with a floor of 50, or a floor of -1, payment starts at once with position
                    // id 0.
                    if (activity instanceof FragmentActivity && needPayMoney != null &&
                            Double.parseDouble(needPayMoney) > floorPrice
                            && floorPrice != -1) {
                        // The payment starts only when the dialog returns a non-null price, and
                        // its position id is passed to startJdPay; a null price ends the flow with
                        // no callback.
                        JdPayHelper.showPriceDialog((FragmentActivity) activity, needPayMoney, new JdPriceDialog.PriceQueryCallback() {
                            @Override
                            public void onPriceSelected(PriceResult price) {
                                if (price != null) {
                                    startJdPay(activity, payParams, 4, price.getPositionId());
                                }


                            }
                        });
                    } else {
                        startJdPay(activity, payParams, 4, 0/*positionId*/);
                    }
                    break;
                }
                case 2:
                case 5:
                    // 检查微信是否已安装，未安装则弹 Toast 并终止支付
                    boolean wechatInstalled = isWeChatInstalled(activity);
                    // When the WeChat package check fails, payActive is cleared and the flow stops
                    // with a toast; otherwise types 2 and 5 fall through into the case 6 code.
                    if (!wechatInstalled) {
                        ToastUtil.show(activity, R.string.not_install_wechat);
                        payActive = false;
                        return;
                    }
                // Types 2, 5 and 6 share this block, and each keeps its own number when the
                // BasePay is looked up.
                case 6: {
                    int finalPayType;
                    if (type == 2) {
                        finalPayType = 2;
                    } else if (type == 5 || type != 6){
                        finalPayType = 5;
                    } else{
                        finalPayType = 6;
                    }
                    BasePay wx = PayType.getPayByType(activity, finalPayType);
                    Log.d(TAG, "payTypeSwitch: " + wx);
                    // payActive is raised before the null check so it is set only while a BasePay
                    // exists for the chosen type.
                    payActive = true;
                    if (wx == null) {
                        payActive = false;
                    }
                    if (wx != null) {
                        Log.d(TAG, "basePay flag = " + orderId);
                        if (mPayStateListener != null) {
                            mPayStateListener.onPayStart();
                        }
                        Map<String, Object> params = new HashMap<>();

                        params.put("flag", orderId);
                        String unionId = "12345";
                        params.put("payId", unionId);
                        // The info JSON is built from the rid and gains a productList copied from
                        // the batch order when one is set; a malformed batch order is skipped.
                        JSONObject jsonObject = VersionManager.getInstance().getInfoJson(
                            SpHelper.getInstance().getRid(activity));
                        if (!TextUtils.isEmpty(payParams.getBatchOrder())) {
                            try {
                                jsonObject.put("productList", new JSONArray(payParams.getBatchOrder()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d(TAG, "payTypeSwitch: " + jsonObject.toString());
                        params.put("wx_params", jsonObject.toString());
                        // pay returns a result code at once, and the callback later reports the
                        // final type and result through notifyPaySuccess.
                        final int result = wx.pay(activity, params, new PayCallBack() {
                            @Override
                            public void onPayFinish(int type, int result, String payId) {
                                Log.d(TAG, "type = " + type + ", result = " + result + ", payId = " + payId);
                                Map<String, Object> results = new HashMap<>();
                                results.put("type", type);
                                results.put("result", result);
                                notifyPaySuccess(activity, results);
                            }
                        });

                        final int finalType1 = type;
                        // The immediate result is handled on the main thread, where a code of -1
                        // reports an event and shows the error toast.
                        ThreadUtil.runOnMainThread(() -> handlePayResult(activity, finalType1, result));
                    } else {
                        mIsPaying = false;
                    }
                    break;
                }
                default:
                    break;
            }
        }


    }

    /**
     * 本地无 uid 时，获取用户 ID 后重试支付
     */
    private void loginThenPay(Activity activity, int type, PayParams lastNeedPayMoney) {
        // Runs on a background thread; the context is set before getUserId so VersionManager can
        // read it.
        VersionManager.getInstance().setContext(activity);
        String loginUdid = VersionManager.getInstance().getUserId();

        String uid = activity.getSharedPreferences("userInfo", 0).getString("uid", null);
        // If no user id can be fetched the retry stops silently, leaving mIsPaying false as
        // dispatchPay set it.
        if (TextUtils.isEmpty(loginUdid)) {
            return;
        }

        // 补写本地 uid 后再继续支付
        if (TextUtils.isEmpty(uid)) {
            // SharedPreferences.apply updates the in-memory value at once, so the dispatchPay
            // retry below sees a uid and does not come back here.
            activity.getSharedPreferences("userInfo", 0).edit().putString("uid", loginUdid).apply();
        }
        // The retry runs on this background thread with no handler, through the same checks as the
        // first attempt.
        payWithType(activity, type, lastNeedPayMoney);
    }

    // region payTypeSwitch
    private void requestAliPay(String orderType, JSONObject jsonObject, Map<String, Object> params, int finalType,
        Activity activity, PayParams payBean, final String orderId, BasePay aliPay) {
        // Takes one of two paths by order type: a cycle-pay request whose decrypted data supplies
        // orderInfoParam, or a mini-program config query that supplies ali_pay_new.
        String aliParam = "";
        if (BasePay.isElveTix(orderType)) {
            {
                String encrypt = PayHandleUtil.encrypt(jsonObject.toString());

                // The assignment replaces the shared static URL, so the AB URL stays in effect for
                // later cycle-pay requests in this process.
                if (MJBManager.isAbEnabled()) {
                    CommonData.URL_FOR_CYCLE_PAY = CommonData.URL_FOR_CYCLE_PAY_AB;
                }
                // A synchronous post of the encrypted JSON; an empty reply shows the error toast,
                // releases the paying flag and returns before pay is called.
                String orderInfo = NetworkRequester.postSync(CommonData.URL_FOR_CYCLE_PAY, encrypt);
                LogUtil.d(TAG, "payTypeSwitch: aliParam=" + jsonObject + ", \n" + encrypt);
                if (TextUtils.isEmpty(orderInfo)) {
                    ToastUtil.show(activity, R.string.pay_over_exception1);
                    mIsPaying = false;
                    return;
                }
                // The reply is decrypted as UTF-8; when it is empty or the code is not 1,
                // execution falls through to the pay call with params as built so far.
                String s = PayHandleUtil.decrypt(orderInfo, "utf-8");
                LogUtil.d(TAG, "onResponse: decrypt = " + s);
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        final int code = jsonObject1.optInt("code");
                        // Only a code of 1 with a data object adds orderInfoParam and reports the
                        // start of the order.
                        if (code == 1) {
                            JSONObject data = jsonObject1.optJSONObject("data");
                            if (data != null) {
                                String param = data.optString("param");
                                params.put("orderInfoParam", param);

                                String outTradeNo = data.optString("out_trade_no");
                                String externalAgreementNo = data.optString("external_agreement_no");

                                JSONObject object = new JSONObject();
                                try {
                                    object.put("out_trade_no", outTradeNo);
                                    object.put("external_agreement_no", externalAgreementNo);
                                    object.put("pay_type", finalType);
                                    object.put("order_type", orderType);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Uploads a relation JSON with the trade number, agreement number,
                                // pay type and order type, sent asynchronously.
                                uploadPayStart(activity, payBean, object.toString());

                                // For order types "111" and "110" the returned param opens a page
                                // in another app on the main thread, and the BasePay pay call is
                                // skipped.
                                if (TextUtils.equals(orderType, "111") ||
                                        TextUtils.equals(orderType, "110")) {
                                    ThreadUtil.runOnMainThread(() -> checkAliPayInstalled(activity, param));
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {

            // A blocking request made on this background thread with pay type 1.
            AppletBean appletBean = queryMiniProgramConfig(activity, orderId, 1, payBean);
            // A missing config or an empty alipay param shows the error toast and releases the
            // paying flag.
            if (appletBean == null || TextUtils.isEmpty(appletBean.getAlipayParam())) {
                ToastUtil.show(activity, R.string.pay_over_exception1);
                mIsPaying = false;
                return;
            }
            Log.d(TAG, "payTypeSwitch: getAlipayParam=" + appletBean);
            aliParam = appletBean.getAlipayParam();
            params.put("ali_pay_new", aliParam);
            // The order-start upload is posted to the main thread while pay runs on this thread.
            ThreadUtil.runOnMainThread(() -> appendAppletOrderInfo(payBean, appletBean, finalType, orderType, activity));
        }

        // Only the string-result callback forwards anything; the int-result variant is left empty,
        // so results delivered that way produce no notification.
        final int result = aliPay.pay(activity, params, new PayCallBackImpl() {
            @Override
            public void onPayFinish(int type, String result, Object data, String payId) {
                Log.d(TAG, "type = " + type + ", result = " + result);
                // Only results tagged type 1 reach notifyPaySuccess, with the raw string result
                // and data object.
                if (type == 1) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", 1);
                    params.put("result", result);
                    params.put("object", data);
                    notifyPaySuccess(activity, params);
                }
            }

            @Override
            public void onPayFinish(int type, int result, String payId) {

            }
        });
        // The immediate return code from pay is handled on the main thread; only -1 shows a toast.
        ThreadUtil.runOnMainThread(() -> reportPayResultForActivity(activity, finalType, result));
    }

    private void checkAliPayInstalled(Activity activity, String param) {
        // Tries the page from param first and then a plain app launch; only when both fail are the
        // toast and the paying flag reset applied.
        if (!GameUtil.startAlipayPage(activity, param)) {
            if (!GameUtil.launchApp(activity,"com.eg.android.AlipayGphone",true)) {
                ToastUtil.show(activity, R.string.aliapy_not_install);
                mIsPaying = false;
            }
        }
    }

    private void appendAppletOrderInfo(PayParams payBean, AppletBean appletBean, int finalType, String orderType, Activity activity) {
        // 拼接订单信息并上报
        try {
            String payBiJson = payBean.getPayBiJson();
            // Starts from the order's BI JSON when present, or from an empty object, then adds the
            // applet's out order number, pay type and order type.
            JSONObject object = (payBiJson == null ? new JSONObject() : new JSONObject(payBiJson));
            String orderNo = appletBean.getOutOrderNo();

            object.put("out_trade_no", orderNo);
            object.put("pay_type", finalType);
            object.put("order_type", orderType);
            uploadPayStart(activity, payBean, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to onPayResult.
     */
    private void reportPayResultForActivity(Activity activity, int finalType, int result) {
        onPayResult(activity, finalType, result);
    }

    private void handlePayResult(Activity activity, int finalType, int result) {
        // Delegates to onPayResult.
        onPayResult(activity, finalType, result);
    }

    private JSONObject buildAlipayParams(Activity activity, PayParams payBean) {

        // 构建支付参数，包含订单信息、版本信息等
        JSONObject jsonObject = VersionManager.getInstance().buildInfoJson(activity,
                SpHelper.getInstance().getRid(activity));

        // Adds the order id, AB branch data and discount layer to the version info JSON, which is
        // later encrypted in requestAliPay.
        fillOrderExtras(activity, payBean, jsonObject);
        return jsonObject;
    }

    /**
     * 将订单相关的扩展字段填充到 JSON 对象
     * <p>
     * 包括订单标识、AB 实验分支与分组、实验层等
     *
     * @param activity 上下文
     * @param payBean  支付参数
     * @param jsonObject 待填充的 JSON 对象
     */
    private void fillOrderExtras(Context activity, PayParams payBean, JSONObject jsonObject) {
        // The flag is written under "orderId", the same value the dispatch code uses as order id.
        final String unionPayId = payBean.getFlag();

        try {
            jsonObject.put("orderId", unionPayId);

            /* ab实验分支 */
            jsonObject.put("ab_branch", GlobalConfig.getAbBranch(activity));
            /* ab分支名称 */
            jsonObject.put("ab_branch_name", GlobalConfig.getAbBranchName(activity));
            /* ab实验具体分组 */
            JSONArray abGroup = new JSONArray();
            // Empty group names are left out, so the array can have zero, one or two entries.
            if (!TextUtils.isEmpty(payBean.getRetrieveGroup())) {
                abGroup.put(payBean.getRetrieveGroup());
            }
            if (!TextUtils.isEmpty(payBean.getRenewVipGroup())) {
                abGroup.put(payBean.getRenewVipGroup());
            }
            jsonObject.put("group_server_ab", abGroup);

            // abtest_layer is added only when a discount bean exists, so the key is absent
            // otherwise.
            PangolinDiscountBean pangolinDiscountBean = DiscountManager.getDiscountBean(activity);
            if (null != pangolinDiscountBean){
                jsonObject.put("abtest_layer", pangolinDiscountBean.getAbtestLayer());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉起京东支付
     * <p>
     * 通过 {@link JdPayHelper} 获取京东支付的 {@link BasePay} 实例并发起支付。
     *
     * @param activity  Activity 上下文
     * @param payParams 支付业务参数对象
     * @param jdPayType 京东支付方式：3（京东支付）或 4（京东白条）
     * @param positionId 价格对话框返回的值
     */
    private void startJdPay(Activity activity, PayParams payParams, int jdPayType, int positionId) {
        String unionPayId = payParams.getFlag();
        String needPayMoney = payParams.getNeedPayMoney();
        // onPayStart is called before the flag check, so a null flag still reports a start without
        // ever creating a payment.
        if (mPayStateListener != null) {
            mPayStateListener.onPayStart();
        }

        LogUtil.d(TAG, "onSelect: PAY_TYPE_JDPAY=" + mBasePay + ", " + CommonData.JD_URL_CFG);
        // mBasePay is kept so onActivityResult can forward the returned activity result to this
        // payment.
        if (unionPayId != null) {
            mBasePay = JdPayHelper.createPay(activity, payParams, jdPayType, positionId,
                new PayCallBackImpl(){

                    @Override
                    public void onPayFinish(int type, int result, String payId) {
                        // 将整型结果包装为 JSON 字符串后转交给字符串结果回调
                        try {
                            // An int result of, say, 1 becomes {"payStatus":1} and goes to the
                            // string variant, so both callback kinds end in one place.
                            JSONObject data = new JSONObject();
                            data.put("payStatus", result);
                            onPayFinish(type, data.toString(), null, payId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    /**
                     * 京东支付回调。
                     */
                    @Override
                    public void onPayFinish(int type, String result, Object data, String payId) {
                        LogUtil.d(TAG, "onPayFinish: result=" + result);
                        // The paying flag is released for any type, but only type 3 results are
                        // passed to notifyPaySuccess.
                        mIsPaying = false;
                        if (type == 3) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("type", 3);
                            params.put("result", result);
                            notifyPaySuccess(activity, params);
                        }
                    }
                });
            // A null pay object releases the flag, since no callback will ever arrive to do it.
            if (mBasePay == null) {
                mIsPaying = false;
            }
        }
        Log.d(TAG, "toJdPay: flag=" + unionPayId);
    }

    /**
     * 支付结束后通知回调
     * <p>
     * 支付流程结束后的统一出口，负责上报支付行为、重置支付状态并通知监听器
     *
     * @param activity 上下文
     * @param params   支付结果参数
     */
    private void notifyPaySuccess(Context activity, Map<String, Object> params) {
        // The application context is used for the reporter so the callback does not depend on the
        // caller's context.
        final Context app = activity.getApplicationContext();
        // With no listener registered nothing is reported and mIsPaying is not cleared here.
        if (mPayStateListener != null) {
            {
                TouTiaoReporter.pushPayment(app, TouTiaoReporter.buildEncryptedParams(app, "1"), new TouTiaoReporter.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        LogUtil.d(TAG, "pushPayAction onSuccess: " + result);
                    }
                });
            }
            // The flag is cleared before the listener runs, so the listener can start another
            // payment.
            mIsPaying = false;
            mPayStateListener.onPayFinished(params);
        }
    }

    /**
     * 检查微信是否已安装
     * <p>
     * 通过查询微信包名（com.tencent.mm）是否在设备上安装来判断
     *
     * @param context 上下文
     * @return true 表示已安装微信，false 表示未安装
     */
    public static boolean isWeChatInstalled(Context context) {
        try {
            // getApplicationInfo throws when the package is missing; the catch turns that into
            // false.
            ApplicationInfo packageInfo = context.getPackageManager().getApplicationInfo("com.tencent.mm", 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 处理 Activity 返回结果（Activity.onActivityResult 的回调）
     * <p>
     * 将结果转发给当前激活的 {@link BasePay} 实例（如京东支付）。
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的 Intent 数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBasePay != null) {
            mBasePay.onActivityResult(requestCode, resultCode, data);
            // Cleared after one forward, so a later result is not sent to the same payment again.
            mBasePay = null;
        }
    }

    /**
     * 支付结果处理与提示
     * <p>
     * 结果码为 -1 时按支付渠道上报事件，并提示支付异常。
     *
     * @param context  上下文
     * @param type     支付渠道类型
     * @param onResult 支付结果码
     */
    private void onPayResult(Context context, int type, int onResult) {
        Log.d(TAG, "payResult = " + onResult);
        int stringId;
        // Only a code of -1 acts; other codes, including success codes, do nothing here.
        if (onResult == -1) {
            // Types 1 and 6 report event 132 with sub id 9, types 2 and 5 report sub id 13, and
            // the other types report nothing but still get the toast.
            if (type == 1 || type == 6) {
                EventTracker.getInstance().newBuilder()
                        .setEventId(132)
                        .setSubId(9)
                        .build()
                        .report(context);
            } else if (type == 2 || type == 5) {
                EventTracker.getInstance().newBuilder()
                        .setEventId(132)
                        .setSubId(13)
                        .build()
                        .report(context);
            }
            String errorText;
            stringId = R.string.pay_over_exception1;
            // The toast is shown only when the resource lookup returns non-empty text.
            errorText = ResourceUtil2.getString(context, stringId);
            if (!TextUtils.isEmpty(errorText)) {
                ToastUtil.show(context, errorText);
            }
        }
    }

    // region 支付小程序

    /** 当前选中的小程序配置 */
    public static AppletBean currentApplet;

    /**
     * 启动小程序支付
     * <p>
     * 在后台线程中调用 `launchMiniProgramPay`，避免阻塞UI线程。
     *
     * @param context    应用上下文
     * @param payFlag    商品标识
     * @param orderType  支付类型
     * @param payParams  支付参数，包含支付所需的具体信息
     */
    public void startMiniProgramPay(Context context, String payFlag, int orderType, PayParams payParams) {
        // Cleared first so a stale applet from an earlier order can't be read while the new config
        // loads.
        currentApplet = null;
        // The config query blocks on the network, so it runs in the background.
        ThreadUtil.runInBackground(() -> {
            launchMiniProgramPay(context, payFlag, orderType, payParams);
        });
    }

    /**
     * 启动小程序支付流程。
     * 查询小程序配置，成功后启动新的Activity处理支付，并上报下单信息。
     *
     * @param context 应用程序上下文，用于启动Activity和更新本地数据。
     * @param payFlag 商品标识。
     * @param orderType 支付类型。
     * @param payParams 支付参数，包含支付所需的详细信息。
     */
    private void launchMiniProgramPay(Context context, String payFlag, int orderType, PayParams payParams) {
        // The order's PayParams is attached to the returned bean before it is published in
        // currentApplet.
        AppletBean appletBean = queryMiniProgramConfig(context, payFlag, orderType, payParams);
        if (appletBean != null) {
            appletBean.setPayInfo(payParams);
        }
        // currentApplet is static, so whatever reads it later sees this order's config, or null if
        // the query failed.
        currentApplet = appletBean;
        if (currentApplet != null) {
            PayPrefs.setPayStatus(context, true);
            appletPay = true;
            payActive = true;
            // The page opens at the mini-program URL; the flags mark an applet payment in progress
            // for other code to check when the user comes back.
            Intent intent = new Intent(context, AliWebViewActivity.class);
            intent.setPackage(context.getPackageName());
            intent.putExtra("from", "mini_program_pay");
            intent.putExtra("click_url", currentApplet.getMiniProgramPay().getUrl());
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // 上报下单信息
            try {
                String payBiJson = payParams.getPayBiJson();
                // Uses the order's BI JSON when present; a JSON parse failure skips the upload but
                // the page has already opened.
                JSONObject object = (payBiJson == null ? new JSONObject() : new JSONObject(payBiJson));

                String orderNo = currentApplet.getOutOrderNo();

                object.put("out_trade_no", orderNo);
                object.put("pay_type", orderType);
                object.put("order_type", payParams.getOrderType());
                uploadPayStart(context, payParams, object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 查询小程序配置信息
     * <p>
     * 向服务器请求小程序支付的配置信息，用于后续拉起支付。
     *
     * @param context   上下文
     * @param payFlag   商品标识
     * @param orderType 支付方式类型
     * @param payParams 支付业务参数对象
     * @return 小程序配置信息对象；获取失败返回 null
     */
    public static AppletBean queryMiniProgramConfig(Context context, String payFlag, int orderType, PayParams payParams) {
        // The common params carry sdkVer, rid and uid; a null result or null PayParams returns
        // null before any request.
        JSONObject jsonObject = buildCommonParams(context);
        if (jsonObject == null || payParams == null) {
            return null;
        }
        try {
            jsonObject.put("payType", orderType);
            jsonObject.put("entranceId", EntranceIdProvider.getInstance().getEntrance(context));
            jsonObject.put("goodsId", payFlag);
            // The batch order must be valid JSON array text; a failure here is caught below and
            // the method returns null.
            jsonObject.put("productList", new JSONArray(payParams.getBatchOrder()));

            JSONArray jsonArray = new JSONArray();
            if (!TextUtils.isEmpty(payParams.getRetrieveGroup())) {
                jsonArray.put(payParams.getRetrieveGroup());
            }
            if (!TextUtils.isEmpty(payParams.getRenewVipGroup())) {
                jsonArray.put(payParams.getRenewVipGroup());
            }

            PangolinDiscountBean pangolinDiscountBean = DiscountManager.getDiscountBean(context);
            if (null != pangolinDiscountBean){
                jsonObject.put("abtest_layer", pangolinDiscountBean.getAbtestLayer());
            }

            jsonObject.put("group_server_ab", jsonArray);
            jsonObject.put("offlineSVIP", 1);

            final String adUpgId = payParams.getAdUpgId();
            if (adUpgId != null && !TextUtils.isEmpty(adUpgId)) {
                // The id is sent as an integer; a non-numeric value throws, and the catch makes
                // the whole method return null.
                jsonObject.put("adUpgId", Integer.parseInt(adUpgId));
            }

            String encrypt = PayHandleUtil.encrypt(jsonObject.toString());

            String urlItem = CommonData.API_SERVICE_DOMAIN_URL;
            LogUtil.d(TAG, "queryMiniProgramConfig: jsonInfo=" + jsonObject + "\n" + encrypt + ", " + urlItem);
            Call<ResponseBody> call = NetRequestUtil.INSTANCE.createRetrofit(context, urlItem)
                    .create(NetworkApi.class).createPayOrder(encrypt);
            if (call == null) {
                return null;
            }

            // execute blocks until the reply arrives, so this method must not run on the main
            // thread; the callers in this class all call it from background threads.
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            String string = response.body().string();

            LogUtil.d(TAG, "onSuccess: response=" + string);

            Gson gson = new Gson();
            ResponseData<String> responseData = gson.fromJson(string,
                    new TypeToken<ResponseData<String>>() {
                    }.getType());
            // The envelope must have code 1 and data; the data is then decrypted as UTF-8 and
            // parsed into an AppletBean.
            if (responseData != null && responseData.code == 1 &&
                    responseData.data != null) {
                String s1 = PayHandleUtil.decrypt(responseData.data, "utf-8");
                LogUtil.d(TAG, "onSuccess: queryMiniProgramConfig=" + s1);
                if (!TextUtils.isEmpty(s1)) {
                    AppletBean appletBean = gson.fromJson(s1, new TypeToken<AppletBean>() {
                    }.getType());
                    return appletBean;
                } else {
                    // An empty decrypt shows a server error toast and the method still returns
                    // null.
                    ToastUtil.show(context, R.string.server_exception);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // endregion
    // region 支付-web网页支付
    /**
     * app跳转h5支付启动方法，带加载弹窗
     */
    public void startAppToH5PayWithLoading(final Context context, String payFlag, int orderType, PayParams payParams) {
        // Cleared so launchAppletActivity can't open a stale URL while the new config loads.
        currentApplet = null;
        LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.init(context);
        // The loading dialog is shown on the calling thread and dismissed by startAppToH5Pay once
        // the request ends.
        dialog.show(R.string.loading);
        ThreadUtil.runInBackground(() -> {
            startAppToH5Pay(context, payFlag, orderType, payParams, dialog);
        });
    }

    private void startAppToH5Pay(Context context, String payFlag, int orderType, PayParams payParams, LoadingDialog dialog) {
        // A blocking request on the background thread; its result replaces the static
        // currentApplet.
        AppletBean appletBean = fetchAppToH5Config(context, payFlag, orderType, payParams);
        currentApplet = appletBean;
        LogUtil.d(TAG, "queryAppToH5Config: " + appletBean);
        if (currentApplet != null) {
            PayPrefs.setPayStatus(context, true);
            appletPay = true;
            payActive = true;

            // The page opens on the main thread, where launchAppletActivity reads the current
            // value of currentApplet.
            ThreadUtil.runOnMainThread(() -> launchAppletActivity(context));
            // 上报下单信息
            try {
                JSONObject object;
                String payBiJson = payParams.getPayBiJson();
                if (payBiJson == null) {
                    object = new JSONObject();
                } else {
                    object = new JSONObject(payBiJson);
                }

                String orderNo = currentApplet.getOutOrderNo();

                object.put("out_trade_no", orderNo);
                object.put("pay_type", orderType);
                object.put("order_type", payParams.getOrderType());
                uploadPayStart(context, payParams, object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A failed config shows the error toast and leaves the applet and pay flags unchanged.
            ToastUtil.show(context, R.string.pay_over_exception1);
        }
        // Reached on both success and failure, so the loading dialog never stays open after the
        // request ends.
        dialog.dismiss();

    }

    private static void launchAppletActivity(Context context) {
        Intent intent = new Intent(context, AliWebViewActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("from", "mini_program_pay");
        // Uses getToUrl, unlike the mini-program path, which opens the getMiniProgramPay URL.
        intent.putExtra("click_url", currentApplet.getToUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * app转h5支付配置对象查询接口
     */
    public static AppletBean fetchAppToH5Config(Context context, String payFlag, int orderType, PayParams payParams) {
        // Starts as null so that every failure path below returns null.
        AppletBean appletBean = null;
        JSONObject jsonObject = buildCommonParams(context);
        if (jsonObject == null || payParams == null) {
            return null;
        }
        try {
            jsonObject.put("payType", orderType);
            jsonObject.put("entranceId", EntranceIdProvider.getInstance().getEntrance(context));
            jsonObject.put("goodsId", payFlag);
            // Same request body as the mini-program query plus goodsType 1, sent to
            // createH5PayOrder instead.
            jsonObject.put("productList", new JSONArray(payParams.getBatchOrder()));

            JSONArray jsonArray = new JSONArray();
            if (!TextUtils.isEmpty(payParams.getRetrieveGroup())) {
                jsonArray.put(payParams.getRetrieveGroup());
            }
            if (!TextUtils.isEmpty(payParams.getRenewVipGroup())) {
                jsonArray.put(payParams.getRenewVipGroup());
            }

            PangolinDiscountBean pangolinDiscountBean = DiscountManager.getDiscountBean(context);
            if (null != pangolinDiscountBean){
                jsonObject.put("abtest_layer", pangolinDiscountBean.getAbtestLayer());
            }

            jsonObject.put("group_server_ab", jsonArray);
            jsonObject.put("offlineSVIP", 1);
            jsonObject.put("goodsType", 1);

            final String adUpgId = payParams.getAdUpgId();
            if (adUpgId != null && !TextUtils.isEmpty(adUpgId)) {
                jsonObject.put("adUpgId", Integer.parseInt(adUpgId));
            }

            final String encrypt = PayHandleUtil.encrypt(jsonObject.toString());
            final String urlItem = CommonData.API_SERVICE_DOMAIN_URL;

            LogUtil.d(TAG, "appToH5ConfigCall: jsonInfo=" + jsonObject + "\n" + encrypt + ", " + urlItem);

            // Blocking execute; startAppToH5Pay calls this from a background thread.
            Call<ResponseBody> call = NetRequestUtil.INSTANCE.createRetrofit(context, urlItem)
                    .create(NetworkApi.class).createH5PayOrder(encrypt);
            if (call == null) {
                return null;
            }
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            String string = response.body().string();

            LogUtil.d(TAG, "appToH5ConfigCall onSuccess: response=" + string);

            Gson gson = new Gson();
            ResponseData<String> responseData = gson.fromJson(string,
                    new TypeToken<ResponseData<String>>() {
                    }.getType());
            if (responseData != null && responseData.code == 1 &&
                    responseData.data != null) {
                final String s1 = PayHandleUtil.decrypt(responseData.data, "utf-8");
                LogUtil.d(TAG, "onSuccess: appToH5ConfigCall=" + s1);
                if (!TextUtils.isEmpty(s1)) {
                    appletBean = gson.fromJson(s1, new TypeToken<AppletBean>() {
                    }.getType());
                } else {
                    ToastUtil.show(context, R.string.server_exception);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null unless the envelope had code 1 with data and the decrypted text parsed into a bean.
        return appletBean;
    }

    // endregion

    /**
     * 构建公共下单/支付参数对象
     * <p>
     * 包含 SDK 版本号、rid、用户 ID 等通用参数，
     * 供小程序和 H5 支付等请求复用。
     *
     * @param context 上下文
     * @return 公共参数 JSON 对象
     */
    public static JSONObject buildCommonParams(Context context) {
        // The version info JSON is built first, so its fields are present even if the parsing
        // below fails.
        JSONObject json = VersionManager.getInstance().buildInfoJson(context,
                SpHelper.getInstance().getRid(context));
        try {
            json.put("sdkVer", Build.VERSION.SDK_INT);
            // The rid is sent as an integer; if it does not parse, the exception skips both rid
            // and uid, and the JSON is returned with only sdkVer added.
            json.put("rid", Integer.parseInt(SpHelper.getInstance().getRid(context)));
            VersionManager instance = VersionManager.getInstance();
            instance.setContext(context);
            // The context is set before the cached user id is read; a non-numeric id leaves uid
            // out of the JSON.
            int uid = Integer.parseInt(instance.getCachedUserId());
            json.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 调度购买状态查询（延迟 1 秒后执行一次）
     *
     * @param context  上下文
     * @param state    支付类型
     * @param payFlag  支付标识
     */
    public void schedulePayStatusQuery(Context context, int state, String payFlag) {
        // 统计循环次数
        queryPayRetryCount = 1;
        // The counter is reset to 1 before the first query, which runs after 1000 ms.
        ThreadUtil.postDelayed(() -> {
            executeQuery(context, state, payFlag);
        }, 1000L);
    }

    /**
     * 执行对订单状态的查询
     *
     * @param context  上下文
     * @param payRet   支付类型
     * @param payFlag  支付标识
     */
    private void executeQuery(Context context, int payRet, String payFlag) {
        // Delegates to queryMiniPayStatus.
        queryMiniPayStatus(context, payRet, payFlag);
    }

    /**
     * 查询小程序支付状态
     * <p>
     * 小程序支付完成后，调用此方法向服务器查询支付结果。
     * 服务器 isPay 字段：-1、0 未支付、1 已支付。
     * 如果服务器返回未支付（isPay=0），会自动重试查询（最多 3 次，间隔 1.5 秒）。
     *
     * @param context   上下文
     * @param orderType 支付方式类型
     * @param unionPayId  outOrderNo
     */
    public void queryMiniPayStatus(final Context context, final int orderType, String unionPayId) {
        // Each call builds a fresh request body, so a retry sends the same pay type and order
        // number again.
        JSONObject jsonObject = buildCommonParams(context);
        if (jsonObject == null) {
            return;
        }
        try {
            jsonObject.put("payType", orderType);
            jsonObject.put("outOrderNo", unionPayId);

            String encrypt = PayHandleUtil.encrypt(jsonObject.toString());
            LogUtil.d(TAG, "queryMiniPayStatus: jsonInfo=" + jsonObject + "\n" + encrypt);

            String urlItem = CommonData.API_SERVICE_DOMAIN_URL;
            Call<ResponseBody> call = NetRequestUtil.INSTANCE.createRetrofit(context, urlItem)
                    .create(NetworkApi.class).getPayOrderStatus(encrypt);

            // The reply is handled asynchronously, and retries are scheduled from inside this
            // callback.
            NetworkRequester.Callback callback = new NetworkRequester.Callback() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d(TAG, "queryMiniPayStatus onSuccess: " + PayManager.queryPayRetryCount);
                    try {
                        Gson gson = new Gson();
                        ResponseData<String> responseData = gson.fromJson(result,
                                new TypeToken<ResponseData<String>>() {
                                }.getType());
                        if (responseData != null && responseData.code == 1 &&
                                responseData.data != null) {
                            String s1 = PayHandleUtil.decrypt(responseData.data, "utf-8");
                            LogUtil.d(TAG, "onSuccess: queryMiniPayStatus=" + s1 + ", \n" + result);
                            if (!TextUtils.isEmpty(s1)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s1);
                                    // optInt returns 0 when isPay is missing, so a missing field
                                    // is treated as unpaid and retried.
                                    int isPay = jsonObject.optInt("isPay");
                                    int orderRetStatus;
                                    // isPay -1 maps to result 1, 1 maps to 0, any other unknown
                                    // value maps to -1, and 0 maps to 2 once retries run out.
                                    if (isPay == -1) {
                                        orderRetStatus = 1;
                                    } else if (isPay == 0) {
                                        // 订单未支付时间隔 1.5 秒重试查询，最多查询 3 次
                                        if (PayManager.queryPayRetryCount < 3) {
                                            // Starting from 1 through schedulePayStatusQuery,
                                            // queries run at counts 1, 2 and 3, 1.5 s apart; the
                                            // third unpaid reply gives result 2.
                                            ThreadUtil.postDelayed(() -> {
                                                retryQuery(context, orderType, unionPayId);
                                            }, 1500L);
                                            return;
                                        }
                                        orderRetStatus = 2;
                                    } else if (isPay == 1) {
                                        orderRetStatus = 0;
                                    } else {
                                        orderRetStatus = -1;
                                    }
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("type", orderType);
                                    params.put("result", orderRetStatus);
                                    // The mapped result goes to the listener with the pay type, as
                                    // for the other channels.
                                    notifyPaySuccess(context, params);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void retryQuery(Context context, int payType, String unionPayId) {
                    // The counter is a static field and is reset only in schedulePayStatusQuery,
                    // so a direct call to queryMiniPayStatus keeps the old count.
                    PayManager.queryPayRetryCount++;
                    queryMiniPayStatus(context, payType, unionPayId);
                }

                @Override
                public void onFailed(String result) {
                    // A failed request is only logged; no result reaches the listener and no retry
                    // is made.
                    Log.d(TAG, "onFailed: info=" + result);
                }
            };
            RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // endregion

    /**
     * 支付启动时对支付数据的上报
     *
     * @param context    上下文
     * @param payParams  支付参数
     * @param result     上报内容
     */
    public void uploadPayStart(Context context, PayParams payParams, String result) {
        // The Android id and amount are stored as preset BI properties before the presets are read
        // back below.
        BiManager.setPresetProperty("androidId", DeviceIdProvider.getAndroidId(context));
        String paymentAmount = payParams.getNeedPayMoney();
        if (paymentAmount != null) {
            BiManager.setPresetProperty("payment_amount", paymentAmount);
        }
        JSONObject preset = BiManager.getPresetProperties();
        if (preset == null) {
            preset = new JSONObject();
        }

        // The same order extras as the pay request (order id, AB branch, groups, layer) are added
        // to the preset JSON.
        fillOrderExtras(context, payParams, preset);

        JSONObject eventInfo = new JSONObject();
        try {
            // A context that implements PageNameProvider supplies its own page name; otherwise a
            // fixed default page name is sent.
            eventInfo.put("current_page", (context instanceof PageNameProvider
                    ? ((PageNameProvider)context).getPageName() : "会员界面"));
            eventInfo.put("purchase_entrance", "会员购买页-开通按钮");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String deviceId = BiManager.getDeviceId();
        String sensorsAccountId = BiManager.getSsid();
        LogUtil.d(TAG, "uploadPayStart: event=purchase_vip"
                + ", deviceId=" + deviceId
                + ", ssid=" + sensorsAccountId
                + ", eventInfo=" + eventInfo
                + ", preset=" + preset
                + ", relation=" + result);
        String urlItem = CommonData.API_SERVICE_DOMAIN_URL;
        // The event is posted asynchronously under "purchase_vip" with the device id, ssid, event
        // info, presets and the caller's relation JSON.
        Call<ResponseData<Object>> call = NetRequestUtil.INSTANCE.createRetrofit(context, urlItem)
                .create(NetworkApi.class)
                .postBehaveBaseInfo("purchase_vip", deviceId, sensorsAccountId, eventInfo.toString(),
                        preset.toString(), result);
        // A null call skips the upload with no error, and the response is only logged either way.
        if (call != null){
            call.enqueue(new Callback<ResponseData<Object>>() {
                @Override
                public void onResponse(Call<ResponseData<Object>> call, Response<ResponseData<Object>> response) {
                    LogUtil.d(TAG, "uploadPayStart onResponse: response=" + response + ", " + response.body());
                }

                @Override
                public void onFailure(Call<ResponseData<Object>> call, Throwable t) {
                    Log.d(TAG, "onFailure: t=" + t);
                }
            });
        }
    }

    /**
     * 使用云端支付方式进行支付
     *
     * @param activity       Activity 上下文，用于启动支付操作
     * @param cloudParam     云端支付参数，包含支付所需的具体信息
     * @param payCallBack    支付回调接口，用于处理支付结果的回调
     */
    public void payWithCloud(final Activity activity, final Map<String, Object> cloudParam, final PayCallBackImpl payCallBack) {

        // The cloud request blocks on the network, so it is moved off the calling thread.
        ThreadUtil.runInBackground(() -> {
            requestTaldeLia(cloudParam, activity, payCallBack);
        });
    }

    /**
     * 请求云端支付流程
     * <p>
     * 1. 向服务器请求支付所需的签名/订单信息<br>
     * 2. 上报下单信息<br>
     * 3. 使用返回的签名进行支付宝支付<br>
     *
     * @param cloudParam  支付参数 Map，包含 flag/orderId/money 等
     * @param activity    Activity 上下文
     * @param payCallBack 支付结果回调接口
     */
    private void requestTaldeLia(Map cloudParam, Activity activity, PayCallBackImpl payCallBack) {
        // Each value falls back to an empty string or null when its key is absent; a value of the
        // wrong type throws and is caught at the end.
        try {
            String flag = "";
            if (cloudParam.containsKey("flag")) {
                flag = (String) cloudParam.get("flag");
            }

            String orderType = "";
            if (cloudParam.containsKey("orderType")) {
                orderType= (String) cloudParam.get("orderType");
            }
            Object orderId = null;
            if (cloudParam.containsKey("orderId")) {
                orderId = cloudParam.get("orderId");
            }

            String money = "";
            if (cloudParam.containsKey("money")) {
                money = (String) cloudParam.get("money");
            }
            String payBiJson = "";
            if(cloudParam.containsKey("payBiJson")){
                payBiJson = (String) cloudParam.get("payBiJson");
            }

            // 1 ----- 向 API_SERVICE_DOMAIN_URL 请求签名字符串
            String jsonInfo = PayHandleUtil.getOutTradeJsonNew(activity, flag, cloudParam);

            // The out-trade JSON, built from the flag and the whole map, is encrypted and sent
            // with createPayOrder.
            String encrypt = PayHandleUtil.encrypt(jsonInfo);

            Log.d(TAG, "payForCloud: cfg orderNo = " + jsonInfo + ", \n" + encrypt);

            String urlItem = CommonData.API_SERVICE_DOMAIN_URL;
            Call<ResponseBody> call = NetRequestUtil.INSTANCE.createRetrofit(activity, urlItem)
                    .create(NetworkApi.class).createPayOrder(encrypt);
            // executeRetrofitCall is used synchronously here, and an empty result ends the flow
            // without a callback.
            String signResult = RetrofitUtil.INSTANCE.executeRetrofitCall(call);
            Log.d(TAG, "payForCloud: signResult = " + signResult);

            if (!TextUtils.isEmpty(signResult)) {
                JSONObject jsonObject = new JSONObject(signResult);
                int code = jsonObject.optInt("code");
                // Only code 1 goes on to decrypt the data and parse an AppletBean.
                if (code == 1) {
                    String data = jsonObject.optString("data");
                    String decrypt = PayHandleUtil.decrypt(data, "utf-8");
                    Log.d(TAG, "payForCloud data: " + decrypt);

                    if (!TextUtils.isEmpty(decrypt)) {
                        Gson gson = new Gson();
                        AppletBean appletBean = gson.fromJson(decrypt, new TypeToken<AppletBean>() {
                        }.getType());

                        // A missing orderId becomes the string "null", because String.valueOf
                        // gives that for a null object.
                        PayParams payParams = new PayParams(String.valueOf(orderId));
                        payParams.setNeedPayMoney(money);

                        // 拼接订单信息并上报
                        try {
                            // A payBiJson that fails to parse skips only the upload; the payment
                            // still goes ahead.
                            JSONObject object = new JSONObject(payBiJson);
                            String orderNo = appletBean.getOutOrderNo();

                            object.put("out_trade_no", orderNo);
                            object.put("pay_type", 1); // 支付宝
                            object.put("order_type", orderType);
                            uploadPayStart(activity, payParams, object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 2 ----- 拿到签名字符串进行支付宝支付
                        BasePay aliPay = PayType.getPayByType(activity, 1);
                        LogUtil.d(TAG, "initView: aliPay = " + aliPay);
                        // With no BasePay for type 1 the caller's callback is never invoked.
                        if (aliPay != null) {
                            Map<String, Object> params = new HashMap<>();
                            // The cloud path passes the signed applet param under "cloudParam"
                            // with "cloud" set to 2, and results go straight to the caller's
                            // callback rather than notifyPaySuccess.
                            params.put("cloud", 2);
                            params.put("cloudParam", appletBean.getAlipayParam());
                            aliPay.pay(activity, params, payCallBack);
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any failure along the cloud path is only logged, with no callback to the caller.
            Log.e(TAG, "e:" + e.getMessage());
        }
    }
    // endregion

    /**
     * 注册支付状态监听器
     *
     * @param payStateListener 支付状态回调接口实例
     */
    public void setStateListener(PayStateListener payStateListener) {
        // Holds a single listener; a new call replaces the previous one, and null turns off
        // notifyPaySuccess.
        mPayStateListener = payStateListener;
    }
}
