package com.mibelor.dualaid;

import android.content.Context;

import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.StatisticBean;

import org.json.JSONException;

/**
 * Sends statistics records through the statistics agent's behaviour report.
 */
public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static StatisticsManager instance;

    private final Context context;

    private StatisticsManager(Context context) {
        // The singleton outlives any screen, so it keeps the application context; the given
        // context is kept only when that is null.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * The first caller's context wins; later calls ignore theirs.
     */
    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    /** Sends the record now (blocking; call it off the main thread). */
    public boolean uploadBeanImmediate(StatisticBean bean) {
        try {
            // A failed send and a record that can't become JSON both give false.
            boolean sent = AnalyticsAgent.getInstance(context).reportBehave(bean.toJson());
            LogUtil.log(TAG, "uploadBeanImmediate: " + bean.name + " -> " + sent);
            return sent;
        } catch (JSONException e) {
            LogUtil.log(TAG, "uploadBeanImmediate: " + e);
            return false;
        }
    }
}
