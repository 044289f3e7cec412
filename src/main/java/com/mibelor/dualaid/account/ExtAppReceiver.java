/*
 * Receives broadcasts, works out which package an action belongs to, and handles only that
 * package's ext.done action with type 9. In that case it syncs the sent external app list into
 * PlatSdk whenever the list differs from PlatSdk's current map. The package is taken from a stored
 * default in SpM, replaced by any listed ext app package that prefixes the action.
 */
package com.mibelor.dualaid.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class ExtAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        // The default comes from SpM ext_app_info/pkg. If several listed packages prefix the
        // action, the last match in the loop wins.
        String apkg = SpM.getString(context, "ext_app_info", "pkg", "");
        ArrayList<String> whiteActPkgs = GameUtil.getExtAppPackages(context);
        if (whiteActPkgs != null && !whiteActPkgs.isEmpty()) {
            for (String pkg : whiteActPkgs) {
                if (action.startsWith(pkg)) {
                    apkg = pkg;
                }
            }
        }
        LogUtil.log("ExtReceiver", "onReceive: action=" + action + ", apkg=" + apkg);
        // Only the exact action formed by the package plus .action.ext.done is handled; every
        // other action is just logged.
        if (action.equals(apkg + ".action.ext.done")) {
            int type = intent.getIntExtra("type", 0);
            if (type == 9) {
                String apps = intent.getStringExtra("list");
                String mems = intent.getStringExtra("mems");

                int listSize = 0;
                Map<String, Boolean> listMap = PlatSdk.getInstance().getExtAppMap();
                if (listMap != null) {
                    listSize = listMap.size();
                }
                int transferSize = 0;
                boolean shouldAdd = false;

                // An empty or missing list leaves transferSize at 0, so a sync then happens only
                // if the current map is non-empty.
                if (!TextUtils.isEmpty(apps)) {
                    String[] names = apps.split(";");
                    if (names != null) {
                        transferSize = names.length;
                    }
                    if (names != null) {
                        for (String name : names) {
                            // With a null map, shouldAdd stays false and only the size comparison
                            // against 0 decides.
                            if (listMap != null) {
                                if (!listMap.containsKey(name)) {
                                    shouldAdd = true;
                                }
                            }
                        }
                    }
                }

                // Example: a map of {A, B} and a list of A;C give equal sizes of 2, but C is
                // missing from the map, so updateExtApps runs.
                if (transferSize != listSize || shouldAdd) {//列表有变化时同步
                    PlatSdk.getInstance().updateExtApps(apps, mems);
                }
            }
        }


    }

}
