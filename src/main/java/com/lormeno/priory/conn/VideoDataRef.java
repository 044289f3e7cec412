package com.lormeno.priory.conn;

/** A loaded video ad: its length in milliseconds. */
public class VideoDataRef {
    private final long duration;

    /**
     * Kept as given; a zero or negative length is not rejected.
     */
    public VideoDataRef(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
