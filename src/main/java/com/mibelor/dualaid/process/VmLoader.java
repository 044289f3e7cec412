package com.mibelor.dualaid.process;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.process.VmConfigBean;

import java.io.File;

/**
 * The engine's VM as the shortcut start asks about it: the config the server sent (VL keeps it),
 * whether the VM jar is in place, and whether the server offers a newer one than the one in use.
 */
public class VmLoader {
    public static VmConfigBean getVmConfig(Context context) {
        return VL.d(context);
    }

    private static File vmJar(Context context) {
        return new File(context.getApplicationInfo().dataDir + File.separator + VL.cacheDirName
                + File.separator + VL.vmJarName);
    }

    public static boolean isVmInstalled(Context context) {
        return vmJar(context).exists();
    }

    /** Whether the server's VM version is newer than the one in place. */
    public static boolean needsVmUpdate(Context context) {
        VmConfigBean config = getVmConfig(context);
        // Without a config or VM info there is no update.
        if (config == null || config.getVmInfo() == null) {
            return false;
        }
        // Only a strictly higher server version needs an update; the same version does not.
        return config.getVmInfo().getVersion() > DualaidApkInfoUser.getCurrentUseCompVersion(context);
    }

    /** Drops a VM download left unfinished by an earlier run. */
    public static void unloadVm(Context context) {
        File dir = new File(context.getApplicationInfo().dataDir + File.separator + VL.vmDownloadDir);
        // listFiles gives null when the directory is missing.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only unfinished ".tmp" files go; a finished VM jar is kept.
                if (f.getName().endsWith(".tmp")) {
                    f.delete();
                }
            }
        }
    }
}
