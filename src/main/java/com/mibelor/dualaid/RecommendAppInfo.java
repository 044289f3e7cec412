package com.mibelor.dualaid;

import android.graphics.drawable.Drawable;

/**
 * An app shown on the add screen's lists (all, hot, recent): its package (gameLib), name, the
 * letters it is sorted by, and its icon once loaded.
 */
public class RecommendAppInfo {
    public String gameLib;
    public String gameName;
    /**
     * Starts as "#", so an app whose letters were never set sorts with the rest.
     */
    public String sortLetters = "#";
    public Drawable iconDrawable;
}
