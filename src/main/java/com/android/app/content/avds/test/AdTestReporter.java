package com.android.app.content.avds.test;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 横幅广告测试记录：每轮拉取开始时记下广告类型，保存该轮的加载、曝光、点击等动作，供测试面板查看
 */
public class AdTestReporter {
    private static final String TAG = "AdTestReporter";

    private static final AdTestReporter INSTANCE = new AdTestReporter();

    private final List<TestAdHelper.Record> records = new ArrayList<>();

    private Context context;

    /** 本轮记录的广告类型，未开始时为 -1 */
    private int adType = -1;

    public static AdTestReporter getInstance() {
        return INSTANCE;
    }

    public synchronized AdTestReporter bind(Context context) {
        // The application context is kept so that the singleton holds no activity.
        this.context = context.getApplicationContext();
        return this;
    }

    /** 开始某类广告的新一轮记录 */
    public synchronized void record(int adType) {
        // Starting a round drops the records of the previous one.
        this.adType = adType;
        records.clear();
    }

    public synchronized void recordStat(String adPlat, String adId, int category, int price) {
        // adType only appears in the log; the stored record carries no ad type.
        Log.d(TAG, "recordStat: adType=" + adType + ", adPlat=" + adPlat + ", adId=" + adId + ", category=" + category + ", price=" + price);
        // category is stored in the record's action field.
        records.add(new TestAdHelper.Record(adPlat, adId, category, price));
    }

    /** 曝光后清空本轮记录 */
    public synchronized void clear() {
        records.clear();
        // This goes back to -1, the value that means no round has started.
        adType = -1;
    }
}
