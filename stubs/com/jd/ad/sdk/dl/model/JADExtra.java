// Stand-in for the JD ad SDK (com.jd.ad.sdk.dl.model.JADExtra): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.dl.model;

/** Bid information of a loaded ad. */
public class JADExtra {
    private final int price;

    public JADExtra(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }
}
