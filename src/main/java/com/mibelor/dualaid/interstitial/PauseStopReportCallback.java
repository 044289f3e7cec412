/*
 * Records a deeplink statistic for the manager's closeAdBean each time the watched activity pauses
 * or stops. The same params map is sent each time, and the last argument is false for pause and
 * true for stop. Created, started, resumed and destroyed do nothing, so one pause followed by a
 * stop sends two reports.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;

import com.mibelor.dualaid.shortcut.LifeCycleUtil;

import java.util.Map;

class PauseStopReportCallback implements LifeCycleUtil.ActivityCycleListener {

    /**
     * A raw Map kept by reference and handed unchanged to every report.
     */
    final Map params;
    final InsertAdListener insertListener;

    PauseStopReportCallback(InsertAdListener insertListener, Map params) {
        this.insertListener = insertListener;
        this.params = params;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        InsertAdStatistic.reportDeeplink(insertListener.manager.closeAdBean, params, false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        InsertAdStatistic.reportDeeplink(insertListener.manager.closeAdBean, params, true);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
