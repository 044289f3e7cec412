package com.android.app.content.avds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.android.app.content.avds.parallel.AdListCallback;
import com.android.app.content.avds.splash.ParallelStrategyLoader;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 13/14 (splash and interstitial, new parallel pull): one logic platform's ads are requested
 * in price order, a few at a time; the group ends on the first fill, or under the price strategy
 * once every ad has answered, and then reports its best ad once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParallelStrategyLoaderTest {

    /**
     * Each batch handed out for request, in order. Index 0 is the first batch.
     */
    private final List<List<ParallelAdBean>> requested = new ArrayList<>();
    private int finished;

    private final AdListCallback callback = new AdListCallback() {
        @Override
        public void onAdListReady(String tag, int arrayIndex, List<ParallelAdBean> list) {
            requested.add(list);
        }

        @Override
        public void onAdListOver(String listType) {
        }

        @Override
        public void onAdLoadFinish() {
            // Counts completions; each group must finish exactly once.
            finished++;
        }
    };

    private static ParallelAdBean bean(String adId, int price) {
        ParallelAdBean bean = new ParallelAdBean();
        bean.setAdId(adId);
        bean.setPrice(price);
        // All beans share one logic platform, so they form one group.
        bean.setLogicPlat("gdt");
        return bean;
    }

    /**
     * The status is set on the bean before it is reported, because onStatus receives only the
     * bean.
     */
    private static void answer(ParallelStrategyLoader<Object> loader, ParallelAdBean bean, AdStatus status) {
        bean.setStatus(status);
        loader.onStatus(bean);
    }

    @Test
    public void noFillMovesOnAndTheFirstFillEndsTheGroup() {
        ParallelStrategyLoader<Object> loader = new ParallelStrategyLoader<>(RuntimeEnvironment.getApplication());
        ParallelAdBean cheap = bean("cheap", 100);
        ParallelAdBean dear = bean("dear", 300);
        // With batch size 1 and no strategy, ads go out one at a time, dearest first, though the
        // list is given cheapest first.
        loader.load(RuntimeEnvironment.getApplication(), 1, Arrays.asList(cheap, dear), "", null, callback, 1);

        assertEquals(1, requested.size());
        assertSame(dear, requested.get(0).get(0));
        // No fill moves on to the next ad by price.
        answer(loader, dear, AdStatus.NO_AD);
        assertSame(cheap, requested.get(1).get(0));
        answer(loader, cheap, AdStatus.LOAD_SUCCESS);

        // The first fill ends the group even though it is the cheaper ad.
        assertEquals(1, finished);
        assertSame(cheap, loader.getBean());
    }

    @Test
    public void priceStrategyWaitsForAllAndKeepsTheDearest() {
        ParallelStrategyLoader<Object> loader = new ParallelStrategyLoader<>(RuntimeEnvironment.getApplication());
        ParallelAdBean cheap = bean("cheap", 100);
        ParallelAdBean dear = bean("dear", 300);
        // Batch size 2 puts both ads in the first request.
        loader.load(RuntimeEnvironment.getApplication(), 1, Arrays.asList(cheap, dear),
                ParallelStrategyBean.TAG_STRATEGY_PRICE, null, callback, 2);

        assertEquals(2, requested.get(0).size());
        answer(loader, cheap, AdStatus.LOAD_SUCCESS);
        // Under the price strategy, a fill does not end the group while another ad is still out.
        assertEquals(0, finished);
        answer(loader, dear, AdStatus.LOAD_SUCCESS);

        assertEquals(1, finished);
        // Price 300 beats 100, so the later answer wins.
        assertSame(dear, loader.getBean());
    }

    @Test
    public void aGroupWithoutFillEndsWithNoAd() {
        ParallelStrategyLoader<Object> loader = new ParallelStrategyLoader<>(RuntimeEnvironment.getApplication());
        ParallelAdBean only = bean("only", 100);
        loader.load(RuntimeEnvironment.getApplication(), 1, Arrays.asList(only), "", null, callback, 1);
        // A timeout counts as the answer. With no ad left, the group ends without a bean.
        answer(loader, only, AdStatus.OUTTIME);
        // A late answer after the timeout changes nothing.
        answer(loader, only, AdStatus.LOAD_SUCCESS);

        assertEquals(1, finished);
        assertNull(loader.getBean());
    }
}
