package com.mibelor.dualaid.free;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.platform.PU;

// Accessors are implemented in native code.
public class FSU {

    private static FSU instance;

    private Context context;

    public native boolean a();
    public native boolean a(int value);
    public native int b();
    public native void b(int duration);

    public native boolean c();
    public native boolean c(int value);
    public native int d();
    public native void d(int count);
    public native boolean e();
    public native boolean e(int value);
    public native int f();
    public native void f(int times);


    public native boolean g();
    public native boolean g(int value);
    public native int h();
    public native void h(int status);

    public native boolean i();
    public native boolean i(int value);
    public native int j();
    public native void j(int limit);


    public native boolean k();
    public native boolean k(int value);
    public native void l(int ready);
    public native boolean l();
    public native int m();
    public native void m(int index);


    public native boolean n();
    public native boolean n(int value);
    public native void o(int synced);
    public native boolean o();
    public native int p();
    public native void p(int mode);

    /**
     * Prefers the application context so the instance does not hold on to an Activity. Falls back
     * to the given context if that is null. A null argument leaves the field null.
     */
    private FSU(Context context) {
        if ( context != null) {
            if (context.getApplicationContext() != null) {
                this.context = context.getApplicationContext();
            } else {
                this.context = context;
            }
        }
    }

    /**
     * The only way to obtain an instance, since the constructor is private: one shared instance.
     */
    public static FSU a(Context context) {
        if (instance == null) {
            synchronized (FSU.class) {
                if (instance == null) {
                    instance = new FSU(context);
                }
            }
        }
        return instance;
    }

    public static FSU getInstance(Context context) {
        return a(context);
    }

    /** The last free-trial state the trial server answered (VipStatusManager.setVipStatus). */
    static final String PREFS = "alipay";
    static final String KEY_TRIAL_STATE = "free_trial_state";

    /**
     * The free-trial state: 0 never taken, 1 running, 2 used up, 3 unknown (the trial server could
     * not be reached).
     */
    public int getState() {
        return SpM.getInt(context, PREFS, KEY_TRIAL_STATE, 0);
    }

    public void setState(int state) {
        SpM.putInt(context, PREFS, KEY_TRIAL_STATE, state);
    }

    public boolean isVip() {
        return PU.isVip(context);
    }

    /** Only a user who is no VIP and has never taken the free trial may take it. */
    public boolean canFreeTrial() {
        return !isVip() && getState() == 0;
    }

    /** Whether the dialog events carry the user's pangolin test group (a group was assigned). */
    public boolean isGroupReportEnabled() {
        return !android.text.TextUtils.isEmpty(com.galtenor.kxqp.pay.DiscountHelper.getGroup(context));
    }
}
