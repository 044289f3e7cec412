// Stand-in for the Sigmob ad SDK (com.sigmob.windad.WindCustomController): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad;

import android.content.pm.PackageInfo;

import java.util.List;

/** The app's answers to the SDK's privacy questions. */
public abstract class WindCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseOaid() {
        return true;
    }

    public boolean isCanUseAppList() {
        return true;
    }

    public boolean isCanUseSimOperator() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public String getDevSimOperatorCode() {
        return null;
    }

    public String getDevSimOperatorName() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public List<PackageInfo> getInstallPackageInfoList() {
        return null;
    }

    public String getAndroidId() {
        return null;
    }
}
