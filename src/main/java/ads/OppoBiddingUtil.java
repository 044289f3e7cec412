/*
 * Reports bidding results for an ad through its IBidding interface. Both methods do nothing for a
 * null ad, and each picks a randomized price with a fresh Random.
 */
package ads;

import com.android.app.content.util.AvdLogUtil;
import com.heytap.msp.mobad.api.ad.IBidding;

import java.util.Random;

public class OppoBiddingUtil {

    /**
     * 通知竞价失败
     * @param reason  竞价失败原因
     * @param price  竞胜价格
     * @param winnerPrice  price 无效时使用的备用价格
     */
    public static void notifyRankLoss(IBidding ad, int reason, int price, int winnerPrice) {
        if (ad == null) {
            AvdLogUtil.loge("OppoBidding", "notifyRankLoss: ad is null");
            return;
        }
        // Maps reason 1 to 1, 2 to 3, 3 to 2, and anything else to 4.
        int impReason;
        switch(reason) {
            case 1:
                impReason = 1;
                break;
            case 2:
                impReason = 3;
                break;
            case 3:
                impReason = 2;
                break;
            default:
                impReason = 4;
                break;
        }
        Random random = new Random();
        int lossPrice;
        // When price is not positive and winnerPrice is 500, the result is 500 to 999. Otherwise
        // price 1000 becomes 1000 to 1199, and a price of zero stays zero.
        if (price <= 0 && winnerPrice > 0) {
            lossPrice = random.nextInt(winnerPrice) + winnerPrice;
        } else {
            lossPrice = Math.round(price * (1000F + random.nextInt(200)) / 1000F);
        }
        AvdLogUtil.logd("OppoBidding", "notifyRankLoss: " + impReason + ", price = " + price + ", " + lossPrice + ", " + ad);
        ad.notifyRankLoss(impReason, "other", lossPrice);
    }

    public static void notifyRankWin(IBidding ad, int gdtPrice) {
        if (ad == null) {
            return;
        }
        if (gdtPrice <= 0) {
            return;
        }
        // Skipped for a non-positive bid. With gdtPrice 1000 this sends 980 to 999 as the win
        // price, then the full 1000 as the bid eCPM.
        int secondBestPrice = Math.round(gdtPrice * (980F + new Random().nextInt(20)) / 1000F);
        AvdLogUtil.logd("OppoBidding", "notifyRankWin: " + gdtPrice + ", " + secondBestPrice + ", " + ad);
        ad.notifyRankWin(secondBestPrice);
        AvdLogUtil.logd("OppoBidding", "setBidECPM: " + gdtPrice + ", " + ad);
        ad.setBidECPM(gdtPrice);
    }
}
