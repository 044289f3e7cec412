/*
 * Builds a log file name of the form "Log_<main channel>_<sub
 * channel>_<package>_<version>_<yyyy-MM-dd>-<device id>.log". If any prefix lookup throws, the
 * prefix is cleared and the name starts with the date.
 */
package com.mibelor.dualaid.account;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileNameBuilder {
    public static String buildLogFileName(Context context) {
        StringBuilder fileNameBuilder = new StringBuilder();
        try {
            final String packageName = context.getPackageName();

            fileNameBuilder.append("Log_").append(DualaidApkInfoUser.getMainChId(context)).append("_").append(DualaidApkInfoUser.getSubChId(context)).append("_").append(packageName)
                    .append("_").append(DualaidApkInfoUser.getApkVersion(context)).append("_");
        } catch (Exception e) {
            e.printStackTrace();
            // drop the partial prefix, keep date and device part
            fileNameBuilder.setLength(0);
        }
        // The pattern has no locale argument, so the date uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(new Date(System.currentTimeMillis()));
        fileNameBuilder.append(dateStr);
        // The device id is read outside the try block, so an exception here propagates to the
        // caller.
        fileNameBuilder.append("-").append(PhoneInfoUser.getDeviceId(context)).append(".log");
        return fileNameBuilder.toString();
    }
}
