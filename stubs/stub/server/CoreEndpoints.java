/*
 * Stand-in for the app's statistics server (the core part's endpoint): keeps every event that the
 * app sends, in memory, so that what was reported can be read back.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CoreEndpoints {

    private static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private CoreEndpoints() {
    }

    public static void register() {
        LocalServer.route("/stat/event", (path, params) -> {
            if (params.get("event") == null || params.get("event").isEmpty()) {
                return "{\"code\":1,\"msg\":\"no event\"}";
            }
            EVENTS.add(new LinkedHashMap<>(params));
            return "{\"code\":0,\"msg\":\"ok\"}";
        });
    }

    /** The events received so far, oldest first. */
    public static List<Map<String, String>> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clear() {
        EVENTS.clear();
    }
}
