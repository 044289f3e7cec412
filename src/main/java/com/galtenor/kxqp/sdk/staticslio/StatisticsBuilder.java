/*
 * Builds a StatisticBean through chained setters and hands it to StatisticsManager on a ThreadPool
 * worker. Call create().init() first, because setters before init() are silently ignored and
 * upload then sends nothing. The task reads the bean when it runs, applies prepareBean, then drops
 * beans that report isForbid.
 */
package com.galtenor.kxqp.sdk.staticslio;

import android.content.Context;

import com.mibelor.dualaid.StatisticsManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.StatisticBean;
import com.mibelor.dualaid.util.ThreadPool;

public class StatisticsBuilder {
    /**
     * Null until init(), so every setter and upload checks it instead of failing.
     */
    StatisticBean bean;

    public static int sequence = 29;


    private StatisticsBuilder() {

    }

    public static StatisticsBuilder create() {
        return new StatisticsBuilder();
    }

    public static boolean isTestMode() {
        return false;
    }

    public StatisticsBuilder setType(int type) {
        if (bean != null) {
            bean.setType(type);
        }
        return this;
    }

    public StatisticsBuilder setTime(long time) {
        if (bean != null) {
            bean.setTime(time);
        }
        return this;
    }

    public StatisticsBuilder setStatus(int status) {
        if (bean != null) {
            bean.setStatus(status);
        }
        return this;
    }

    public StatisticsBuilder setName(String name) {
        if (bean != null) {
            bean.name = name;
        }
        return this;
    }

    public StatisticsBuilder setValid() {
        if (bean != null) {
            // Valid is stored as 1, and nothing here clears it.
            bean.setValid(1);
        }
        return this;
    }

    public void upload(final Context context) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                StatisticsManager instance = StatisticsManager.getInstance(context);
                // A missing manager or an uninitialised builder ends the task quietly.
                if (instance != null && bean != null) {
                    prepareBean(bean);

                    // Checked after prepareBean, so any changes the hook makes count toward this
                    // decision.
                    if (bean.isForbid()) {
                        LogUtil.log("StatisticBean", "StatisticBean isForbid " + bean.name);
                        return;
                    }
                    instance.uploadBeanImmediate(bean);
                }
            }
        });
    }

    /**
     * 上传前对 bean 的处理，此处为空
     */
    public void prepareBean(StatisticBean bean) {

    }

    public StatisticsBuilder init() {
        // Calling init again replaces the bean and discards values set earlier.
        bean = new StatisticBean();
        return this;
    }

}
