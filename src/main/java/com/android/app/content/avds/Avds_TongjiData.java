package com.android.app.content.avds;

/**
 * 广告统计数据：广告类型（1 信息流，4 开屏，7/8 激励）、平台号和本次用到的广告位id。
 */
public class Avds_TongjiData {
    public int adType;
    public int supplier;
    /**
     * Both ids stay null until set, and toString then prints 'null'.
     */
    public String splashId;
    public String bannerId;

    public Avds_TongjiData(int adType, int supplier) {
        this.adType = adType;
        this.supplier = supplier;
    }

    @Override
    public String toString() {
        return "Avds_TongjiData{adType=" + adType + ", supplier=" + supplier
                + ", splashId='" + splashId + "', bannerId='" + bannerId + "'}";
    }
}
