// Stand-in for the TelroNo ad SDK (com.telrono.advlib.core.QMCustomControl): the vendor's SDK is not to be had; only the members this app calls.
package com.telrono.advlib.core;

import java.util.Map;

/** The app's answers to the SDK's privacy questions. */
public abstract class QMCustomControl {
    public String getOaid() {
        return null;
    }

    public Map<String, Object> getCustomConfig() {
        return null;
    }
}
