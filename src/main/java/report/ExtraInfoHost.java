package report;

import org.json.JSONObject;

/**
 * Extra fields (device, version, A/B info) sent with the reports, supplied by a Provider.
 */
public final class ExtraInfoHost {
    private ExtraInfoHost() {
    }

    public interface Provider {
        /**
         * Returns the extra fields as one JSON object.
         */
        JSONObject getExtraJson();
    }
}
