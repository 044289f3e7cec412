// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.ad.IBidding): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.ad;

public interface IBidding {
    void setBidECPM(int ecpm);

    void notifyRankWin(int price);

    void notifyRankLoss(int reason, String winner, int winPrice);
}
