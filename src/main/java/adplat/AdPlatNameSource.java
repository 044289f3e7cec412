package adplat;

import java.util.Map;

/**
 * Names of the ad platforms by platform id, for the normal and the bidding placements; null when
 * no names are configured.
 */
public interface AdPlatNameSource {
    /**
     * Keyed by platform id; callers must allow for a null map.
     */
    Map<Integer, String> getNormalNames();

    Map<Integer, String> getBiddingNames();
}
