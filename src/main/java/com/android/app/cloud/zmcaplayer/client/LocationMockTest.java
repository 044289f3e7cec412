package com.android.app.cloud.zmcaplayer.client;

import android.location.Location;

/**
 * A mock location source for the cloud phone: seeded with one real fix, it hands out that place
 * again with a fresh time on each call, moving a little to the north-east each time so the cloud
 * side sees a live fix.
 */
public class LocationMockTest {

    /** The step per fix, in degrees (about 1 m). */
    private static final double STEP = 0.00001;

    private final Location origin;
    private int count;

    public LocationMockTest(Location origin) {
        // The fix is copied so that later changes to the caller's Location never move the origin.
        this.origin = new Location(origin);
    }

    public Location nextLocation() {
        count++;
        Location l = new Location(origin);
        // The offset grows with each call: the third call returns the origin plus 0.00003 in both
        // latitude and longitude.
        l.setLatitude(origin.getLatitude() + STEP * count);
        l.setLongitude(origin.getLongitude() + STEP * count);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
