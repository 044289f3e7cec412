package com.mibelor.dualaid;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.common.SpM;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The added apps that the requests to the server name (kept as a ';'-separated list).
 */
public class RequestParams {
    private static final String SP = "app_info";
    private static final String KEY = "request_added_pkgs";

    private static Set<String> read(Context context) {
        // A LinkedHashSet keeps the saved order and drops repeats: "a;b;;a" reads as [a, b].
        Set<String> set = new LinkedHashSet<>();
        // An unset key reads as "". split turns it into one empty piece, which is skipped.
        String text = SpM.getString(context, SP, KEY, "");
        for (String pkg : text.split(";")) {
            if (!pkg.isEmpty()) {
                set.add(pkg);
            }
        }
        return set;
    }

    public static void onAppAdded(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        Set<String> set = read(context);
        // Writes only when the set changed, so adding a package twice stores nothing the second
        // time.
        if (set.add(pkg)) {
            SpM.putString(context, SP, KEY, TextUtils.join(";", set));
        }
    }

    public static void removeAppEntry(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        Set<String> set = read(context);
        // Removing a package that is not listed writes nothing.
        if (set.remove(pkg)) {
            SpM.putString(context, SP, KEY, TextUtils.join(";", set));
        }
    }
}
