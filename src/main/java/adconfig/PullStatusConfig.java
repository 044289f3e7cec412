package adconfig;

import java.util.ArrayList;
import java.util.List;

/** The ad pull statuses whose events carry the list of the user's packages. */
public class PullStatusConfig {

    private static final List<String> PKG_STATUS_LIST = new ArrayList<>();

    public static List<String> getPkgStatusList() {
        // The same list object is returned every time, so all callers share it.
        return PKG_STATUS_LIST;
    }
}
