/*
 * Accepts only file names ending in ".apk"; matching is case-sensitive, so ".APK" fails.
 */
package com.mibelor.dualaid;

import java.io.File;
import java.io.FilenameFilter;

class GameUtil$1 implements FilenameFilter {
    GameUtil$1() {
    }

    @Override
    public boolean accept(File pFile, String pName) {
        return pName.endsWith(".apk");
    }
}
