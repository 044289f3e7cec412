package com.mibelor.dualaid.account.banner;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its XML config of app providers (read by ad.banner.BaseProvider).
 */
public class ConfigFileHelper {

    public static String getXMLConfigFilePath(Context context) {
        // The file is "config.xml" in the app's private files folder. BaseProvider.parse returns
        // an empty list while it doesn't exist.
        return context.getFilesDir().getAbsolutePath() + File.separator + "config.xml";
    }
}
