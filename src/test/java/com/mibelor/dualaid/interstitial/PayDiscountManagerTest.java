package com.mibelor.dualaid.interstitial;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galtenor.kxqp.model.DiscountInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VIP-rights dialog's price: an unused server ticket takes an amount off or applies a rate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayDiscountManagerTest {

    @After
    public void tearDown() {
        // discountInfo is static, so a ticket set in one test would otherwise carry into later
        // tests in the same JVM.
        PayDiscountManager.resetDiscountInfo();
    }

    private static DiscountInfo ticket(int type, float value, int isUse) {
        DiscountInfo info = new DiscountInfo();
        info.ticketType = type;
        info.ticketVal = value;
        info.isUse = isUse;
        return info;
    }

    @Test
    public void unusedTicketsLowerThePriceAndNeverBelowZero() {
        PayDiscountManager.discountInfo = ticket(1, 5f, 0);
        // Type 1 takes the amount off: 18 - 5 = 13.00. For 3 - 5 the price stops at 0.00.
        assertEquals("13.00", PayDiscountManager.formatDiscountPrice(18f));
        assertEquals("0.00", PayDiscountManager.formatDiscountPrice(3f));
        PayDiscountManager.discountInfo = ticket(2, 0.5f, 0);
        // Type 2 applies a rate: 18 × 0.5 = 9.00.
        assertEquals("9.00", PayDiscountManager.formatDiscountPrice(18f));
    }

    @Test
    public void aUsedTicketLeavesThePrice() {
        PayDiscountManager.discountInfo = ticket(1, 5f, 1);
        // isUse 1 marks the ticket as used, so 18 stays 18.00.
        assertEquals("18.00", PayDiscountManager.formatDiscountPrice(18f));
    }
}
