package com.mibelor.dualaid.interstitial;

/** One price choice of the JD pay price dialog: its position among the choices. */
public class PriceResult {
    /**
     * Fixed at construction; the dialog reads the chosen price back by this position.
     */
    private final int positionId;

    public PriceResult(int positionId) {
        this.positionId = positionId;
    }

    public int getPositionId() {
        return positionId;
    }
}
