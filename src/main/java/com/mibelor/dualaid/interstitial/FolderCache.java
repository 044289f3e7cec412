package com.mibelor.dualaid.interstitial;

import java.util.ArrayList;
import java.util.List;

/** Keeps the picture folders of the last media store scan. */
public class FolderCache {
    /**
     * Created eagerly, one per process.
     */
    private static final FolderCache INSTANCE = new FolderCache();

    private List<ImageFolder> folders = new ArrayList<>();

    public static FolderCache getInstance() {
        return INSTANCE;
    }

    public void setFolders(List<ImageFolder> folders) {
        // The list is held as given, not copied, so changes the caller makes show here.
        this.folders = folders;
    }
}
