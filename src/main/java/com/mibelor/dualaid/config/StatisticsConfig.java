package com.mibelor.dualaid.config;

/**
 * Values of the statistics records that wait in the local store (shortcut.StatisticBean): the app
 * id they fall back to and whether a statistic id may be reported.
 */
public class StatisticsConfig {

    /** The app id of a record that names none; 0, as the records' own appId starts. */
    public static final int APP_ID = 0;

    /** 0: the statistic id is reported; nothing here switches an id off. */
    public static int getIdStatus(int id) {
        // The id is not read; every id, known or not, answers 0.
        return 0;
    }
}
