// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.InitParams): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api;

public class InitParams {
    private InitParams() {
    }

    public static class Builder {
        public Builder setDebug(boolean debug) {
            return this;
        }

        public InitParams build() {
            return new InitParams();
        }
    }
}
