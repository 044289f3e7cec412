package com.mibelor.dualaid.account;

/**
 * One apk of an app's set (base or split) that AbiManager's install flow hands around.
 */
public class ApkItem {
}
