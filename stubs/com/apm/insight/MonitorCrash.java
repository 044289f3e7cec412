// Stand-in for the ByteDance APMPlus crash and performance SDK (com.apm.insight.MonitorCrash): the vendor's SDK is not to be had; only the members this app calls. Accepts and drops.
package com.apm.insight;

import android.app.Application;

import java.util.Map;

/** Keeps its config; reports nothing. */
public class MonitorCrash {
    private final Config config;
    private boolean started;

    private MonitorCrash(Config config) {
        this.config = config;
    }

    public static MonitorCrash init(Application application, Config config) {
        return new MonitorCrash(config);
    }

    public void start() {
        started = true;
    }

    public static class Config {
        private Config() {
        }

        public static Builder app(String appId) {
            return new Builder();
        }

        public static class Builder {
            public Builder token(String token) {
                return this;
            }

            public Builder channel(String channel) {
                return this;
            }

            public Builder exitType(ExitType exitType) {
                return this;
            }

            public Builder enableApmPlusLog(boolean enable) {
                return this;
            }

            public Builder autoStart(boolean autoStart) {
                return this;
            }

            public Builder debugMode(boolean debug) {
                return this;
            }

            public Builder pageViewTags(Map<String, String> tags) {
                return this;
            }

            public Config build() {
                return new Config();
            }
        }
    }
}
