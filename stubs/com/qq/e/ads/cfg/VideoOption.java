// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.cfg.VideoOption): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.cfg;

public class VideoOption {
    public interface AutoPlayPolicy {
        int WIFI = 0;
        int ALWAYS = 1;
    }

    private VideoOption() {
    }

    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setEnableDetailPage(boolean enable) {
            return this;
        }

        /**
         * Every option set on this builder is dropped, unlike the SDK's builder, which keeps them.
         */
        public VideoOption build() {
            return new VideoOption();
        }
    }
}
