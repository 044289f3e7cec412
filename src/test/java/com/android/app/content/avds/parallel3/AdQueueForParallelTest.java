package com.android.app.content.avds.parallel3;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.app.content.avds.parallel.AdListCallback;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One group of a parallel ad pull: its ads are requested one after another, the next one when the
 * last has answered without an ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdQueueForParallelTest {

    private static ParallelAdBean bean(String adId) {
        ParallelAdBean bean = new ParallelAdBean();
        bean.setAdId(adId);
        return bean;
    }

    @Test
    public void aFailureThatAnswersAtOnceMovesOnToTheNextAd() throws Exception {
        AdQueueForParallel<Object> queue = new AdQueueForParallel<>();
        ParallelAdBean first = bean("first");
        ParallelAdBean second = bean("second");
        ParallelAdBean third = bean("third");
        queue.initAdList("tag", 1, 0, Arrays.asList(first, second, third));
        List<ParallelAdBean> requested = new CopyOnWriteArrayList<>();
        CountDownLatch retried = new CountDownLatch(1);
        queue.setCallback(new AdListCallback() {
            @Override
            public void onAdListReady(String tag, int arrayIndex, List<ParallelAdBean> list) {
                requested.add(list.get(0));
                if (requested.size() > 1) {
                    retried.countDown();
                    return;
                }
                // The first ad answers "no ad" on another thread before this request returns.
                first.setStatus(AdStatus.NO_AD);
                queue.updateAdLoadResult(first);
                try {
                    retried.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onAdListOver(String listType) {
            }

            @Override
            public void onAdLoadFinish() {
            }
        });

        queue.loadAd();
        retried.await(5, TimeUnit.SECONDS);
        queue.destroy();

        assertEquals(Arrays.asList(first, second), requested);
    }
}
