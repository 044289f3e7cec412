package com.lormeno.priory.bean;

/** An image of an ad: its URL and size in pixels (0 when unknown). */
public class AdImage {
    private final String url;
    private final int width;
    private final int height;

    /**
     * Width and height are 0 when the source gave none, as for the group images and a bare icon
     * URL.
     */
    public AdImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
