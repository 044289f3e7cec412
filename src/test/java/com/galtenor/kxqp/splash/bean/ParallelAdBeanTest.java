package com.galtenor.kxqp.splash.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The order of the ads of a parallel pull: the dearest first, an ad without a price (-1) last.
 */
public class ParallelAdBeanTest {

    private static ParallelAdBean bean(String adId, int price) {
        ParallelAdBean bean = new ParallelAdBean();
        bean.setAdId(adId);
        bean.setPrice(price);
        return bean;
    }

    @Test
    public void anAdWithoutAPriceSortsAfterThePricedOnes() {
        ParallelAdBean unpriced = bean("unpriced", -1);
        ParallelAdBean cheap = bean("cheap", 100);
        ParallelAdBean dear = bean("dear", 300);
        List<ParallelAdBean> beans = new ArrayList<>(Arrays.asList(unpriced, cheap, dear));

        Collections.sort(beans);

        assertEquals(Arrays.asList(dear, cheap, unpriced), beans);
    }
}
