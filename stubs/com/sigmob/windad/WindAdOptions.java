// Stand-in for the Sigmob ad SDK (com.sigmob.windad.WindAdOptions): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad;

public class WindAdOptions {
    private final String appId;
    private final String appKey;
    private WindCustomController customController;

    public WindAdOptions(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setCustomController(WindCustomController customController) {
        this.customController = customController;
    }
}
