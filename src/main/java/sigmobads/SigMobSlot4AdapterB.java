package sigmobads;

import com.android.app.content.avds.AvdsFactory;

/**
 * Sigmob splash (ad type 4) for the bidding platform 140: as {@link SigMobSlot4AdapterA},
 * with the SDK's eCPM sent as the loaded ad's price.
 */
public class SigMobSlot4AdapterB extends SigMobSlot4AdapterA {

    public SigMobSlot4AdapterB(AvdsFactory factory) {
        super(factory);
    }

    /**
     * Returning true adds the SDK's eCPM to the loaded event as the ad's price.
     */
    @Override
    protected boolean reportsPrice() {
        return true;
    }
}
