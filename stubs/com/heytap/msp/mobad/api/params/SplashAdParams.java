// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.params.SplashAdParams): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.params;

import android.view.View;

public class SplashAdParams {
    View bottomArea;

    private SplashAdParams() {
    }

    public static class Builder {
        private final SplashAdParams params = new SplashAdParams();

        public Builder setFetchTimeout(long timeout) {
            return this;
        }

        public Builder setBottomArea(View view) {
            params.bottomArea = view;
            return this;
        }

        public SplashAdParams build() {
            return params;
        }
    }
}
