package com.android.app.content.avds.test;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏广告测试记录：保存每次请求、曝光、点击等动作，供测试面板查看
 */
public class TestAdHelper {
    private static final String TAG = "TestAdHelper";

    private static final TestAdHelper INSTANCE = new TestAdHelper();

    /** 一条测试记录 */
    public static class Record {
        /**
         * The fields are final, so a record never changes after it is added.
         */
        public final String adPlat;
        public final String adId;
        public final int action;
        public final int price;

        /**
         * The constructor is package-private, so only classes in this test package create records.
         */
        Record(String adPlat, String adId, int action, int price) {
            this.adPlat = adPlat;
            this.adId = adId;
            this.action = action;
            this.price = price;
        }
    }

    private final List<Record> records = new ArrayList<>();

    public static TestAdHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void report(String adPlat, String adId, int action, int price) {
        Log.d(TAG, "report: adPlat=" + adPlat + ", adId=" + adId + ", action=" + action + ", price=" + price);
        records.add(new Record(adPlat, adId, action, price));
    }

    public synchronized List<Record> getRecords() {
        // This returns a copy, so the list handed out does not change while reports arrive.
        return new ArrayList<>(records);
    }

    /** 开屏结束后清除本轮记录 */
    public synchronized void removeTestAdapter() {
        records.clear();
    }
}
