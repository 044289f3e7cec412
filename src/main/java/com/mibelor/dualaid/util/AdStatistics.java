package com.mibelor.dualaid.util;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's statistics events (a shown or clicked area of a screen, a reward, a created shortcut
 * ...): an event is filled field by field and then reported. Reports are written to the log; no
 * statistics server is called.
 */
public class AdStatistics {

    private static final String TAG = "AdStatistics";
    /**
     * The shared instance holds no state. Each event is a fresh Event, so nothing carries over
     * between reports.
     */
    private static final AdStatistics INSTANCE = new AdStatistics();

    public static AdStatistics getInstance() {
        return INSTANCE;
    }

    public Event newEvent() {
        return new Event();
    }

    /**
     * Same as newEvent: both start an empty event.
     */
    public Event builder() {
        return new Event();
    }

    /** One event: its fields in the order they were set. */
    public static class Event {
        /**
         * Insertion order is kept, so the logged text lists fields in the order they were first
         * set. Setting a key again replaces its value in place.
         */
        private final Map<String, Object> fields = new LinkedHashMap<>();

        private Event set(String key, Object value) {
            fields.put(key, value);
            return this;
        }

        public Event setName(String name) {
            return set("name", name);
        }

        public Event setType(Object type) {
            return set("type", type);
        }

        public Event setContent(String content) {
            return set("content", content);
        }

        public Event setDescription(String description) {
            return set("description", description);
        }

        public Event setEventId(Object eventId) {
            return set("eventId", eventId);
        }

        public Event setAction(Object action) {
            return set("action", action);
        }

        public Event setExtra(Object extra) {
            return set("extra", extra);
        }

        public Event setDuration(Object duration) {
            return set("duration", duration);
        }

        public Event setBusinessId(Object businessId) {
            return set("businessId", businessId);
        }

        public Event setPosition(Object position) {
            return set("position", position);
        }

        public Event setPageId(Object pageId) {
            return set("pageId", pageId);
        }

        public Event setPageName(String pageName) {
            return set("pageName", pageName);
        }

        public Event setAreaId(Object areaId) {
            return set("areaId", areaId);
        }

        public Event setLocationId(Object locationId) {
            return set("locationId", locationId);
        }

        /**
         * "act" holds one value. A later markShown, markClicked or reportRequest replaces the
         * earlier one.
         */
        public Event markShown() {
            return set("act", "show");
        }

        public Event actionShow() {
            return markShown();
        }

        public Event reportShow() {
            return markShown();
        }

        public Event markClicked() {
            return set("act", "click");
        }

        public Event actionClick() {
            return markClicked();
        }

        public Event reportClick() {
            return markClicked();
        }

        public Event reportRequest() {
            return set("act", "request");
        }

        /**
         * Returns this same event, uncopied, so later setters still change it.
         */
        public Event build() {
            return this;
        }

        public Event setItemType(Object itemType) {
            return set("item_type", itemType);
        }

        /**
         * Writes the same "extra" key as setExtra, so whichever is called last wins.
         */
        public Event setExtraInfo(String extraInfo) {
            return set("extra", extraInfo);
        }

        /**
         * The context is ignored. Every send variant ends in the same log line.
         */
        public void send(Context context) {
            send();
        }

        public void post(Context context) {
            send();
        }

        public void report(Context context) {
            send();
        }

        public void post() {
            send();
        }

        /**
         * Only logs; a null value prints as "null".
         */
        public void send() {
            Log.d(TAG, "event: " + fields);
        }

        @Override
        public String toString() {
            return fields.toString();
        }
    }
}
