/*
 * Accepts only file names ending in ".apk", case-sensitively, so "game.APK" is rejected.
 */
package com.mibelor.dualaid;

import java.io.File;
import java.io.FilenameFilter;

class GameUtil$5 implements FilenameFilter {
    GameUtil$5() {
    }

    @Override
    public boolean accept(File pFile, String pName) {
        return pName.endsWith(".apk");
    }
}
