/*
 * Static helpers for building payment order data. getOutTradeNo and the two getOutTradeJson
 * methods gather the version code from the package manager, the channel ids, the device aid, the
 * uid saved in the userInfo preferences and the account rid. They pack these either into one
 * underscore-separated string of at most 64 characters or into a JSON object. Supporting helpers
 * XOR and Base64 strings, encode numbers in base 62, build key=value pairs and format times in
 * GMT+8. Two static fields hold pass-back parameters that callers set and read, and the status
 * checks ask PayType for a pay instance.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import device.DeviceInfo;

import com.mibelor.dualaid.account.AccountCache;
import com.mibelor.dualaid.uuu.info.DAI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHandleUtil {

    /**
     * Process-wide values: sPassBackParams is null until setPassBackParams runs, while
     * sPassBackParamJson starts as an empty JSON object.
     */
    private static String sPassBackParams;
    private static String sPassBackParamJson = "{}";
    private static final String TAG = "PayHandleUtil";

    /**
     * Digit table for base 62: indexes 0-9 are digits, 10-35 lowercase letters and 36-61 uppercase
     * letters.
     */
    private static char[] charSetArray = ("0123456789" + "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
    public static final String LYL_KEY = "lylptpay";

    public static String encrypt(String data) {
        return encrypt(data, LYL_KEY);
    }
    /**
     * Passes LYL_KEY as the key and the caller's second argument as the return encoding, so that
     * argument must be utf-8 or base64 for a non-null result.
     */
    public static String decrypt(String data, String key) {
        return decrypt(data, LYL_KEY, key);
    }

    /**
     * Applies every key byte in turn to every data byte with XOR, so each byte ends up XORed with
     * the XOR of all key bytes, then Base64-encodes the bytes. Any exception, such as one from a
     * null argument, is printed and null is returned.
     */
    public static String encrypt(String data, String key) {
        String result = null;
        try {
            // 加密串
            byte secretKey[] = key.getBytes("utf-8");
            byte[] tmp = data.getBytes("utf-8");
            for (int i = 0; i < secretKey.length; i++) {
                byte n = secretKey[i];
                for (int j = 0; j < tmp.length; j++) {
                    tmp[j] ^= n;
                }
            }
            // 返回Base64格式串
            result = Base64.encodeToString(tmp, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解密
     */
    public static String decrypt(String data, String key, String returnEncoding) {
        // Reverses encrypt: decodes Base64 and repeats the same XOR passes, since XOR twice with
        // the same byte restores it, then returns UTF-8 text or re-encoded Base64. Any other
        // returnEncoding leaves the result null, as does any exception.
        String result = null;
        try {
            // 加密串
            byte secretKey[] = key.getBytes("utf-8");

            // base64解码
            byte[] tmp = Base64.decode(data, Base64.DEFAULT);

            for (int i = 0; i < secretKey.length; i++) {
                byte n = secretKey[i];
                for (int j = 0; j < tmp.length; j++) {
                    tmp[j] ^= n;
                }
            }
            if (returnEncoding.equalsIgnoreCase("utf-8")) {
                // 返回utf-8格式串
                result = new String(tmp, "utf-8");
            } else if (returnEncoding.equalsIgnoreCase("base64")) {
                // 返回Base64格式串
                result = Base64.encodeToString(tmp, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 拼接 key=value 字符串，可选 URL 编码
     */
    public static String buildKeyValue(String placeholder, String flag, boolean encode) {
        // With encode true the value is URL-encoded, so ("a", "b c", true) gives "a=b+c"; without
        // it the value is appended as is and null becomes "null".
        StringBuilder builder = new StringBuilder();
        builder.append(placeholder);
        builder.append("=");
        if (encode) {
            try {
                builder.append(URLEncoder.encode(flag, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(flag);
            }
        } else {
            builder.append(flag);
        }
        return builder.toString();
    }

    /**
     * 检查京东支付是否可用
     *
     * @param context context.
     * @return true:当前支付支持可用.
     */
    public static boolean checkJdPayStatus(Context context) {
        // Succeeds only when PayType returns an instance; SCENE_JD equals JD, so the JD branch is
        // used.
        BasePay pay = PayType.getPayByType(context, PayType.SCENE_JD);
        Log.d(TAG, "checkJdPayStatus pay = " + pay);
        return pay != null;
    }

    /**
     * 微信支付。
     *
     * @param context context.
     * @return true:当前支付支持可用.
     */
    public static boolean checkWeChatPayStatus(Context context) {
        // Asks for type YINLIAN and reports whether an instance was returned.
        BasePay pay = PayType.getPayByType(context, PayType.YINLIAN);
        Log.d(TAG, "checkWeChatPayStatus: " + pay);
        return pay != null;
    }

    /**
     * 十进制转换为六十二进制。
     * @param dec  十进制数字串
     * @return  六十二进制的一串字符，失败时返回原串
     */
    public static String convertDecimalTo62Hex(String dec){
        // Repeated division by 62 pushes remainders onto a stack, and popping reverses them into
        // most-significant-first order: 125 gives remainders 1 then 2, read out as "21" (2*62+1).
        // Zero skips the loop and yields an empty string. A negative number produces a negative
        // index and, like non-numeric or null input, lands in the catch, which returns the input
        // unchanged.
        String result = "";
        try {
            Long scale = Long.valueOf(dec);
            Long quotient;
            Long remainder;
            Stack<Character> stack = new Stack<>();
            StringBuilder sb = new StringBuilder(0);
            //被除数为0时结束
            while (scale != 0) {
                //求商
                quotient = scale / 62;
                //求余数
                remainder = scale - quotient * 62;
                //取出对应的字符，加入栈中
                stack.add(charSetArray[new Long(remainder).intValue()]);
                scale = scale / 62;
            }
            //将参与运算的栈中的值，弹出输出
            while (!stack.isEmpty()){
                sb.append(stack.pop());
            }
            result = sb.toString();
        }catch (Exception e){
            //失败返回
            e.printStackTrace();
            return dec;
        }
        return result;
    }

    /**
     * Returns the version code or the MainChId or SubChId meta-data entry as text. An unknown key
     * or any exception yields an empty string, and an entry absent from existing meta-data yields
     * "null" through String.valueOf.
     */
    public static String getManifestMeta(Context context, String key) {
        String metaData = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                if (key.equals("VersionCode")) {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (packageInfo != null) {
                        metaData = String.valueOf(packageInfo.versionCode);
                    }
                } else if (key.equals("MainChId")) {
                    metaData = String.valueOf(info.metaData.get("MainChId"));
                } else if (key.equals("SubChId")) {
                    metaData = String.valueOf(info.metaData.get("SubChId"));
                }
            }
        } catch (Exception e) {
        }
        return metaData;
    }

    public static void log(String tagName, Object msg) {
        Log.d(tagName, "MSG:" + msg);
    }

    public static void setPassBackParams(String passBackParams) {
        sPassBackParams = passBackParams;
    }

    public static void setPassBackParamJson(String passBackParamJson) {
        sPassBackParamJson = passBackParamJson;
    }

    /**
     * Ignores context and returns whatever setPassBackParams last stored.
     */
    public static String getPassBackParams(Context context) {
        return sPassBackParams;
    }

    public static String getPassBackParamJson() {
        return sPassBackParamJson;
    }

    public static String getOutTradeNo(Context context, String flag) {
        return getOutTradeNo(context,flag,null);
    }

    /**
     * Builds A<versionCode>_<main>_<sub>_<aid>_<uid>_i_<rid>_<flag>_1_<random>, with the ids, uid,
     * rid and flag in base 62 through convertDecimalTo62Hex. A missing uid converts back to null
     * and is appended as "null", and the random int may be negative.
     */
    public static String getOutTradeNo(Context context, String flag, String prefix) {
        StringBuffer outTradeNo = new StringBuffer();
        outTradeNo.append("A").append(getManifestMeta(context, "VersionCode")).append("_");
        outTradeNo.append(convertDecimalTo62Hex(DAI.getMainChId(context)+"")).append("_");
        outTradeNo.append(convertDecimalTo62Hex(DAI.getSubChId(context)+"")).append("_");
        outTradeNo.append(DeviceInfo.getAid(context)).append("_");
        SharedPreferences pref = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String uid = pref.getString("uid", null);
        outTradeNo.append(convertDecimalTo62Hex(uid)).append("_");
        outTradeNo.append("i").append("_");
        //rid 存在且不为0时转为六十二进制，否则为0
        AccountCache accountCache = AccountCache.getInstance();
        String rid = accountCache.getRid(context);
        log("PayHandleUtil","rid = " + rid);
        // "0" is written literally because convertDecimalTo62Hex would turn it into an empty
        // string, and an empty rid would otherwise come back unchanged as empty.
        if (TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) {
            outTradeNo.append("0").append("_");
        } else {
            outTradeNo.append(convertDecimalTo62Hex(rid)).append("_");
        }
        String to62Hex = convertDecimalTo62Hex(flag);
        Log.d(TAG,"flag = " + flag + ", to62Hex = " + to62Hex);
        outTradeNo.append(to62Hex).append("_");
        outTradeNo.append("1").append("_");
        outTradeNo.append(new Random().nextInt());
        String outTradeStr = outTradeNo.toString();
        //长度最大为64，超过64则截取前64位
        if(outTradeStr.length() > 64){
            // Truncation keeps the first 64 characters, so a long aid or uid can cut off the
            // trailing random number.
            outTradeStr = outTradeStr.substring(0,64);
        }
        return outTradeStr;
    }

    /**
     * 将时间戳转为北京时间（GMT+8）的字符串
     * @param millis 时间戳
     */
    public static String getBeiJinTime(long millis) {
        // Formats in the fixed GMT+8 zone with Locale.US, so 0 gives "1970-01-01 08:00:00"; any
        // exception returns null.
        String result = null;
        try {
            Date d = new Date(millis);
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            result = sdf.format(d);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Puts pkg, flag, the channel ids, aid, rid (0 when empty), vc and uid, plus two fixed 1
     * markers, into a JSON object. On a JSONException the trace is printed and the object built so
     * far is returned.
     */
    public static String getOutTradeJson(Context context, String flag, Map<String, Object> map) {
        JSONObject outTradeNoJson = new JSONObject();
        try {
            String vc = getManifestMeta(context, "VersionCode");

            int subChId = DAI.getSubChId(context);
            int mainChId = DAI.getMainChId(context);
            String aid = DeviceInfo.getAid(context);
            SharedPreferences pref = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String uid = pref.getString("uid", null);
            String rid = AccountCache.getInstance().getRid(context);
            outTradeNoJson.put("pkg", context.getPackageName());
            outTradeNoJson.put("flag", flag);
            outTradeNoJson.put("mainChId", mainChId);
            outTradeNoJson.put("subChId", subChId);
            outTradeNoJson.put("aid", aid);
            //rid 为空时传 0
            if (TextUtils.isEmpty(rid)) {
                rid = "0";
            }

            if(!outTradeNoJson.has("rid")){
                outTradeNoJson.put("rid", rid);
            }
            if(!outTradeNoJson.has("vc")){
                outTradeNoJson.put("vc", vc);
            }
            if(!outTradeNoJson.has("uid")){
                outTradeNoJson.put("uid", uid);
            }
            outTradeNoJson.put("support_batch", 1);
            outTradeNoJson.put("supportAdYear", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outTradeNoJson.toString();
    }

    /**
     * Like getOutTradeJson but uses the keys chid and subchId, copies orderType, orderId, title
     * (as orderInfo), spaceId and username from map when present, and stores rid, vc and uid as
     * ints. The map must be non-null, and rid, vc and uid must be decimal integers, since only
     * JSONException is caught and a NumberFormatException from Integer.parseInt reaches the
     * caller.
     */
    public static String getOutTradeJsonNew(Context context, String flag, Map<String, Object> map) {
        JSONObject outTradeNoJson = new JSONObject();
        try {
            String vc = getManifestMeta(context, "VersionCode");

            int subChId = DAI.getSubChId(context);
            int mainChId = DAI.getMainChId(context);
            String aid = DeviceInfo.getAid(context);
            SharedPreferences pref = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String uid = pref.getString("uid", null);
            String rid = AccountCache.getInstance().getRid(context);
            outTradeNoJson.put("pkg", context.getPackageName());
            outTradeNoJson.put("flag", flag);
            outTradeNoJson.put("chid", mainChId);
            outTradeNoJson.put("subchId", subChId);
            outTradeNoJson.put("aid", aid);
            //rid 为空时传 0
            if (TextUtils.isEmpty(rid)) {
                rid = "0";
            }
            if(map.containsKey("orderType")){
                outTradeNoJson.put("orderType", map.get("orderType"));
            }
            if(map.containsKey("orderId")){
                outTradeNoJson.put("orderId", map.get("orderId"));
            }
            if(map.containsKey("title")){
                outTradeNoJson.put("orderInfo", map.get("title"));
            }
            if(map.containsKey("spaceId")){
                outTradeNoJson.put("spaceId", map.get("spaceId"));
            }
            if(map.containsKey("username")){
                outTradeNoJson.put("username", map.get("username"));
            }
            outTradeNoJson.put("payType", 1);
            outTradeNoJson.put("rid", Integer.parseInt(rid));
            outTradeNoJson.put("vc", Integer.parseInt(vc));
            outTradeNoJson.put("uid", Integer.parseInt(uid));
            outTradeNoJson.put("support_batch", 1);
            outTradeNoJson.put("goods_ver", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outTradeNoJson.toString();
    }

}
