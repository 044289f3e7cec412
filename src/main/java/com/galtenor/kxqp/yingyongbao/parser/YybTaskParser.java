package com.galtenor.kxqp.yingyongbao.parser;

import android.content.Context;

import com.mibelor.dualaid.DownloadTask;
import com.mibelor.dualaid.download.parser.DownloadTaskParser;

/**
 * Reads back a recorded download of the app store (source 1); its record is a DownloadTask's text
 * like the app's own downloads.
 */
public class YybTaskParser {

    public DownloadTask parse(Context context, String data) {
        // When the parser returns null, null is passed on. Only a task it returns is marked with
        // source 1.
        DownloadTask task = new DownloadTaskParser().parse(context, data);
        if (task != null) {
            task.source = 1;
        }
        return task;
    }
}
