package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;

import java.lang.reflect.Method;

public class NotchUtil extends ResourceUtil{

    public static Typeface getDefaultTypeface(Context context) {
        return null;
    }

    /**
     * Only vivo devices are probed; every other brand returns false.
     */
    public static boolean hasNotchInScreen(Context context) {
        boolean ret = false;
        try {
            if(TextUtils.equals(PhoneInfoUser.getBrand(), "vivo")) {
                ClassLoader cl = context.getClassLoader();
                Class ftFeature = cl.loadClass("android.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                // The feature flag 0x00000020 is passed to isFeatureSupport through reflection.
                ret = (boolean) get.invoke(ftFeature, 0x00000020);
            }
        } catch (ClassNotFoundException e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen Exception");
        } finally {
            // Returning from finally means any failure above, including the casts, yields false
            // instead of throwing.
            return ret;
        }
    }

}
