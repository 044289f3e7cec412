package com.mibelor.dualaid.shortcut;

import com.mibelor.dualaid.config.StatisticsConfig;

/**
 * A statistics record waiting in the local store to be reported: the app it belongs to, its data
 * and data option, its state and retry count, the time it was last reported, and the next record
 * of a chain.
 */
public abstract class BaseStatisticsBean {

    public abstract int getAppId();

    public abstract int getDataOption();

    public abstract void setDataOption(int dataOption);

    public abstract int getState();

    public abstract void setState(int state);

    public abstract int getReTryCount();

    public abstract void setReTryCount(int reTryCount);

    public abstract BaseStatisticsBean getNext();

    public abstract void setNext(BaseStatisticsBean next);

    public abstract String getData();

    public abstract void setData(String data);

    public abstract void setLastTime(long lastTime);

    /** The statistic's code; 0 where the record has none of its own. */
    public int getCode() {
        return 0;
    }

    /** The app id used when the record names none. */
    public int getDefaultAppId() {
        // Falls back to getAppId itself unless a subclass overrides it.
        return getAppId();
    }

    public boolean isReportable() {
        // Every record is reportable unless a subclass overrides this.
        return true;
    }

    /** Whether records of the statistic id may be reported (0) or not (StatisticsConfig). */
    public int getIdStatus(int id) {
        // Read from StatisticsConfig on each call; nothing is cached here.
        return StatisticsConfig.getIdStatus(id);
    }
}
