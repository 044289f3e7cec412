/*
 * The local replacement of the app server that the add-app search (platforms/FindActivity) calls:
 * app/search takes its keyword reports (the keywords searched, the ones that found nothing, with
 * the device and channel they came from) and keeps them in memory, oldest first.
 */
package stub.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AduiEndpoints {

    /** The keyword reports received (each the JSON text that the app sent). */
    public static final List<String> SEARCH_REPORTS = new CopyOnWriteArrayList<>();

    private AduiEndpoints() {
    }

    public static void register() {
        LocalServer.route("/app/search", (path, params) -> {
            String report = params.get("body");
            if (report == null || report.isEmpty()) {
                return "{\"code\":1,\"msg\":\"empty report\"}";
            }
            SEARCH_REPORTS.add(report);
            return "{\"code\":0,\"msg\":\"ok\"}";
        });
    }
}
