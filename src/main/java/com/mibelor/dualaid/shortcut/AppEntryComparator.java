package com.mibelor.dualaid.shortcut;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** Orders app list entries by their names as the user reads them (Chinese collation). */
public class AppEntryComparator implements Comparator<AppEntry> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(AppEntry a, AppEntry b) {
        // A null name is compared as the empty name, not handed to the collator.
        String na = a.name == null ? "" : a.name;
        String nb = b.name == null ? "" : b.name;
        return collator.compare(na, nb);
    }
}
