/*
 * Statistics record of time spent, mapped by annotations to the stay_time_info table with a
 * composite key of appid, mState and stayTimeType. The fields without a Column annotation hold the
 * record's option, retry count, payload string and a link to the next record, through which beans
 * can be chained. getCode returns the constant from getDefaultCode.
 */
package com.mibelor.dualaid.shortcut;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;

@TableName("stay_time_info")
public class StayTimeInfo extends BaseStatisticsBean {
    /**
     * appId, state and type together form the primary key, so two rows may share an appid as long
     * as their state or type differs.
     */
    @ID(isPrimaryKey = true)
    @Column("appid")
    private int appId;
    @ID(isPrimaryKey = true)
    @Column("mState")
    private int state;
    @Column("lastTime")
    private long lastTime;
    @ID(isPrimaryKey = true)
    @Column("stayTimeType")
    private int type;
    @Column("stayTime")
    private long stayTime;

    /**
     * Every new record starts with a dataOption of 3 and a retry count of 0.
     */
    private int dataOption = 3;
    private int reTryCount = 0;
    /**
     * Links this record to another bean, forming a chain that toString also prints.
     */
    private BaseStatisticsBean next;
    private String data;

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public int getDataOption() {
        return dataOption;
    }

    @Override
    public void setDataOption(int dataOption) {
        this.dataOption = dataOption;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getReTryCount() {
        return reTryCount;
    }

    @Override
    public void setReTryCount(int reTryCount) {
        this.reTryCount = reTryCount;
    }

    @Override
    public BaseStatisticsBean getNext() {
        return next;
    }

    @Override
    public void setNext(BaseStatisticsBean next) {
        this.next = next;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }

    /**
     * Delegates to getDefaultCode, so a subclass that overrides getDefaultCode also changes the
     * code reported here.
     */
    @Override
    public int getCode() {
        return getDefaultCode();
    }

    public int getDefaultCode() {
        return 3001;
    }

    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStayTime() {
        return stayTime;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
    }

    /**
     * Labelled StayTimeBean. It includes next, so printing one record prints the entire chain
     * recursively.
     */
    @Override
    public String toString() {
        return "StayTimeBean{" +
                "appId=" + appId +
                ", mState=" + state +
                ", lastTime=" + lastTime +
                ", type=" + type +
                ", stayTime=" + stayTime +
                ", mDataOption=" + dataOption +
                ", mReTryCount=" + reTryCount +
                ", mNext=" + next +
                ", mData='" + data + '\'' +
                '}';
    }

}
