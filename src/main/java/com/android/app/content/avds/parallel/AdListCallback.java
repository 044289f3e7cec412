package com.android.app.content.avds.parallel;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/**
 * What a group loader (AdQueueForParallel, ParallelStrategyLoader) reports to its manager.
 */
public interface AdListCallback {

    /**
     * These ads of the group are to be requested now.
     */
    void onAdListReady(String tag, int arrayIndex, List<ParallelAdBean> list);

    /**
     * The group has no more ads to request.
     */
    void onAdListOver(String listType);

    /**
     * The group has its result (a filled ad, or none).
     */
    void onAdLoadFinish();
}
