/*
 * Answers PMW's version questions: the first installed APK version comes from DualaidApkInfoUser
 * for the stored context, and the current version from CP.A().
 */
package com.mibelor.dualaid.process;

import android.content.Context;

import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

public class AdPlatformCallback implements PMW.VersionProvider {
    public final CP appInitializer;
    public final Context context;

    public AdPlatformCallback(CP appInitializer, Context context) {
        this.appInitializer = appInitializer;
        this.context = context;
    }

    @Override
    public int getFirstApkVersion() {
        return DualaidApkInfoUser.getFirstApkVersion(context);
    }

    @Override
    public int getCurrentVersion() {
        return CP.A();
    }
}
