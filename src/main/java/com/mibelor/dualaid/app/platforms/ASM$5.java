/*
 * Listener for the end of a launch window animation. When the animation ends, it posts a call to
 * ASM.access$5800 onto the main thread. That call takes the ASM manager and the AppInfo captured
 * at construction.
 */
package com.mibelor.dualaid.app.platforms;

import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.LaunchWindowAnimator;
import com.galtenor.kxqp.util.ThreadUtil;

class ASM$5 implements LaunchWindowAnimator.Listener {
    final ASM val$b;
    final AppInfo val$a;

    ASM$5(ASM asm, AppInfo appInfo) {
        val$b = asm;
        val$a = appInfo;
    }

    @Override
    public void onAnimationEnd(int i) {
        ThreadUtil.runOnMain(() -> launchApp(val$a));
    }

    private void launchApp(AppInfo appInfo) {
        ASM.access$5800(val$b, appInfo);
    }
}
