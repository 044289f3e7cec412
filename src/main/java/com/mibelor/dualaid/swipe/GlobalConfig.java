package com.mibelor.dualaid.swipe;

import android.content.Context;

import com.android.alone.bean.BIConfigParser;
import com.galtenor.kxqp.model.ApiReqCheckBean;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;

/**
 * 全局配置类
 */
public class GlobalConfig extends BaseGlobalConfig{

    /**
     * These cached beans are static and shared process-wide.
     */
    private static GlobalConfigBean globalConfigBean;
    private static ApiReqCheckBean apiReqCheckBean;
    private static StartAppConfigBean startAppConfigBean;
    private static UsedStartAppConfigBean usedStartAppConfigBean;
    private static BIConfigParser.Config biConfig;

    public static native boolean A(Context context);

    public static native boolean B(Context context);

    public static native boolean C(Context context);

    /**
     * The setters a(...) are overloaded only by bean type, so a plain a(null) call is ambiguous. A
     * cast is needed to pick one.
     */
    public static native void a(Context context, UsedStartAppConfigBean bean);

    public static native void a(BIConfigParser.Config config);

    public static native void a(ApiReqCheckBean bean);

    public static native void a(GlobalConfigBean bean);

    public static native void a(StartAppConfigBean bean);

    public static native boolean a(Context context, boolean first, boolean second);

    public static native boolean b(Context context, boolean value);

    private static native boolean c(Context context, boolean value);

    public static native String d();

    public static native String e();

    public static native String f();

    public static native String g();

    public static native boolean h();

    public static native long i();

    public static native boolean j();

    public static native boolean o(Context context);

    public static native GlobalConfigBean p(Context context);

    public static native ApiReqCheckBean q(Context context);

    public static native StartAppConfigBean r(Context context);

    public static native UsedStartAppConfigBean s(Context context);

    public static native boolean t(Context context);

    public static native boolean u(Context context);

    public static native int v(Context context);

    public static native boolean w(Context context);

    public static native boolean x(Context context);

    public static native boolean y(Context context);

    public static native boolean z(Context context);
}
