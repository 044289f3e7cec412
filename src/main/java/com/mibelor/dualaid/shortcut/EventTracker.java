package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The app's own event statistics: a fluent record that the callers fill (event id, type, position,
 * parameters, ...) and then report. Statistics are accepted and dropped here (logged only): there is
 * no statistics server to send them to.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";
    /**
     * One shared record: fields put through it pile up across all callers and are never cleared.
     */
    private static final EventTracker INSTANCE = new EventTracker();

    private final JSONObject fields = new JSONObject();

    /**
     * Returns the shared record. Use obtain or a factory method for a fresh one.
     */
    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * obtain, newEvent, newBuilder, builder, init and reset all return a new empty record and
     * ignore their arguments.
     */
    public static EventTracker obtain() {
        return new EventTracker();
    }

    public EventTracker newEvent() {
        return new EventTracker();
    }

    public EventTracker newBuilder() {
        return new EventTracker();
    }

    public EventTracker builder() {
        return new EventTracker();
    }

    /**
     * The values are dropped. The result is a fresh record, not this one filled with them.
     */
    public EventTracker init(Object... values) {
        return new EventTracker();
    }

    /**
     * This record is left as it is. Only the returned record is empty.
     */
    public EventTracker reset(Object... values) {
        return new EventTracker();
    }

    /**
     * build doesn't finish or send the record. Like every setter below, it stores its values under
     * its own method name and returns this record for chaining.
     */
    public EventTracker build(Object... values) {
        return put("build", values);
    }

    /**
     * buildCounter, create, click and exposure are only keys as well. None of them counts, sends
     * or finishes anything.
     */
    public EventTracker buildCounter(Object... values) {
        return put("buildCounter", values);
    }

    public EventTracker create(Object... values) {
        return put("create", values);
    }

    public EventTracker click(Object... values) {
        return put("click", values);
    }

    public EventTracker exposure(Object... values) {
        return put("exposure", values);
    }

    /**
     * Setter names are the JSON keys as they stand, so eventId and setEventId fill two separate
     * keys.
     */
    public EventTracker eventId(Object... values) {
        return put("eventId", values);
    }

    public EventTracker pageId(Object... values) {
        return put("pageId", values);
    }

    public EventTracker position(Object... values) {
        return put("position", values);
    }

    public EventTracker source(Object... values) {
        return put("source", values);
    }

    public EventTracker step(Object... values) {
        return put("step", values);
    }

    public EventTracker stringKey(Object... values) {
        return put("stringKey", values);
    }

    public EventTracker withDetail(Object... values) {
        return put("withDetail", values);
    }

    public EventTracker withoutParams(Object... values) {
        return put("withoutParams", values);
    }

    public EventTracker withoutSource(Object... values) {
        return put("withoutSource", values);
    }

    public EventTracker thirdItem(Object... values) {
        return put("thirdItem", values);
    }

    public EventTracker fourthItem(Object... values) {
        return put("fourthItem", values);
    }

    public EventTracker fifthItem(Object... values) {
        return put("fifthItem", values);
    }

    public EventTracker sixthItem(Object... values) {
        return put("sixthItem", values);
    }

    public EventTracker eighthItem(Object... values) {
        return put("eighthItem", values);
    }

    public EventTracker ninthItem(Object... values) {
        return put("ninthItem", values);
    }

    public EventTracker tenthItem(Object... values) {
        return put("tenthItem", values);
    }

    public EventTracker eleventhItem(Object... values) {
        return put("eleventhItem", values);
    }

    public EventTracker setAction(Object... values) {
        return put("setAction", values);
    }

    public EventTracker setActivityId(Object... values) {
        return put("setActivityId", values);
    }

    public EventTracker setAdPlat(Object... values) {
        return put("setAdPlat", values);
    }

    public EventTracker setAreaId(Object... values) {
        return put("setAreaId", values);
    }

    public EventTracker setCategory(Object... values) {
        return put("setCategory", values);
    }

    public EventTracker setCode(Object... values) {
        return put("setCode", values);
    }

    public EventTracker setContent(Object... values) {
        return put("setContent", values);
    }

    public EventTracker setData(Object... values) {
        return put("setData", values);
    }

    public EventTracker setDataId(Object... values) {
        return put("setDataId", values);
    }

    public EventTracker setDesc(Object... values) {
        return put("setDesc", values);
    }

    public EventTracker setDescription(Object... values) {
        return put("setDescription", values);
    }

    public EventTracker setEvent(Object... values) {
        return put("setEvent", values);
    }

    /**
     * Calling the same setter twice replaces its earlier value under that key.
     */
    public EventTracker setEventId(Object... values) {
        return put("setEventId", values);
    }

    public EventTracker setEventName(Object... values) {
        return put("setEventName", values);
    }

    public EventTracker setEventType(Object... values) {
        return put("setEventType", values);
    }

    public EventTracker setExtra(Object... values) {
        return put("setExtra", values);
    }

    public EventTracker setFlag(Object... values) {
        return put("setFlag", values);
    }

    public EventTracker setGameId(Object... values) {
        return put("setGameId", values);
    }

    public EventTracker setGroup(Object... values) {
        return put("setGroup", values);
    }

    public EventTracker setId(Object... values) {
        return put("setId", values);
    }

    public EventTracker setKey1(Object... values) {
        return put("setKey1", values);
    }

    public EventTracker setKey2(Object... values) {
        return put("setKey2", values);
    }

    public EventTracker setLabel(Object... values) {
        return put("setLabel", values);
    }

    public EventTracker setMessage(Object... values) {
        return put("setMessage", values);
    }

    public EventTracker setModule(Object... values) {
        return put("setModule", values);
    }

    public EventTracker setName(Object... values) {
        return put("setName", values);
    }

    public EventTracker setPage(Object... values) {
        return put("setPage", values);
    }

    public EventTracker setPageId(Object... values) {
        return put("setPageId", values);
    }

    public EventTracker setParams(Object... values) {
        return put("setParams", values);
    }

    public EventTracker setPid(Object... values) {
        return put("setPid", values);
    }

    public EventTracker setPlat(Object... values) {
        return put("setPlat", values);
    }

    public EventTracker setPlatform(Object... values) {
        return put("setPlatform", values);
    }

    public EventTracker setPosition(Object... values) {
        return put("setPosition", values);
    }

    public EventTracker setPositionId(Object... values) {
        return put("setPositionId", values);
    }

    public EventTracker setSlot0(Object... values) {
        return put("setSlot0", values);
    }

    public EventTracker setSlot1(Object... values) {
        return put("setSlot1", values);
    }

    public EventTracker setSlot2(Object... values) {
        return put("setSlot2", values);
    }

    public EventTracker setSlot3(Object... values) {
        return put("setSlot3", values);
    }

    public EventTracker setSlot4(Object... values) {
        return put("setSlot4", values);
    }

    public EventTracker setSlot5(Object... values) {
        return put("setSlot5", values);
    }

    public EventTracker setSlot6(Object... values) {
        return put("setSlot6", values);
    }

    public EventTracker setSource(Object... values) {
        return put("setSource", values);
    }

    public EventTracker setSubCategory(Object... values) {
        return put("setSubCategory", values);
    }

    public EventTracker setSubId(Object... values) {
        return put("setSubId", values);
    }

    public EventTracker setSubKey(Object... values) {
        return put("setSubKey", values);
    }

    public EventTracker setTag(Object... values) {
        return put("setTag", values);
    }

    public EventTracker setTriggerType(Object... values) {
        return put("setTriggerType", values);
    }

    public EventTracker setType(Object... values) {
        return put("setType", values);
    }

    /**
     * Only a key. It doesn't make any later report immediate.
     */
    public EventTracker setTypeImmediate(Object... values) {
        return put("setTypeImmediate", values);
    }

    public EventTracker setValue(Object... values) {
        return put("setValue", values);
    }

    public EventTracker setCount(Object... values) {
        return put("setCount", values);
    }

    /**
     * All report, send and upload variants differ only in their log prefix. None of them sends or
     * clears the fields, and context is unused.
     */
    public void report(Context context) {
        Log.d(TAG, "report: " + fields);
    }

    public void reportNow(Context context) {
        Log.d(TAG, "reportNow: " + fields);
    }

    public void reportAsync(Context context) {
        Log.d(TAG, "reportAsync: " + fields);
    }

    public void send(Context context) {
        Log.d(TAG, "send: " + fields);
    }

    public void sendNow(Context context) {
        Log.d(TAG, "sendNow: " + fields);
    }

    public void sendDelayed(Context context) {
        Log.d(TAG, "sendDelayed: " + fields);
    }

    public void sendRealTime(Context context) {
        Log.d(TAG, "sendRealTime: " + fields);
    }

    public void sendRealtime(Context context) {
        Log.d(TAG, "sendRealtime: " + fields);
    }

    public void sendBatched(Context context) {
        Log.d(TAG, "sendBatched: " + fields);
    }

    public void upload(Context context) {
        Log.d(TAG, "upload: " + fields);
    }

    public void uploadRealtime(Context context) {
        Log.d(TAG, "uploadRealtime: " + fields);
    }

    /**
     * The collected fields as JSON. For example, eventId(12).click() gives
     * {"eventId":"12","click":true}.
     */
    public String toJson() {
        return fields.toString();
    }

    /**
     * No values store true, and one value stores its String.valueOf, with null becoming "null".
     * More values store Arrays.toString, so (1, "a") gives "[1, a]".
     */
    private EventTracker put(String key, Object[] values) {
        try {
            // The key is never null and the values are strings or Boolean, so JSONObject.put has
            // nothing to reject here.
            fields.put(key, values == null || values.length == 0 ? Boolean.TRUE : values.length == 1 ? String.valueOf(values[0]) : Arrays.toString(values));
        } catch (Exception ignored) {
        }
        return this;
    }
}
