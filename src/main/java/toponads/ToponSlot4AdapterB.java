package toponads;

import com.android.app.content.avds.AvdsFactory;

/**
 * TopOn splash (ad type 4) for the bidding platforms 113 and 125: as {@link ToponSlot4AdapterA},
 * with the SDK's eCPM sent as the loaded ad's price.
 */
public class ToponSlot4AdapterB extends ToponSlot4AdapterA {

    public ToponSlot4AdapterB(AvdsFactory factory) {
        super(factory);
    }

    @Override
    protected boolean reportsPrice() {
        return true;
    }
}
