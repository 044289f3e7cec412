// Stand-in for the vivo push SDK's client settings (com.vivo.push.PushConfig): an empty value built
// by its Builder.
package com.vivo.push;

public class PushConfig {
    private PushConfig() {
    }

    public static class Builder {
        public PushConfig build() {
            return new PushConfig();
        }
    }
}
