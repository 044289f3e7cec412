// Stand-in for the JD ad SDK (com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.bl.initsdk;

public class JADYunSdkConfig {
    String appId;
    JADPrivateController privateController;

    private JADYunSdkConfig() {
    }

    public static class Builder {
        private final JADYunSdkConfig config = new JADYunSdkConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setEnableLog(boolean enable) {
            return this;
        }

        public Builder setPrivateController(JADPrivateController controller) {
            config.privateController = controller;
            return this;
        }

        public JADYunSdkConfig build() {
            return config;
        }
    }
}
