package com.android.app.content.avds.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个广告位一轮请求的来源统计：请求次数、超时次数及对应的广告 id
 */
public class AdLoadStatusBean {

    private int requestCount;

    private int timeoutCount;

    /**
     * Duplicates are kept, so an id requested twice appears twice.
     */
    private final List<String> requestAdIds = new ArrayList<>();

    private final List<String> timeoutAdIds = new ArrayList<>();

    /**
     * Every method locks the instance, so counts and lists stay consistent across threads.
     */
    public synchronized void addRequestCount() {
        requestCount++;
    }

    public synchronized void addTimeoutCount() {
        timeoutCount++;
    }

    public synchronized void addRequestAdId(String adId) {
        requestAdIds.add(adId);
    }

    public synchronized void addTimeoutAdId(String adId) {
        timeoutAdIds.add(adId);
    }

    public synchronized int getRequestCount() {
        return requestCount;
    }

    public synchronized int getTimeoutCount() {
        return timeoutCount;
    }

    /**
     * Returns a copy; changing it does not touch this record.
     */
    public synchronized List<String> getRequestAdIds() {
        return new ArrayList<>(requestAdIds);
    }

    public synchronized List<String> getTimeoutAdIds() {
        return new ArrayList<>(timeoutAdIds);
    }

    @Override
    public synchronized String toString() {
        return "AdLoadStatusBean{requestCount=" + requestCount + ", timeoutCount=" + timeoutCount
                + ", requestAdIds=" + requestAdIds + ", timeoutAdIds=" + timeoutAdIds + '}';
    }
}
