package com.mibelor.dualaid.bd;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;

/**
 * The Baidu ad click id (bd_vid) this install came with, as the activation and key-action reports
 * carry it.
 */
public class BdVidUtil {

    /** The saved bd_vid, "" when the install came without one. */
    public static String getBdVid(Context context) {
        // Prefs file "bd_vid_info", key "bd_vid"; whatever saves the id has to use the same pair.
        return SpM.getString(context, "bd_vid_info", "bd_vid", "");
    }
}
