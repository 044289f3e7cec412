// Stand-in for the ByteDance APMPlus crash and performance SDK (com.bytedance.apm.insight.ApmInsight): the vendor's SDK is not to be had; only the members this app calls. Accepts and drops.
package com.bytedance.apm.insight;

import android.app.Application;

/** Accepts init and start; monitors nothing. */
public class ApmInsight {
    private static final ApmInsight INSTANCE = new ApmInsight();

    public static ApmInsight getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }

    public void start(ApmInsightInitConfig config) {
    }
}
