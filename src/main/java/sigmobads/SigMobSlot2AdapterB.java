package sigmobads;

import com.android.app.content.avds.AvdsFactory;

/**
 * Sigmob interstitial (ad type 2) for the bidding platform 140: as
 * {@link SigMobSlot2AdapterA}, with the SDK's eCPM sent as the loaded ad's price.
 */
public class SigMobSlot2AdapterB extends SigMobSlot2AdapterA {

    public SigMobSlot2AdapterB(AvdsFactory factory) {
        super(factory);
    }

    @Override
    protected boolean reportsPrice() {
        // Bidding slot: the loaded event carries the price whenever it is above 0.
        return true;
    }
}
