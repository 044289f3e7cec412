/*
 * Runs Alipay app payments: pay reads an order map and picks a route, and each route that succeeds
 * hands an order string to payToAli. The cloud route gets alipayParam from the cloud-pay server.
 * The direct routes use a string already in the map. The periodic-deduction route fetches its
 * string from the cycle-pay server. The older route first asks the marketing server for a promo
 * tag, then fetches and caches a remote config, builds the order fields and has them signed
 * remotely. The singleton keeps per-call fields that these steps share, plus a Base64 JSON config
 * cached in the "alipay" SharedPreferences under "paycfg", and it reports every result through
 * callbackImpl.onPayFinish, using status "2" for local failures.
 */
package com.galtenor.kxqp.pay.ali;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.util.AsynNetUtils;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network calls and the blocking SDK call run on worker threads that pay starts, except the cloud
 * == 2 route, which calls payToAli on the caller's thread.
 */
public class AliPay extends BasePay {
    /**
     * Sent as the biz_content "body" of every order that buildOrderParamMap assembles.
     */
    public static final String BODY_TITLE = "开启多开功能可以享受多账号体验";
    /**
     * Static: pay sets it from the map's "title", then buildOrderParamMap appends "-" and the
     * app's title_name string resource before using it as the order subject.
     */
    private static String subject_title;
    private static final String TAG = "AliPay";
    private static final boolean DEBUG = false;
    private static final String EXCEPTION_ERROR = "error";
    private static final String EXCEPTION_NET = "net error";
    private static final String EXCEPTION_CANCLE = "cancle";
    private static final String EXCEPTION_SIGN = "sign error";

    /**
     * Taken from the map's "out_trade_no" when present; otherwise buildOrderParamMap fills it from
     * PayHandleUtil.getOutTradeNo and gives up with null if that is empty.
     */
    private String out_trade_no;

    private static final int HTTP_REQUEST_TIMEOUT = 30000;

    private final Context context;
    private String mFlag;
    private String mMoney;
    private static AliPay sAliPay;
    private PayCallBack callback;
    private PayCallBackImpl callbackImpl;
    /**
     * Starts empty and is replaced by a non-empty "appid" from the cached config in
     * fetchSignResult; payForCloud passes whatever value it holds at that moment.
     */
    public static String APPID = "";
    /**
     * Default sign type. Because it is static, a "stype" from the cached config replaces it for
     * all later orders, not only the current one.
     */
    private static String ALGORITHM = "RSA2";
    /**
     * Default signature algorithm name, replaced by a non-empty "salg" from the cached config in
     * buildOrderParamMap.
     */
    private static String SIGN_ALGORITHMS = "SHA256WithRSA";
    private HttpURLConnection mUrlConn = null;
    private HttpURLConnection mCfgUrlConn = null;
    /**
     * Assigned in the constructor; holds the server's raw Base64 config string under "paycfg",
     * which fetchSignResult writes and buildOrderParamMap reads.
     */
    private static SharedPreferences mAliSp;

    /**
     * Reset and stamped just before the order strings are built in fetchSignResult.
     */
    private long startTime;
    private String mBatchOrder;
    /**
     * Cleared at the start of fetchMarketingPayResult and set only when the marketing reply has
     * code 1 and status 1; when non-empty it becomes promo_params.merchantpromo_tag in
     * biz_content.
     */
    private String mMerchantpromoTag;
    /**
     * Tag id from the same marketing reply, written as "tag" into the passback parameters; stays 0
     * when no promo was granted.
     */
    private int mTagId = 0;

    private AliPay(Context context) {
        super(1);
        this.context = context;
        // The context here is the application context passed by getInstance, so the preferences
        // handle does not depend on a single activity.
        mAliSp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
    }

    /**
     * Lazily creates the single instance under the class lock; only the first caller's context is
     * used, and later calls ignore their argument.
     */
    public static AliPay getInstance(Context context) {
        if (sAliPay == null) {
            synchronized (AliPay.class) {
                if (sAliPay == null) {
                    sAliPay = new AliPay(context.getApplicationContext());
                }
            }
        }
        return sAliPay;
    }

    @Override
    public int pay(final Activity activity, Map<String, Object> map,
                   PayCallBack callback) {
        // Results go out only through callbackImpl, so a callback that is not a PayCallBackImpl is
        // stored but never receives onPayFinish from this class.
        this.callback = callback;
        if (callback instanceof PayCallBackImpl) {
            callbackImpl = (PayCallBackImpl) callback;
        }
        // A null map returns -1 with no callback. Otherwise the method returns 0 once a route is
        // started, which means the work was dispatched, not that payment finished.
        if (map != null) {
            mFlag = (String) map.get("flag");
            mMoney = (String) map.get("money");
            subject_title = (String) map.get("title");
            String pay_type = null;
            if (map.containsKey("order_type")) {
                pay_type = (String) map.get("order_type");
            }

            if(map.containsKey("batchOrder")){
                mBatchOrder = (String)map.get("batchOrder");
            }
            if(map.containsKey("out_trade_no")){
                out_trade_no = (String)map.get("out_trade_no");
            }
            LogUtil.b(TAG, "flag = " + mFlag + ", money = " + mMoney + ", " + CommonData.DEBUG_PAY_URL + ", " + out_trade_no);
            // In debug pay mode the amount is forced to 0.01, whatever "money" held.
            if (CommonData.DEBUG_PAY_URL) {
                //测试模式
                mMoney = "0.01";
            }

            //根据服务端返回的数据进行支付
            if (map.containsKey("cloud")) {
                // The "cloud" value must be an Integer. 1 selects the cloud-pay server, 2 uses a
                // ready-made "cloudParam", and any other value falls through to the normal routing
                // below.
                int cloud = (Integer) map.get("cloud");
                LogUtil.b(TAG, "pay: cloud = " + cloud);
                if (cloud == 1) {
                    payForCloud(activity, map);
                    return 0;
                } else if (cloud == 2) {
                    String cloudParam = "";
                    if (map.containsKey("cloudParam")) {
                        cloudParam = (String) map.get("cloudParam");
                        // This call blocks inside payToAli until the SDK returns, so pay itself
                        // does not return until the payment screen is done.
                        payToAli(activity, cloudParam);
                    }
                    return 0;
                }
            }

            // Stays empty when absent, and is then encrypted and posted as-is by the marketing or
            // cycle route.
            String aliParams = "";
            if (map.containsKey("ali_params")) {
                aliParams = (String) map.get("ali_params");
                LogUtil.b(TAG, "pay: aliParams=" + aliParams);
            }
            // Periodic-deduction orders use a precomputed "orderInfoParam" if the map carries one;
            // otherwise the order string is requested from the cycle-pay server.
            if (!TextUtils.isEmpty(pay_type) && BasePay.isElveTix(pay_type)) {
                // 申请周期扣款
                if (map.containsKey("orderInfoParam")) {
                    String orderInfoParam = (String) map.get("orderInfoParam");
                    payToAli(activity, orderInfoParam);
                } else {
                    fetchElveTixResult(activity, aliParams);
                }
            } else {
                //从开发平台储值接口获取到调起客户端的json：优先使用
                if (map.containsKey("ali_pay_new")) {
                    String aliPayNew = (String) map.get("ali_pay_new");
                    payToAli(activity, aliPayNew);
                } else {
                    //兼容取客户端定义的json逻辑
                    fetchMarketingPayResult(activity, aliParams, map);
                }
            }
            return 0;
        } else {
            LogUtil.b(TAG, "map is null");
        }

        return -1;
    }

    @Override
    public void destroy() {
    }

    /**
     * Joins the entries in the map's own key order (a HashMap from buildOrderParamMap, so no fixed
     * order), each formatted with buildKeyValue's third argument true. The separators are placed
     * between entries only: {a,b} gives "a=…&b=…". An empty map fails on keys.get(-1), so callers
     * check the size first.
     */
    public static String buildOrderParam(Map<String, String> param) {
        List<String> keys = new ArrayList<>(param.keySet());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = param.get(key);
            sb.append(PayHandleUtil.buildKeyValue(key, value, true));
            sb.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = param.get(tailKey);
        sb.append(PayHandleUtil.buildKeyValue(tailKey, tailValue, true));

        return sb.toString();
    }

    /**
     * Same join but over alphabetically sorted keys with buildKeyValue's third argument false;
     * fetchSignResult sends this form to be signed. For example, app_id, biz_content, charset,
     * method… come out in that order.
     */
    public static String buildOrderParamBySign(Map<String, String> param) {
        List<String> keys = new ArrayList<String>(param.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = param.get(key);
            sb.append(PayHandleUtil.buildKeyValue(key, value, false));
            sb.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = param.get(tailKey);
        sb.append(PayHandleUtil.buildKeyValue(tailKey, tailValue, false));
        return sb.toString();
    }

    /**
     * Returns an empty map when money or flag is empty, money is not a number ("abc") or is not
     * positive ("0" or "-1"). It returns null when no trade number can be obtained, and otherwise
     * returns the alipay.trade.app.pay request fields.
     */
    public Map<String, String> buildOrderParamMap(Context context, String app_id, String money, String flag) {
        Map<String, String> keyValues = new HashMap<>();

        try {
            if (TextUtils.isEmpty(money) || TextUtils.isEmpty(flag)) {
                return keyValues;
            }
            double aDouble = Double.parseDouble(money);
            if (aDouble <= 0) {
                return keyValues;
            }
        } catch (NumberFormatException e) {
            return keyValues;
        }

        // Appends the suffix to the static title on each call, so the resource must define
        // title_name in the app package.
        subject_title = subject_title + "-" + context.getResources().getString(context.getResources().getIdentifier("title_name", "string", context.getPackageName()));
        LogUtil.b(TAG, "flag = " + flag + ", title = "  + subject_title);

        //服务器设置的可变参数
        String nurl = null;
        String sType = ALGORITHM;
        String sAlg = SIGN_ALGORITHMS;
        // Overrides from the cached config: non-empty "nurl", "stype" and "salg" inside the "ali"
        // object replace the defaults, and any decode or parse error leaves the defaults in place.
        String pyCfg = mAliSp.getString("paycfg", "");
        LogUtil.b(TAG, "buildOrderParamMap: pyCfg = " + pyCfg);
        log("pyCfg = " + pyCfg);
        if (!TextUtils.isEmpty(pyCfg)) {
            try {
                // The cache holds Base64 text whose decoded form is JSON, and its "ali" field is
                // itself a JSON string that is parsed a second time.
                String f = new String(Base64.decode(pyCfg.getBytes(), Base64.DEFAULT));
                JSONObject jr = new JSONObject(f);
                String aliCfg = jr.optString("ali");
                JSONObject codeJson = new JSONObject(aliCfg);
                String url = codeJson.optString("nurl");
                if (url != null && url.length() > 0) {
                    nurl = url;
                }
                String stype = codeJson.optString("stype");
                if (stype != null && stype.length() > 0) {
                    sType = stype;
                }
                String salg = codeJson.optString("salg");
                if (salg != null && salg.length() > 0) {
                    sAlg = salg;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        keyValues.put("app_id", app_id);

        JSONObject biz_content = new JSONObject();
        try {
            //订单超时时间
            biz_content.put("timeout_express", "30m");

            biz_content.put("product_code", "QUICK_MSECURITY_PAY");

            biz_content.put("total_amount", money);

            biz_content.put("subject", subject_title);

            biz_content.put("body", BODY_TITLE);
            // A trade number supplied in the map is reused; only an empty one triggers generation
            // for this flag.
            if (TextUtils.isEmpty(out_trade_no)) {
                out_trade_no = PayHandleUtil.getOutTradeNo(context, flag);
                if (TextUtils.isEmpty(out_trade_no)) {
                    return null;
                }
            }
            biz_content.put("out_trade_no", out_trade_no);

            if(!TextUtils.isEmpty(mMerchantpromoTag)) {
                JSONObject promoparams = new JSONObject();
                promoparams.put("merchantpromo_tag", mMerchantpromoTag);
                biz_content.put("promo_params", promoparams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        }

        String passbackParamsJson = "";
        try{
            // Starts from the JSON that PayHandleUtil supplies and adds tag and the batch product
            // list (which must be a JSON array string). URLEncoder turns spaces into "+", so "+"
            // is rewritten as "%20": "a b" becomes "a+b", then "a%20b".
            passbackParamsJson = PayHandleUtil.getPassBackParamJson();
            JSONObject passBack = new JSONObject(passbackParamsJson);
            passBack.put("tag", mTagId);
            if(!TextUtils.isEmpty(mBatchOrder)){
                passBack.put("productList", new JSONArray(mBatchOrder));
            }
            String str = URLEncoder.encode(passBack.toString(), "UTF-8").replaceAll("\\+","%20");
            biz_content.put("passback_params", str);
        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        keyValues.put("biz_content", biz_content.toString());
        keyValues.put("charset", "utf-8");

        keyValues.put("method", "alipay.trade.app.pay");

        // A "stype" of "rsa" in any case stores "RSA" in the static field, and other values are
        // stored unchanged; sign_type carries the raw config value.
        if (sType != null && sType.length() > 0) {
            if (sType.equalsIgnoreCase("RSA")) {
                ALGORITHM = "RSA";
            } else {
                ALGORITHM = sType;
            }
            keyValues.put("sign_type", sType);
        }
        if (sAlg != null && sAlg.length() > 0) {
            SIGN_ALGORITHMS = sAlg;
        }
        // Alipay expects the request timestamp as formatted text; getBeiJinTime produces it from
        // the current epoch millis.
        keyValues.put("timestamp", PayHandleUtil.getBeiJinTime(System.currentTimeMillis()));
        keyValues.put("version", "1.0");
        if(CommonData.DEBUG_PAY_URL){
            LogUtil.b(TAG, "DEBUG_PAY_URL:URL_FOR_SERVER=" + CommonData.URL_FOR_SERVER);
        }
        String turl = CommonData.URL_FOR_SERVER;
        // The notify URL from the cached config wins; otherwise the global server URL, which
        // fetchSignResult may itself have replaced from config, is used.
        if (nurl != null && nurl.length() > 0) {
            keyValues.put("notify_url", nurl);
        } else {
            keyValues.put("notify_url", turl);
        }

        return keyValues;
    }

    private static void log(String text) {
        LogUtil.b(TAG, text);
    }

    @Deprecated
    private void fetchMarketingPayResult(final Activity activity, String aliParams, final Map<String, Object> params) {
        // Clears the promo data before the request so that an order without a granted promo
        // carries no promo tag or tag id.
        mMerchantpromoTag = null;
        mTagId = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Encrypts the client's parameters and posts them to the marketing URL; the
                // response is decrypted as UTF-8 JSON.
                String encryptParam = PayHandleUtil.encrypt(aliParams);
                String url = CommonData.URL_FOR_MARKETING_PAY;

                AsynNetUtils.getInstance().post(url, encryptParam, result -> {
                    if (!TextUtils.isEmpty(result)) {
                        String decrypt = PayHandleUtil.decrypt(result, "utf-8");
                        LogUtil.b(TAG, "onResponse: decrypt = " + decrypt);
                        if (!TextUtils.isEmpty(decrypt)) {
                            try {
                                JSONObject json = new JSONObject(decrypt);
                                int code = json.optInt("code");
                                if (code == 1) {
                                    JSONObject data = json.optJSONObject("data");
                                    if (data != null) {
                                        int status = data.optInt("status");
                                        if (status == 1) {
                                            mMerchantpromoTag = data.optString("merchantpromo_tag");
                                            mTagId = data.optInt("tag_id");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs on every response, whether or not a promo was granted, so the marketing
                    // step never blocks payment; the null url argument is only logged.
                    fetchSignResult(activity, mFlag, mMoney, params, null);
                });
            }
        }).start();
    }

    @Deprecated
    private void fetchSignResult(final Activity activity, final String flag,
                                 final String charge,
                                 final Map<String, Object> map,
                                 final String url
    ) {
        LogUtil.b(TAG, "fetchSignResult: flag = " + flag + ", charge = " + charge + ", url = " + url);
        new Thread(() -> {
            try {
                if(CommonData.DEBUG_PAY_URL){
                    LogUtil.b(TAG, "DEBUG_PAY_URL:URL_CFG=" + CommonData.URL_CFG);
                }

                // Requests the payment config for this flag; the body is the trade JSON from
                // PayHandleUtil, encrypted.
                String paycfg = PayHandleUtil.getOutTradeJson(context, flag, map);
                String encrypt = PayHandleUtil.encrypt(paycfg);
                log("fetchSignResult: cfg orderNo = " + paycfg + ", \n" + encrypt);

                RetrofitUtil retrofitCall = RetrofitUtil.INSTANCE;
                String string = retrofitCall.executeRetrofitCall(retrofitCall.create().postUrl(CommonData.URL_CFG, encrypt));
                if(!TextUtils.isEmpty(string)){
                    log("paycfg result = " + string);
                    // commit() writes synchronously, so the read of "paycfg" a few lines below
                    // sees this value.
                    mAliSp.edit().putString("paycfg", string).commit();
                    //解密操作
                    byte[] bytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
                    String f = new String(bytes);
                    log("fetchSignResult: decode cfg = " + f);
                    try {
                        JSONObject jr = new JSONObject(f);
                        String aliCfg = jr.optString("ali");
                        JSONObject codeJson = new JSONObject(aliCfg);
                        String appid = codeJson.optString("appid");
                        String surl = codeJson.optString("surl");
                        String nurl = codeJson.optString("nurl");
                        if(appid != null && appid.length() > 0){
                            APPID = appid;
                        }
                        if(surl != null && surl.length() > 0){
                            CommonData.URL_FOR_SIGN = surl;
                        }
                        if (nurl != null && nurl.length() > 0) {
                            CommonData.URL_FOR_SERVER = nurl;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    log("result is empty");
                    // An empty reply drops the cached config, so buildOrderParamMap falls back to
                    // its defaults, and APPID and the URLs keep their earlier values.
                    mAliSp.edit().remove("paycfg").commit();
                }

                // Re-reads the cache and applies appid, surl and nurl from it. After a fresh reply
                // this repeats the same values, and with an empty reply nothing is applied.
                String pyCfg = mAliSp.getString("paycfg", "");
                log("pyCfg = " + pyCfg + ", " + CommonData.URL_FOR_SIGN);
                if(!TextUtils.isEmpty(pyCfg)){
                    //解密操作
                    byte[] bytes = Base64.decode(pyCfg.getBytes(), Base64.DEFAULT);
                    String f = new String(bytes);

                    JSONObject jr = new JSONObject(f);
                    try {
                        String aliCfg = jr.optString("ali");
                        log("fetchSignResult: final cfg ali = "+ aliCfg );
                        JSONObject codeJson = new JSONObject(aliCfg);
                        String appid = codeJson.optString("appid");
                        String surl = codeJson.optString("surl");
                        String nurl = codeJson.optString("nurl");
                        if(appid != null && appid.length() > 0){
                            APPID = appid;
                        }
                        if(surl != null && surl.length() > 0){
                            CommonData.URL_FOR_SIGN = surl;
                        }
                        if (nurl != null && nurl.length() > 0) {
                            CommonData.URL_FOR_SERVER = nurl;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Validation failures inside buildOrderParamMap (empty or null map) end the
                // attempt with status "2" and no sign request.
                Map<String, String> kv = buildOrderParamMap(this.context, APPID, charge ,flag);
                LogUtil.b(TAG, "orderParam: charge = " + charge + ", " + CommonData.URL_FOR_SIGN);
                if(kv == null || kv.size() == 0){
                    log("orderParam: error params = " + kv);
                    if(callbackImpl != null){
                        callbackImpl.onPayFinish(1, "2", null, "");
                    }
                    return;
                }
                startTime = 0;
                startTime = System.currentTimeMillis();
                // Two forms of the same fields: the unsorted, third-argument-true string becomes
                // the order sent to the SDK, and the sorted, false string is encrypted and posted
                // for signing.
                String orderParam = buildOrderParam(kv);
                String orderParamSign = buildOrderParamBySign(kv);
                String encodeOrderParam = PayHandleUtil.encrypt(orderParamSign);
                log("orderParam: " + orderParamSign);
                log("encodeOrderParam: " + encodeOrderParam);
                if(CommonData.DEBUG_PAY_URL){
                    LogUtil.b(TAG, "DEBUG_PAY_URL:URL_FOR_SIGN=" + CommonData.URL_FOR_SIGN);
                }
                RetrofitUtil signRetrofitCall = RetrofitUtil.INSTANCE;
                String signResult = signRetrofitCall.executeRetrofitCall(signRetrofitCall.create().postUrl(CommonData.URL_FOR_SIGN, encodeOrderParam));
                LogUtil.b(TAG, "run: signResult = " + signResult);

                if(TextUtils.isEmpty(signResult)) {
                    throw new Exception("sign error");
                }

                // The sign response is decrypted in "base64" mode, URL-encoded with UTF-8 and
                // appended as the final "sign" field of the order string.
                String sign = "sign=" + URLEncoder.encode(PayHandleUtil.decrypt(signResult, "base64"), "UTF-8");
                log("sign: " + sign);
                log("orderParamUTF: " + orderParam);
                orderParam += "&" + sign;
                payToAli(activity, orderParam);
            } catch (Exception e) {
                LogUtil.d(TAG, "e:" + e.getMessage());
                if(callbackImpl != null){
                    callbackImpl.onPayFinish(1, "2", null, "");
                }
            }
        }).start();

    }

    private void payForCloud(final Activity activity, final Map<String, Object> map) {
        LogUtil.b(TAG, "payForCloud: ");
        final String url = CommonData.URL_FOR_CLOUD_PAY;
        LogUtil.b(TAG, "payForCloud: flag = " + mFlag + ", charge = " + mMoney + ", url = " + url);
        new Thread(() -> {
            try {
                // Builds the order fields first: bad money, an empty flag or no trade number ends
                // the attempt with status "2" before any request, and the call also fills
                // out_trade_no when it was empty.
                Map<String, String> orderParamMap = buildOrderParamMap(this.context, APPID, mMoney, mFlag);
                if (orderParamMap == null || orderParamMap.size() == 0) {
                    log("payForCloud: error params = " + orderParamMap);
                    if (callbackImpl != null) {
                        callbackImpl.onPayFinish(1, "2", null, "");
                    }
                    return;
                }
                // Posts the encrypted trade JSON to the cloud-pay URL; the reply is plain JSON
                // whose "data" is encrypted.
                String paycfg = PayHandleUtil.getOutTradeJsonNew(context, mFlag, map);
                String encrypt = PayHandleUtil.encrypt(paycfg);
                log("payForCloud: cfg orderNo = " + paycfg + ", \n" + encrypt);

                RetrofitUtil cloudRetrofitCall = RetrofitUtil.INSTANCE;
                String signResult = cloudRetrofitCall.executeRetrofitCall(cloudRetrofitCall.create().postUrl(url, encrypt));
                LogUtil.b(TAG, "payForCloud: signResult = " + signResult);

                if (TextUtils.isEmpty(signResult)) {
                    throw new Exception("sign error");
                }

                JSONObject json = new JSONObject(signResult);
                int code = json.optInt("code");
                // Only code 1 is accepted. The decrypted data must be JSON holding "alipayParam",
                // and that string goes to the SDK as the complete order.
                if (code != 1) {
                    throw new Exception("error server code = " + code);
                }
                String data = json.optString("data");
                data = PayHandleUtil.decrypt(data, "utf-8");
                log("payForCloud data: " + data);
                JSONObject dataJson = new JSONObject(data);
                String alipayParam = dataJson.optString("alipayParam");
                payToAli(activity, alipayParam);
            } catch (Exception e) {
                LogUtil.d(TAG, "e:" + e.getMessage());
                if (callbackImpl != null) {
                    callbackImpl.onPayFinish(1, "2", null, "");
                }
            }
        }).start();
    }

    /**
     * Calls the Alipay SDK on the current thread. payV2 blocks until the user finishes or leaves
     * the payment screen and returns a map whose "resultStatus" is the outcome code; the second
     * argument asks the SDK to show its loading indicator.
     */
    private void payToAli(final Activity activity, String orderParam) {
        try {

            PayTask alipay = new PayTask(activity);

            String version = alipay.getVersion();

            Map<String, String> result = alipay.payV2(orderParam, true);

            log("result:"+result+", " + version);

            String resultStatus = "";
            // Only "resultStatus" decides the status passed on, and the whole result map is
            // forwarded with it. It stays "" if the key is missing, which then lands in the
            // default branch.
            Iterator<String> iterable = result.keySet().iterator();
            while (iterable.hasNext()) {
                String key = iterable.next();
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = result.get("resultStatus");
                } else if (TextUtils.equals(key, "result")) {
                    String s = result.get("result");
                } else if (TextUtils.equals(key, "memo")) {
                    String s = result.get("memo");
                }
            }

            log("resultStatus = " + resultStatus);
            // The switch only logs; every status is forwarded unchanged, so for example "6001"
            // produces onPayFinish(1, "6001", result, "").
            switch (resultStatus) {
                case "9000":
                    //"订单支付成功"
                    log("订单支付成功");
                    break;
                case "8000":
                    //正在处理中，支付结果未知(有可能已经支付成功)，请查询商户订单列表中订单的支付状态
                    log("正在处理中，支付结果未知(有可能已经支付成功)，请查询商户订单列表中订单的支付状态");
                    break;
                case "4000":
                    //订单支付失败
                    log("订单支付失败");
                    break;
                case "5000":
                    //重复请求
                    log("重复请求");
                    break;
                case "6001":
                    //用户中途取消
                    log("用户中途取消");
                    break;
                case "6002":
                    //网络连接出错
                    log("网络连接出错");
                    break;
                case "6004":
                    //支付结果未知(有可能已经支付成功)，请查询商户订单列表中订单的支付状态
                    log("支付结果未知(有可能已经支付成功)，请查询商户订单列表中订单的支付状态");
                    break;
                default:
                    //其他支付错误
                    log("其他支付错误");
                    break;
            }

            if (callbackImpl != null) {
                callbackImpl.onPayFinish(1, resultStatus, result, "");
            }

        } catch (Exception e) {
            if (callbackImpl != null) {
                callbackImpl.onPayFinish(1, "2", null, "");
            }
        }
    }

    /**
     * Periodic-deduction route: encrypts the client parameters, posts them to the cycle-pay URL
     * and decrypts the reply as UTF-8 JSON. With code 1 and a "data" object, its "param" string is
     * the order passed to the SDK.
     */
    private void fetchElveTixResult(final Activity activity, String aliParams) {
        new Thread(() -> {
            String encryptParam = PayHandleUtil.encrypt(aliParams);
            String url = CommonData.URL_FOR_CYCLE_PAY;
            AsynNetUtils.getInstance().post(url, encryptParam, result -> {
                if (!TextUtils.isEmpty(result)) {
                    String decrypt = PayHandleUtil.decrypt(result, "utf-8");
                    LogUtil.b(TAG, "onResponse: decrypt = " + decrypt);
                    if (!TextUtils.isEmpty(decrypt)) {
                        try {
                            JSONObject json = new JSONObject(decrypt);
                            int code = json.optInt("code");
                            if (code == 1) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    String param = data.optString("param");
                                    // payV2 blocks, so it gets its own thread instead of running
                                    // inside the network callback.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            payToAli(activity, param);
                                        }
                                    }).start();
                                    // Returning here skips the failure report below, which fires
                                    // for a non-empty reply that yields no usable data.
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (callbackImpl != null) {
                        callbackImpl.onPayFinish(1, "2", null, "");
                    }
                }
            });
        }).start();
    }
}
