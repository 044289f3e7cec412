// Stand-in for the Sigmob ad SDK (com.sigmob.windad.WindAdRequest): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad;

/** One ad request: the placement to load. */
public class WindAdRequest {
    private final String placementId;

    public WindAdRequest(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
