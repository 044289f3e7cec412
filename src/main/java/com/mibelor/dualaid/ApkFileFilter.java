/*
 * Accepts a directory entry only when its name ends in the lowercase suffix ".apk"
 * (case-sensitive); the directory argument is never consulted.
 */
package com.mibelor.dualaid;

import java.io.File;
import java.io.FilenameFilter;

public class ApkFileFilter implements FilenameFilter {
    public final PkgInstaller installer;
    public ApkFileFilter(PkgInstaller installer) {
        this.installer = installer;
    }
    public boolean accept(File dir, String filename){
        if(filename.endsWith(".apk"))
            return true;
        else
            return false;
    }
}
