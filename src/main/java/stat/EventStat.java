package stat;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/**
 * Reports one statistics event; the parameters are a JSON object in text form.
 */
public final class EventStat {

    private EventStat() {
    }

    public static void report(Context context, String eventId, String params) {
        // The params text goes to the builder, and the event id goes with apply.
        BiReport.builder(params).apply(eventId);
    }
}
