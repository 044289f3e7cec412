/*
 * Runnable that sets its context on the VersionManager singleton, calls canUseMultiUser with 6000
 * and 6000, then stores true for "login_multi" in the "ext_app_info" SpM store.
 */
package com.mibelor.dualaid;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;

class GameUtil$4 implements Runnable {
    final Context val$context;

    GameUtil$4(Context context) {
        val$context = context;
    }

    @Override
    public void run() {
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(val$context);
        GameUtil.access$5700("onClickRight: popTrialDialog");
        vm.canUseMultiUser(6000, 6000);
        SpM.putBoolean(val$context, "ext_app_info", "login_multi", true);
    }
}
