/*
 * Holds one generic statistics record for the statistics_table_info table: six fields flagged with
 * isPrimaryKey = true (id, state and priKey1 to priKey4) plus ten int, two long and two string
 * value columns, each with a plain getter and setter. Like OperationPointBean, it also carries
 * fields without @Column for data option, retry count, payload and a next link. isReportable
 * decides which records qualify from the id status and priKey1, and getDefaultAppId takes the app
 * id from the StatisticsConfig constant rather than from a field.
 */
package com.mibelor.dualaid.shortcut;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;

@TableName("statistics_table_info")
public class StatisticBean extends BaseStatisticsBean {
    public String tag;
    private int appId;

    /**
     * Also passed to getIdStatus in isReportable.
     */
    @Column("id")
    @ID(isPrimaryKey = true)
    private int id;

    @Column("mState")
    @ID(isPrimaryKey = true)
    private int state;

    /**
     * isReportable requires this to be at least 1000.
     */
    @Column("priKey1")
    @ID(isPrimaryKey = true)
    private int priKey1;

    @Column("priKey2")
    @ID(isPrimaryKey = true)
    private int priKey2;

    @Column("priKey3")
    @ID(isPrimaryKey = true)
    private int priKey3;

    @Column("priKey4")
    @ID(isPrimaryKey = true)
    private int priKey4;

    /**
     * The intKey, longKey and stringKey columns carry values only; none of them is flagged as a
     * key.
     */
    @Column("intKey0")
    private int intKey0;
    @Column("intKey1")
    private int intKey1;
    @Column("intKey2")
    private int intKey2;
    @Column("intKey3")
    private int intKey3;
    @Column("intKey4")
    private int intKey4;
    @Column("intKey5")
    private int intKey5;
    @Column("intKey6")
    private int intKey6;
    @Column("intKey7")
    private int intKey7;
    @Column("intKey8")
    private int intKey8;
    @Column("intKey9")
    private int intKey9;

    @Column("longKey1")
    private long longKey1;
    @Column("longKey2")
    private long longKey2;

    @Column("stringKey1")
    private String stringKey1;
    @Column("stringKey2")
    private String stringKey2;

    /**
     * Each new bean starts with dataOption 3 and reTryCount 0, and next links it to another
     * BaseStatisticsBean.
     */
    private int dataOption = 3;

    private int reTryCount = 0;
    private BaseStatisticsBean next;
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIntKey0() {
        return intKey0;
    }

    public void setIntKey0(int intKey0) {
        this.intKey0 = intKey0;
    }

    public int getPriKey1() {
        return priKey1;
    }

    public void setPriKey1(int priKey1) {
        this.priKey1 = priKey1;
    }

    public int getPriKey2() {
        return priKey2;
    }

    public void setPriKey2(int priKey2) {
        this.priKey2 = priKey2;
    }

    public int getPriKey3() {
        return priKey3;
    }

    public void setPriKey3(int priKey3) {
        this.priKey3 = priKey3;
    }

    public int getPriKey4() {
        return priKey4;
    }

    public void setPriKey4(int priKey4) {
        this.priKey4 = priKey4;
    }

    public int getIntKey1() {
        return intKey1;
    }

    public void setIntKey1(int intKey1) {
        this.intKey1 = intKey1;
    }

    public int getIntKey2() {
        return intKey2;
    }

    public void setIntKey2(int intKey2) {
        this.intKey2 = intKey2;
    }

    public int getIntKey3() {
        return intKey3;
    }

    public void setIntKey3(int intKey3) {
        this.intKey3 = intKey3;
    }

    public int getIntKey4() {
        return intKey4;
    }

    public void setIntKey4(int intKey4) {
        this.intKey4 = intKey4;
    }

    public int getIntKey5() {
        return intKey5;
    }

    public void setIntKey5(int intKey5) {
        this.intKey5 = intKey5;
    }

    public int getIntKey6() {
        return intKey6;
    }

    public void setIntKey6(int intKey6) {
        this.intKey6 = intKey6;
    }

    public int getIntKey7() {
        return intKey7;
    }

    public void setIntKey7(int intKey7) {
        this.intKey7 = intKey7;
    }

    public int getIntKey8() {
        return intKey8;
    }

    public void setIntKey8(int intKey8) {
        this.intKey8 = intKey8;
    }

    public int getIntKey9() {
        return intKey9;
    }

    public void setIntKey9(int intKey9) {
        this.intKey9 = intKey9;
    }

    public long getLongKey1() {
        return longKey1;
    }

    public void setLongKey1(long longKey1) {
        this.longKey1 = longKey1;
    }

    public long getLongKey2() {
        return longKey2;
    }

    public void setLongKey2(long longKey2) {
        this.longKey2 = longKey2;
    }

    public String getStringKey1() {
        return stringKey1;
    }

    public void setStringKey1(String stringKey1) {
        this.stringKey1 = stringKey1;
    }

    public String getStringKey2() {
        return stringKey2;
    }

    public void setStringKey2(String stringKey2) {
        this.stringKey2 = stringKey2;
    }

    /**
     * Reads the app id from StatisticsConfig; getDefaultAppId returns this value.
     */
    public int getAppIdConstant() {
        return com.mibelor.dualaid.config.StatisticsConfig.APP_ID;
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
        return this.state;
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
        return this.next;
    }
    @Override
    public void setNext(BaseStatisticsBean self) {
        this.next = self;
    }
    @Override
    public String getData() {
        return this.data;
    }
    @Override
    public void setData(String data) {
        this.data = data;
    }
    @Override
    public int getDefaultAppId() {
        return getAppIdConstant();
    }
    @Override
    public int getAppId() {
        return this.appId;
    }

    /**
     * 是否可以上报
     */
    @Override
    public boolean isReportable() {
        // True only when getIdStatus(id) returns 0 and priKey1 is at least 1000; for example,
        // priKey1 999 is never reportable, whatever the id status.
        return getIdStatus(getId()) == 0 && getPriKey1() >= 1000;
    }

    /**
     * Discards the argument, since this bean has no last-time column.
     */
    @Override
    public void setLastTime(long lastTime) {
    }

    /**
     * Lists every field including next, which prints through its own toString, so linked beans
     * show as nested text.
     */
    @Override
    public String toString() {
        return "StatisticBean{" +
                "id=" + id +
                ", mState=" + state +
                ", priKey1=" + priKey1 +
                ", priKey2=" + priKey2 +
                ", priKey3=" + priKey3 +
                ", priKey4=" + priKey4 +
                ", intKey0=" + intKey0 +
                ", intKey1=" + intKey1 +
                ", intKey2=" + intKey2 +
                ", intKey3=" + intKey3 +
                ", intKey4=" + intKey4 +
                ", intKey5=" + intKey5 +
                ", intKey6=" + intKey6 +
                ", intKey7=" + intKey7 +
                ", intKey8=" + intKey8 +
                ", intKey9=" + intKey9 +
                ", longKey1=" + longKey1 +
                ", longKey2=" + longKey2 +
                ", stringKey1='" + stringKey1 + '\'' +
                ", stringKey2='" + stringKey2 + '\'' +
                ", mDataOption=" + dataOption +
                ", mReTryCount=" + reTryCount +
                ", mNext=" + next +
                ", mData='" + data + '\'' +
                ", appId=" + appId +
                '}';
    }
}
