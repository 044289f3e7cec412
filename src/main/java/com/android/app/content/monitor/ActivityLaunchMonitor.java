/*
 * Watches activity starts in the current process by registering an Instrumentation.ActivityMonitor
 * on the process's Instrumentation, which is obtained by reflection into ActivityThread. Each
 * start is copied and passed to dispatch. dispatch numbers it and finds the first non-framework
 * caller on the stack. It then sorts the launch into ad, external or in-app by matching that
 * caller against ad SDK package prefixes, and notifies every registered LaunchListener. The hook
 * is installed when getInstance first builds the singleton, so a listener only sees starts
 * dispatched after it was added.
 */
package com.android.app.content.monitor;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.mibelor.dualaid.util.LogUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import config.AdConfigUtil2;
import constants.PackageConstants;
import launchfilter.LaunchFilter;

/**
 * @Description : 通过 Hook Instrumentation 来监听  Activity 跳转。
 */
public final class ActivityLaunchMonitor {

    /**
     * Exact target class names that cannot count as ad launches with an explicit component; such a
     * target started from ad code is reported as IN_APP.
     */
    public static final String[] ignoredClasses = LaunchFilter.EXCLUDED_CLASSES;

    public static final String[] noPrefixes = new String[]{
    };

    /**
     * Matched with startsWith against the caller class name, in array order. For example, a caller
     * in com.ptg.adsdk returns "com.ptg.adsdk." because that entry comes before "com.ptg.".
     */
    public static final String[] adPackagePrefixes = new String[]{
            "com.baidu.mobads.",  // 百度
            "com.baidu.oauth.",
            "com.domob.sdk.",   // 多盟
            "com.leyou.fusionsdk.",// 乐游
            "com.leyou.sdk.",
            "com.leyou.plugin.",
            "com.qq.e.ads.",   // 腾讯广点通
            "com.qq.e.comm.",
            "yaq.pro",
            "com.hihonor.adsdk.",  // 荣耀广告
            "com.hihonor.dlinstall.",  // 荣耀下载
            "com.lormeno.priory.",
            "a.a.a.m.",
            "a.a.a.c.",
            "com.jd.ad.sdk.",   // 京东
            "com.bytedance.android.", // 头条
            "com.bytedance.pangle.", //头条
            "com.byazt.",
            "com.byted.live.", // 字节
            "com.kwad.sdk.",  // 快手
            "com.kwad.components.", // 快手
            "com.meishu.sdk.",
            "com.miui.zeus.", // 小米
            "com.noah.",
            "com.opos.mobad.",
            "com.opos.cmn.", // oppo
            "com.heytap.msp.mobad.", // oppo
            "com.oplus.tblplayer.", // oppo
            "com.cdo.oaps.", // 应用商店
            "com.ptg.ptgapi.",
            "com.ptg.adsdk.",
            "com.ptg.",
            "com.telrono.advlib.", // 趣盟
            "io.attr.find.",
            "com.sigmob.sdk.", // SigMob
            "com.anythink.", // TopOn
            "com.smartdigimkt.",
            "com.umeng.union.", // 友盟
            "com.insightvision.openadsdk.",
    };

    /**
     * volatile so that the instance set inside getInstance's lock is visible to other threads.
     */
    public volatile static ActivityLaunchMonitor instance;

    /**
     * Registered with the Instrumentation in the constructor; it is the only route by which the
     * framework reaches dispatch.
     */
    public final InstrumentationHook monitor = new InstrumentationHook();
    /**
     * Copy-on-write so dispatch can iterate while other threads add listeners.
     */
    public final List<LaunchListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Source of the per-launch id; the first dispatched intent gets 1.
     */
    public final AtomicLong launchCounter = new AtomicLong();
    public final Instrumentation instrumentation;

    public ActivityLaunchMonitor() {
        // If reflection fails, instrumentation stays null, no hook is installed and no launches
        // are dispatched.
        instrumentation = currentInstrumentation();
        if (instrumentation != null) {
            instrumentation.addMonitor(monitor);
        }
    }

    public static void dispatchTo(ActivityLaunchMonitor launchMonitor, Intent anIntent) {
        launchMonitor.dispatch(anIntent);
    }

    /**
     * Empty; dispatch calls it only for AD_LAUNCH, before capturing the stack.
     */
    public static void onAdIntent(Intent anIntent) {
        // A hook point for ad-related launch handling.
    }

    public static ActivityLaunchMonitor getInstance() {
        // Takes the lock on every call rather than double-checking; the first call builds the
        // monitor and installs the hook.
        synchronized (ActivityLaunchMonitor.class) {
            if (instance == null) {
                instance = new ActivityLaunchMonitor();
            }
        }
        return instance;
    }


    /**
     * Tries each accessor method first and falls back to the private field:
     * currentActivityThread() then sCurrentActivityThread, then getInstrumentation() then
     * mInstrumentation. Any exception returns null.
     */
    public static Instrumentation currentInstrumentation() {
        try {
            // A static method, so the receiver is null.
            Object current = invokeNoArgOrNull(ActivityThread.class, "currentActivityThread", null);
            if (current == null) {
                Field f = ActivityThread.class.getDeclaredField("sCurrentActivityThread");
                f.setAccessible(true);
                current = f.get(null);
            }
            if (current == null) {
                return null;
            }
            Object instrumentation = invokeNoArgOrNull(ActivityThread.class, "getInstrumentation", current);
            if (instrumentation == null) {
                Field f = ActivityThread.class.getDeclaredField("mInstrumentation");
                f.setAccessible(true);
                instrumentation = f.get(current);
            }
            return (Instrumentation) instrumentation;
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.d("ActivityLaunchMonitor", "getInstrumentation: " + t.getMessage());
            return null;
        }
    }

    /**
     * Looks only at methods declared on clazz itself. A missing method, an exception thrown by the
     * method, or a null result all yield null.
     */
    public static Object invokeNoArgOrNull(Class<?> clazz, String methodName, Object receiver) {
        try {
            return clazz.getDeclaredMethod(methodName).invoke(receiver);
        } catch (Throwable t) {
            LogUtil.d("ActivityLaunchMonitor", "invokeNoArgOrNull: " + t.getMessage());
            return null;
        }
    }

    /**
     * Exact, case-sensitive comparison; an empty name gives false.
     */
    public static boolean isExcludedClass(String className) {
        if (!TextUtils.isEmpty(className) && ignoredClasses != null) {
            for (String ignored : ignoredClasses) {
                if (TextUtils.equals(ignored, className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String matchPrefix(String className, String[] prefixes) {
        if (TextUtils.isEmpty(className) || prefixes == null) {
            return null;
        }
        // While the KEY_FILTER_JD_WEB config is on (default true), a name containing this web view
        // activity is treated as unmatched, even though it starts with an ad prefix.
        if (className.contains("com.jd.ad.sdk.bl.adinteraction.deeplink.JADWebViewActivity") && GameUtil.getBooleanConfig(BaseGlobalConfig.getContext(), PackageConstants.KEY_FILTER_JD_WEB, true)) {
            LogUtil.log("ActivityLaunchMonitor", "matchPrefix: filter jd web");
            return null;
        }
        // Returns the first match in array order, not the longest.
        for (String prefix : prefixes) {
            if (className.startsWith(prefix)) {
                return prefix;
            }
        }
        return null;
    }

    /**
     * Null is ignored. Duplicates are kept and would be notified twice. Returns this so calls can
     * be chained.
     */
    public ActivityLaunchMonitor addListener(LaunchListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    public final void dispatch(Intent intent) {
        if (intent == null) {
            return;
        }

        // Incremented before the launch is classified, so ids count every non-null intent, in-app
        // ones included.
        final long id = launchCounter.incrementAndGet();
        ComponentName cn = intent.getComponent();
        // An intent with no component gives a null cls.
        final String cls = (cn != null ? cn.getClassName() : null);
        // Computed inside dispatch, so the stack still holds the frames that led to the start.
        final String callCls = findCallerClassName();
        LogUtil.log("ActivityLaunchMonitor", "dispatch: cls = " + cls + ", " + callCls);

        final int launchKind;
        final String stack;

        // Cases in order: an explicit, non-excluded target started by ad code is AD_LAUNCH; an
        // intent with no component started by ad code is also AD_LAUNCH; any other intent with no
        // component is EXTERNAL_JUMP; everything else is IN_APP. For example, caller
        // com.kwad.sdk.X with no component gives AD_LAUNCH.
        if (cls != null && !isExcludedClass(cls) && (matchPrefix(callCls, adPackagePrefixes) != null)) {
            launchKind = LaunchKind.AD_LAUNCH;
            onAdIntent(intent);
            // The stack is captured only for ad launches, and it is still null when the config
            // turns it off.
            stack = captureStackTrace();
        } else if (cls == null && (matchPrefix(callCls, adPackagePrefixes) != null)) {
            launchKind = LaunchKind.AD_LAUNCH;
            onAdIntent(intent);
            stack = captureStackTrace();
        } else if (cls == null) {
            launchKind = LaunchKind.EXTERNAL_JUMP;
            stack = null;
        } else {
            launchKind = LaunchKind.IN_APP;
            stack = null;
        }

        // Listener callbacks are decoupled from interception to tolerate listener errors.
        for (LaunchListener listener : listeners) {
            try {
                listener.onLaunch(intent, cls, callCls, launchKind, id, stack);
            } catch (Throwable ignored) {
                // Do not break notifications for other listeners.
            }
        }
    }

    /**
     * Walks the current thread's stack from the top and returns the first class outside the
     * framework, Java runtime, dalvik, this monitor and the app's opensdk package. The
     * Thread.getStackTrace frames and the hook's own frames are skipped the same way.
     */
    public final String findCallerClassName() {
        final String selfName = ActivityLaunchMonitor.class.getName();
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements == null) {
            return null;
        }

        for (StackTraceElement e : stackTraceElements) {
            String name = e.getClassName();
            // startsWith(selfName) also matches inner classes such as the hook, whose names begin
            // with the outer name plus '$'.
            if (name.startsWith("android.")
                    || name.startsWith("androidx.")
                    || name.startsWith("java.")
                    || name.startsWith("dalvik.")
                    || name.startsWith("com.android.internal.")
                    || name.startsWith(selfName)
                    || name.startsWith(PackageConstants.PACKAGE_NAME + ".opensdk.")) {
                continue;
            }
            return name;
        }
        return null;
    }

    /**
     * Returns null while the launch-stack config is off. Otherwise it returns the class name of
     * each remaining frame, one per line, top of stack first. Unlike findCallerClassName, it keeps
     * frames from the opensdk package.
     */
    public final String captureStackTrace() {
        if (!AdConfigUtil2.isLaunchStackEnabled(BaseGlobalConfig.getContext())) {
            return null;
        }
        final String self = ActivityLaunchMonitor.class.getName();
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (StackTraceElement e : stack) {
            String name = e.getClassName();
            if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.") ||
                    name.startsWith("dalvik.") || name.startsWith(self) || name.startsWith("com.android.internal.")) {
                continue;
            }
            sb.append(name).append("\n");
        }
        return sb.toString();
    }

    /**
     * 提供由前缀匹配判断包名。
     * 前缀匹配有可能不准确。
     */
    public interface LaunchListener {
        /**
         * @param intent     命中的 Intent，不为空
         * @param cls        被启动的 Activity 类名；为空表示外部跳转
         * @param callCls    调用 startActivity 的类名；可能为空
         * @param launchKind 启动类型，参考 {@link LaunchKind}
         * @param id         每次 startActivity 递增的编号，用于好区分
         * @param stack      调用堆栈，可能为空
         */
        void onLaunch(Intent intent,
                      String cls,
                      String callCls,
                      @LaunchKind int launchKind,
                      long id,
                      String stack);
    }

    /**
     * onLaunch launchKind 参数的行为常量。
     */
    public @interface LaunchKind {
        /**
         * Values passed as launchKind; the branch order in dispatch decides which one applies.
         */
        public static final int AD_LAUNCH = 0;
        public static final int EXTERNAL_JUMP = 1;
        public static final int IN_APP = 2;
    }


    /**
     * Instrumentation calls onStartActivity for each activity start while this monitor is
     * registered.
     */
    public final class InstrumentationHook extends Instrumentation.ActivityMonitor {

        @Override
        public Instrumentation.ActivityResult onStartActivity(Intent who) {
            // 复制以防外部修改
            dispatchTo(ActivityLaunchMonitor.this, new Intent(who));
            // Returning null lets the framework carry on with the start as usual.
            return null;
        }
    }
}
