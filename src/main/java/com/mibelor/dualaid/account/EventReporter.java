package com.mibelor.dualaid.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the app's statistics events (event id, view, action, extra ...) and reports them to the
 * log; it also builds the short notice shown after an app is added.
 */
public class EventReporter {

    private static final String TAG = "EventReporter";
    /**
     * One eager instance, shared by all callers.
     */
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Every call returns a fresh event; nothing is shared between events.
     */
    public Event newEvent() {
        return new Event();
    }

    public Event builder() {
        return new Event();
    }

    public Notice newBuilder() {
        return new Notice();
    }

    /**
     * The close tap carries the page as extra and action 2.
     */
    public void reportCloseClick(Context context, String page) {
        newEvent().setExtra(page).setAction(2).report(context);
    }

    /** One statistics event; every setter returns the event so that calls can be chained. */
    public static class Event {
        /**
         * Insertion order is kept, so the log lists keys in the order they were set. Setting a key
         * again replaces its value but keeps its first position.
         */
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Event put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        /**
         * Several setters share a key: eventId and setEventCode write event_id, action and
         * setActionType write action, extra and defaultExtra write extra. The last call wins.
         */
        public Event setEventId(int id) { return put("event_id", id); }
        public Event eventId(int id) { return put("event_id", id); }
        public Event setEventCode(int code) { return put("event_id", code); }
        public Event setEventName(String name) { return put("event_name", name); }
        public Event setAddName(int name) { return put("add_name", name); }
        public Event setView(int view) { return put("view", view); }
        public Event setWhereFrom(int from) { return put("where_from", from); }
        public Event setAction(int action) { return put("action", action); }
        public Event action(int action) { return put("action", action); }
        public Event setActionType(int type) { return put("action", type); }
        public Event setControl(int control) { return put("control", control); }
        public Event setActivityId(String id) { return put("activity_id", id); }
        public Event setExtra(String extra) { return put("extra", extra); }
        public Event extra(String extra) { return put("extra", extra); }
        public Event defaultExtra() { return put("extra", ""); }
        /**
         * Always 1; calling again does not add up.
         */
        public Event addCount() { return put("count", 1); }
        /**
         * All target setters write the same key, so only the last one stays.
         */
        public Event forAbout() { return put("target", "about"); }
        public Event forAppLock() { return put("target", "app_lock"); }
        public Event forLogin() { return put("target", "login"); }
        public Event forSettingEntry() { return put("target", "setting"); }
        public Event forUserInfo() { return put("target", "user_info"); }
        public Event forVipEntry() { return put("target", "vip_entry"); }
        public Event forVipPage() { return put("target", "vip_page"); }

        /**
         * Returns this same event, not a copy.
         */
        public Event build() {
            return this;
        }

        /**
         * The context is not read. The event is only written to the log, and it can be reported
         * more than once.
         */
        public void report(Context context) {
            Log.i(TAG, "event " + values);
        }

        public void send(Context context) {
            report(context);
        }

        /**
         * The live map: changing it changes the event.
         */
        public Map<String, Object> values() {
            return values;
        }
    }

    /** A short notice with a message and an optional icon. */
    public static class Notice {
        private String message;
        private int duration;
        private Bitmap image;
        private String extra;

        public Notice setMessage(String message) {
            this.message = message;
            return this;
        }

        public Notice setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Notice setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public Notice setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public void show(Context context) {
            // A null context or message shows nothing.
            if (context == null || message == null) {
                return;
            }
            Log.i(TAG, "notice " + message + " " + extra);
            // Only a duration above 2000 gives a long toast. 2000 and the default 0 give a short
            // one.
            Toast.makeText(context, message, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
