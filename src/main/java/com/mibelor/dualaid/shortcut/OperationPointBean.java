/*
 * Holds one operation-point record, a count and last time for a given operation type, state and
 * app id, annotated for the operation_point_info table. Besides the annotated columns it carries
 * fields without @Column for data option, retry count, a payload string and a link to another
 * BaseStatisticsBean, all reached through the base-class overrides.
 */
package com.mibelor.dualaid.shortcut;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;

@TableName("operation_point_info")
public class OperationPointBean extends BaseStatisticsBean {
    /**
     * state, type and appId are the three fields flagged with isPrimaryKey = true.
     */
    @Column("mState")
    @ID(isPrimaryKey = true)
    private int state;
    @Column("operationPointType")
    @ID(isPrimaryKey = true)
    private int type;
    @Column("operationPointCount")
    private int count;
    @Column("appid")
    @ID(isPrimaryKey = true)
    private int appId;
    @Column("lastTime")
    private long lastTime;

    private int dataOption = 3;
    private int reTryCount = 0;
    private BaseStatisticsBean next;
    private String data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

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
    public void setNext(BaseStatisticsBean self) {
        this.next = self;
    }
    @Override
    public String getData() {
        return data;
    }
    @Override
    public void setData(String data) {
        this.data = data;
    }
    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return this.lastTime;
    }

    /**
     * next is appended through its own toString, so a chain of linked beans prints as nested text.
     */
    @Override
    public String toString() {
        return "OperationPointBean{" +
                "appId=" + appId +
                ", mState=" + state +
                ", lastTime=" + lastTime +
                ", type=" + type +
                ", count=" + count +
                ", mDataOption=" + dataOption +
                ", mReTryCount=" + reTryCount +
                ", mNext=" + next +
                ", mData='" + data + '\'' +
                '}';
    }

    /**
     * Returns getIntervalLimit(), which is 3000 (3 * 1000), not the appId field.
     */
    @Override
    public int getDefaultAppId() {
        return getIntervalLimit();
    }

    public int getIntervalLimit() {
        return 3 * 1000;
    }
}
