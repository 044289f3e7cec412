/*
 * Orders download tasks by sort key using String.compareTo, and places tasks whose key is "#"
 * after all others; for example, "A" versus "#" gives -1.
 */
package com.mibelor.dualaid;

import java.util.Comparator;

public class ItemKeyComparator implements Comparator<DownloadTask> {
    @Override
    public int compare(DownloadTask o1, DownloadTask o2) {
        try {
            // o2 is checked first; when both keys are "#" they compare equal.
            if (o2.getSortKey().equals("#")) {
                return o1.getSortKey().equals("#") ? 0 : -1;
            } else if (o1.getSortKey().equals("#")) {
                return 1;
            } else {
                return o1.getSortKey().compareTo(o2.getSortKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, such as a null task or key, so such a pair compares as
        // equal.
        return 0;
    }
}
