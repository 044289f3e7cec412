// Stand-in for the ByteDance APMPlus crash and performance SDK (com.apm.insight.ExitType): the vendor's SDK is not to be had; only the members this app calls. Accepts and drops.
package com.apm.insight;

public enum ExitType {
    EXCEPTION
}
