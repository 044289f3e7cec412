// Stand-in for the ByteDance APMPlus crash and performance SDK (com.bytedance.apm.insight.IDynamicParams): the vendor's SDK is not to be had; only the members this app calls. Accepts and drops.
package com.bytedance.apm.insight;

/** Values the monitor asks the app for at report time. */
public interface IDynamicParams {
    String getSsid();

    String getDid();

    String getUserId();

    String getAbSdkVersion();

    String getUserUniqueID();
}
