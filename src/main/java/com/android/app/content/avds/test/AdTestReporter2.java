package com.android.app.content.avds.test;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告测试记录：保存每次请求、曝光、点击等动作，供测试面板查看
 */
public class AdTestReporter2 {
    private static final String TAG = "AdTestReporter2";

    private static final AdTestReporter2 INSTANCE = new AdTestReporter2();

    private final List<TestAdHelper.Record> records = new ArrayList<>();

    /** 本轮插屏记录是否已开始 */
    private boolean started;

    public static AdTestReporter2 getInstance() {
        return INSTANCE;
    }

    /** 预加载插屏时开始新的一轮记录 */
    public synchronized void report() {
        // Starting a round drops the earlier records.
        records.clear();
        started = true;
    }

    /**
     * Records are added whether or not a round has started.
     */
    public synchronized void report(String adPlat, String adId, int action, int price) {
        Log.d(TAG, "report: adPlat=" + adPlat + ", adId=" + adId + ", action=" + action + ", price=" + price);
        records.add(new TestAdHelper.Record(adPlat, adId, action, price));
    }

    public synchronized List<TestAdHelper.Record> getRecords() {
        // This returns a copy, so callers can read it outside the lock while reports keep
        // arriving.
        return new ArrayList<>(records);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** 插屏关闭后结束本轮记录 */
    public synchronized void close() {
        records.clear();
        started = false;
    }
}
