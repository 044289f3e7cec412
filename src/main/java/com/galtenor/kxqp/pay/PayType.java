/*
 * Maps integer pay-type codes to pay implementation classes and creates instances by reflection.
 * getPayByType picks a class name from PAY_CLASS_NAMES and a mark string, then tries to load the
 * class. If that yields null, it asks an InitialData instance to load a dynamic jar for the mark
 * before retrying. The loaded class must have a static getInstance(Context) returning a BasePay.
 * isWxPay and isMiniProgramPay group the codes.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.baseinterface.Confuseable;
import com.galtenor.kxqp.util.FileCipher;
import com.galtenor.kxqp.util.ReflectUtil;

public class PayType {

    /**
     * 微信支付
     */
    public static final int WX = 2;
    /**
     * 微信H5
     */
    public static final int WX_H5 = 21;
    /**
     * 支付宝
     */
    public static final int ALI = 1;
    /**
     * 京东钱包
     */
    public static final int JD = 3;
    /**
     * OPPO支付
     */
    public static final int OPPO = 4;
    /**
     * 银联钱包
     */
    public static final int YINLIAN = 5;
    public static final int ALI_YINLIAN = 6;
    /**
     * 小程序支付
     */
    public static final int MINI_PROGRAM = 7;
    public static final int MINI_PROGRAM_2 = 14;
    public static final int MINI_PROGRAM_3 = 13;

    private static final String TAG = "PayType";

    /**
     * Indexed by type code: ALI is 1, WX 2, JD 3, YINLIAN 5 and ALI_YINLIAN 6, while slots 0 and 4
     * are empty.
     */
    public static final String[] PAY_CLASS_NAMES = {
            "",
            "com.galtenor.kxqp.pay.ali.AliPay",
            "com.android.app.pay.wx.WxPay",
            "com.galtenor.kxqp.pay.jd.JDPay",
            "",
            "com.chinaums.pppay.zm.YinLianPay",
            "com.chinaums.pppay.zm.AliPayYinLian",
    };

    /**
     * SCENE values overlap type codes: SCENE_ALI equals ALI, SCENE_JD equals JD and SCENE_WX_H5
     * equals ALI_YINLIAN, so passing them to getPayByType selects those branches.
     */
    public static final int SCENE_ALI = 1;
    public static final int SCENE_WX_H5 = 6;
    public static final int SCENE_JD = 3;

    /**
     * 获取支付类型对象
     *
     * @param payType 支付类型
     * @return 具体的支付类型对象.
     */
    public static BasePay getPayByType(Context context, int payType) {
        //初始化类加载器
        if (ReflectUtil.classLoader == null) {
            // Set only once, from the application context, so later calls reuse the first loader.
            ReflectUtil.classLoader = context.getApplicationContext().getClassLoader();
        }
        String className = "";
        String mark = null;
        Confuseable confuseable = null;

        // Only ALI gets a FileCipher to pass to the jar loader. Any code not listed here, such as
        // OPPO, WX_H5 or the mini-program codes, leaves className empty, and the method returns
        // null.
        switch (payType) {
            case YINLIAN:
                className = PAY_CLASS_NAMES[YINLIAN];
                mark = "yinLianPay";
                break;
            case ALI_YINLIAN:
                className = PAY_CLASS_NAMES[ALI_YINLIAN];
                mark = "yinLianPay";
                break;
            case WX:
                className = PAY_CLASS_NAMES[WX];
                mark = "yinLianPay";
                break;
            case JD:
                className = PAY_CLASS_NAMES[JD];
                mark = "jdpay";
                break;
            case ALI:
                className = PAY_CLASS_NAMES[ALI];
                confuseable = new FileCipher();
                mark = "alipay";
                break;
            default:
                break;
        }
        Log.d(TAG, "getPayByType: " + mark + ", " + className);
        if (!TextUtils.isEmpty(className) && !"null".equals(className) && !"".equals(className)) {
            Class<?> aClass = ReflectUtil.classForName(className);
            Log.d(TAG, "getPayByType: aClass = " + aClass);
            if (aClass == null) {
                // Without a mark the jar load is skipped and the class is simply looked up again.
                if (!TextUtils.isEmpty(mark)) {
                    Class<?> cls = ReflectUtil.classForName("com.galtenor.kxqp.ui.InitialData");
                    if (cls != null) {
                        Object obj = ReflectUtil.invokeStaticWithArg(Context.class, context, "getInstance", cls);
                        if (obj != null) {
                            ReflectUtil.invokeInstance(new Class[]{String.class, String.class, Confuseable.class},
                                    new Object[]{mark, className, confuseable}, "loadDynamicJar", obj);
                        }
                    }
                }
                aClass = ReflectUtil.classForName(className);
                if (aClass == null) {
                    return null;
                }
            }
            // The cast assumes the class's getInstance(Context) returns a BasePay; a null result
            // is returned as is.
            BasePay invokeObj = (BasePay) ReflectUtil.invokeStaticWithArg(Context.class, context, "getInstance", aClass);
            Log.d(TAG, "getPayByType: pay = " + invokeObj);
            return invokeObj;
        }
        return null;
    }

    /**
     * True for seven codes: WX, YINLIAN, ALI_YINLIAN, WX_H5 and the three mini-program codes 7, 13
     * and 14.
     */
    public static boolean isWxPay(int payType) {
        return payType == PayType.WX || payType == PayType.YINLIAN || payType == PayType.ALI_YINLIAN ||
                payType == PayType.MINI_PROGRAM || payType == PayType.MINI_PROGRAM_2 || payType == PayType.MINI_PROGRAM_3 ||
                payType == PayType.WX_H5;
    }

    public static boolean isMiniProgramPay(int payType) {
        return payType == PayType.MINI_PROGRAM || payType == PayType.MINI_PROGRAM_2 || payType == PayType.MINI_PROGRAM_3;
    }
}
