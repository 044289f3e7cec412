package com.galtenor.kxqp.model;

import java.util.List;

/**
 * The OBB config answer of the app server: how often to ask again (rate, in seconds), the mode
 * (obbType 0 white list, 1 black list), whether the list names the packages to leave out of the
 * user's own ones (obbCheck 1) and the package list.
 */
public class ObbConfig {
    /**
     * Seconds between requests.
     */
    public long rate;
    public int obbType;
    public int obbCheck;
    /**
     * May be null when the answer carries no list.
     */
    public List<String> list;

    @Override
    public String toString() {
        return "ObbConfig{rate=" + rate + ", obbType=" + obbType + ", obbCheck=" + obbCheck + ", list=" + list + '}';
    }
}
