package com.galtenor.kxqp.yingyongbao.ui.download;

import com.mibelor.dualaid.swipe.BaseGlobalConfig;

import java.io.File;

/** Where the downloads of a package are kept. */
public class DownloadPaths {

    /** The package's download folder, ending with a separator ("apk/" under it holds the apks). */
    public static String getDownloadDir(String packageName) {
        // For package a.b this gives <files dir>/download/a.b/. The folder itself is not created
        // here.
        File dir = new File(BaseGlobalConfig.getContext().getFilesDir(), "download" + File.separator + packageName);
        return dir.getAbsolutePath() + File.separator;
    }
}
