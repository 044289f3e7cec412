/*
 * Static helpers: a preference check for whether the minify option is shown, a rapid-tap detector
 * over a caller-owned timestamp array, and a title bar height that adds the status bar height to a
 * dimension resource.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.ScreenUtil;
import com.mibelor.dualaid.ui.MJBManager;

public class MinifyUtil {
    private static MinifyUtil instance;

    public static boolean isMinifyShown(Context context){
        if (context == null) {
            context = GlobalConfig.getContext();
        }

        if (context == null) return false;

        SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        // Only the four MJBManager package checks enable the option; the stored lastShowMinify
        // then decides, and it reads true when never written.
        if (!(MJBManager.isVestPackageOne() || MJBManager.isVestPackageTwo() || MJBManager.isVestPackageThree() || MJBManager.isVestPackageFour())) {
            return false;
        } else {
            boolean lastShowMinify = sp.getBoolean("lastShowMinify", true); // 默认都打开
            android.util.Log.d("MinifyUtil", "checkMinify: lastShowMinify = " + lastShowMinify);
            return lastShowMinify;
        }
    }

    /**
     * Records a tap in mHits and returns true when the oldest recorded tap lies within the last 500 ms.
     */
    public static boolean isRapidTap(long[] mHits){
        // Example with length 3 and taps at 1000, 1200 and 1400 ms: the third call sees
        // mHits[0]=1000, which is at least 900, so it returns true. A length-1 array returns true
        // on every call, and an empty array makes arraycopy throw.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
        mHits[mHits.length - 1] = System.currentTimeMillis();
        if (mHits[0] >= (System.currentTimeMillis() - 500)) {
            mHits[0] = 0l;
            return true;
        }
        return false;
    }

    public static int getTitleBarHeight(Context mContext){
        return (int) mContext.getResources().getDimension(R.dimen.add_title_height) + ScreenUtil.getStatusBarHeight(mContext);
    }
}
