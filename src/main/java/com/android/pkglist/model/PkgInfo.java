package com.android.pkglist.model;

/** One package that the app keeps in its list: name and version code. */
public class PkgInfo {
    public String pkgName;
    /**
     * The package's version code as an int.
     */
    public int version;

    public PkgInfo(String pkgName, int version) {
        this.pkgName = pkgName;
        this.version = version;
    }

    @Override
    public String toString() {
        return "PkgInfo{" + pkgName + ", " + version + "}";
    }
}
