package toponads;

import com.android.app.content.avds.AvdsFactory;

/**
 * TopOn interstitial (ad type 2) for the bidding platforms 113 and 125: as
 * {@link ToponSlot2AdapterA}, with the SDK's eCPM sent as the loaded ad's price.
 */
public class ToponSlot2AdapterB extends ToponSlot2AdapterA {

    public ToponSlot2AdapterB(AvdsFactory factory) {
        super(factory);
    }

    /**
     * Returning true adds "price" to the 1001 loaded event whenever the eCPM is above zero.
     */
    @Override
    protected boolean reportsPrice() {
        return true;
    }
}
