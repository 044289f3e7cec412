package com.lormeno.priory.param;

import java.util.HashMap;
import java.util.Map;

/** The ad unit of a request and its extra parameters (download_alert, debug_mode, ...). */
public class AdParam {
    private final String adUnitId;
    /**
     * Setting a key again replaces its earlier value.
     */
    private final Map<String, Object> parameters = new HashMap<>();

    public AdParam(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    /** Every parameter set, as the ad request sends them. */
    public Map<String, Object> getParameters() {
        // A copy, so changes to the returned map do not reach this request.
        return new HashMap<>(parameters);
    }

    /** The parameter as a flag: false unless it was set to Boolean.TRUE. */
    public boolean getBooleanParam(String key) {
        // A missing key, or the string "true", both read as false.
        return Boolean.TRUE.equals(parameters.get(key));
    }
}
