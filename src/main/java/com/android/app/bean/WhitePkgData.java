package com.android.app.bean;

import java.util.List;

/**
 * The server's list of packages whose clones are let through; stored as JSON as it comes.
 */
public class WhitePkgData {
    /**
     * Null when the stored JSON has no pkgList.
     */
    public List<String> pkgList;
}
