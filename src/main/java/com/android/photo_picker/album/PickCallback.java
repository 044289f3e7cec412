package com.android.photo_picker.album;

import java.util.ArrayList;

/** Told the items the user picked, in the order picked, once the picker is confirmed. */
public interface PickCallback {
    /**
     * Never called when the picker closes without Done.
     */
    void onPicked(ArrayList<MediaMeta> mediaMetas);
}
