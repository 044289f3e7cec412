package com.mibelor.dualaid.shortcut.pay;

import com.mibelor.dualaid.interstitial.PriceResult;

/** The JD pay price choice: the answer that the dialog gives. */
public class JdPriceDialog {

    /**
     * The price the user picked is handed to whoever opened the dialog.
     */
    public interface PriceQueryCallback {
        void onPriceSelected(PriceResult price);
    }
}
